// Stand-in for the platform's batch row values: per field, the value of each new row.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final Map<String, List<Object>> values = new LinkedHashMap<>();

    public TableValueSetter(String... fields) {
        for (String field : fields) {
            values.put(field, new ArrayList<>());
        }
    }

    /** The field's value of the next row (values are added row by row, field by field). */
    public void addField(String field, Object value) {
        values.computeIfAbsent(field, k -> new ArrayList<>()).add(value);
    }

    public void addRow(Object... row) {
        int i = 0;
        for (List<Object> column : values.values()) {
            column.add(i < row.length ? row[i] : null);
            i++;
        }
    }

    public int getCount() {
        int count = 0;
        for (List<Object> column : values.values()) {
            count = Math.max(count, column.size());
        }
        return count;
    }

    public Map<String, List<Object>> values() {
        return values;
    }
}
