// Stand-in for the evaluation module's evaluated object of one content for the evaluator: the object's
// entry id, the status and score of the evaluator's sub-task.
package kd.hrmp.bes.common.dto.evalonline.evalobject;

import java.math.BigDecimal;

public class EvalObjectDTO {
    private Long evalContentId;
    private Long evalObjId;
    private String taskstatus;
    private BigDecimal score;

    public Long getEvalContentId() {
        return evalContentId;
    }

    public void setEvalContentId(Long evalContentId) {
        this.evalContentId = evalContentId;
    }

    public Long getEvalObjId() {
        return evalObjId;
    }

    public void setEvalObjId(Long evalObjId) {
        this.evalObjId = evalObjId;
    }

    public String getTaskstatus() {
        return taskstatus;
    }

    public void setTaskstatus(String taskstatus) {
        this.taskstatus = taskstatus;
    }

    public BigDecimal getScore() {
        return score;
    }

    public void setScore(BigDecimal score) {
        this.score = score;
    }
}
