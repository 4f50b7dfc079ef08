/*
 * Date helpers of the evaluated object dialogs.
 */
package kd.sihc.soeem.common.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class SoeemDateUtils {

    private SoeemDateUtils() {
    }

    /**
     * 今天零点（本地时区）
     */
    public static Date getLocalDate() {
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
