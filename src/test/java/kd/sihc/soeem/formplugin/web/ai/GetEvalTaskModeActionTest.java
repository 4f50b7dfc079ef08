/*
 * Checks the getMode action of the AI evaluation page against one stored task with two contents
 * and two tracked person objects. Each test opens soeem_aievalpage with a JSON parameter naming
 * the task, content and object ids, calls the action, and reads the printed result map.
 */
package kd.sihc.soeem.formplugin.web.ai;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GetEvalTaskModeActionTest {
    private static final String GPT = "{'gpt': 'kd.sihc.soeem.formplugin.web.ai.GetEvalTaskModeAction', 'action': 'getMode'}";

    /**
     * Each content gets one indicator row whose id is ten times the content id, holding the given
     * group.
     */
    private static String content(long id, String evalType, String body, int group, String total) {
        return "{'id': " + id + ", 'indicatorevaltype': '" + evalType + "', 'evalmainbody': '" + body + "', 'needtotal': '"
                + total + "', 'indicatorsubentry': [{'id': " + (id * 10) + ", 'group': " + group + "}]}";
    }

    private static String page(String task, long contentId) {
        // Ids are passed as 1102 then 1101, yet the expected names read Li,Han, which is 1101
        // first.
        return "{'open': 'soeem_aievalpage', 'params': {'aiGaiSoeemJson': '{\"evalTaskId\": \"" + task + "\", \"evalContentId\": \""
                + contentId + "\", \"evaledobjtype\": \"10\", \"evalObjIdList\": [\"1102\", \"1101\"]}'}}, " + GPT;
    }

    private static void scenario(String steps) {
        // Content 11 uses type 20, body 10, group 3 and no total; content 13 uses type 10, body
        // 10, group 0 and total 1.
        run("{'data': {'bes_evaltask': [{'id': 1, 'contententryentity': [" + content(11, "20", "10", 3, "")
                + ", " + content(13, "10", "10", 0, "1") + "]}],"
                + " 'bes_trackevalobjper': [{'id': 22, 'evaltask': 1, 'taskcontentid': 11, 'objinfoperentryid': 1102, 'pername': 'Han'},"
                + " {'id': 21, 'evaltask': 1, 'taskcontentid': 11, 'objinfoperentryid': 1101, 'pername': 'Li'}]},"
                + " 'steps': [" + steps + "]}");
    }

    @Test
    public void getModeGivesTheModeAndTheObjectNames() {
        scenario(page("1", 11));
        assertTrue(printed("[gpt] getMode {mode=1, "));
        assertTrue(printed(", selectEvalObjInfo=Li,Han}"));
    }

    @Test
    public void modeOfANonScoringContentFollowsBodyGroupAndTotal() {
        scenario(page("1", 13));
        assertTrue(printed("[gpt] getMode {mode=7, "));
    }

    @Test
    public void failuresGiveTheErrorMode() {
        // Three failures in one run: the unknown action getSummary, task 9 that is not stored, and
        // a page opened without a parameter; each is expected to print mode -1.
        scenario(page("1", 11).replace("getMode", "getSummary") + ", " + page("9", 11) + ", {'open': 'soeem_aievalpage'}, " + GPT);
        assertTrue(printed("[gpt] getSummary {mode=-1}"));
        assertTrue(printed("[gpt] getMode {mode=-1, errorMsg=java.lang.NullPointerException}"));
        assertTrue(printed("[gpt] getMode {mode=-1, errorMsg=FormShowParameter.aiGaiSoeemJson is empty}"));
    }
}
