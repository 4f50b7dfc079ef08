/*
 * Tests the notice-settings dialog opened over a parent with its settings passed in the cont
 * param. The openBase64 step name suggests they are sent base64-encoded. It covers loading,
 * editing and returning settings, save validation, the channel combo and its pages a and b, and
 * the template picker. DATA seeds message channels and message templates, and grants org 100.
 */
package kd.sihc.soeem.formplugin.web.task.evolor;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import host.Scenarios;

public class EvalTaskSetMsgTest {
    private static final String FORM = "[soeem_evaltasksetmsg] ";
    /**
     * Channels 1 and 2 carry categories, channel 6 is disabled, and 7 to 10 are extra channels.
     * Template 1 is audited for org 100, template 2 belongs to org 200, and template 3 is not
     * audited.
     */
    private static final String DATA = "'data': {'msg_channel': ["
            + "{'id': 1, 'number': 'email', 'name': '邮件', 'enable': '1', 'category': 'email'},"
            + "{'id': 2, 'number': 'sms', 'name': '短信', 'enable': '1', 'category': 'sms'},"
            + "{'id': 4, 'number': 'wechat', 'name': '企业微信', 'enable': '1'},"
            + "{'id': 5, 'number': 'dingtalk', 'name': '钉钉', 'enable': '1'},"
            + "{'id': 6, 'number': 'yzj', 'name': '云之家', 'enable': '0'},"
            + "{'id': 7, 'number': 'c1', 'name': 'c1', 'enable': '1'}, {'id': 8, 'number': 'c2', 'name': 'c2', 'enable': '1'},"
            + "{'id': 9, 'number': 'c3', 'name': 'c3', 'enable': '1'}, {'id': 10, 'number': 'c4', 'name': 'c4', 'enable': '1'}],"
            + "'soebs_msgtemplate': [{'id': 1, 'status': 'C', 'createorg': {'id': 100}, 'sendchannel': 'wechat,'},"
            + "{'id': 2, 'status': 'C', 'createorg': {'id': 200}}, {'id': 3, 'status': 'A', 'createorg': {'id': 100}}]},"
            + "'perms': {'orgs': [100]}";

    /**
     * plainparent is opened first so the dialog has a parent view. Steps must start with a comma.
     */
    private static void open(String cont, String steps) {
        run("{" + DATA + ", 'steps': [{'open': 'plainparent'}, {'openBase64': 'soeem_evaltasksetmsg', 'params': {'cont': "
                + cont + "}}" + steps + "]}");
    }

    @Test
    public void exampleOpensEditsAndReturnsTheSettings() throws Exception {
        run(new String(Files.readAllBytes(Paths.get("examples/evaltasksetmsg.json")), StandardCharsets.UTF_8));
        assertTrue(printed(FORM + "emailtheme = 我的邮件主题"));
        assertTrue(printed(FORM + "atheme = 我的微信标题"));
        assertTrue(printed(FORM + "visible true: nomsgflex"));
        assertTrue(printed("[soebs_msgtemplate] list soebs_msgtemplate: 2 rows"));
        assertTrue(printed(FORM + "pageb.text = 企业微信"));
        assertTrue(printed(FORM + "client emailtemplate.insertText[{评价人姓名}]"));
        assertTrue(printed(FORM + "tip: 请按要求填写“邮件主题”。"));
        assertTrue(printed(FORM + "tip: 请按要求填写\"正文（2）\"。"));
        assertTrue(printed("emailtheme=评价提醒"));
        assertTrue(printed("atheme=钉钉标题{任务名称}"));
        assertTrue(printed("{dysendnum=wechat, dytheme=微信标题, dytemplate=微信正文}"));
        assertTrue(printed(FORM + "closed"));
    }

    @Test
    public void saveRefusesMissingTextsAndLongEmail() {
        // Each open fills one more field, so the next missing one is reported: template, channel,
        // a channel title, then the body text. The dialog never closes.
        open("{'evalnoticemsg': '1'}", ", {'op': 'save'}");
        assertTrue(printed(FORM + "tip: 请按要求填写“消息模板”。"));
        open("{'evalnoticemsg': '1', 'msgtemplate': 1}", ", {'op': 'save'}");
        assertTrue(printed(FORM + "tip: 请按要求填写“通知方式”。"));
        open("{'evalnoticemsg': '1', 'msgtemplate': 1, 'sendchannel': 'wechat,'}", ", {'op': 'save'}");
        assertTrue(printed(FORM + "tip: 请按要求填写\"企业微信标题\""));
        open("{'evalnoticemsg': '1', 'msgtemplate': 1, 'sendchannel': '1,', 'themesms': 's'}", ", {'op': 'save'}");
        assertTrue(printed(FORM + "tip: 请按要求填写“正文”。"));
        assertFalse(printed(FORM + "closed"));
        // A 10001-character email body exceeds the 10000 limit, so save reports an error and the
        // dialog stays open.
        open("{'evalnoticemsg': '0', 'emailrichtext_tag': '" + new String(new char[10001]).replace('\0', 'x') + "'}",
                ", {'op': 'save'}");
        assertTrue(printed(FORM + "error: 邮件模板内容不能超过10000个字符。"));
        assertFalse(printed(FORM + "closed"));
    }

    @Test
    public void channelsLayOutLettersInNumberOrderUpToSeven() {
        // The combo lists values 0 and 1 first, then the enabled extra channels in number order.
        // Pages a and b take the chosen extra channels in number order, so a stored text moves
        // with its channel: channel 4's text shows in btheme while two are chosen and in atheme
        // when it is alone.
        open("{'evalnoticemsg': '1', 'msgtemplate': 1, 'sendchannel': 'wechat,dingtalk,yzj,',"
                + " 'contmsg': [{'dysendnum': 'wechat', 'dytheme': 'wt', 'dytemplate': 'wb'}]}",
                ", {'show': 'sendchannel'}, {'show': 'btheme'}, {'set': 'sendchannel', 'value': '0,1,wechat,c1,c2,c3,c4,dingtalk,'},"
                + " {'show': 'sendchannel'}, {'set': 'sendchannel', 'value': 'wechat,'}, {'show': 'atheme'}, {'show': 'btheme'}");
        assertTrue(printed(FORM + "sendchannel.items = [0:邮件, 1:短信, c1:c1, c2:c2, c3:c3, c4:c4, dingtalk:钉钉, wechat:企业微信]"));
        assertTrue(printed(FORM + "pagea.text = 钉钉"));
        assertTrue(printed(FORM + "pageb.text = 企业微信"));
        assertTrue(printed(FORM + "btheme = wt"));
        // yzj is disabled at open; the eighth value is rolled back
        assertEquals(2, Scenarios.linesWith(FORM + "sendchannel = wechat,dingtalk,").size());
        assertTrue(printed(FORM + "atheme = wt"));
        // Once only one extra channel remains, btheme is emptied.
        assertTrue(Scenarios.lines().contains(FORM + "btheme = "));
    }

    @Test
    public void templatePickerListsEnabledTemplatesOfTheOrgUnderTheEvaluatorPage() {
        // With plaintask open under the parent, the picker lists only template 1, the audited
        // template of org 100.
        run("{" + DATA + ", 'steps': [{'open': 'plaintask'}, {'open': 'plainparent'}, {'openBase64': 'soeem_evaltasksetmsg',"
                + " 'params': {'cont': {'evalnoticemsg': '1'}}}, {'f7': 'msgtemplate'}]}");
        assertTrue(printed("[soebs_msgtemplate] list soebs_msgtemplate: 1 rows"));
        assertTrue(printed("[soebs_msgtemplate]   row 1"));
    }
}
