/*
 * Form service of online evaluation, called by the PC page plugins and the mobile question card: login
 * parameters, saving of results, status and score refresh, question numbers.
 */
package kd.sihc.soeem.business.formservice;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.common.dto.LoginParamDTO;
import kd.sihc.soeem.business.formservice.evalonline.PaperPageHelper;

/**
 * Every answer lookup goes through getSubTask, so a sub task is identified by the task and
 * evaluator from the login parameters plus the content and object ids. saveData writes the page's
 * result rows into sub tasks, and setEvalTaskStatusAndScore reads those sub tasks back onto the
 * page.
 */
public class EvalOnlineMobFormService {
    private static final Log LOG = LogFactory.getLog(EvalOnlineMobFormService.class);

    private static final HRBaseServiceHelper SUB_TASK_HELPER = new HRBaseServiceHelper("bes_evalsubtask");

    /**
     * Only these four columns count as an answer and are copied per row; a result row that holds
     * just a reason is neither copied nor treated as answered.
     */
    private static final String[] ANSWER_FIELDS = {"singlechoice", "multiplechoice", "numerical", "shortanswer"};

    /**
     * 当前问题在问题页签中的序号，从1开始；找不到时为0
     */
    public int getCurNum(List<String> tabPageIds, String curTabPageId) {
        // indexOf gives -1 for an unknown page, so the result is 0; for pages [a, b, c] and
        // current b the result is 2.
        return tabPageIds == null ? 0 : tabPageIds.indexOf(curTabPageId) + 1;
    }

    /**
     * 登录参数：页面参数中的评价任务、评价内容，评价人为当前用户；代评价时为被代评价的评价人
     */
    public LoginParamDTO getLoginParam(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        // A missing parameter becomes the text "null", so only an explicit "1" switches to proxy
        // mode.
        boolean proxy = "1".equals(String.valueOf(parameter.getCustomParam("ispoxyrecord")));
        // In proxy mode the evaluator is the employee passed in the page parameters, not the
        // logged-in user.
        long evaluatorId = proxy ? toLong(parameter.getCustomParam("employeeId")) : RequestContext.get().getCurrUserId();
        return new LoginParamDTO(toLong(parameter.getCustomParam("taskId")), toLong(parameter.getCustomParam("contentId")),
                evaluatorId, proxy);
    }

    private static long toLong(Object value) {
        // Null and empty values become 0; any other value must be numeric or Long.parseLong
        // throws.
        return value == null || "".equals(value) ? 0L : Long.parseLong(String.valueOf(value));
    }

    /**
     * 当前选中的指标卡片的指标id
     */
    public long getIndicatorId(IFormView view) {
        int[] rows = ((EntryGrid) view.getControl("indinfoentity")).getSelectRows();
        // With no selected row the first card is read; a missing card yields 0.
        DynamicObject card = view.getModel().getEntryRowEntity("indinfoentity", rows.length == 0 ? 0 : rows[0]);
        return card == null ? 0L : card.getLong("indicatorid");
    }

    /**
     * 保存评价结果：一个评价内容中的一个评价对象；对象与内容都为0时保存所有待评价对象（按指标评价）。
     * 按指标评价时先记录打开中的问卷的答案。保存为草稿，评价状态不变
     */
    public void saveData(IFormView view, LoginParamDTO loginParam, Long evalObjId, Long evalContentId) {
        // Both ids 0 means saving by indicator, so the answers still in the open questionnaire are
        // written into the result rows first, before they are copied below.
        if (evalObjId == 0L && evalContentId == 0L) {
            PaperPageHelper.recordShownPaper(view);
        }
        for (DynamicObject content : view.getModel().getEntryEntity("contententryentity")) {
            // A content id of 0 means every content row is processed.
            if (evalContentId != 0L && content.getLong("contentId") != evalContentId) {
                continue;
            }
            for (DynamicObject obj : content.getDynamicObjectCollection("objsubentryentity")) {
                // When saving every object, only objects still pending ("B") are saved; a specific
                // object id is saved whatever its status.
                boolean toSave = evalObjId == 0L ? "B".equals(obj.getString("evalstatus")) : obj.getLong("evalobjid") == evalObjId;
                if (toSave) {
                    saveObject(loginParam, content, obj.getLong("evalobjid"));
                }
            }
        }
    }

