package kd.sihc.soeem.formplugin.web.ai;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GetEvalTaskModeActionTest {
    private static final String GPT = "{'gpt': 'kd.sihc.soeem.formplugin.web.ai.GetEvalTaskModeAction', 'action': 'getMode'}";

    private static String content(long id, String evalType, String body, int group, String total) {
        return "{'id': " + id + ", 'contentname': 'C" + id + "', 'indicatorevaltype': '" + evalType + "', 'evalmainbody': '" + body
                + "', 'needtotal': '" + total + "', 'indicatorsubentry': [{'id': " + (id * 10) + ", 'indicatorname': 'I" + id
                + "', 'group': 0}, {'id': " + (id * 10 + 1) + ", 'indicatorname': 'J" + id + "', 'group': " + group + "}],"
                + " 'objinfopersubentry': [{'id': 1101, 'pername': 'Li'}, {'id': 1102, 'pername': 'Han'}]}";
    }

    private static String page(String task, long contentId) {
        return "{'open': 'soeem_aievalpage', 'params': {'aiGaiSoeemJson': '{\"evalTaskId\": \"" + task + "\", \"evalContentId\": \""
                + contentId + "\", \"evaledobjtype\": \"10\", \"evalObjIdList\": [\"1102\", \"1101\"]}'}}, " + GPT;
    }

    private static void scenario(String steps) {
        run("{'data': {'bes_evaltask': [{'id': 1, 'contententryentity': [" + content(11, "20", "10", 3, "")
                + ", " + content(12, "20", "20", 0, "") + ", " + content(13, "10", "10", 0, "1") + ", " + content(14, "10", "20", 2, "0")
                + "]}], 'bes_evalsubtask': [{'id': 502, 'evaltask': 1, 'contentid': 11, 'objinfoperentryid': 1102,"
                + " 'evaluatorname': 'Wang', 'score': 9, 'resultentry': [{'evalindicatorentryid': 110, 'singlechoice': 'good',"
                + " 'reason': 'calm'}, {'evalindicatorentryid': 111, 'numerical': 9}]}, {'id': 501, 'evaltask': 1, 'contentid': 11,"
                + " 'objinfoperentryid': 1101, 'evaluatorname': 'Zhao', 'resultentry': [{'evalindicatorentryid': 111, 'shortanswer': 'ok'}]}],"
                + " 'bes_trackevalobjper': [{'id': 22, 'evaltask': 1, 'taskcontentid': 11, 'objinfoperentryid': 1102, 'pername': 'Han'},"
                + " {'id': 21, 'evaltask': 1, 'taskcontentid': 11, 'objinfoperentryid': 1101, 'pername': 'Li'}]},"
                + " 'steps': [" + steps + "]}");
    }

    @Test
    public void getModeGivesTheModeTheResultsAndTheObjectNames() {
        scenario(page("1", 11));
        assertTrue(printed("[gpt] getMode {mode=1, content=C11\\nLi (Zhao): J11=ok\\nHan (Wang): I11=good (calm); J11=9; score=9,"
                + " selectEvalObjInfo=Li,Han}"));
    }

    @Test
    public void modeFollowsScoringBodyGroupAndTotal() {
        scenario(page("1", 12) + ", " + page("1", 13) + ", " + page("1", 14));
        assertTrue(printed("[gpt] getMode {mode=4, content=C12, selectEvalObjInfo=}"));
        assertTrue(printed("[gpt] getMode {mode=7, content=C13, selectEvalObjInfo=}"));
        assertTrue(printed("[gpt] getMode {mode=10, content=C14, selectEvalObjInfo=}"));
    }

    @Test
    public void failuresGiveTheErrorMode() {
        scenario(page("1", 11).replace("getMode", "getSummary") + ", " + page("9", 11) + ", {'open': 'soeem_aievalpage'}, " + GPT);
        assertTrue(printed("[gpt] getSummary {mode=-1}"));
        assertTrue(printed("[gpt] getMode {mode=-1, errorMsg=java.lang.NullPointerException}"));
        assertTrue(printed("[gpt] getMode {mode=-1, errorMsg=FormShowParameter.aiGaiSoeemJson is empty}"));
    }
}
