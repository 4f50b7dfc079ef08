/*
 * Tests the evaluator page of a task content. Each scenario comes from EvaluatorScenario.scenario
 * with three type codes, a set of body rows and extra steps. The tests cover the import buttons,
 * rows rebuilt as objects times bodies, the body, notice and in/out-evaluator dialogs and their
 * replies, import checks and merge, and export. rows, inner and content read the page rows, a
 * row's inner evaluators and the task's content row.
 */
package kd.sihc.soeem.formplugin.web.task.evolor;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static kd.sihc.soeem.formplugin.web.task.evolor.EvaluatorScenario.BODY_ROWS;
import static kd.sihc.soeem.formplugin.web.task.evolor.EvaluatorScenario.PLAIN_ROWS;
import static kd.sihc.soeem.formplugin.web.task.evolor.EvaluatorScenario.content;
import static kd.sihc.soeem.formplugin.web.task.evolor.EvaluatorScenario.inner;
import static kd.sihc.soeem.formplugin.web.task.evolor.EvaluatorScenario.rows;
import static kd.sihc.soeem.formplugin.web.task.evolor.EvaluatorScenario.scenario;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

import host.Scenarios;

public class EvaluatorRealTest {
    /**
     * Clicks setevaluator and makes the opened dialog the current view for the next steps.
     */
    private static final String SET_EVALUATOR = "{'click': 'setevaluator'}, {'view': 'soeem_setinandoutevaluator'}";

    @Test
    public void importButtonsFollowTheObjectTypeAndImportNeedsBodies() {
        // Type 10 shows the person import and export buttons, and type 20 shows the org pair. With
        // PLAIN_ROWS the org import is cancelled for lack of bodies before any template is built.
        run(scenario("10", "10", "10", BODY_ROWS, ""));
        assertTrue(printed("[soeem_evaluatorreal] visible true: import_person, export_person"));
        run(scenario("20", "10", "20", PLAIN_ROWS, "{'import': 'import_multientry_org', 'rows': []}"));
        assertTrue(printed("[soeem_evaluatorreal] visible true: import_org, export_org"));
        assertTrue(printed("[soeem_evaluatorreal] tip: 请设置评价主体"));
        assertTrue(printed("operation import_multientry_org cancelled"));
        assertFalse(printed("template"));
    }

    @Test
    public void rowsAreRebuiltAsObjectsTimesBodiesWithFunctionEvaluators() {
        // Two objects times two bodies give four rows. New row 2 (object 22, body 71) gets inner
        // evaluator 501, while row 3 gets none.
        run(scenario("10", "10", "10", BODY_ROWS, "{'show': 'entryentity'}"));
        assertEquals(4, rows().size());
        DynamicObject newRow = rows().get(2);
        assertEquals(22L, newRow.getLong("evaledobj"));
        assertEquals(71L, newRow.getLong("evalbody.id"));
        assertEquals("501", inner(newRow));
        assertEquals("", inner(rows().get(3)));
        assertTrue(printed("pername=张三, pernumber=E001"));
        // Existing rows keep outsider 41 in their id tag, while new rows print a blank id tag.
        assertTrue(printed("evaluatorrealid_tag=41, evaluator_tag=周八；"));
        assertTrue(printed("evalbody=71, evalbodyweightreal=0.6, evalbodydesreal=null, employee=[{fbasedataid=501}],"
                + " evaluatorrealid_tag= , evaluator_tag=王五；"));
    }

    @Test
    public void orgRowsKeepTheOrgType() {
        // With org type 20, the rebuilt rows keep 20 as their object type.
        run(scenario("20", "10", "10", BODY_ROWS, "{'show': 'entryentityorg'}"));
        assertEquals("20", rows().get(2).getString("evaledobjtypereal"));
        assertTrue(printed("orgnumber=O2, orgname=市场部"));
    }