    private void saveObject(LoginParamDTO loginParam, DynamicObject content, long objId) {
        DynamicObject subTask = getSubTask(loginParam, content.getLong("contentId"), objId);
        if (subTask == null) {
            LOG.warn("EvalOnlineMobFormService.saveData no sub task, content:{}, object:{}", content.getLong("contentId"), objId);
            return;
        }
        DynamicObjectCollection saved = subTask.getDynamicObjectCollection("resultentry");
        // The saved entry is rebuilt from scratch, so answers removed on the page also disappear
        // from the sub task.
        saved.clear();
        BigDecimal score = BigDecimal.ZERO;
        for (DynamicObject result : content.getDynamicObjectCollection("resultsubentryentity")) {
            // Result rows are keyed "objId_indicatorId"; for object 42 only keys starting with
            // "42_" match, and the underscore keeps object 421 from matching.
            if (!result.getString("unicode").startsWith(objId + "_") || !isAnswered(result)) {
                continue;
            }
            DynamicObject row = saved.addNew();
            row.set("evalindicatorentryid", result.getLong("evalindicatorentryid"));
            row.set("indicatortype", result.getString("indicatortype"));
            for (String field : ANSWER_FIELDS) {
                row.set(field, result.get(field));
            }
            row.set("reason", result.getString("reason"));
            // The score is the sum of the numeric answers only, e.g. 3 and 4.5 give 7.5; choice
            // and text answers add nothing.
            if (result.get("numerical") != null) {
                score = score.add(result.getBigDecimal("numerical"));
            }
        }
        subTask.set("score", score);
        SUB_TASK_HELPER.saveOne(subTask);
    }

    private static boolean isAnswered(DynamicObject result) {
        for (String field : ANSWER_FIELDS) {
            // An empty string counts as unanswered, like null.
            if (result.get(field) != null && !"".equals(result.get(field))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按已保存的评价子任务刷新评价对象的评价状态与分数，及当前卡片上的分数
     */
    public void setEvalTaskStatusAndScore(IFormView view) {
        LoginParamDTO loginParam = getLoginParam(view);
        // The selected content in the combo is compared as text with each row's contentId.
        String currentContentId = String.valueOf(view.getModel().getValue("concombo"));
        for (DynamicObject content : view.getModel().getEntryEntity("contententryentity")) {
            DynamicObjectCollection objects = content.getDynamicObjectCollection("objsubentryentity");
            boolean person = "10".equals(content.getString("evaledobjtype"));
            // Object type "10" uses the person cards; any other type uses the org cards.
            DynamicObjectCollection cards = view.getModel().getEntryEntity(person ? "perinfoentity" : "orginfoentity");
            for (int i = 0; i < objects.size(); i++) {
                DynamicObject subTask = getSubTask(loginParam, content.getLong("contentId"), objects.get(i).getLong("evalobjid"));
                if (subTask == null) {
                    continue;
                }
                objects.get(i).set("evalstatus", subTask.getString("taskstatus"));
                objects.get(i).set("score", subTask.get("score"));
                // Cards are matched to objects by position, and only for the content shown in the
                // combo; the size check skips objects that have no card.
                if (currentContentId.equals(content.getString("contentId")) && i < cards.size()) {
                    cards.get(i).set(person ? "perscore" : "orgscore", subTask.get("score"));
                }
            }
        }
    }

    private DynamicObject getSubTask(LoginParamDTO loginParam, long contentId, long objId) {
        // The object id may be either a person entry id or an org entry id, so both columns are
        // tried.
        QFilter object = new QFilter("objinfoperentryid", "=", objId).or(new QFilter("objinfoorgentryid", "=", objId));
        return SUB_TASK_HELPER.loadDynamicObject(new QFilter("evaltask.id", "=", loginParam.getEvalTaskId())
                .and(new QFilter("evaluator", "=", loginParam.getEvaluatorId()))
                .and(new QFilter("contentid", "=", contentId)).and(object));
    }
}
