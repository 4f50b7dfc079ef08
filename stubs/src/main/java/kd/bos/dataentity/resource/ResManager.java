// Stand-in for the platform's resource manager: the text in the code is the only language here; args fill its %s.
package kd.bos.dataentity.resource;

public final class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
