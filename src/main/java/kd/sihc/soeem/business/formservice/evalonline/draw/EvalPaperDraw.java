/*
 * Draws the questionnaire from the page's indicators and objects: one question per object and indicator
 * (single, multiple, number, text), with a reason field for a number below the reason score.
 */
package kd.sihc.soeem.business.formservice.evalonline.draw;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.ComboEdit;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.EvalDyFieldKeys;

/**
 * The constructor builds the question keys and captions once from the show parameters; every
 * handler then reads the same maps, so field metadata, controls, data and reason visibility all
 * refer to the same set of keys.
 */
public class EvalPaperDraw {

    /**
     * 题目字段标识 -> 指标
     */
    private final Map<String, EvalContentIndicatorDTO> questions = new LinkedHashMap<>();

    /**
     * 题目字段标识 -> 标题
     */
    private final Map<String, String> captions = new LinkedHashMap<>();

    /**
     * 结果行唯一标识 objId_indicatorId -> 已记录的评价结果
     */
    private final JSONObject results;

    private final String status;

    /**
     * Questions are created for every object crossed with every indicator, objects in the outer
     * loop.
     */
    EvalPaperDraw(FormShowParameter showParameter) {
        List<EvalContentIndicatorDTO> indicators = JSON.parseArray((String) showParameter.getCustomParam("indicators"),
                EvalContentIndicatorDTO.class);
        // OrderedField keeps the objects in the order they were sent, which sets the question
        // order and numbering.
        JSONObject objects = JSON.parseObject((String) showParameter.getCustomParam("objects"), Feature.OrderedField);
        results = JSON.parseObject((String) showParameter.getCustomParam("results"));
        status = (String) showParameter.getCustomParam("status");
        int num = 0;
        for (Map.Entry<String, Object> object : objects.entrySet()) {
            for (EvalContentIndicatorDTO indicator : indicators) {
                String key = EvalDyFieldKeys.key(indicator.getIndicatorType(), Long.parseLong(object.getKey()), indicator.getIndicatorId());
                questions.put(key, indicator);
                // Numbering runs on across objects; objects P and Q with indicators X and Y give
                // "P 1. X", "P 2. Y", "Q 3. X", "Q 4. Y", and a single object gives just "1. X".
                captions.put(key, (objects.size() > 1 ? object.getValue() + " " : "") + (++num) + ". " + indicator.getIndicatorName());
            }
        }
    }

    public void handleLoadCustomControlMetas(LoadCustomControlMetasArgs e) {
        for (String key : questions.keySet()) {
            e.getItems().add(controlMeta(key));
        }
    }

    public void handleOnGetControl(IFormView view, OnGetControlArgs e) {
        EvalContentIndicatorDTO indicator = questions.get(e.getKey());
        // Only types A and B get a combo control; those are the types whose options become items
        // in controlMeta.
        if (indicator != null && ("A".equals(indicator.getIndicatorType()) || "B".equals(indicator.getIndicatorType()))) {
            e.setControl(new ComboEdit());
        }
    }

    public void handleGetEntityType(GetEntityTypeEventArgs e) {
        e.setNewEntityType(new DynamicObjectType(e.getOriginalEntityType().getName()));
    }

    /**
     * 题目字段取已记录的答案与原因
     */
    public void handleCreateNewData(IDataModel model, BizDataEventArgs e) {
        // Each question field gets the recorded answer from its result row, or null when the row
        // is missing, so a new questionnaire starts empty.
        DynamicObject data = new DynamicObject(model.getDataEntityType());
        for (Map.Entry<String, EvalContentIndicatorDTO> question : questions.entrySet()) {
            JSONObject result = results.getJSONObject(EvalDyFieldKeys.unicode(question.getKey()));
            data.set(question.getKey(), result == null ? null : result.get(EvalDyFieldKeys.resultField(question.getValue().getIndicatorType())));
            data.set(EvalDyFieldKeys.reasonKey(question.getKey()), result == null ? null : result.get("reason"));
        }
        e.setDataEntity(data);
    }

    /**
     * Reason fields for numeric questions are shown or hidden to match the recorded values as soon
     * as data is created.
     */
    public void handleAfterCreateNewData(IFormView view) {
        for (String key : questions.keySet()) {
            if (EvalDyFieldKeys.isNumericKey(key)) {
                handleShowReasonEdit(view, key, view.getModel().getValue(key));
            }
        }
    }

    /**
     * 显示题目；非待评价状态时只读
     */
    public void handleBeforeBindData(IFormView view) {
        for (String key : questions.keySet()) {
            view.updateControlMetadata(key, controlMeta(key));
        }
        // Any status other than "B", including null, disables the question fields; the reason
        // fields are not in this set.
        if (!"B".equals(status)) {
            view.setEnable(Boolean.FALSE, questions.keySet().toArray(new String[0]));
        }
    }

    public void handlePropertyChanged(IFormView view, PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        if (EvalDyFieldKeys.isNumericKey(key)) {
            // Only the first change in the change set is read.
            Object value = e.getChangeSet()[0].getNewValue();
            // Entering a value removes the "clear_" flag, so record will keep this value instead
            // of nulling it.
            if (value != null && !"".equals(value)) {
                view.getPageCache().remove("clear_" + key);
            }
            handleShowReasonEdit(view, key, value);
        }
    }

    /**
     * 数值低于指标的原因分时显示原因字段，否则隐藏
     */
    public void handleShowReasonEdit(IFormView view, String key, Object value) {
        EvalContentIndicatorDTO indicator = questions.get(key);
        // The comparison is strict: with a reason score of 60, an answer of 55 shows the reason
        // field and 60 hides it; an indicator with no reason score never shows it.
        boolean show = indicator != null && indicator.getReasonScore() != null && value != null && !"".equals(value)
                && new BigDecimal(value.toString()).compareTo(indicator.getReasonScore()) < 0;
        view.setVisible(show, EvalDyFieldKeys.reasonKey(key));
    }

    private Map<String, Object> controlMeta(String key) {
        EvalContentIndicatorDTO indicator = questions.get(key);
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("caption", captions.get(key));
        meta.put("type", indicator.getIndicatorType());
        // Only the text "true" marks the question as required.
        meta.put("required", "true".equals(indicator.getIsRequired()));
        if ("C".equals(indicator.getIndicatorType())) {
            meta.put("min", indicator.getMinimum());
            meta.put("max", indicator.getMaximum());
        } else if (indicator.getOptions() != null) {
            // Options are split on commas, so "a,b,c" gives three items.
            meta.put("items", new ArrayList<>(Arrays.asList(indicator.getOptions().split(","))));
        }
        return meta;
    }
}
