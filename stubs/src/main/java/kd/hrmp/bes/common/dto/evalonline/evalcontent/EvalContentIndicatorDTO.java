// Stand-in for the evaluation module's indicator of a content (a row of indicatorsubentry): kept as JSON
// on the page and turned into indicator card rows.
package kd.hrmp.bes.common.dto.evalonline.evalcontent;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;

public class EvalContentIndicatorDTO {
    private Long indicatorId;
    private String indicatorName;
    private String indicatorType;
    private String indicatorDescription;
    private String isRequired;
    private BigDecimal minimum;
    private BigDecimal maximum;
    private BigDecimal reasonScore;
    private String options;
    private String groupName;

    public EvalContentIndicatorDTO() {
    }

    EvalContentIndicatorDTO(DynamicObject row) {
        indicatorId = row.getLong("id");
        indicatorName = row.getString("indicatorname");
        indicatorType = row.getString("indicatortype");
        indicatorDescription = row.getString("indicatordescription");
        isRequired = String.valueOf(row.getBoolean("isrequired"));
        minimum = row.getBigDecimal("minimum");
        maximum = row.getBigDecimal("maximum");
        reasonScore = row.get("reasonscore") == null ? null : row.getBigDecimal("reasonscore");
        options = row.getString("options");
        groupName = row.getString("groupname");
    }

    /** One indicator card a row: id, name, type. */
    public TableValueSetter convertEvalContentIndicatorDTO2TableValueSetter(List<EvalContentIndicatorDTO> list) {
        TableValueSetter setter = new TableValueSetter("indicatorid", "indicatorname", "indicatortype");
        for (EvalContentIndicatorDTO dto : list) {
            setter.addRow(dto.getIndicatorId(), dto.getIndicatorName(), dto.getIndicatorType());
        }
        return setter;
    }

    public Long getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(Long indicatorId) {
        this.indicatorId = indicatorId;
    }

    public String getIndicatorName() {
        return indicatorName;
    }

    public void setIndicatorName(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    public String getIndicatorType() {
        return indicatorType;
    }

    public void setIndicatorType(String indicatorType) {
        this.indicatorType = indicatorType;
    }

    public String getIndicatorDescription() {
        return indicatorDescription;
    }

    public void setIndicatorDescription(String indicatorDescription) {
        this.indicatorDescription = indicatorDescription;
    }

    public String getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(String isRequired) {
        this.isRequired = isRequired;
    }

    public BigDecimal getMinimum() {
        return minimum;
    }

    public void setMinimum(BigDecimal minimum) {
        this.minimum = minimum;
    }

    public BigDecimal getMaximum() {
        return maximum;
    }

    public void setMaximum(BigDecimal maximum) {
        this.maximum = maximum;
    }

    /** A numeric answer below this score needs a reason; null when no reason is asked. */
    public BigDecimal getReasonScore() {
        return reasonScore;
    }

    public void setReasonScore(BigDecimal reasonScore) {
        this.reasonScore = reasonScore;
    }

    /** The choices of a choice question, comma separated. */
    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
