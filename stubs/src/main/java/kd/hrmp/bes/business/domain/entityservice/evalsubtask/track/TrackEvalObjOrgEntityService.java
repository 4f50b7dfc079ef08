// Stand-in for the evaluation module's entity service of tracked evaluated orgs (bes_trackevalobjorg) over
// the host's store.
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class TrackEvalObjOrgEntityService {
    private static final String ENTITY = "bes_trackevalobjorg";

    public DynamicObject[] queryByIds(List<Object> ids) {
        return host.Store.get().query(ENTITY, new QFilter("id", "in", ids));
    }

    public DynamicObject queryOneById(Object id) {
        return host.Store.get().load(ENTITY, id);
    }

    public DynamicObject queryAllPropById(Long id) {
        return host.Store.get().load(ENTITY, id);
    }
}
