/*
 * Scenario tests for the evaluation-body bill and its list. Each test runs one JSON scenario
 * string that seeds two bes_evalbody rows and then replays steps. Only the issyspreset flag
 * differs between the two rows, so each test compares how the form treats a preset row and a
 * user-owned row.
 */
package kd.sihc.soeem.formplugin.web.body;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Store;

public class EvalBodyTest {
    /**
     * Both rows are enabled ('1') with status A, and only row 1 is preset. Every assertion in this
     * class depends on that one difference.
     */
    private static final String DATA = "'data': {'bes_evalbody': [{'id': 1, 'name': 'preset', 'issyspreset': true,"
            + " 'status': 'A', 'enable': '1'}, {'id': 2, 'name': 'own', 'issyspreset': false, 'status': 'A', 'enable': '1'}]}";

    @Test
    public void presetBodyOpensReadOnly() {
        // The preset row has to report VIEW bill status. The user-owned row opened next must not
        // print any bill status line.
        run("{" + DATA + ", 'steps': [{'open': 'bes_evalbody', 'pk': 1}]}");
        assertTrue(printed("[bes_evalbody] bill status VIEW"));
        run("{" + DATA + ", 'steps': [{'open': 'bes_evalbody', 'pk': 2}]}");
        assertFalse(printed("bill status"));
    }

    @Test
    public void batchOperationsNeedSelectedRows() {
        // Disable runs with no row selected, so the tip appears and the operation is cancelled.
        // Row 1 is still enabled in the store afterwards.
        run("{" + DATA + ", 'steps': [{'open': 'soeem_evalbodylist'}, {'op': 'disable'}]}");
        assertTrue(printed("[soeem_evalbodylist] tip: 请选择要执行的数据。"));
        assertTrue(printed("operation disable cancelled"));
        assertEquals("1", Store.get().find("bes_evalbody", 1L).getString("enable"));
    }
}
