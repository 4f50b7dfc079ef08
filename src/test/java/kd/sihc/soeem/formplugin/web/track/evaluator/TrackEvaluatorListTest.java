/*
 * JUnit tests for the evaluator tracking list (soeem_trackevaluatorrealist). Each test runs a
 * scripted scenario through host.Scenarios and then checks what the pages printed, the stored rows
 * and the page ids. scenario() builds every script from a fixed set of rows: one evaluation task
 * with an outside-evaluator subentry, three tracked evaluator rows and the message templates. The
 * script opens the tracking page, then the list with the given parameters, then runs the test's
 * own steps. params() supplies the list's page parameters. track() runs the usual tasksource '1'
 * case and joins the output lines so a test can check that two lines are adjacent.
 */
package kd.sihc.soeem.formplugin.web.track.evaluator;

import static host.Scenarios.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Host;
import host.Scenarios;
import host.Store;

public class TrackEvaluatorListTest {
    /**
     * Three permission item ids granted together. A test that grants only the second one expects
     * proxy evaluation to be refused.
     */
    private static final String ALL_PERMS = "'5MX29+YZOQ=V', '5MX2B0LTC2SH', '5MX2=SHAVX=H'";
    /**
     * Printed lines take the form "[formId] text", so this prefix marks output from the evaluator
     * list page.
     */
    private static final String LIST = "[soeem_trackevaluatorrealist] ";

    /**
     * perms fill the permission items, with org 100 matching the task's org. status becomes the
     * stored evaltaskstatus of task 1. Evaluator rows are stored out of order (43, 42, 41) so the
     * sort assertion has work to do. Progress is 2/2 for 43, 0/2 for 42 and 1/2 for 41. Row 42 is
     * the outside evaluator: its evaloutsiderentryid 502 points at Wang's outsider subentry with
     * phone 138002.
     */
    private static String scenario(String perms, String status, String templates, String listParams, String steps) {
        return "{'perms': {'items': [" + perms + "], 'orgs': [100]}, 'data': {"
                + "'soeem_evaltask': [{'id': 1, 'org': {'id': 100}, 'evaltaskstatus': '" + status + "',"
                + " 'contententryentity': [{'id': 11, 'evalnoticemsg': '1', 'realoutsidersubentry': ["
                + " {'id': 501, 'evaloroutname': 'Li', 'evalorouttel': '138001'}, {'id': 502, 'evaloroutname': 'Wang', 'evalorouttel': '138002'}]}]}],"
                + " 'bes_trackevaluatorreal': [{'id': 43, 'evaluatorsource': '1', 'evaloroutnumber': 'E002', 'evaloroutname': 'Qian',"
                + " 'evalinternalper': {'id': 2002}, 'evalbody': {'id': 7}, 'evaluatorrealentryid': 603, 'completeevalnum': 2, 'totalevalnum': 2},"
                + " {'id': 42, 'evaluatorsource': '2', 'evaloroutnumber': 'O001', 'evaloroutname': 'Wang', 'evaloutsiderentryid': 502,"
                + " 'evalbody': {'id': 7}, 'evaluatorrealentryid': 602, 'completeevalnum': 0, 'totalevalnum': 2},"
                + " {'id': 41, 'evaluatorsource': '1', 'evaloroutnumber': 'E001', 'evaloroutname': 'Zhao', 'evalinternalper': {'id': 2001},"
                + " 'evalbody': {'id': 7}, 'evaluatorrealentryid': 601, 'completeevalnum': 1, 'totalevalnum': 2}],"
                + " 'soebs_msgtemplate': [" + templates + "]},"
                + " 'steps': [{'open': 'soeem_evaltasktrack'}, {'open': 'soeem_trackevaluatorrealist', " + listParams + "}, " + steps + "]}";
    }

    /**
     * One URGING and one RETURN template, both with status 'C'. Tests change a scene or a status
     * to make the template lookup find nothing.
     */
    private static final String TEMPLATES = "{'id': 901, 'name': 'urge', 'msgscene': 'URGING', 'status': 'C',"
            + " 'systemplate': 'please finish', 'smstemplate': 'sms finish'}, {'id': 902, 'name': 'return',"
            + " 'msgscene': 'RETURN', 'status': 'C', 'systemplate': 'returned', 'smstemplate': 'sms returned'}";

