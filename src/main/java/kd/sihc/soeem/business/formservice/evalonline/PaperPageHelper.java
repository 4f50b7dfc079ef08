/*
 * Shows the questionnaire of the current object (or indicator) in the online evaluation page and records
 * its answers back into the content's result rows; called by EvalOnlineCommonViewEdit.
 */
package kd.sihc.soeem.business.formservice.evalonline;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.EvalDyFieldKeys;

/**
 * Answers travel both ways: showPaper hands the recorded result rows, keyed by
 * "objId_indicatorId", to the questionnaire form as JSON parameters, and record reads the
 * questionnaire's data back into those rows. The open questionnaire is found through the page
 * cache key "paperPageId".
 */
public final class PaperPageHelper {

    private static final String PAPER_FORM_ID = "soeem_evalpaperdraw";

    private static final String[] RESULT_FIELDS = {"singlechoice", "multiplechoice", "numerical", "shortanswer", "reason"};

    private PaperPageHelper() {
    }

    /**
     * 一次评价一人：当前卡片对象的问卷
     */
    public static void showPaperPage(IFormView view, String contentId, String mode, String status) {
        // With no current card the id is 0, which showPaper treats as every object of the content.
        long objId = new EvalOnlineViewButtonShowService().getCurrentCardObjIdAndStatus(view).getKey();
        showPaper(view, contentId, mode, objId, 0L, status);
    }

    /**
     * 一次评价多人：当前指标下所有对象的问卷
     */
    public static void showPaperPageForOneMany(IFormView view, String contentId, String mode, String indicatorId, String headerStatus) {
        // The indicator id must be numeric text or Long.parseLong throws.
        showPaper(view, contentId, mode, 0L, Long.parseLong(indicatorId), headerStatus);
    }

    public static void loadResultByEvalObj(Long evalObjId, DynamicObject contentRow, IFormView view, String status) {
        showPaper(view, contentRow.getString("contentId"), "2", evalObjId, 0L, status);
    }

    public static void recordResultByEvalObjForButton(Long evalObjId, DynamicObject contentRow, IFormView view) {
        // ids[0] is the object part of the result key.
        record(view, contentRow, ids -> ids[0].equals(String.valueOf(evalObjId)));
    }

    public static void recordResultByIndicatorForButton(Long indicatorId, DynamicObject contentRow, IFormView view) {
        // ids[1] is the indicator part of the result key.
        record(view, contentRow, ids -> ids[1].equals(String.valueOf(indicatorId)));
    }

    /**
     * 打开中的问卷（切换评价内容时即离开的问卷）的全部答案记录回它的评价内容
     */
    public static void recordShownPaper(IFormView view) {
        IFormView paper = getPaperView(view);
        if (paper == null) {
            return;
        }
        // The content is taken from the questionnaire's own contentId parameter, so answers go
        // back to the content the questionnaire was opened for, even after the combo has moved to
        // another content.
        DynamicObject content = getContentRow(view, String.valueOf(paper.getFormShowParameter().getCustomParam("contentId")));
        if (content != null) {
            record(view, content, ids -> true);
        }
    }

    /**
     * 页面上评价内容id对应的评价内容行，没有时为 null
     */
    static DynamicObject getContentRow(IFormView view, String contentId) {
        // Only the first matching row is returned.
        return view.getModel().getEntryEntity("contententryentity").stream()
                .filter(row -> contentId.equals(row.getString("contentId"))).findFirst().orElse(null);
    }

    public static IFormView getPaperView(IFormView view) {
        String paperPageId = view.getPageCache().get("paperPageId");
        // With nothing cached the result is null, and every caller then does nothing.
        return paperPageId == null ? null : view.getView(paperPageId);
    }

