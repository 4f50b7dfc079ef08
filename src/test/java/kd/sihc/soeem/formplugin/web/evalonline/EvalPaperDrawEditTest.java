/*
 * Tests the question paper drawn inside the online page. It covers the metadata built for each
 * question, how answers set on the paper go back into the page's result sub-entry, and what
 * clicking nextbutton saves to subtask 501.
 */
package kd.sihc.soeem.formplugin.web.evalonline;

import static host.Scenarios.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Host;
import host.Scenarios;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class EvalPaperDrawEditTest {

    @Test
    public void questionsOfTheObjectGoBackIntoTheResults() {
        // Setting multi_1101_112 on the paper fills result index 1 of content 0. The click on
        // nextbutton then stores the loaded single choice of result 0 in subtask 501.
        OnlineScenario.run(1001L, "[{'open': 'soeem_evalonlinepc', 'params': {'taskId': 1}},"
                + " {'view': 'soeem_evalpaperdraw', 'set': 'multi_1101_112', 'value': 'lead,plan'},"
                + " {'view': 'soeem_evalonlinepc', 'click': 'nextbutton'}]");
        // Field keys are a type prefix plus the question's unicode. Type A lists its items, C
        // carries min and max, and D is the one not required.
        assertTrue(printed("metadata single_1101_111 = {caption=1. Overall, type=A, required=true, items=[good, fair, poor]}"));
        assertTrue(printed("metadata num_1101_113 = {caption=3. Score, type=C, required=true, min=0, max=10}"));
        assertTrue(printed("metadata text_1101_114 = {caption=4. Comment, type=D, required=false}"));
        DynamicObject result = Host.get().find("soeem_evalonlinepc").getModel().getEntryEntity("contententryentity")
                .get(0).getDynamicObjectCollection("resultsubentryentity").get(1);
        assertEquals("1101_112", result.getString("unicode"));
        assertEquals("lead,plan", result.getString("multiplechoice"));
        assertEquals("fair", Store.get().find("bes_evalsubtask", 501L).getDynamicObjectCollection("resultentry").get(0).getString("singlechoice"));
    }

    @Test
    public void reasonFollowsTheScoreAndAnEmptiedNumberIsCleared() {
        // The score is set to 3, then 7, then emptied by a postback. Across these edits the reason
        // field is shown exactly once and hidden at least once.
        OnlineScenario.run(1001L, "[{'open': 'soeem_evalonlinepc', 'params': {'taskId': 1}},"
                + " {'view': 'soeem_evalpaperdraw', 'set': 'num_1101_113', 'value': 3},"
                + " {'set': 'num_1101_113', 'value': 7}, {'postback': 'num_1101_113', 'value': ''},"
                + " {'view': 'soeem_evalonlinepc', 'click': 'nextbutton'}]");
        assertEquals(1, Scenarios.linesWith("visible true: reason_1101_113").size());
        assertTrue(printed("visible false: reason_1101_113"));
        // The emptied number stays null on the page. The saved subtask holds one result row and a
        // score of 0.
        DynamicObject saved = Store.get().find("bes_evalsubtask", 501L);
        assertEquals(1, saved.getDynamicObjectCollection("resultentry").size());
        assertNull(Host.get().find("soeem_evalonlinepc").getModel().getEntryEntity("contententryentity")
                .get(0).getDynamicObjectCollection("resultsubentryentity").get(2).get("numerical"));
        assertEquals(0L, saved.getLong("score"));
    }
}
