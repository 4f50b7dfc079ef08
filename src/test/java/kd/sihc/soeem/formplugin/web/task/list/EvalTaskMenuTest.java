/*
 * Tests the evaluation task menu page, checking its status counters, the embedded task list, the
 * progress column and the change-deadline and refresh actions. All tests share TASKS: seven tasks
 * of which the user may see only org 100, so task 7 (org 200) never appears. Each test builds its
 * steps with menu(), runs them, then checks printed output, form values or stored records.
 */
package kd.sihc.soeem.formplugin.web.task.list;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Host;
import host.Store;

public class EvalTaskMenuTest {
    /**
     * Going by the expected counts, statuses A and B count as not started (tasks 3 and 4), C and D
     * as in progress (1, 2 and 5), E as done (6), and F as terminated. F is held only by the
     * hidden task 7, which is why the terminated counter reads 0.
     */
    private static final String TASKS = "'perms': {'orgs': [100]}, 'data': {'soeem_evaltask': ["
            + "{'id': 1, 'org': 100, 'tasksource': '1', 'evaltaskstatus': 'C', 'totalsubtask': 9, 'completedsubtask': 7},"
            + "{'id': 2, 'org': 100, 'tasksource': '1', 'evaltaskstatus': 'D', 'totalsubtask': 9, 'completedsubtask': 0},"
            + "{'id': 3, 'org': 100, 'tasksource': '1', 'evaltaskstatus': 'A'},"
            + "{'id': 4, 'org': 100, 'tasksource': '1', 'evaltaskstatus': 'B'},"
            + "{'id': 5, 'org': 100, 'tasksource': '2', 'evaltaskstatus': 'C', 'totalsubtask': 0},"
            + "{'id': 6, 'org': 100, 'tasksource': '1', 'evaltaskstatus': 'E', 'totalsubtask': 4, 'completedsubtask': 4},"
            + "{'id': 7, 'org': 200, 'tasksource': '1', 'evaltaskstatus': 'F'}]}";

    /**
     * Extra steps are concatenated directly after the open step, so a non-empty argument must
     * begin with a comma.
     */
    private static String menu(String steps) {
        return "{" + TASKS + ", 'steps': [{'open': 'soeem_evaltaskmenu'}" + steps + "]}";
    }

    /**
     * Reads a counter label from the menu form's model, so the value reflects any recount that has
     * happened since the page opened.
     */
    private static Object counter(String key) {
        return Host.get().find("soeem_evaltaskmenu").getModel().getValue(key);
    }

    @Test
    public void countersAndListHoldOnlyPermittedTasks() {
        run(menu(""));
        // The list shows 6 rows rather than 7 because task 7's org 200 is outside the permitted
        // orgs.
        assertTrue(printed("[bos_list] list soeem_evaltask: 6 rows"));
        assertEquals("全部 ( 6 ) ", counter("text_alldata"));
        assertEquals("未开始 ( 2 ) ", counter("text_created"));
        assertEquals("进行中 ( 3 ) ", counter("text_carryon"));
        assertEquals("已完成 ( 1 ) ", counter("text_done"));
        assertEquals("已终止 ( 0 ) ", counter("text_termination"));
    }

    @Test
    public void tabsShowTheirListsAndFlowParamPicksTheTab() {
        run(menu(", {'view': 'soeem_evaltaskmenu', 'click': 'tab_done'}"));
        assertTrue(printed("[soeem_evaltaskmenu] metadata tab_done = {cstyles=eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgY29sb3I6"));
        assertTrue(printed("[soeem_evaltaskmenu] show bos_list as InContainer in taskslist"));
        assertTrue(printed("[bos_list] opened over soeem_evaltaskmenu as InContainer caption 已完成的测评任务"));
        assertTrue(printed("[bos_list]   row 6 |"));
        assertTrue(printed("[bos_list] closed"));
        // A fresh run opened with flow_cusparam selects the starting tab directly: "2" gives the
        // in-progress caption and "3" gives the done caption instead of the all-tasks one.
        run("{" + TASKS + ", 'steps': [{'open': 'soeem_evaltaskmenu', 'params': {'flow_cusparam': '2'}}]}");
        assertTrue(printed("caption 进行中的测评任务"));
        assertFalse(printed("caption 全部测评任务"));
        run("{" + TASKS + ", 'steps': [{'open': 'soeem_evaltaskmenu', 'params': {'flow_cusparam': '3'}}]}");
        assertTrue(printed("caption 已完成的测评任务"));
    }

