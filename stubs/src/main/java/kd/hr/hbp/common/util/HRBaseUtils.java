// Stand-in for the HR base module's common helper: the no-permission message.
package kd.hr.hbp.common.util;

public final class HRBaseUtils {
    public static String getNoPermMsg() {
        return "无权限执行该操作。";
    }
}
