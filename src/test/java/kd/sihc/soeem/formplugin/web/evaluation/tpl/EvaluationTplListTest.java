/*
 * Tests the evaluation template list. It checks the sort order, refusal to unaudit preset
 * templates, and set and cancel default. Templates sharing a create org, a scene and an object
 * category cannot be set default together. Rows are built by the tpl and scene helpers.
 */
package kd.sihc.soeem.formplugin.web.evaluation.tpl;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Store;

public class EvaluationTplListTest {
    /**
     * Every row is built with status C, isdefault false, and name T plus the id.
     */
    private static String tpl(int id, boolean preset, String time, long org, String scenes, String cat) {
        return "{'id': " + id + ", 'name': 'T" + id + "', 'issyspreset': " + preset + ", 'status': 'C', 'modifytime': '" + time
                + "', 'createorg': {'id': " + org + "}, 'evalscen': [" + scenes + "], 'evalobjcat': '" + cat + "', 'isdefault': false}";
    }

    private static String scene(String number) {
        // A scene's id is its number's hash code, so the same number gives the same id in every
        // template.
        return "{'fbasedataid': {'id': " + number.hashCode() + ", 'number': '" + number + "'}}";
    }

    /**
     * Templates 2 and 3 share org 100, scene S2 and category 10. Template 4 differs in category
     * and template 5 in org.
     */
    private static final String DATA = "'data': {'bes_evaltemp': [" + tpl(1, true, "2026-01-05", 100, scene("S1"), "10") + ", "
            + tpl(2, false, "2026-03-01", 100, scene("S1") + ", " + scene("S2"), "10") + ", "
            + tpl(3, false, "2026-02-10", 100, scene("S2"), "10") + ", " + tpl(4, false, "2026-02-20", 100, scene("S2"), "20")
            + ", " + tpl(5, false, "2026-01-20", 200, scene("S2"), "10") + "]}";

    private static void list(String steps) {
        run("{" + DATA + ", 'steps': [{'open': 'soeem_evaluationtpllist'}" + steps + "]}");
    }

    private static boolean isDefault(long id) {
        return Store.get().find("bes_evaltemp", id).getBoolean("isdefault");
    }

    @Test
    public void newestFirst() {
        list("");
        assertTrue(printed("list bes_evaltemp: 5 rows by modifytime desc"));
    }

    @Test
    public void unauditRefusesPresetTemplates() {
        // One preset row in the selection refuses the whole unaudit, so template 2 stays C.
        // Selected alone, it becomes A.
        list(", {'select': [1, 2]}, {'op': 'unaudit'}");
        assertTrue(printed("[soeem_evaluationtpllist] tip: 系统预置数据不允许反审核。"));
        assertEquals("C", Store.get().find("bes_evaltemp", 2L).getString("status"));
        list(", {'select': [2]}, {'op': 'unaudit'}");
        assertFalse(printed("系统预置数据不允许反审核。"));
        assertEquals("A", Store.get().find("bes_evaltemp", 2L).getString("status"));
    }

    @Test
    public void setDefaultRefusesTemplatesOfOneOrgSceneAndCategory() {
        list(", {'select': [2, 3]}, {'click': 'setdefault'}");
        assertTrue(printed("：不允许选择相同创建组织、适用测评场景、适用被测评对象类别的数据设置默认。"));
        // The names of the clashing pair may appear in either order.
        assertTrue(printed("tip: T2、T3：") || printed("tip: T3、T2："));
        assertFalse(isDefault(2) || isDefault(3));
    }

    @Test
    public void setDefaultMarksDistinctTemplatesAndCancelUnmarks() {
        // Templates 2, 4 and 5 do not clash, so all three become default. Cancelling then clears 4
        // only, and the list is refreshed.
        list(", {'select': [2, 4, 5]}, {'click': 'setdefault'}, {'select': [4]}, {'click': 'canceldefault'}");
        assertFalse(printed("不允许选择"));
        assertTrue(isDefault(2) && isDefault(5));
        assertFalse(isDefault(4));
        assertTrue(printed("row 2 | name=T2 | status=C | isdefault=true"));
        assertTrue(printed("operation refresh"));
    }
}