    @Test
    public void bodyDialogReplyRebuildsTheRows() {
        // The reply keeps body 71 (isnew 0) and adds body 73 (isnew 1), each with weight 0.5. Row
        // 31 stays first, and the body-73 row gets inner evaluator 502.
        run(scenario("10", "10", "10", BODY_ROWS, "{'click': 'setevaluatorbody'}, {'view': 'soeem_setevaluatorreal'},"
                + " {'reply': [{'evalbody': 71, 'evalbodyweightreal': 0.5, 'isnew': '0'},"
                + " {'evalbody': 73, 'evalbodyweightreal': 0.5, 'isnew': '1'}]}, {'show': 'entryentity'}"));
        assertTrue(printed("[soeem_setevaluatorreal] opened over soeem_evaluatorreal as Modal params {setevaluatorbody="));
        assertEquals(4, rows().size());
        assertEquals(31L, rows().get(0).getLong("id"));
        assertEquals("73 502", rows().get(1).getLong("evalbody.id") + " " + inner(rows().get(1)));
        assertEquals("0.5", rows().get(3).getString("evalbodyweightreal"));
        assertTrue(printed("pername=张三, pernumber=E001, company=null, adminorg=null, position=null, job=null, evalbody=73,"
                + " evalbodyweightreal=0.5, evalbodydesreal=null, employee=[{fbasedataid=502}], evaluatorrealid_tag=null,"
                + " evaluator_tag=赵六；"));
    }

    @Test
    public void noticeReplyLandsInTheContent() {
        // The reply's dataEntity fields and contmsg rows are copied into the content, with the
        // true flag stored as "1".
        run(scenario("10", "10", "10", BODY_ROWS, "{'click': 'setmsg'}, {'view': 'soeem_evaltasksetmsg'},"
                + " {'reply': {'dataEntity': {'evalnoticemsg': true, 'sendchannel': ',1,', 'themesms': '请评价'},"
                + " 'contmsg': [{'dysendnum': '1', 'dytheme': '提醒', 'dytemplate': '请于月底前完成'}]}}"));
        assertTrue(printed("[soeem_evaluatorreal] success: 设置评价通知成功。"));
        assertEquals("1", content().getString("evalnoticemsg"));
        assertEquals("请评价", content().getString("themesms"));
        assertEquals("提醒", content().getDynamicObjectCollection("contmsg").get(0).getString("dytheme"));
    }

    @Test
    public void setEvaluatorsDialogIsPrefilledAndItsReplyUpdatesTheRow() {
        // The dialog opens prefilled with outsider 41. It picks employee 502 through the F7, where
        // 503 is not listed, then adds an outsider and confirms.
        run(scenario("10", "10", "10", BODY_ROWS, "{'select': [0], 'entry': 'entryentity'}, " + SET_EVALUATOR
                + ", {'show': 'entryentity'}, {'f7': 'inevaluator'}, {'pick': [502]},"
                + " {'addRow': 'entryentity', 'values': {'evaloroutname': '孙九', 'evalorouttel': '13900000002'}},"
                + " {'click': 'btnok'}, {'show': 'entryentity'}"));
        assertTrue(printed("[soeem_setinandoutevaluator]   entryentity[0] {outerid=41, evaloroutname=周八"));
        assertTrue(printed("[hrpi_employeorgquerlistf7] list hrpi_employee: 2 rows"));
        assertFalse(printed("row 503"));
        assertEquals("502", inner(rows().get(0)));
        // The outsider tag lists ids comma-separated: 41 first, then the new outsider. That
        // outsider is appended to the content as its third outsider.
        String[] tag = rows().get(0).getString("outevaluator_tag").split(",");
        assertEquals("41", tag[0]);
        assertEquals("孙九", content().getDynamicObjectCollection("realoutsidersubentry").get(2).getString("evaloroutname"));
        assertTrue(printed("evaluatorrealid_tag=41," + tag[1] + ", evaluator_tag=赵六；周八；孙九；"));
    }

