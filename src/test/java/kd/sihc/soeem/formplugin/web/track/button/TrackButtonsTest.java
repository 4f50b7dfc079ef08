/*
 * Tests the tracking page's buttons for adjusting the planned end date, ending a task, and showing
 * an enlarged QR code, under different permission items and task statuses. scenario() grants a
 * single permission item on soeem_evaltask, seeds task 1 running from 2026-03-01 to 2026-03-31
 * with the given status, and opens the tracking page for it. Results are read from printed output
 * and from the stored task record.
 */
package kd.sihc.soeem.formplugin.web.track.button;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Store;

public class TrackButtonsTest {
    private static String scenario(String perm, String status, String steps) {
        return "{'perms': {'items': ['soeem_evaltask/" + perm + "']}, 'data': {'soeem_evaltask': [{'id': 1,"
                + " 'evaltaskstatus': '" + status + "', 'startdate': '2026-03-01', 'planenddate': '2026-03-31'}]},"
                + " 'steps': [{'open': 'soeem_evaltasktrack', 'params': {'taskid': 1}}, " + steps + "]}";
    }

    private static String adjust(String date) {
        // Opens the adjust form, prints its start and planned end fields, sets the new planned end
        // date and confirms.
        return "{'open': 'soeem_adjustenddate'}, {'show': 'startdate'}, {'show': 'planenddate'}, {'set': 'newplanenddate', 'value': '" + date + "'}, {'click': 'btnok'}";
    }

    @Test
    public void adjustEndDateSavesTheNewPlannedEnd() {
        // A new end equal to the start date is accepted, since the rule is later than or equal to
        // the start date.
        run(scenario("43+7NL+VAH81", "D", adjust("2026-03-01")));
        assertTrue(printed("[soeem_adjustenddate] startdate = 2026-03-01"));
        assertTrue(printed("[soeem_adjustenddate] planenddate = 2026-03-31"));
        assertEquals("2026-03-01", Store.get().find("soeem_evaltask", 1L).getString("planenddate"));
    }

    @Test
    public void adjustEndDateRefusalsAreLogged() {
        // Each refusal is both shown and written to the operation log. The causes are a missing
        // permission item, a date before the 03-01 start, and status E. The stored end therefore
        // stays 2026-03-31.
        run(scenario("other", "C", adjust("2026-04-01")));
        assertTrue(printed("error: 无权限执行该操作。"));
        assertTrue(printed("[log] user 1001 form soeem_adjustenddate op 调整结束日期: 无权限执行该操作。"));
        run(scenario("43+7NL+VAH81", "C", adjust("2026-02-28")));
        assertTrue(printed("[log] user 1001 form soeem_adjustenddate op 调整结束日期: “调整后计划结束日期”应晚于或等于“开始日期”。"));
        run(scenario("43+7NL+VAH81", "E", adjust("2026-04-01")));
        assertTrue(printed("[log] user 1001 form soeem_adjustenddate op 调整结束日期: 只有“进行中”或“暂停中”的测评任务允许调整计划结束日期。"));
        assertEquals("2026-03-31", Store.get().find("soeem_evaltask", 1L).getString("planenddate"));
    }

    @Test
    public void endEvalTaskStopsTheTaskWithItsReason() {
        String steps = "{'open': 'soeem_endevaltask'}, {'set': 'terminatersn', 'value': 'budget cut'}, {'click': 'btnok'}";
        // Without the needed permission item the task keeps status C. With it, the task moves to F
        // and the reason is saved on the record.
        run(scenario("other", "C", steps));
        assertTrue(printed("[soeem_endevaltask] error: 无权限执行该操作。"));
        assertEquals("C", Store.get().find("soeem_evaltask", 1L).getString("evaltaskstatus"));
        run(scenario("03LUYX=W8VW7", "C", steps));
        assertEquals("F", Store.get().find("soeem_evaltask", 1L).getString("evaltaskstatus"));
        assertEquals("budget cut", Store.get().find("soeem_evaltask", 1L).getString("terminatersn"));
        assertTrue(printed("[soeem_endevaltask] return OperationResult{success=true, successPkIds=[1]}"));
        assertTrue(printed("[soeem_endevaltask] closed"));
    }

    @Test
    public void enlargedQrCodeShowsTheUrl() {
        run("{'steps': [{'open': 'soeem_enlargeqrcode', 'params': {'qrcodeurl': 'http://localhost/q'}},"
                + " {'open': 'soeem_evaluatorsetout'}]}");
        assertTrue(printed("[soeem_enlargeqrcode] enlargeqrcode.url = http://localhost/q"));
    }
}
