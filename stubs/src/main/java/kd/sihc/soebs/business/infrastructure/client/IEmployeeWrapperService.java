// Stand-in for the sibling app's wrapper of the HR person module's employees (hrpi_employee) and their
// attached info entities (such as hrpi_percontact), over the host's store.
package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IEmployeeWrapperService {

    static IEmployeeWrapperService getInstance() {
        return new IEmployeeWrapperService() {
        };
    }

    default DynamicObject[] queryEmployeesByIds(List<Long> ids, String selectFields) {
        return host.Store.get().query("hrpi_employee", new QFilter("id", "in", ids));
    }

    default DynamicObject[] queryEmployeeAttachInfo(List<Long> employeeIds, String entity, String selectFields) {
        return host.Store.get().query(entity, new QFilter("employee.id", "in", employeeIds));
    }
}
