// Stand-in for the evaluation module's saved answer: a result row of the evaluator's sub-task for one
// object and indicator.
package kd.hrmp.bes.common.dto.evalonline.evalresult;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class EvalResultDTO {
    private final Long evalContentId;
    private final Long evalObjId;
    private final DynamicObject row;

    public EvalResultDTO(Long evalContentId, Long evalObjId, DynamicObject row) {
        this.evalContentId = evalContentId;
        this.evalObjId = evalObjId;
        this.row = row;
    }

    public Long getEvalContentId() {
        return evalContentId;
    }

    public Long getEvalObjId() {
        return evalObjId;
    }

    public Long getEvalIndicatorEntryId() {
        return row.getLong("evalindicatorentryid");
    }

    public String getIndicatorType() {
        return row.getString("indicatortype");
    }

    public String getAreacode() {
        return row.getString("areacode");
    }

    public Long getGroupId() {
        return row.getLong("groupentryid");
    }

    public String getIndicatorClassify() {
        return row.getString("indicatorclassify");
    }

    public String getSingleChoice() {
        return row.getString("singlechoice");
    }

    public String getMultipleChoice() {
        return row.getString("multiplechoice");
    }

    public BigDecimal getNumerical() {
        return row.get("numerical") == null ? null : row.getBigDecimal("numerical");
    }

    public String getEvaluate() {
        return row.getString("shortanswer");
    }

    public String getReason() {
        return row.getString("reason");
    }
}
