/*
 * Runs the anonymous-adjust example and checks the evaluator scope popup. The popup first refuses
 * incomplete or malformed outsider rows, then writes the selected scope and the two outsiders into
 * both contents of the task.
 */
package kd.sihc.soeem.formplugin.web.track.anonadjust;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static kd.sihc.soeem.formplugin.web.evalobject.EvalObjectSetPluginTest.column;
import static kd.sihc.soeem.formplugin.web.evalobject.EvalObjectSetPluginTest.example;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AnonAdjustPopEvaluatorScopePluginTest {

    @Test
    public void scopeAndOutsidersAreCheckedThenWrittenIntoEveryContent() throws Exception {
        run(example("anonadjust.json"));
        assertTrue(printed("[hrpi_employeorgquerlistf7] list hrpi_employee: 1 rows"));
        assertTrue(printed("tip: 请按要求填写“姓名”、“手机号码”、“公司”。"));
        assertTrue(printed("tip: 第1行：手机号码“12345”格式不正确。"));
        assertTrue(printed("message: 第2行：手机号码“13800000012”重复。\r\n第2行：邮箱“qian-at-mail”格式不正确。"));
        // Both contents receive the same scope employee 301 and the same two outsiders, numbered
        // with seq 1 and 2.
        for (int content = 0; content < 2; content++) {
            assertEquals("[301]", column(content, "evaluatorscope", "fbasedataid_id").toString());
            assertEquals("[13800000011, 13800000012]", column(content, "anonoutsidersubentry", "evalorouttelanon").toString());
            assertEquals("[1, 2]", column(content, "anonoutsidersubentry", "seq").toString());
        }
    }
}
