// Stand-in for the HR base module's entity helper: loads, queries, saves and deletes one entity's rows in
// the host's store (select-field lists are ignored: whole rows come back).
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return host.Store.get().query(entityName, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return host.Store.get().query(entityName, new QFilter("id", "in", Arrays.asList(pks)));
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        DynamicObject[] rows = host.Store.get().query(entityName, filter);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject loadSingle(Object pk) {
        return host.Store.get().load(entityName, pk);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return host.Store.get().query(entityName, filters);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = host.Store.get().query(entityName, filters);
        java.util.List<DynamicObject> list = Arrays.asList(rows);
        host.Store.sort(list, orderBy);
        return rows;
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return host.Store.get().queryCollection(entityName, filters);
    }

    public boolean isExists(QFilter[] filters) {
        return host.Store.get().query(entityName, filters).length > 0;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public Object saveOne(DynamicObject row) {
        host.Store.get().save(entityName, row);
        return row.getPkValue();
    }

    public void update(DynamicObject[] rows) {
        host.Store.get().save(entityName, rows);
    }

    /** The row of the pk, with each "path alias" of the select fields also set under its alias. */
    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        DynamicObject row = loadSingle(pk);
        if (row != null) {
            for (String field : selectFields.split(",")) {
                String[] parts = field.trim().split("\\s+");
                if (parts.length == 2) {
                    row.set(parts[1], row.get(parts[0]));
                }
            }
        }
        return row;
    }

    public DynamicObject[] load(String selectFields, QFilter[] filters) {
        return host.Store.get().query(entityName, filters);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return query("", filters, orderBy);
    }
}
