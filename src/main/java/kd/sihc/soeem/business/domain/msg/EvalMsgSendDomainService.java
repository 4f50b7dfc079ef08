/*
 * Sends the urge and return notices of the tracking evaluator list (TrackEvaluatorReaListPlugin): the
 * audited message template of the scene, a system message to inner evaluators and an SMS to outsiders.
 */
package kd.sihc.soeem.business.domain.msg;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.enums.EvalMsgOpEnum;

/**
 * Holds three separate calls over two entities: a template lookup by scene, a check that every
 * given task has a content with notices switched on, and the send itself. The id that mateMsgTemp
 * returns is what send expects in msgTplId. From that template, send takes the name as the title,
 * the system text for inner evaluators and the SMS text for outsiders. Inner ids are messaged
 * without regard to the tasks, while outsiders are reached only through the content rows of the
 * given tasks.
 */
public class EvalMsgSendDomainService {

    private static final Log LOG = LogFactory.getLog(EvalMsgSendDomainService.class);

    /**
     * Template entity helper, read by mateMsgTemp for the lookup and by send for the texts.
     */
    private static final HRBaseServiceHelper MSG_TEMPLATE = HRBaseServiceHelper.create("soebs_msgtemplate");

    /**
     * Task entity helper, read both by the notice check and by the walk over contents and
     * outsiders in send.
     */
    private static final HRBaseServiceHelper EVAL_TASK = HRBaseServiceHelper.create("bes_evaltask");

    /**
     * 该场景已审核的消息模板Id，没有时返回null
     */
    public Long mateMsgTemp(EvalMsgOpEnum scene) {
        // Both conditions must hold: the stored scene equals the enum constant's name and the
        // status is "C".
        DynamicObject template = MSG_TEMPLATE.queryOne("id", new QFilter[]{
                new QFilter("msgscene", "=", scene.name()), new QFilter("status", "=", "C")});
        // A scene with no matching template gives null rather than an exception, so the caller
        // must check before calling send.
        return template == null ? null : template.getLong("id");
    }

    /**
     * 任务都存在且都有开启评价通知的内容时才发送该场景的通知
     */
    public boolean isNeedSendMsg(List<Long> taskIds, EvalMsgOpEnum scene) {
        // Only tasks that have at least one content row with evalnoticemsg "1" come back. For ids
        // [1, 2] where task 2 has no such content, one task is returned.
        DynamicObject[] tasks = EVAL_TASK.query("id,contententryentity.evalnoticemsg", new QFilter[]{
                new QFilter("id", "in", taskIds), new QFilter("contententryentity.evalnoticemsg", "=", "1")});
        LOG.info("EvalMsgSendDomainService.isNeedSendMsg taskIds:{}, scene:{}, sending tasks:{}", taskIds, scene, tasks.length);
        // Continuing the example, 1 is not 2, so the answer is false and no task of the batch is
        // notified.
        return tasks.length == taskIds.size();
    }

    /**
     * 按模板给内部评价者发系统消息，给外部评价者（任务内容中的外部评价者行）发短信
     */
    public void send(List<Long> taskIds, Long msgTplId, EvalMsgOpEnum scene, Set<Long> realOutsiderIds,
            Set<Long> realInnerIds, Set<Long> contentIds) {
        DynamicObject template = MSG_TEMPLATE.loadSingle(msgTplId);
        // An unknown or deleted template id ends the send here, after a warning, so no inner
        // evaluator or outsider is messaged.
        if (template == null) {
            LOG.warn("EvalMsgSendDomainService.send no template {} for {}", msgTplId, scene);
            return;
        }
        // The template name serves as the title of both the system messages and the SMS.
        String title = template.getString("name");
        // Every inner id gets a system message, whatever task or content it came from.
        for (Long innerId : realInnerIds) {
            MessageServiceHelper.sendMessage("system", "employee " + innerId, title, template.getString("systemplate"));
        }
        for (DynamicObject task : EVAL_TASK.query("id", new QFilter[]{new QFilter("id", "in", taskIds)})) {
            for (DynamicObject content : task.getDynamicObjectCollection("contententryentity")) {
                // Contents outside contentIds are skipped, so their outsiders get no SMS even when
                // their ids are in realOutsiderIds.
                if (!contentIds.contains(content.getLong("id"))) {
                    continue;
                }
                for (DynamicObject outsider : content.getDynamicObjectCollection("realoutsidersubentry")) {
                    String tel = outsider.getString("evalorouttel");
                    // An outsider must be selected and must have a phone number; a selected
                    // outsider with an empty number is skipped without a log line.
                    if (realOutsiderIds.contains(outsider.getLong("id")) && HRStringUtils.isNotEmpty(tel)) {
                        // The receiver is the outsider's name and phone number joined by a space.
                        MessageServiceHelper.sendMessage("sms", outsider.getString("evaloroutname") + " " + tel, title,
                                template.getString("smstemplate"));
                    }
                }
            }
        }
    }
}
