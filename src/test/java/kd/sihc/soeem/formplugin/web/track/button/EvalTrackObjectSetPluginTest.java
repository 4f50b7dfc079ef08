/*
 * Tests the tracking page that edits a task content's evaluated objects, covering its delete
 * refusals, the rows it removes with an object, and seq handling when outsiders are set. withSteps
 * reuses the example's data and can prepend extra subtask records, then opens task 2 and the page
 * for content entry 21 before the caller's steps.
 */
package kd.sihc.soeem.formplugin.web.track.button;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static kd.sihc.soeem.formplugin.web.evalobject.EvalObjectSetPluginTest.column;
import static kd.sihc.soeem.formplugin.web.evalobject.EvalObjectSetPluginTest.example;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EvalTrackObjectSetPluginTest {

    private static String withSteps(String data, String steps) throws Exception {
        String scenario = example("evaltrackobjects.json");
        scenario = scenario.substring(0, scenario.indexOf("\"steps\""));
        // Extra data is inserted at the front of the bes_evalsubtask array, so a non-empty value
        // must end with a comma to keep the existing items valid.
        return scenario.replace("\"bes_evalsubtask\": [", "\"bes_evalsubtask\": [" + data)
                + "\"steps\": [{\"open\": \"soeem_evaltask\", \"pk\": 2}, {\"open\": \"soeem_evaltrackobjectset\","
                + " \"params\": {\"contententryentityid\": 21}}, " + steps + "]}";
    }

    private static String delete(String rows) {
        // Names the view on every call so each delete targets the object set page even after a
        // confirm dialog.
        return "{\"view\": \"soeem_evaltrackobjectset\", \"select\": " + rows + ", \"entry\": \"personentryentity\"}, {\"op\": \"deleteentry\"}";
    }

    @Test
    public void trackObjectJobFollowsTheParentContent() throws Exception {
        run(example("evaltrackobjects.json"));
        assertTrue(printed("personentryentity[0] {headsculpture=null, number=E001, name=Li Lei"));
        assertTrue(printed("evalprogress=1/2}"));
        assertTrue(printed("[soeem_evaltrackobjectset] success: 删除成功。"));
        assertEquals("[211, 213, 100000, 9002]", column(0, "objinfopersubentry", "id").toString());
        assertEquals("[501, null, 502, null]", column(0, "objinfopersubentry", "empposorgrelid").toString());
        // Han Mei's evaluator rows and the outsider evaluator only she used are gone
        assertEquals("[2101, 2103]", column(0, "evaluatorrealsubentry", "id").toString());
        assertEquals("[2201]", column(0, "realoutsidersubentry", "id").toString());
        assertEquals("[221]", column(1, "objinfoorgsubentry", "id").toString());
    }

    @Test
    public void deletesAreRefusedWithTheirTips() throws Exception {
        // Each delete hits a different rule in turn: all rows, non-zero progress, an evaluator
        // that already has evaluation info, and an object already evaluated. The last delete is
        // cancelled. As a result no delete succeeds and both entries keep all three rows.
        run(withSteps("", delete("[0,1,2]") + ", " + delete("[0]") + ", " + delete("[2]") + ", {\"confirm\": \"Yes\"}, "
                + delete("[1,0]") + ", {\"confirm\": \"Yes\"}, " + delete("[1]") + ", {\"confirm\": \"Cancel\"}"));
        assertTrue(printed("tip: 请至少保留一行数据。"));
        assertTrue(printed("tip: 只有评价进度为0的被测评对象允许删除。"));
        assertTrue(printed("tip: Wang Wu：评价者“Boss”已有评价信息，不允许删除。"));
        assertTrue(printed("tip: 被测评对象“Li Lei”已被评价，不允许删除。"));
        assertFalse(printed("删除成功"));
        assertEquals("[211, 212, 213]", column(0, "objinfopersubentry", "id").toString());
        assertEquals("[2101, 2102, 2103]", column(0, "evaluatorrealsubentry", "id").toString());
    }

    @Test
    public void rowsAfterADroppedOutsiderKeepTheirPlace() throws Exception {
        // Setting an outer person from the returned list must leave the existing rows' seq values
        // 0, 1 and 2 in place.
        run(withSteps("", "{\"op\": \"setouterperson\"},"
                + " {\"view\": \"soeem_tracksetouterperson\", \"return\": [{\"id\": \"9002\", \"name\": \"Sun Qi\"}]}"));
        assertEquals("[0, 1, 2]", column(0, "objinfopersubentry", "seq").toString());
    }
}
