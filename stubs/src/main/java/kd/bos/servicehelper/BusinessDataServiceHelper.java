// Stand-in for the platform's business data helper over the host's store (select fields are ignored).
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject row = host.Store.get().load(entity, pk);
        if (row == null) {
            throw new kd.bos.exception.KDBizException("no row " + pk + " of " + entity);
        }
        return row;
    }

    public static DynamicObject loadSingle(Object pk, String entity, String selectFields) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = host.Store.get().query(entity, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return host.Store.get().query(entity, filters);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = host.Store.get().query(entity, filters);
        host.Store.sort(java.util.Arrays.asList(rows), orderBy);
        return rows;
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }
}
