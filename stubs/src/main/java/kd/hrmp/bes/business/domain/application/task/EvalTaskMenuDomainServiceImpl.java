// Stand-in for the evaluation module's task menu domain service: evaluation tasks by id from the host's
// store (select-field lists are ignored: whole rows come back).
package kd.hrmp.bes.business.domain.application.task;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EvalTaskMenuDomainServiceImpl {
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("bes_evaltask");

    public DynamicObject[] queryDyByIds(List<Object> ids) {
        return helper.query("id,tasksource,evaltaskstatus", new QFilter[] {new QFilter("id", "in", ids)});
    }

    public DynamicObject[] queryPropertyByIds(String fields, List<Long> ids) {
        return helper.query(fields, new QFilter[] {new QFilter("id", "in", ids)});
    }
}
