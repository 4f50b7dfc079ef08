/*
 * Tests shared behaviour of the online evaluation view. It covers org permission for imitate mode,
 * the error pages, saving answers when leaving a card or content, proxy pages for outsiders, and
 * redirecting mobile user agents. Several tests first call OnlineScenario.run with no steps to
 * seed the store, then change store rows and replay steps with a new Runner that passes no data.
 * The page therefore reads the changed rows.
 */
package kd.sihc.soeem.formplugin.web.evalpreview.online;

import static host.Scenarios.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Runner;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soeem.formplugin.web.evalonline.OnlineScenario;

public class EvalOnlineCommonViewEditTest {
    /**
     * OPEN leaves its params object unclosed, so each test can append params before closing it
     * with }}.
     */
    private static final String OPEN = "{'open': 'soeem_evalonlinepc', 'params': {'taskId': 1";

    @Test
    public void imitateNeedsTheTasksOrg() {
        // Org 200 does not cover the task, so the open is cancelled with the no-permission
        // message. With org 100 the page opens and selects card 0.
        OnlineScenario.run(1001L, "[200]", "[" + OPEN + ", 'imitate': '1'}}]");
        assertTrue(printed("[soeem_evalonlinepc] open cancelled: 抱歉，您没有权限进行“模拟体验”。"));
        OnlineScenario.run(1001L, "[100]", "[" + OPEN + ", 'imitate': '1'}}]");
        assertFalse(printed("open cancelled"));
        assertTrue(printed("perinfoentity.selected card = 0"));
    }

    @Test
    public void closedTaskOrWrongEvaluatorShowsTheErrorPage() {
        // User 2002 is not an evaluator of task 1.
        OnlineScenario.run(2002L, "[" + OPEN + "}}]");
        assertTrue(printed("[soeem_loginerrorpage_pc] opened over soeem_evalonlinepc as InContainer params {errorMsg=您不是该评价任务的评价者。}"));
        assertTrue(printed("[soeem_evalonlinepc] visible false: contentflex"));
        // Setting task status F before the reopen produces the not-in-progress message.
        OnlineScenario.run(1001L, "[]");
        Store.get().find("bes_evaltask", 1L).set("evaltaskstatus", "F");
        new Runner().run("{'steps': [" + OPEN + "}}]}");
        assertTrue(printed("params {errorMsg=评价任务不在进行中，无法评价。}"));
    }

    @Test
    public void leavingACardOrContentSavesTheAnswersStillToEvaluate() {
        // Scores the first object 5 with a reason and moves on with nextbutton. It then answers
        // the next object, switches with aftstep, and finally closes the page.
        OnlineScenario.run(1001L, "[" + OPEN + "}}, {'view': 'soeem_evalonlinepc', 'show': 'totalnum'},"
                + " {'view': 'soeem_evalpaperdraw', 'set': 'num_1101_113', 'value': 5}, {'set': 'reason_1101_113', 'value': 'late'},"
                + " {'view': 'soeem_evalonlinepc', 'click': 'nextbutton'}, {'view': 'soeem_evalonlinepc', 'show': 'curnum'},"
                + " {'view': 'soeem_evalpaperdraw', 'set': 'single_1102_111', 'value': 'good'},"
                + " {'view': 'soeem_evalonlinepc', 'click': 'aftstep'}, {'view': 'soeem_evalonlinepc', 'close': true}]");
        assertTrue(printed("descnum.text = 评价人数"));
        assertTrue(printed("tip.text = 当前为实名测评方式，请在2026-12-31之前完成评价。"));
        assertTrue(printed("totalnum = 2"));
        assertTrue(printed("curnum = 2"));
        // Subtask 501 is saved with status B, score 5 and the reason in result row 1. Subtask 502
        // gets its single choice, and 503 must not be saved at all.
        DynamicObject first = Store.get().find("bes_evalsubtask", 501L);
        assertEquals("B", first.getString("taskstatus"));
        assertEquals(5L, first.getLong("score"));
        assertEquals("late", first.getDynamicObjectCollection("resultentry").get(1).getString("reason"));
        assertEquals("good", Store.get().find("bes_evalsubtask", 502L).getDynamicObjectCollection("resultentry").get(0).getString("singlechoice"));
        assertFalse(printed("save bes_evalsubtask {id=503"));
        assertTrue(printed("[soeem_evalonlinepc] visible true: orginfoentity"));
        assertTrue(printed("[soeem_evalonlinepc] closed"));
        // Closing after these saves asks for no confirmation.
        assertFalse(printed("confirm"));
    }

