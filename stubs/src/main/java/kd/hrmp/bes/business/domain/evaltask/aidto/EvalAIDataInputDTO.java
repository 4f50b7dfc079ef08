// Stand-in for the evaluation module's AI input of one task content: the text the assistant is given.
package kd.hrmp.bes.business.domain.evaltask.aidto;

public class EvalAIDataInputDTO {
    private final String inputInfoStr;

    public EvalAIDataInputDTO(String inputInfoStr) {
        this.inputInfoStr = inputInfoStr;
    }

    public String getInputInfoStr() {
        return inputInfoStr;
    }
}