    @Test
    public void setEvaluatorsDialogRefusesMissingOrClashingEvaluators() {
        // Row 3 has no evaluator, so confirming is refused and the dialog stays open.
        run(scenario("10", "10", "10", BODY_ROWS, "{'select': [3], 'entry': 'entryentity'}, " + SET_EVALUATOR
                + ", {'click': 'btnok'}"));
        assertTrue(printed("[soeem_setinandoutevaluator] tip: 请至少设置1位评价者。"));
        assertFalse(printed("[soeem_setinandoutevaluator] closed"));
        // Three confirms are refused: an internal person's phone, two rows sharing one phone, and
        // another stored outsider's phone. Row 0 still holds only tag 41.
        run(scenario("10", "10", "10", BODY_ROWS, "{'select': [0], 'entry': 'entryentity'}, " + SET_EVALUATOR
                + ", {'set': 'evalorouttel', 'row': 0, 'value': '13800000001'}, {'click': 'btnok'},"
                + " {'set': 'evalorouttel', 'row': 0, 'value': '13900000001'},"
                + " {'addRow': 'entryentity', 'values': {'evaloroutname': '孙九', 'evalorouttel': '13900000001'}},"
                + " {'click': 'btnok'}, {'set': 'evalorouttel', 'row': 1, 'value': '13900000009'}, {'click': 'btnok'}"));
        assertTrue(printed("tip: 手机号码“13800000001”在内部人员系统中已存在。"));
        assertTrue(printed("message: 操作失败: 手机号码“13900000001”在外部评价者中已存在。"));
        assertTrue(printed("tip: 手机号码“13900000009”在外部评价者中已存在。"));
        assertEquals(3, Scenarios.linesWith("operation btnok cancelled").size());
        assertEquals("41", rows().get(0).getString("outevaluator_tag"));
        // An emptied phone and a name-only outsider are not checked for clashes, so the dialog
        // closes.
        run(scenario("10", "10", "10", BODY_ROWS, "{'select': [0], 'entry': 'entryentity'}, " + SET_EVALUATOR
                + ", {'set': 'evalorouttel', 'row': 0, 'value': ''}, {'addRow': 'entryentity', 'values': {'evaloroutname': '孙九'}},"
                + " {'click': 'btnok'}"));
        assertFalse(printed("手机号码“”"));
        assertTrue(printed("[soeem_setinandoutevaluator] closed"));
    }

    @Test
    public void setEvaluatorsOpensWithTheStoredEvaluatorsAfterAnImportOrADeletedOutsider() {
        // After an import sets inner evaluator 501 on row 0, the dialog opens with no outsider
        // rows, and confirming keeps 501.
        run(scenario("10", "10", "10", BODY_ROWS, "{'import': 'import_multientry_person', 'rows': [{'pernnametxt': '张三',"
                + " 'pernumber': 'E001', 'evalbody': '上级', 'evaluatorname': '王五', 'evaluatornumber': 'E501'}], 'columns': ['pernnametxt',"
                + " 'pernumber', 'evalbody', 'evaluatorname', 'evaluatornumber', 'outerevalname', 'outerevalphone']},"
                + " {'select': [0], 'entry': 'entryentity'}, " + SET_EVALUATOR + ", {'show': 'entryentity'}, {'click': 'btnok'}"));
        assertTrue(printed("[soeem_setinandoutevaluator] entryentity: 0 rows"));
        assertTrue(printed("[soeem_setinandoutevaluator] closed"));
        assertEquals("501", inner(rows().get(0)));
        // A tag holding ids 41 and 49 is confirmed back to 41 alone.
        run(scenario("10", "10", "10", BODY_ROWS.replace("'41'", "'41,49'"), "{'select': [0], 'entry': 'entryentity'}, "
                + SET_EVALUATOR + ", {'click': 'btnok'}"));
        assertTrue(printed("[soeem_setinandoutevaluator] closed"));
        assertEquals("41", rows().get(0).getString("outevaluator_tag"));
    }

