// Stand-in for the evaluation module's login parameters: the task (and content) the evaluator opened and
// who evaluates (the logged-in person, or the one evaluated for by proxy).
package kd.hrmp.bes.common.dto;

public class LoginParamDTO {
    private long evalTaskId;
    private long evalContentId;
    private long evaluatorId;
    private boolean proxy;

    public LoginParamDTO(long evalTaskId, long evalContentId, long evaluatorId, boolean proxy) {
        this.evalTaskId = evalTaskId;
        this.evalContentId = evalContentId;
        this.evaluatorId = evaluatorId;
        this.proxy = proxy;
    }

    public long getEvalTaskId() {
        return evalTaskId;
    }

    public long getEvalContentId() {
        return evalContentId;
    }

    public long getEvaluatorId() {
        return evaluatorId;
    }
}