    @Test
    public void switchingContentInIndicatorModeSavesTheAnswersOfThePaperLeft() {
        // The content switched to is to evaluate (B) or done (C): either way the content left is saved.
        for (String nextStatus : new String[] {"B", "C"}) {
            // Each pass reseeds the store, sets responsemode 2 on the task, and gives subtask 503
            // the status under test before opening the page.
            OnlineScenario.run(1001L, "[]");
            Store.get().find("bes_evaltask", 1L).set("responsemode", "2");
            Store.get().find("bes_evalsubtask", 503L).set("taskstatus", nextStatus);
            new Runner().run("{'steps': [" + OPEN + "}}, {'view': 'soeem_evalpaperdraw', 'set': 'single_1102_111', 'value': 'good'},"
                    + " {'view': 'soeem_evalonlinepc', 'click': 'aftstep'}]}");
            // With either status, subtask 502 is saved with status B and its single-choice answer.
            assertTrue(printed("[store] save bes_evalsubtask {id=502, evaltask=1, contentid=11, objinfoperentryid=1102, evaluator=1001,"
                    + " evaluatorname=Wang Wu, taskstatus=B, resultentry=[{evalindicatorentryid=111, indicatortype=A, singlechoice=good"));
        }
    }

    @Test
    public void proxyPageOfAnOutsiderSavesTheOutsidersAnswers() {
        OnlineScenario.run(1001L, "[]");
        // Adds outsider 118 to content 0. Subtasks 505 and 506 name that outsider as evaluator.
        Store.get().find("bes_evaltask", 1L).getDynamicObjectCollection("contententryentity").get(0)
                .getDynamicObjectCollection("realoutsidersubentry").addNew().set("id", 118L);
        // The ispoxyrecord, employeeId and evaluatorsource params open the page for outsider 118.
        // Score 7 must therefore land in subtask 505 without any error page.
        new Runner().run("{'data': {'bes_evalsubtask': [{'id': 505, 'evaltask': 1, 'contentid': 11, 'objinfoperentryid': 1101,"
                + " 'evaluator': 118, 'taskstatus': 'B'}, {'id': 506, 'evaltask': 1, 'contentid': 11, 'objinfoperentryid': 1102,"
                + " 'evaluator': 118, 'taskstatus': 'B'}]}, 'steps': [" + OPEN + ", 'ispoxyrecord': '1', 'employeeId': 118,"
                + " 'evaluatorsource': '2'}}, {'view': 'soeem_evalpaperdraw', 'set': 'num_1101_113', 'value': 7},"
                + " {'view': 'soeem_evalonlinepc', 'click': 'nextbutton'}]}");
        assertFalse(printed("soeem_loginerrorpage_pc"));
        assertEquals(7L, Store.get().find("bes_evalsubtask", 505L).getLong("score"));
    }

    @Test
    public void mobileUserIsSentToTheMobilePage() {
        // A user-agent step comes before the open. The page sends the client to the mobile URL
        // carrying taskId, urlType and userId plus needReset=1, and leaves errorflex untouched.
        OnlineScenario.run(1001L, "[{'userAgent': 'Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X)'},"
                + OPEN + ", 'urlType': '1', 'userId': 7}}]");
        assertTrue(printed("client action openUrl {openStyle=0, url=http://localhost/mobile.html?form=soeem_evalonlinepc_mobile&taskId=1&urlType=1&userId=7&needReset=1}"));
        assertFalse(printed("visible false: errorflex"));
    }
}
