// Stand-in for the evaluation module's evaluated object of a relation: its type ("1" inner person), id and
// details.
package kd.hrmp.bes.common.dto.evalrel;

public class EvalObjectDto {
    private final String evalObjType;
    private final Object evalObjId;
    private final EvalObjectInfo evalObjectInfo;

    public EvalObjectDto(String evalObjType, Object evalObjId, EvalObjectInfo evalObjectInfo) {
        this.evalObjType = evalObjType;
        this.evalObjId = evalObjId;
        this.evalObjectInfo = evalObjectInfo;
    }

    public String getEvalObjType() {
        return evalObjType;
    }

    public Object getEvalObjId() {
        return evalObjId;
    }

    public EvalObjectInfo getEvalObjectInfo() {
        return evalObjectInfo;
    }
}
