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
    private static final String OPEN = "{'open': 'soeem_evalonlinepc', 'params': {'taskId': 1";

    @Test
    public void imitateNeedsTheTasksOrg() {
        OnlineScenario.run(1001L, "[200]", "[" + OPEN + ", 'imitate': '1'}}]");
        assertTrue(printed("[soeem_evalonlinepc] open cancelled: 抱歉，您没有权限进行“模拟体验”。"));
        OnlineScenario.run(1001L, "[100]", "[" + OPEN + ", 'imitate': '1'}}]");
        assertFalse(printed("open cancelled"));
        assertTrue(printed("perinfoentity.selected card = 0"));
    }

    @Test
    public void closedTaskOrWrongEvaluatorShowsTheErrorPage() {
        OnlineScenario.run(2002L, "[" + OPEN + "}}]");
        assertTrue(printed("[soeem_loginerrorpage_pc] opened over soeem_evalonlinepc as InContainer params {errorMsg=您不是该评价任务的评价者。}"));
        assertTrue(printed("[soeem_evalonlinepc] visible false: contentflex"));
        OnlineScenario.run(1001L, "[]");
        Store.get().find("bes_evaltask", 1L).set("evaltaskstatus", "F");
        new Runner().run("{'steps': [" + OPEN + "}}]}");
        assertTrue(printed("params {errorMsg=评价任务不在进行中，无法评价。}"));
    }

    @Test
    public void leavingACardOrContentSavesTheAnswersStillToEvaluate() {
        OnlineScenario.run(1001L, "[" + OPEN + "}}, {'view': 'soeem_evalonlinepc', 'show': 'totalnum'},"
                + " {'view': 'soeem_evalpaperdraw', 'set': 'num_1101_113', 'value': 5}, {'set': 'reason_1101_113', 'value': 'late'},"
                + " {'view': 'soeem_evalonlinepc', 'click': 'nextbutton'}, {'view': 'soeem_evalonlinepc', 'show': 'curnum'},"
                + " {'view': 'soeem_evalpaperdraw', 'set': 'single_1102_111', 'value': 'good'},"
                + " {'view': 'soeem_evalonlinepc', 'click': 'aftstep'}, {'view': 'soeem_evalonlinepc', 'close': true}]");
        assertTrue(printed("descnum.text = 评价人数"));
        assertTrue(printed("tip.text = 当前为实名测评方式，请在2026-12-31之前完成评价。"));
        assertTrue(printed("totalnum = 2"));
        assertTrue(printed("curnum = 2"));
        DynamicObject first = Store.get().find("bes_evalsubtask", 501L);
        assertEquals("B", first.getString("taskstatus"));
        assertEquals(5L, first.getLong("score"));
        assertEquals("late", first.getDynamicObjectCollection("resultentry").get(1).getString("reason"));
        assertEquals("good", Store.get().find("bes_evalsubtask", 502L).getDynamicObjectCollection("resultentry").get(0).getString("singlechoice"));
        assertFalse(printed("save bes_evalsubtask {id=503"));
        assertTrue(printed("[soeem_evalonlinepc] visible true: orginfoentity"));
        assertTrue(printed("[soeem_evalonlinepc] closed"));
        assertFalse(printed("confirm"));
    }

    @Test
    public void mobileUserIsSentToTheMobilePage() {
        OnlineScenario.run(1001L, "[{'userAgent': 'Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X)'},"
                + OPEN + ", 'urlType': '1', 'userId': 7}}]");
        assertTrue(printed("client action openUrl {openStyle=0, url=http://localhost/mobile.html?form=soeem_evalonlinepc_mobile&taskId=1&urlType=1&userId=7&needReset=1}"));
        assertFalse(printed("visible false: errorflex"));
    }
}