    /**
     * 关闭已打开的问卷，按对象（0 为全部）和指标（0 为全部）打开新问卷，带上已记录的答案
     */
    private static void showPaper(IFormView view, String contentId, String mode, long objId, long indicatorId, String status) {
        DynamicObject content = getContentRow(view, contentId);
        if (content == null) {
            return;
        }
        List<EvalContentIndicatorDTO> indicators = JSON.parseArray(content.getString("indicatorinfo"), EvalContentIndicatorDTO.class);
        // An indicator id of 0 keeps every indicator.
        indicators.removeIf(indicator -> indicatorId != 0L && indicator.getIndicatorId() != indicatorId);
        // Insertion order keeps the objects in card order, which the questionnaire uses for
        // numbering.
        Map<String, String> objects = new LinkedHashMap<>();
        for (DynamicObject obj : content.getDynamicObjectCollection("objsubentryentity")) {
            if (objId == 0L || obj.getLong("evalobjid") == objId) {
                JSONObject info = JSON.parseObject(obj.getString("evalobjinfo"));
                // Person objects are named by pername, and all others by orgname.
                objects.put(obj.getString("evalobjid"), info.containsKey("pername") ? info.getString("pername") : info.getString("orgname"));
            }
        }
        JSONObject results = new JSONObject();
        // Every recorded row is passed on, including its reason, so reopening a questionnaire
        // shows earlier answers.
        for (DynamicObject row : content.getDynamicObjectCollection("resultsubentryentity")) {
            JSONObject result = new JSONObject();
            for (String field : RESULT_FIELDS) {
                result.put(field, row.get(field));
            }
            results.put(row.getString("unicode"), result);
        }
        // The previous questionnaire is closed first, so the container holds only one
        // questionnaire at a time.
        IFormView oldPaper = getPaperView(view);
        if (oldPaper != null) {
            oldPaper.close();
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(PAPER_FORM_ID);
        showParameter.setCustomParam("contentId", contentId);
        showParameter.setCustomParam("mode", mode);
        showParameter.setCustomParam("status", status);
        showParameter.setCustomParam("indicators", JSON.toJSONString(indicators));
        showParameter.setCustomParam("objects", JSON.toJSONString(objects));
        showParameter.setCustomParam("results", JSON.toJSONString(results));
        // The questionnaire is embedded in the "paperflex" container instead of opening as a
        // separate window.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("paperflex");
        view.showForm(showParameter);
    }

    /**
     * 问卷中题目的答案与原因写回结果行；清空的数值题记为空
     */
    private static void record(IFormView view, DynamicObject contentRow, Predicate<String[]> match) {
        IFormView paper = getPaperView(view);
        if (paper == null) {
            return;
        }
        DynamicObject data = paper.getModel().getDataEntity();
        for (DynamicObject row : contentRow.getDynamicObjectCollection("resultsubentryentity")) {
            // A key "42_7" splits into object 42 and indicator 7; the predicate from the caller
            // decides which rows are written.
            String[] ids = row.getString("unicode").split("_");
            if (!match.test(ids)) {
                continue;
            }
            // Each question type is tried, and only a type whose field exists in the questionnaire
            // data is written back.
            for (String type : new String[] {"A", "B", "C", "D"}) {
                String key = EvalDyFieldKeys.key(type, Long.parseLong(ids[0]), Long.parseLong(ids[1]));
                if (!data.containsProperty(key)) {
                    continue;
                }
                Object value = data.get(key);
                // A numeric answer that is empty, or that carries the "clear_" flag in the
                // questionnaire cache, is recorded as null, and the flag is removed once used.
                if (EvalDyFieldKeys.isNumericKey(key) && ("".equals(value) || "true".equals(paper.getPageCache().get("clear_" + key)))) {
                    value = null;
                    paper.getPageCache().remove("clear_" + key);
                }
                row.set("indicatortype", type);
                row.set(EvalDyFieldKeys.resultField(type), value);
                // The reason is taken from the reason field paired with the question, whether or
                // not that field is currently visible.
                row.set("reason", data.get(EvalDyFieldKeys.reasonKey(key)));
            }
        }
    }
}
