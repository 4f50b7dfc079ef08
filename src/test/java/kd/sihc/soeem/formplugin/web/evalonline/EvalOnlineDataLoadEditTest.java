/*
 * Tests how the PC online-evaluation page loads its model for a user, using OnlineScenario to
 * replay examples/evalonline.json with the user replaced. User 1001 has task 1 and sees its
 * contents, objects and saved results. User 3003 has no task and gets the error page instead.
 */
package kd.sihc.soeem.formplugin.web.evalonline;

import static host.Scenarios.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class EvalOnlineDataLoadEditTest {

    @Test
    public void pageHoldsTheEvaluatorsContentsObjectsAndSavedResults() {
        // The model nests objects and results under each content row. Content 11 has two objects,
        // the second in status B, and eight results keyed by unicode. A result without a number
        // stays null rather than zero, as index 6 shows.
        OnlineScenario.run(1001L, "[{'open': 'soeem_evalonlinepc', 'params': {'taskId': 1}}]");
        DynamicObject data = Host.get().find("soeem_evalonlinepc").getModel().getDataEntity();
        assertEquals("Wang Wu", data.getString("evaluatorname"));
        assertEquals(1L, data.getLong("evaltask.id"));
        DynamicObjectCollection contents = data.getDynamicObjectCollection("contententryentity");
        assertEquals(2, contents.size());
        assertEquals(11L, contents.get(0).getLong("contentId"));
        DynamicObjectCollection objects = contents.get(0).getDynamicObjectCollection("objsubentryentity");
        assertEquals(2, objects.size());
        assertEquals("B", objects.get(1).getString("evalstatus"));
        DynamicObjectCollection results = contents.get(0).getDynamicObjectCollection("resultsubentryentity");
        assertEquals(8, results.size());
        assertEquals("1101_111", results.get(0).getString("unicode"));
        assertEquals("fair", results.get(0).getString("singlechoice"));
        assertEquals(8L, results.get(2).getLong("numerical"));
        assertEquals(null, results.get(6).get("numerical"));
        assertEquals("C", contents.get(1).getDynamicObjectCollection("objsubentryentity").get(0).getString("evalstatus"));
        assertFalse(printed("soeem_loginerrorpage_pc"));
    }

    @Test
    public void noTaskShowsTheErrorPage() {
        // With no task found, contentflex is hidden and the login error page opens inside
        // errorflex carrying the not-found message.
        OnlineScenario.run(3003L, "[{'open': 'soeem_evalonlinepc', 'params': {'taskId': 1}}]");
        assertTrue(printed("[soeem_evalonlinepc] visible false: contentflex"));
        assertTrue(printed("[soeem_evalonlinepc] show soeem_loginerrorpage_pc as InContainer in errorflex"));
        assertTrue(printed("[soeem_loginerrorpage_pc] opened over soeem_evalonlinepc as InContainer params {errorMsg=抱歉，没有找到您的评价任务。}"));
    }
}
