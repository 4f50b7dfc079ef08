/*
 * Tests the evaluation-object setting dialog against the content rows of task 1, driven by
 * examples/evalobjects.json. Two tests keep the file's data and replace its steps. The helpers
 * read a scenario file and pull one field from a sub-entry under a content row of the
 * soeem_evaltask view the host holds after the run.
 */
package kd.sihc.soeem.formplugin.web.evalobject;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;

public class EvalObjectSetPluginTest {

    /**
     * The path is relative to the working directory, and the bytes are decoded as UTF-8.
     */
    public static String example(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get("examples", file)), "UTF-8");
    }

    /**
     * Returns the field of each sub-entry row in row order. For example, column(0,
     * objinfopersubentry, seq) yields [0, 1, 2] after the first test's steps.
     */
    public static List<String> column(int contentRow, String subEntry, String field) {
        DynamicObject content = Host.get().find("soeem_evaltask").getModel().getEntryEntity("contententryentity").get(contentRow);
        return content.getDynamicObjectCollection(subEntry).stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    @Test
    public void objectSetJobFollowsTheParentContent() throws Exception {
        run(example("evalobjects.json"));
        // exclusions: seeded from the parameter config, picked through the F7, edited in place
        assertTrue(printed("[soeem_evalobjectset] evaledobjdiscont = [{fbasedataid=901, fbasedataid_id=901}]"));
        assertTrue(printed("[soeem_listf7maxselect] list soeem_evaledobjdiscont: 2 rows"));
        assertTrue(printed("discontent=[{fbasedataid_id=903}]"));
        assertTrue(printed("discontent=[{fbasedataid_id=902}]"));
        // inner persons, a dropped and an added outsider, one internal person deleted: ids and links kept
        assertTrue(printed("perdatasource=2, id=9001, seq=3}"));
        // After one internal person is deleted, the two inner rows keep ids 100000 and 100001 with
        // relations 502 and 503. The outsider keeps id 9001 with no relation, and seq is
        // renumbered from zero, so its printed seq of 3 ends as 2.
        assertEquals("[Han Mei, Han Mei, Zhao Liu]", column(0, "objinfopersubentry", "pername").toString());
        assertEquals("[100000, 100001, 9001]", column(0, "objinfopersubentry", "id").toString());
        assertEquals("[502, 503, null]", column(0, "objinfopersubentry", "empposorgrelid").toString());
        assertEquals("[0, 1, 2]", column(0, "objinfopersubentry", "seq").toString());
        // orgs: R&D added with its details, Sales deleted
        assertEquals("[R&D]", column(1, "objinfoorgsubentry", "orgname").toString());
        assertEquals("[HQ]", column(1, "objinfoorgsubentry", "parmanageorg").toString());
    }

    @Test
    public void sidelinePickerSkipsPersonsAlreadyInTheContent() throws Exception {
        String scenario = example("evalobjects.json");
        // Everything before the "steps" key is kept and new steps are appended, closed with ]}.
        // This works only while "steps" is the last key, because the rest of the file is dropped.
        scenario = scenario.substring(0, scenario.indexOf("\"steps\"")) + "\"steps\": ["
                + "{\"open\": \"soeem_evaltask\", \"pk\": 1}, {\"open\": \"soeem_evalobjectset\", \"params\": {\"contententryentityid\": 11}},"
                + "{\"op\": \"addinnerperson\"}]}";
        run(scenario);
        // Content 11 already holds persons, so the F7 lists a single position relation, row 502.
        assertTrue(printed("[hrpi_empposquerylistf7] list hrpi_empposorgrel: 1 rows"));
        assertTrue(printed("[hrpi_empposquerylistf7]   row 502 "));
    }

    @Test
    public void orgsAddedInTheDialogOpenOnTheEvaluatorPage() throws Exception {
        String scenario = example("evalobjects.json");
        // Opens content 12, adds orgs 600 and 602 through the admin-org F7, and closes the dialog.
        // It then opens the evaluator page for the same content, where three org rows are
        // expected.
        scenario = scenario.substring(0, scenario.indexOf("\"steps\"")) + "\"steps\": ["
                + "{\"open\": \"soeem_evaltask\", \"pk\": 1}, {\"open\": \"soeem_evalobjectset\", \"params\": {\"contententryentityid\": 12}},"
                + "{\"op\": \"add\"}, {\"view\": \"haos_adminorghrf7\", \"pick\": [600, 602]}, {\"view\": \"soeem_evalobjectset\", \"close\": true},"
                + "{\"view\": \"soeem_evaltask\", \"open\": \"soeem_evaluatorreal\", \"params\": {\"contententryentityid\": 12, \"evalTaskId\": 1}},"
                + "{\"show\": \"entryentityorg\"}]}";
        run(scenario);
        assertTrue(printed("[soeem_evaluatorreal] entryentityorg: 3 rows"));
        assertTrue(printed("orgnumber=O200, orgname=R&D"));
    }
}
