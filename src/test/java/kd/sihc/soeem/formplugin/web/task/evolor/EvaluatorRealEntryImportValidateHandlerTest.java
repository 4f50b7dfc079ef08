/*
 * Tests the row checks of the person import on the evaluator page. Each import row breaks one
 * rule, and errors are reported by 1-based row number. The scenario comes from EvaluatorScenario
 * with object type 10 and BODY_ROWS.
 */
package kd.sihc.soeem.formplugin.web.task.evolor;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static kd.sihc.soeem.formplugin.web.task.evolor.EvaluatorScenario.BODY_ROWS;
import static kd.sihc.soeem.formplugin.web.task.evolor.EvaluatorScenario.scenario;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EvaluatorRealEntryImportValidateHandlerTest {
    /**
     * The object name that is in the content gets number E001, and any other name gets E009. This
     * makes row 1 fail as an object outside the content.
     */
    private static String row(String object, String body, String cells) {
        return "{'pernnametxt': '" + object + "', 'pernumber': '" + ("张三".equals(object) ? "E001" : "E009")
                + "', 'evalbody': '" + body + "'" + (cells.isEmpty() ? "" : ", " + cells) + "}";
    }

    /**
     * All three outer cells are always written, even when the value is empty.
     */
    private static String outer(String name, String phone, String mail) {
        return "'outerevalname': '" + name + "', 'outerevalphone': '" + phone + "', 'outerevalemail': '" + mail + "'";
    }

    @Test
    public void eachRuleReportsItsRow() {
        // Only rows 9 and 13 pass. Row 9's phone and email then count as existing for rows 10 and
        // 12, and row 14 clashes with a stored outsider's email.
        run(scenario("10", "10", "10", BODY_ROWS, "{'import': 'import_multientry_person', 'rows': ["
                + row("王二", "上级", "'evaluatorname': '王五', 'evaluatornumber': 'E501'") + ", "
                + row("张三", "", "'evaluatorname': '王五', 'evaluatornumber': 'E501'") + ", "
                + row("张三", "上级", "") + ", "
                + row("张三", "上级", "'evaluatorname': '王五'") + ", "
                + row("张三", "上级", "'evaluatorname': '钱七', 'evaluatornumber': 'E503'") + ", "
                + row("张三", "上级", "'outerevalname': '孙九'") + ", "
                + row("张三", "上级", outer("孙九", "1390", "")) + ", "
                + row("张三", "上级", outer("孙九", "13800000001", "")) + ", "
                + row("张三", "上级", outer("孙九", "13900000005", "sun@example.com")) + ", "
                + row("张三", "同事", outer("吴十", "13900000005", "")) + ", "
                + row("张三", "同事", outer("吴十", "13900000006", "wu@")) + ", "
                + row("张三", "同事", outer("吴十", "13900000006", "sun@example.com")) + ", "
                + row("张三", "同事", outer("周八", "13900000001", "zhou@example.com")) + ", "
                + row("张三", "同事", outer("吴十", "13900000007", "zheng@example.com")) + "]}"));
        assertTrue(printed("import row 1: 被测评对象“王二（E009）”不在当前评价内容中。"));
        assertTrue(printed("import row 2: 请填写评价主体。"));
        assertTrue(printed("import row 3: 请填写内部评价者姓名和工号，或外部评价者姓名和手机号。"));
        assertTrue(printed("import row 4: 内部评价者姓名和工号须同时填写。"));
        assertTrue(printed("import row 5: 工号“E503”不是在职员工。"));
        assertTrue(printed("import row 6: 外部评价者姓名和手机号须同时填写。"));
        assertTrue(printed("import row 7: 手机号码“1390”格式不正确。"));
        assertTrue(printed("import row 8: 手机号码“13800000001”在内部人员系统中已存在。"));
        assertTrue(printed("import row 10: 手机号码“13900000005”在外部评价者中已存在。"));
        assertTrue(printed("import row 11: 邮箱“wu@”格式不正确。"));
        assertTrue(printed("import row 12: 邮箱“sun@example.com”在外部评价者中已存在。"));
        assertTrue(printed("import row 14: 邮箱“zheng@example.com”在外部评价者中已存在。"));
        assertTrue(printed("imported 2 of 14 rows"));
    }
}
