// Stand-in for the platform's data entity: a schemaless bag of values by key. Dotted paths read through
// references and entries, "<field>_id" reads a reference's id, and a reference field holding only an id
// is read from the host's store (the metadata names the referenced entity). A text field never set reads "".
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private transient DynamicObject parent;

    public DynamicObject() {
        this(new DynamicObjectType("row"));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Map<String, Object> values() {
        return values;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    public boolean containsProperty(String key) {
        return values.containsKey(key);
    }

    public Object get(String key) {
        if (values.containsKey(key)) {
            return resolve(key, values.get(key));
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(key.substring(dot + 1));
            }
            if (head instanceof DynamicObjectCollection && !((DynamicObjectCollection) head).isEmpty()) {
                return ((DynamicObjectCollection) head).get(0).get(key.substring(dot + 1));
            }
            return null;
        }
        if (key.endsWith("_id") && key.length() > 3) {
            Object ref = values.get(key.substring(0, key.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return type.texts().contains(key) ? "" : null;
    }

    private Object resolve(String key, Object value) {
        if (value == null || value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
            return value;
        }
        String entity = host.Metadata.get().refEntity(key);
        if (entity == null || "".equals(value) || Long.valueOf(0L).equals(value)) {
            return value;
        }
        // Where the platform keeps a reference field as a loaded data entity, this stub may hold a
        // bare id and looks it up in the host's store on every read, so later saves show through;
        // an id the store lacks reads back as the id itself.
        DynamicObject row = host.Store.get().find(entity, value);
        return row == null ? value : row;
    }

    public void set(String key, Object value) {
        // Writing "<field>_id" of a reference field writes the bare id into "<field>" itself,
        // unlike the platform, which keeps the reference's id as its own property beside the
        // entity.
        if (!values.containsKey(key) && key.endsWith("_id") && key.length() > 3
                && host.Metadata.get().refEntity(key.substring(0, key.length() - 3)) != null) {
            key = key.substring(0, key.length() - 3);
        }
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                row.setParent(this);
            }
        }
        values.put(key, value);
    }

    public String getString(String key) {
        Object v = get(key);
        if (v == null) {
            return null;
        }
        if (v instanceof Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v.toString();
    }

    public long getLong(String key) {
        return toLong(get(key));
    }

    public static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            return Long.parseLong(((String) v).trim());
        }
        return 0L;
    }

    public int getInt(String key) {
        return (int) toLong(get(key));
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v instanceof String && ("1".equals(v) || "true".equalsIgnoreCase((String) v));
    }

    public Date getDate(String key) {
        Object v = get(key);
        return v instanceof Date ? (Date) v : v instanceof String ? host.Json.toDate((String) v) : null;
    }

    public BigDecimal getBigDecimal(String key) {
        Object v = get(key);
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number || v instanceof String && !((String) v).isEmpty()) {
            return new BigDecimal(v.toString());
        }
        return BigDecimal.ZERO;
    }

    public DynamicObject getDynamicObject(String key) {
        Object v = get(key);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = get(key);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key), this);
        if (key.indexOf('.') < 0) {
            values.put(key, rows);
        }
        return rows;
    }

    public LocaleString getLocaleString(String key) {
        Object v = get(key);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(v == null ? null : v.toString());
    }

    /** A deep copy: entries are copied row by row, references stay shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection rows = new DynamicObjectCollection(src.getDynamicObjectType(), copy);
                for (DynamicObject row : src) {
                    DynamicObject r = row.copy();
                    r.setParent(copy);
                    rows.add(r);
                }
                v = rows;
            }
            copy.values.put(e.getKey(), v);
        }
        return copy;
    }

    @Override
    public String toString() {
        return host.Json.text(this);
    }
}