    @Test
    public void importTemplateFollowsTheModeAndAWrongTemplateIsRefused() {
        // The template for type 20 lists the org columns and the inner-evaluator columns. The
        // first import's rows have no column list and are refused as a wrong template. The second
        // import matches the template and fails on its missing inner evaluator number.
        run(scenario("20", "20", "20", PLAIN_ROWS, "{'import': 'import_multientry_org', 'rows': [{'orgnumber': 'O1',"
                + " 'orgname': '研发部', 'evalbodyorg': '上级', 'evaluatororgname': '王五', 'evaluatororgnumber': 'E501'}]},"
                + " {'import': 'import_multientry_org', 'rows': [{'orgnumber': 'O1', 'orgname': '研发部'}],"
                + " 'columns': ['orgnumber', 'orgname', 'evaluatororgname', 'evaluatororgnumber']}"));
        assertTrue(printed("[soeem_evaluatorreal] template entryentityorg: | orgnumber *组织编码 | orgname *组织名称"
                + " | evaluatororgname *内部评价者姓名 | evaluatororgnumber *内部评价者工号"));
        assertTrue(printed("[soeem_evaluatorreal] import refused: 请使用正确的导入模板"));
        assertTrue(printed("[soeem_evaluatorreal] import row 1: 请填写内部评价者姓名和工号。"));
    }

    @Test
    public void importMergesGoodRowsIntoThePageAndTheContent() {
        // The body list holds only the first two body names, so row 3 fails. Rows 1 and 2 are
        // merged. Row 0's outsider 41 gives way to inner 501, and the new outsider becomes content
        // outsider 1 and row 3's tag.
        run(scenario("10", "10", "10", BODY_ROWS, "{'import': 'import_multientry_person', 'rows': ["
                + "{'pernnametxt': '张三', 'pernumber': 'E001', 'evalbody': '上级', 'evaluatorname': '王五', 'evaluatornumber': 'E501'},"
                + " {'pernnametxt': '李四', 'pernumber': 'E002', 'evalbody': '同事', 'outerevalname': '吴十',"
                + " 'outerevalphone': '13900000003', 'outerevalemail': 'wu@example.com'},"
                + " {'pernnametxt': '李四', 'pernumber': 'E002', 'evalbody': '下级', 'evaluatorname': '王五', 'evaluatornumber': 'E501'}]}, {'show': 'entryentity'}"));
        assertTrue(printed("evalbody *评价主体 [bes_evalbody] [上级, 同事]"));
        assertTrue(printed("[soeem_evaluatorreal] import row 3: *评价主体 “下级” not found."));
        assertTrue(printed("[soeem_evaluatorreal] imported 2 of 3 rows"));
        assertEquals("501", inner(rows().get(0)));
        assertEquals(0, content().getDynamicObjectCollection("realoutsidersubentry").stream()
                .filter(o -> o.getLong("id") == 41L).count());
        DynamicObject outsider = content().getDynamicObjectCollection("realoutsidersubentry").get(1);
        assertEquals("吴十 wu@example.com", outsider.getString("evaloroutname") + " " + outsider.getString("evaloroutemail"));
        assertEquals(outsider.getString("id"), rows().get(3).getString("outevaluator_tag"));
        assertTrue(printed("evaluator_tag=王五}"));
        assertTrue(printed("evaluator_tag=吴十, outerevalname=吴十, outerevalphone=13900000003"));
    }

    @Test
    public void exportDropsIdsRelabelsEvaluatorsAndFillsBodyNames() {
        // Export drops the id columns, fills in the body names, and writes evaluators as names
        // joined by a full-width separator.
        run(scenario("10", "10", "10", BODY_ROWS, "{'export': 'entryentity'}"));
        assertTrue(printed("[soeem_evaluatorreal] export entryentity: | 姓名 | 工号 | 行政组织 | 评价主体 | 评价主体名称"
                + " | 评价主体权重 | 评价主体说明 | 评价者"));
        assertTrue(printed("[soeem_evaluatorreal]   | 张三 | E001 |  | 上级 | 上级 | 0.6 |  | 周八；"));
        assertTrue(printed("[soeem_evaluatorreal]   | 李四 | E002 |  | 同事 | 同事 | 0.4 |  | "));
    }
}
