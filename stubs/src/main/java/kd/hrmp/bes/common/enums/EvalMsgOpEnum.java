// Stand-in for the evaluation module's message scene enum: the notices a tracked task sends.
package kd.hrmp.bes.common.enums;

public enum EvalMsgOpEnum {
    URGING, RETURN
}
