// Stand-in for the evaluation module's evaluator function request: one evaluation body, its function and the
// evaluated objects (empposorgrel ids) of a content of a task.
package kd.hrmp.bes.business.domain.hrcsfun.bo;

import java.io.Serializable;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class GetEvaluatorParam implements Serializable {
    private long evalContentId;
    private Long evalTaskId;
    private DynamicObject evalBodyDO;
    private DynamicObject functionDO;
    private Collection<Long> evalObjIdList;

    public void setEvalContentId(long evalContentId) {
        this.evalContentId = evalContentId;
    }

    public void setEvalTaskId(Long evalTaskId) {
        this.evalTaskId = evalTaskId;
    }

    public DynamicObject getEvalBodyDO() {
        return evalBodyDO;
    }

    public void setEvalBodyDO(DynamicObject evalBodyDO) {
        this.evalBodyDO = evalBodyDO;
    }

    public DynamicObject getFunctionDO() {
        return functionDO;
    }

    public void setFunctionDO(DynamicObject functionDO) {
        this.functionDO = functionDO;
    }

    public Collection<Long> getEvalObjIdList() {
        return evalObjIdList;
    }

    public void setEvalObjIdList(Collection<Long> evalObjIdList) {
        this.evalObjIdList = evalObjIdList;
    }
}
