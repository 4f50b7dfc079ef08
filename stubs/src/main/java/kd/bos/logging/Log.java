// Stand-in for the platform's logger (info and debug are dropped, warnings and errors go to stderr).
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void debug(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);
}
