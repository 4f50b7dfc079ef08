/*
 * Builds the JSON-like scenario text for tests of the evaluator page and reads back what that page
 * leaves on the open task. The fixed master data defines bodies, functions, employees and
 * outsiders. scenario() adds one content row (id 11) whose evaluated objects are persons or orgs,
 * whose evaluator rows come from the caller, and which always carries the two outsiders. Its steps
 * first open task 1 and then the evaluator page for content 11. content(), rows() and inner() read
 * the live task model, so they are only meaningful after a scenario built here has run.
 */
package kd.sihc.soeem.formplugin.web.task.evolor;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

import host.Host;

/** A task with one content (11) of two evaluated objects (21, 22), opened on the evaluator page. */
final class EvaluatorScenario {
    /**
     * Bodies 71 and 73 point at function 81, whose relation is superior, while 72 has none.
     * Position relation 301 reports to employee 502 and 302 to 501. Of the three employees only
     * 503 is passed hired "0", both on its own record and in the empentrel list.
     */
    private static final String MASTER = "'bes_evalbody': [{'id': 71, 'number': 'B01', 'name': '上级', 'function': 81},"
            + " {'id': 72, 'number': 'B02', 'name': '同事'}, {'id': 73, 'number': 'B03', 'name': '下级', 'function': 81}],"
            + " 'hrcs_function': [{'id': 81, 'relation': 'superior'}],"
            + " 'hrpi_empposorgrel': [{'id': 301, 'superior': 502}, {'id': 302, 'superior': 501}],"
            + " 'hrpi_employee': [" + employee(501, "王五", "1") + ", " + employee(502, "赵六", "1") + ", "
            + employee(503, "钱七", "0") + "],"
            + " 'hrpi_assignment': [{'id': 601, 'employee': 501, 'isprimary': '1', 'assignmentstatus': '1'},"
            + " {'id': 602, 'employee': 502, 'isprimary': '1', 'assignmentstatus': '1'},"
            + " {'id': 603, 'employee': 503, 'isprimary': '1', 'assignmentstatus': '1'}],"
            + " 'hrpi_empentrel': [{'id': 701, 'employee': 501, 'iscurrentdata': '1', 'laborrelstatus': {'ishired': '1'}},"
            + " {'id': 702, 'employee': 502, 'iscurrentdata': '1', 'laborrelstatus': {'ishired': '1'}},"
            + " {'id': 703, 'employee': 503, 'iscurrentdata': '1', 'laborrelstatus': {'ishired': '0'}}],"
            + " 'hrpi_percontact': [{'id': 801, 'phone': '13800000001'}]";
    /**
     * Person objects 21 and 22 link to position relations 301 and 302, so their superiors are 502
     * and 501 respectively.
     */
    static final String PERSONS = "'objinfopersubentry': [{'id': 21, 'seq': 1, 'pername': '张三', 'pernumber': 'E001',"
            + " 'perdatasource': '1', 'empposorgrelid': 301}, {'id': 22, 'seq': 2, 'pername': '李四', 'pernumber': 'E002',"
            + " 'perdatasource': '1', 'empposorgrelid': 302}]";
    static final String ORGS = "'objinfoorgsubentry': [{'id': 21, 'seq': 1, 'orgnumber': 'O1', 'orgname': '研发部'},"
            + " {'id': 22, 'seq': 2, 'orgnumber': 'O2', 'orgname': '市场部'}]";
    /** Object 21 has bodies 71 (outsider 41) and 72 (outsider 42); object 22 has no row yet. */
    static final String BODY_ROWS = "[{'id': 31, 'seq': 1, 'evaledobj': 21, 'evalbody': 71, 'evalbodyweightreal': 0.6,"
            + " 'outevaluator_tag': '41'}, {'id': 32, 'seq': 2, 'evaledobj': 21, 'evalbody': 72, 'evalbodyweightreal': 0.4,"
            + " 'outevaluator_tag': '42'}]";
    /**
     * A single row for object 21 with no body, weight or outsider set.
     */
    static final String PLAIN_ROWS = "[{'id': 31, 'seq': 1, 'evaledobj': 21}]";
    private static final String OUTSIDERS = "[" + outsider(41, "周八", "13900000001", "zhou@example.com") + ", "
            + outsider(42, "郑十", "13900000009", "zheng@example.com") + "]";

    private EvaluatorScenario() {
    }

    /**
     * Each employee embeds its own current empentrel with the given hired flag and an assignment
     * with status "1", alongside the top-level lists in MASTER.
     */
    private static String employee(int id, String name, String hired) {
        return "{'id': " + id + ", 'empnumber': 'E" + id + "', 'name': '" + name + "', 'hrpi_empentrel': {'iscurrentdata': '1',"
                + " 'laborrelstatus': {'ishired': '" + hired + "'}}, 'hrpi_assignment': {'assignmentstatus': '1'}}";
    }

    /**
     * Company, admin org, position and job are left as empty strings, so only name, phone and mail
     * are filled.
     */
    private static String outsider(int id, String name, String tel, String mail) {
        return "{'id': " + id + ", 'evaloroutname': '" + name + "', 'evalorouttel': '" + tel + "', 'evaloroutemail': '" + mail
                + "', 'evaloroutcompany': '', 'evaloroutadminorg': '', 'evaloroutpos': '', 'evaloroutjob': ''}";
    }

    /** type "10" persons or "20" orgs; body and outer flags "10" or "20"; the content's evaluator rows. */
    static String scenario(String type, String body, String outer, String rows, String steps) {
        // Any type other than "10" gets the org objects. The caller's steps are appended after a
        // comma only when non-empty, so an empty string leaves just the two opening steps.
        return "{'data': {" + MASTER + ", 'soeem_evaltask': [{'id': 1, 'contententryentity': [{'id': 11, 'seq': 1,"
                + " 'evaledobjtype': '" + type + "', 'evalmainbody': '" + body + "', 'setouterevaluator': '" + outer + "', "
                + ("10".equals(type) ? PERSONS : ORGS) + ", 'evaluatorrealsubentry': " + rows + ", 'realoutsidersubentry': "
                + OUTSIDERS + "}]}]}, 'steps': [{'open': 'soeem_evaltask', 'pk': 1}, {'open': 'soeem_evaluatorreal',"
                + " 'params': {'contententryentityid': 11, 'evalTaskId': 1}}" + (steps.isEmpty() ? "" : ", " + steps) + "]}";
    }

    /** The live content row of the open task. */
    static DynamicObject content() {
        // Takes row 0 of the open task form's content entry. It depends on the first step having
        // opened soeem_evaltask.
        return Host.get().find("soeem_evaltask").getModel().getEntryEntity("contententryentity").get(0);
    }

    /**
     * This is the live collection on the task model, so edits made by the page show up here
     * without a reload.
     */
    static DynamicObjectCollection rows() {
        return content().getDynamicObjectCollection("evaluatorrealsubentry");
    }

    /** The employee ids of a sub-entry row's inner evaluators. */
    static String inner(DynamicObject row) {
        // The ids are joined by spaces and the trailing space is trimmed. For inner ids 501 and
        // 502 this gives "501 502", and a row with no inner evaluators gives "".
        StringBuilder ids = new StringBuilder();
        for (DynamicObject inner : row.getDynamicObjectCollection("inevaluator")) {
            ids.append(inner.getLong("fbasedataid_id")).append(' ');
        }
        return ids.toString().trim();
    }
}
