// Stand-in for the evaluation module's parameter configuration: the configuration row (bes_evalparamconfig)
// in the host's store, or an empty one when none is stored.
package kd.hrmp.bes.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class EvalParamConfigService {
    public static DynamicObject getConfigDyn() {
        DynamicObject[] rows = host.Store.get().query("bes_evalparamconfig");
        return rows.length == 0 ? new DynamicObject(new DynamicObjectType("bes_evalparamconfig")) : rows[0];
    }
}
