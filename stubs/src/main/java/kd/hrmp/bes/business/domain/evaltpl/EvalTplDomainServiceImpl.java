// Stand-in for the evaluation module's template domain service: templates by id from the host's store.
package kd.hrmp.bes.business.domain.evaltpl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EvalTplDomainServiceImpl {
    public DynamicObject[] queryDynamicObjByIds(List<Object> ids) {
        return new HRBaseServiceHelper("bes_evaltemp").loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", ids)});
    }
}
