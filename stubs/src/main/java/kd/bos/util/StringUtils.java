// Stand-in for the platform's string helper.
package kd.bos.util;

public final class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
