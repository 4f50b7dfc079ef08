// Stand-in for the sibling app's wrapper of the appoint/remove records of positions (hrpi_appointremoverel),
// over the host's store.
package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IAppointRemoveRelWrapperService {

    static IAppointRemoveRelWrapperService getInstance() {
        return ids -> host.Store.get().query("hrpi_appointremoverel", new QFilter("empposrel.id", "in", ids));
    }

    DynamicObject[] queryByEmpposOrgRelIds(List<Long> empposOrgRelIds);
}
