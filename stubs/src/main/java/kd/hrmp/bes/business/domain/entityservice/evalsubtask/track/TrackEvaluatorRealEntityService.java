// Stand-in for the evaluation module's entity service of tracked evaluators (bes_trackevaluatorreal) over
// the host's store.
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class TrackEvaluatorRealEntityService {
    private static final String ENTITY = "bes_trackevaluatorreal";

    public DynamicObject[] queryByPkIds(List<Object> pkIds) {
        return host.Store.get().query(ENTITY, new QFilter("id", "in", pkIds));
    }

    public DynamicObject queryOnById(Object pk) {
        return host.Store.get().load(ENTITY, pk);
    }
}
