// Stand-in for the sibling app's wrapper of the HR person module's position relations (hrpi_empposorgrel),
// over the host's store.
package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IEmpposorgrelWrapperService {

    static IEmpposorgrelWrapperService getInstance() {
        return ids -> host.Store.get().query("hrpi_empposorgrel", new QFilter("id", "in", ids));
    }

    DynamicObject[] queryEmpById(List<Long> ids);
}