    /**
     * source, specific and status become the page parameters tasksource, specificevaluator and
     * evaltaskstatus. The last is a page parameter and is separate from the task's stored status.
     */
    private static String params(String source, String specific, String status) {
        return "'params': {'taskId': 1, 'contentId': 11, 'tasksource': '" + source + "', 'specificevaluator': '" + specific
                + "', 'evaltaskstatus': '" + status + "', 'evalmainbody': '10', 'taskName': 'Task one'}";
    }

    /**
     * Always uses tasksource '1', specificevaluator '10' and parameter status 'C', so only the
     * stored task status, the templates and the permissions vary between calls.
     */
    private static String track(String perms, String status, String templates, String steps) {
        return String.join("\n", host.Scenarios.run(scenario(perms, status, templates, params("1", "10", "C"), steps)));
    }

    @Test
    public void listIsOrderedAndButtonsFollowTheTask() {
        // With tasksource '1' the list sorts by evaluatorsource, then evaloroutnumber, then id.
        // That gives 41 (1, E001), 43 (1, E002), 42 (2, O001), and no control is hidden.
        host.Scenarios.run(scenario(ALL_PERMS, "C", "", params("1", "10", "C"), "{'select': []}"));
        assertTrue(printed(LIST + "list bes_trackevaluatorreal: 3 rows by evaluatorsource asc,evaloroutnumber asc,id asc"));
        assertFalse(printed("visible false"));
        // With tasksource '2' the return button and the row checkboxes are hidden.
        host.Scenarios.run(scenario(ALL_PERMS, "C", "", params("2", "10", "C"), "{'select': []}"));
        assertTrue(printed(LIST + "visible false: return"));
        assertTrue(printed(LIST + "gridview.showSelCheckbox = false"));
        // Adding appId 'soecadm' to the same tasksource '2' parameters shows the urge button and
        // turns the checkboxes back on.
        host.Scenarios.run(scenario(ALL_PERMS, "C", "", "'appId': 'soecadm', " + params("2", "10", "C"), "{'select': []}"));
        assertTrue(printed(LIST + "visible true: urge"));
        assertTrue(printed(LIST + "gridview.showSelCheckbox = true"));
    }

    @Test
    public void proxyEvaluationOpensTheOnlinePageForOneEvaluator() {
        // Selecting two rows gets the one-evaluator-at-a-time tip and cancels optproxyrecord.
        // Selecting only 42 then opens the online page. There, employeeId 502 is row 42's
        // evaloutsiderentryid, and evaluatorid 138002 is the phone number of subentry 502.
        String out = track(ALL_PERMS, "C", "", "{'select': [41, 42]}, {'click': 'proxyrecord'}, {'select': [42]}, {'click': 'proxyrecord'}");
        assertTrue(out.contains(LIST + "tip: 每次只能为一位评价者进行“代评价”。\n" + LIST + "operation optproxyrecord cancelled"));
        assertTrue(printed("[soeem_evalonlinepc] opened over soeem_trackevaluatorrealist as MainNewTabPage params {evalbodyId=7,"
                + " employeeId=502, evaluatoridtype=1, evaluatorid=138002, evaluatorsource=2, taskId=1, contentId=11,"
                + " ispoxyrecord=1, recorderid=1001} caption Task one"));
        // The online page's id is the tracking page's id plus "_" plus the row id plus "record",
        // for example "_42record".
        assertEquals(Host.get().find("soeem_evaltasktrack").getPageId() + "_42record",
                Host.get().find("soeem_evalonlinepc").getPageId());
        // With only the second permission item, proxy evaluation ends in the no-permission error
        // and the online page is never printed.
        track("'5MX2B0LTC2SH'", "C", "", "{'select': [41]}, {'click': 'proxyrecord'}");
        assertTrue(printed(LIST + "error: 无权限执行该操作。"));
        assertFalse(printed("soeem_evalonlinepc"));
        // Pointing row 42 at subentry 599, which does not exist, yields the system-exception
        // error. The later progress detail for row 41 still opens.
        host.Scenarios.run(scenario(ALL_PERMS, "C", "", params("1", "10", "C"), "{'select': [42]}, {'click': 'proxyrecord'},"
                + " {'select': [41]}, {'op': 'progressdetail'}").replace("'evaloutsiderentryid': 502", "'evaloutsiderentryid': 599"));
        assertTrue(printed(LIST + "error: 系统异常，请联系管理员。"));
        assertTrue(printed("[soeem_trackevaldetail] opened"));
    }

