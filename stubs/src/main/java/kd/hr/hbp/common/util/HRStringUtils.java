// Stand-in for the HR base module's string helper.
package kd.hr.hbp.common.util;

public final class HRStringUtils {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A text of blanks counts as empty: callers write " " as a cleared marker and test it with isNotEmpty. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
