// Stand-in for the evaluation module's task status enum; codes agree with the project's own "C" (in
// progress) and "D" (paused).
package kd.hrmp.bes.common.enums;

public enum EvalTaskStatusEnum {
    ON_HOLD("A"), PENDING_START("B"), IN_PROGRESS("C"), PAUSED("D"), COMPLETED("E"), TERMINATED("F");

    private final String code;

    EvalTaskStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
