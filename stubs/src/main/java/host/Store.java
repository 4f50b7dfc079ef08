// Host machinery (no public name in the platform): the in-memory database. Rows are kept by entity number
// (case-insensitive, aliases from the metadata share one table), filtered by QFilter, and every save or
// delete is printed.
package host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static Store current = new Store();
    private final Map<String, List<DynamicObject>> tables = new LinkedHashMap<>();
    /**
     * Ids come from this counter, which starts at 100000 again in each fresh store after reset(),
     * not from the platform's global id generation.
     */
    private long nextId = 100000L;

    public static Store get() {
        return current;
    }

    public static void reset() {
        current = new Store();
    }

    public long newId() {
        return nextId++;
    }

    private List<DynamicObject> table(String entity) {
        return tables.computeIfAbsent(Metadata.get().table(entity), k -> new ArrayList<>());
    }

    /** Seeds a row as it is (no print). */
    public void seed(String entity, DynamicObject row) {
        table(entity).add(row);
    }

    /** The stored row itself (for references), or null. */
    public DynamicObject find(String entity, Object id) {
        for (DynamicObject row : table(entity)) {
            if (id != null && String.valueOf(row.getPkValue()).equals(String.valueOf(id instanceof DynamicObject ? ((DynamicObject) id).getPkValue() : id))) {
                return row;
            }
        }
        return null;
    }

    /** Copies of the rows that match every filter. */
    public DynamicObject[] query(String entity, QFilter... filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : table(entity)) {
            // Filters are checked against the rows in memory through the stub's QFilter.matchAll,
            // where the platform turns a QFilter into an SQL condition.
            if (QFilter.matchAll(row, filters)) {
                out.add(row.copy());
            }
        }
        return out.toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryCollection(String entity, QFilter... filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entity), null);
        java.util.Collections.addAll(rows, query(entity, filters));
        return rows;
    }

    public DynamicObject load(String entity, Object id) {
        DynamicObject row = find(entity, id);
        return row == null ? null : row.copy();
    }

    /** Inserts or replaces rows by id (a row without id gets one) and prints each. */
    public void save(String entity, DynamicObject... rows) {
        List<DynamicObject> table = table(entity);
        for (DynamicObject row : rows) {
            if (DynamicObject.toLong(row.getPkValue()) == 0L) {
                row.set("id", newId());
            }
            assignEntryIds(row);
            DynamicObject stored = row.copy();
            DynamicObject old = find(entity, row.getPkValue());
            if (old == null) {
                table.add(stored);
            } else {
                table.set(table.indexOf(old), stored);
            }
            Host.get().print("store", "save " + Metadata.get().table(entity) + " " + Json.text(stored));
        }
    }

    private void assignEntryIds(DynamicObject row) {
        for (Object v : row.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    if (r.containsProperty("fbasedataid")) {
                        continue;
                    }
                    if (DynamicObject.toLong(r.getPkValue()) == 0L) {
                        r.set("id", newId());
                    }
                    assignEntryIds(r);
                }
            }
        }
    }

    public int delete(String entity, QFilter... filters) {
        List<DynamicObject> table = table(entity);
        int count = 0;
        for (DynamicObject row : new ArrayList<>(table)) {
            if (QFilter.matchAll(row, filters)) {
                table.remove(row);
                count++;
                Host.get().print("store", "delete " + Metadata.get().table(entity) + " id=" + row.getPkValue());
            }
        }
        return count;
    }

    public List<DynamicObject> rows(String entity) {
        return table(entity);
    }

    /** Sorts rows by an order text such as "modifytime desc, id". */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> comparator = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> c = (a, b) -> compare(a.get(field), b.get(field));
            c = desc ? c.reversed() : c;
            comparator = comparator == null ? c : comparator.thenComparing(c);
        }
        rows.sort(comparator);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        }
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b)
                : a.toString().compareTo(b.toString());
    }
}
