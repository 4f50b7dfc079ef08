// Stand-in for the print engine's data row: fields by key, entries as collection fields.
package kd.bos.print.core.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;

public class DataRowSet {
    private final Map<String, Field> fields = new LinkedHashMap<>();

    public void put(String key, Field field) {
        fields.put(key, field);
    }

    public Field getField(String key) {
        return fields.get(key);
    }

    public CollectionField getCollectionField(String key) {
        return (CollectionField) fields.get(key);
    }

    public Set<String> keySet() {
        return fields.keySet();
    }
}