    @Test
    public void progressIsTheFlooredShareOfCompletedSubTasks() {
        run(menu(""));
        // Task 1 has 7 of 9 subtasks done, which is 77.7...%, so the value is floored to 77%.
        assertTrue(printed("row 1 | name=null | evaltaskstatus=C | planenddate=null | progress=77%"));
        // Zero completed subtasks prints as a bare 0 with no percent sign.
        assertTrue(printed("row 2 | name=null | evaltaskstatus=D | planenddate=null | progress=0"));
        // Task 3 has no subtask counts, so its progress stays null.
        assertTrue(printed("row 3 | name=null | evaltaskstatus=A | planenddate=null | progress=null"));
        // A total of 0 also yields 0, so no division happens for task 5.
        assertTrue(printed("row 5 | name=null | evaltaskstatus=C | planenddate=null | progress=0"));
        assertTrue(printed("row 6 | name=null | evaltaskstatus=E | planenddate=null | progress=100%"));
    }

    @Test
    public void changeDeadlineRefusesOtherSourcesAndStatuses() {
        // The first selection mixes task 5 (source "2") with task 1, which trips the source rule.
        // The second selects statuses A and E, which trips the status rule, so the deadline form
        // is never opened.
        run(menu(", {'view': 'bos_list', 'select': [5, 1]}, {'click': 'changedeadline'},"
                + " {'select': [3, 6]}, {'click': 'changedeadline'}"));
        assertTrue(printed("[bos_list] tip: 只有测评任务来源为“测评管理”的数据允许调整结束日期，请重新选择要执行的数据。"));
        assertTrue(printed("[bos_list] tip: 请选择“进行中”或“暂停中”的测评任务。"));
        assertFalse(printed("soeem_changedeadline"));
    }

    @Test
    public void changeDeadlineSavesTheReturnedDatesAndRecounts() {
        // Task 6 has status E and is filtered out before the deadline form opens, so only ids 1
        // and 2 are passed. The returned map is keyed by task id.
        run(menu(", {'view': 'bos_list', 'select': [1, 2, 6]}, {'click': 'changedeadline'},"
                + " {'view': 'soeem_changedeadline', 'return': {'1': '2026-07-31', '2': '2026-08-15'}}"));
        assertTrue(printed("[soeem_changedeadline] opened over bos_list as Modal params {idList=[1, 2]}"));
        assertEquals("2026-07-31", Store.get().find("soeem_evaltask", 1L).getString("planenddate"));
        assertEquals("2026-08-15", Store.get().find("soeem_evaltask", 2L).getString("planenddate"));
        assertNull(Store.get().find("soeem_evaltask", 6L).get("planenddate"));
        assertTrue(printed("[soeem_evaltaskmenu] operation refresh_data"));
    }

    @Test
    public void listRefreshRecountsTheMenuAndCloseClosesIt() {
        // Completing task 1 and refreshing moves it from in progress to done: in progress goes
        // from 3 to 2 and done from 1 to 2.
        run(menu(", {'view': 'bos_list', 'select': [1]}, {'click': 'complete'}, {'click': 'refresh'}"));
        assertEquals("进行中 ( 2 ) ", counter("text_carryon"));
        assertEquals("已完成 ( 2 ) ", counter("text_done"));
        run(menu(", {'view': 'bos_list', 'click': 'close'}"));
        assertTrue(printed("[soeem_evaltaskmenu] closed"));
        assertNull(Host.get().find("soeem_evaltaskmenu"));
    }
}
