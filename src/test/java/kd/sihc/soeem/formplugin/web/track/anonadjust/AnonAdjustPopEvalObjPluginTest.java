/*
 * Tests the popup that adjusts evaluated objects for anonymous evaluation. The popup is opened
 * over task 3 for content 31, and the tests check its delete rules and the record of deleted and
 * re-added objects in page caches. withSteps keeps the example's data but replaces its steps.
 * delete selects person rows and runs deleteentry. cache reads a named form's page cache. Deleted
 * ids are kept on the task form under a key per content, and custom objects are tracked on the
 * popup as type#name entries.
 */
package kd.sihc.soeem.formplugin.web.track.anonadjust;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static kd.sihc.soeem.formplugin.web.evalobject.EvalObjectSetPluginTest.column;
import static kd.sihc.soeem.formplugin.web.evalobject.EvalObjectSetPluginTest.example;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Host;

public class AnonAdjustPopEvalObjPluginTest {

    /** The example's data with other steps: the popup open over the task for content 31 (2 outsiders, no scope). */
    private static String withSteps(String params, String steps) throws Exception {
        // Everything before the "steps" key is kept, so the example's data carries over unchanged.
        // The extra params are spliced after evalContentId and must start with a comma.
        String scenario = example("anonadjust.json");
        return scenario.substring(0, scenario.indexOf("\"steps\"")) + "\"steps\": [{\"open\": \"soeem_evaltask\", \"pk\": 3},"
                + " {\"open\": \"soeem_anonadjustpopevalobj\", \"params\": {\"evalContentId\": \"31\"" + params + "}}, " + steps + "]}";
    }

    private static String delete(String rows) {
        return "{\"select\": " + rows + ", \"entry\": \"personentryentity\"}, {\"op\": \"deleteentry\"}";
    }

    private static String cache(String formId, String key) {
        return Host.get().find(formId).getPageCache().get(key);
    }

    @Test
    public void evalObjJobFollowsTheParentContent() throws Exception {
        run(example("anonadjust.json"));
        // progress over the 3 adjusted evaluators written by the scope popup (1 employee, 2 outsiders)
        assertTrue(printed("empposorgrelid=501, evalprogress=2/3}"));
        assertTrue(printed("[soeem_anonadjustpopevalobj] personentryentity: 2 rows"));
        assertTrue(printed("[hrpi_empposquerylistf7]   row 502 | employee.name=Han Mei"));
        assertTrue(printed("orgnumber=O300, orgname=Legal, institutionaltype=Department, parmanageorg=HQ"));
        // Han Mei brought back behind Wang Wu, inner persons of both F7s with gender names, outsiders updated
        // and added, Sun Qi (deleted, then picked as a custom object) back and a custom inner person added
        assertEquals("[3101, 3102, 3103, 100000, 100001, 9002, 100003]", column(0, "objinfopersubentry", "id").toString());
        assertEquals("[0, 2, 1, 3, 4, 5, 6]", column(0, "objinfopersubentry", "seq").toString());
        assertEquals("[null, null, null, 男, 女, null, 女]", column(0, "objinfopersubentry", "gender").toString());
        assertEquals("[null, null, 13800000009, 13900000003, null, 13800000003, null]",
                column(0, "objinfopersubentry", "telephone").toString());
        assertEquals("[3201, 3202, 100002]", column(1, "objinfoorgsubentry", "id").toString());
        assertEquals("[1, 2, 3]", column(1, "objinfoorgsubentry", "seq").toString());
    }

    @Test
    public void deletesAreRefusedOrAskedFirst() throws Exception {
        // Selecting all three rows is refused outright, row 0 is refused because its progress is
        // not 0, and row 1 asks for confirmation, which Cancel declines. So no delete is recorded
        // and the cache key stays unset.
        run(withSteps("", delete("[0,1,2]") + ", " + delete("[0]") + ", " + delete("[1]") + ", {\"confirm\": \"Cancel\"}"));
        assertTrue(printed("tip: 请至少保留一行数据。"));
        assertTrue(printed("tip: 只有评价进度为0的被测评对象允许删除。"));
        assertTrue(printed("confirm (OKCancel): 删除后该被测评对象将不再参与测评，并不可恢复，确定继续？"));
        assertFalse(printed("personentryentity: 2 rows"));
        assertEquals(null, cache("soeem_evaltask", "anonadjust_delete_31"));
    }

    @Test
    public void deletedIdsAreKeptPerContentAndDroppedWhenPickedAgain() throws Exception {
        // Confirming two deletes of row 1 removes 3102 and then 3103 and appends both ids to the
        // content's deleted list, leaving one row in the popup.
        run(withSteps("", delete("[1]") + ", {\"confirm\": \"Yes\"}, " + delete("[1]") + ", {\"confirm\": \"Yes\"}"));
        assertEquals("[3102,3103]", cache("soeem_evaltask", "anonadjust_delete_31"));
        assertEquals(1, Host.get().find("soeem_anonadjustpopevalobj").getModel().getEntryEntity("personentryentity").size());
        // Picking an inner person again removes that id from the deleted list, and the returned
        // row takes the next seq, giving [1, 3, 2].
        run(withSteps("", delete("[1]") + ", {\"confirm\": \"Yes\"}, {\"op\": \"addinnerperson\"},"
                + " {\"view\": \"hrpi_empposquerylistf7\", \"pick\": [502]}"));
        assertEquals("[]", cache("soeem_evaltask", "anonadjust_delete_31"));
        assertEquals("[3101, 3102, 3103]", column(0, "objinfopersubentry", "id").toString());
        assertEquals("[1, 3, 2]", column(0, "objinfopersubentry", "seq").toString());
    }

    @Test
    public void customObjectsArePendingByTypeAndName() throws Exception {
        String custom = ", \"custom_evalobj_source\": \"1\", \"custom_evalobj_source_form_id\": \"soeem_customevalobj\"";
        run(withSteps(custom, delete("[2]") + ", {\"confirm\": \"Yes\"}"));
        // With a custom object source, a deleted row is recorded as evaluation type, "#", and
        // name.
        assertEquals("[\"2#Wang Wu\"]", cache("soeem_anonadjustpopevalobj", "del_eval_obj_info"));
        // Adding a custom object with the same type and name removes it from the deleted list and
        // lists it as added together with the new one. The evalObjId of 9701 is kept on that new
        // fourth row.
        run(withSteps(custom, delete("[2]") + ", {\"confirm\": \"Yes\"}, {\"op\": \"addevalobj\"}, {\"view\": \"soeem_customevalobj\","
                + " \"return\": [{\"evalObjType\": \"2\", \"evalObjectInfo\": {\"name\": \"Wang Wu\"}},"
                + " {\"evalObjType\": \"2\", \"evalObjId\": 9701, \"evalObjectInfo\": {\"name\": \"Sun Qi\", \"phone\": \"13800000003\"}}]}"));
        assertEquals("[]", cache("soeem_anonadjustpopevalobj", "del_eval_obj_info"));
        assertEquals("[\"2#Wang Wu\",\"2#Sun Qi\"]", cache("soeem_anonadjustpopevalobj", "add_eval_obj_info"));
        assertEquals("[]", cache("soeem_evaltask", "anonadjust_delete_31"));
        assertEquals("[Li Lei, Han Mei, Wang Wu, Sun Qi]", column(0, "objinfopersubentry", "pername").toString());
        assertEquals("[9701]", column(0, "objinfopersubentry", "evalobjid").subList(3, 4).toString());
    }
}
