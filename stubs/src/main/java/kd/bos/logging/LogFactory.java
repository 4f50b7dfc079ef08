// Stand-in for the platform's logger factory.
package kd.bos.logging;

public final class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
            }

            @Override
            public void debug(String message, Object... args) {
            }

            @Override
            public void warn(String message, Object... args) {
                System.err.println("WARN " + type.getSimpleName() + ": " + message);
            }

            @Override
            public void error(String message, Object... args) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + message
                        + (args.length > 0 && args[args.length - 1] instanceof Throwable ? " " + args[args.length - 1] : ""));
            }
        };
    }
}
