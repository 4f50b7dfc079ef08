// Stand-in for the evaluation module's entity service of tracked evaluated persons (bes_trackevalobjper)
// over the host's store.
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class TrackEvalObjPerEntityService {
    private static final String ENTITY = "bes_trackevalobjper";

    public DynamicObject[] queryByIds(List<Object> ids) {
        return host.Store.get().query(ENTITY, new QFilter("id", "in", ids));
    }

    public DynamicObject queryOnById(Object id) {
        return host.Store.get().load(ENTITY, id);
    }

    public DynamicObject queryAllPropById(Long id) {
        return host.Store.get().load(ENTITY, id);
    }
}