    @Test
    public void urgeNotifiesTheSelectedEvaluatorsAndNamesTheRefusedOnes() {
        // All three rows are urged. Row 41, an internal evaluator, gets a system message to
        // employee 2001 with the template's system text. Row 42, an outside evaluator, gets an SMS
        // to Wang's phone. Row 43, already at 2/2, is refused by name, and employee 2002 receives
        // nothing.
        track(ALL_PERMS, "C", TEMPLATES, "{'select': [41, 42, 43]}, {'click': 'urge'}");
        assertTrue(printed("[message] system to employee 2001: urge: please finish"));
        assertTrue(printed("[message] sms to Wang 138002: urge: sms finish"));
        assertFalse(printed("employee 2002"));
        assertTrue(printed(LIST + "operation error: Qian：评价已全部完成，无需催办。"));
    }

    @Test
    public void urgeAndReturnAreRefusedWithoutRightTemplateOrRunningTask() {
        String urge = "{'select': [41]}, {'click': 'urge'}";
        // The parameter status stays 'C' while the stored status is 'D', so the running-task check
        // reads the stored task.
        track(ALL_PERMS, "D", TEMPLATES, urge);
        assertTrue(printed(LIST + "tip: 只有“进行中”的测评任务允许催办，请刷新查看最新测评任务状态。"));
        // Neither template qualifies: 902 has the wrong scene and 903 has status 'A'.
        track(ALL_PERMS, "C", "{'id': 902, 'msgscene': 'RETURN', 'status': 'C'}, {'id': 903, 'msgscene': 'URGING', 'status': 'A'}", urge);
        assertTrue(printed(LIST + "tip: 催办失败：未找到符合条件的消息模板。"));
        // Both templates now carry URGING, so return finds no RETURN template.
        track(ALL_PERMS, "C", TEMPLATES.replace("'RETURN'", "'URGING'"), "{'select': [41]}, {'click': 'return'}");
        assertTrue(printed(LIST + "tip: 退回失败：未找到符合条件的消息模板。"));
        // None of the three refusals above sent a message or wrote to the store.
        assertFalse(printed("[message]"));
        assertFalse(printed("[store]"));
        // Permission covers org 200 only, but the task belongs to org 100, so opturge is cancelled
        // before it runs.
        host.Scenarios.run(scenario(ALL_PERMS, "C", TEMPLATES, params("1", "10", "C"), urge).replace("'orgs': [100]", "'orgs': [200]"));
        assertTrue(printed(LIST + "operation opturge cancelled"));
    }

    @Test
    public void returnSendsTheNoticeAndRefreshesTheListAndTree() {
        // Row 42 has no completed evaluations and is refused. Row 41 has one, so it is returned.
        String out = track(ALL_PERMS, "C", TEMPLATES, "{'select': [41, 42]}, {'click': 'return'}");
        // the refusal's message holds no full-width colon: the evaluator's name goes before it whole
        assertTrue(printed(LIST + "operation error: Wang：没有已提交的评价，无需退回。"));
        // Returning row 41 reset its stored completed count from 1 to 0.
        assertEquals(0L, Store.get().find("bes_trackevaluatorreal", 41L).getLong("completeevalnum"));
        // The list reload follows the return message directly, and the tracking page then
        // refreshes its tree.
        assertTrue(out.contains("[message] system to employee 2001: return: returned\n"
                + LIST + "list bes_trackevaluatorreal: 3 rows"));
        assertTrue(printed(LIST + "  row 41 | evaluatorsource=1 | evaloroutnumber=E001 | evaloroutname=Zhao | evalprogress=0/2"));
        assertTrue(printed("[soeem_evaltasktrack] operation refreshtree"));
    }

    @Test
    public void progressDetailOpensForTheEvaluator() {
        track(ALL_PERMS, "C", "", "{'select': [42]}, {'op': 'progressdetail'}");
        // evaluatorid 602 is row 42's evaluatorrealentryid. The caption is "进度详情-" followed by the
        // evaluator's name.
        assertTrue(printed("[soeem_trackevaldetail] opened over soeem_trackevaluatorrealist as MainNewTabPage params {taskId=1,"
                + " contentId=11, evaluatorsource=2, realorcryptonym=1, evaluatorid=602, id=42, tasksource=1} caption 进度详情-Wang"));
        // The detail page's id is the tracking page's id plus "_42detail".
        assertEquals(Host.get().find("soeem_evaltasktrack").getPageId() + "_42detail",
                Host.get().find("soeem_trackevaldetail").getPageId());
    }
}
