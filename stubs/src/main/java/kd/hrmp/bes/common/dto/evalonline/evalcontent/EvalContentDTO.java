// Stand-in for the evaluation module's content of an online evaluation: read from the task's content row
// (contententryentity with its indicatorsubentry), with the logged-in evaluator's name.
package kd.hrmp.bes.common.dto.evalonline.evalcontent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class EvalContentDTO {
    private final DynamicObject content;
    private final String loginEvaluatorName;

    public EvalContentDTO(DynamicObject content, String loginEvaluatorName) {
        this.content = content;
        this.loginEvaluatorName = loginEvaluatorName;
    }

    public Long getEvalContentId() {
        return content.getLong("id");
    }

    public String getEvalContentName() {
        return content.getString("contentname");
    }

    public String getEvalObjType() {
        return content.getString("evaledobjtype");
    }

    public String getLoginEvaluatorName() {
        return loginEvaluatorName;
    }

    public List<EvalContentIndicatorDTO> getEvalContentIndicator() {
        List<EvalContentIndicatorDTO> list = new ArrayList<>();
        for (DynamicObject row : content.getDynamicObjectCollection("indicatorsubentry")) {
            list.add(new EvalContentIndicatorDTO(row));
        }
        return list;
    }

    /** The names of the indicator groups in use. */
    public Set<String> getEvalContentGroup() {
        Set<String> groups = new LinkedHashSet<>();
        for (DynamicObject row : content.getDynamicObjectCollection("indicatorsubentry")) {
            if (row.getString("groupname") != null) {
                groups.add(row.getString("groupname"));
            }
        }
        return groups;
    }

    public List<String> getEvalContentArea() {
        return new ArrayList<>();
    }

    public String getAnonmode() {
        return content.getString("anonmode");
    }

    public String getSpecificevaluator() {
        return content.getString("specificevaluator");
    }

    public String getEvalmainbody() {
        return content.getString("evalmainbody");
    }

    public String getNologinsetting() {
        return content.getString("nologinsetting");
    }

    public int getEvaluatorNumMax() {
        return content.getInt("evaluatornummax");
    }

    public String getIndicatorEvalType() {
        return content.getString("indicatorevaltype");
    }

    public String getCarrytype() {
        return content.getString("carrytype");
    }

    public int getScoreaccuracy() {
        return content.getInt("scoreaccuracy");
    }

    public String getCalcMethod() {
        return content.getString("calcmethod");
    }

    /** The card fields to show, comma separated: the numbers of the content's display items. */
    public String getDiscontents() {
        return content.getDynamicObjectCollection("discontent").stream()
                .map(row -> row.getString("fbasedataid.number")).collect(Collectors.joining(","));
    }

    public List<Long> getEvaluators() {
        return new ArrayList<>();
    }
}
