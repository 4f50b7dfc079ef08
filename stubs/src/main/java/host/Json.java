// Host machinery (no public name in the platform): turns scenario JSON into DynamicObjects and prints
// DynamicObjects, dates and plain values as one-line text.
package host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Converts scenario JSON into DynamicObjects and renders values as one-line text. value turns
 * whole numbers into Long and date-shaped strings into Date (a failed parse gives null), recursing
 * through arrays and objects. toObject builds one row per object and makes a child collection from
 * an array that is empty or starts with an object. text prints a nested row that has an id, no
 * parent and a type other than "row" as its pk alone, prints a date with a zero time as the date
 * only, and prints a decimal without trailing zeros.
 */
public final class Json {
    public static Date toDate(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A scenario value as the platform would hand it on: whole numbers as Long, dates as Date. */
    public static Object value(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof java.math.BigInteger) {
            return ((Number) v).longValue();
        }
        if (v instanceof BigDecimal && ((BigDecimal) v).scale() <= 0) {
            return ((BigDecimal) v).longValueExact();
        }
        if (v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            return toDate((String) v);
        }
        if (v instanceof JSONArray) {
            JSONArray array = (JSONArray) v;
            java.util.List<Object> list = new java.util.ArrayList<>();
            for (Object o : array) {
                list.add(value(o));
            }
            return list;
        }
        if (v instanceof JSONObject) {
            Map<String, Object> map = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) {
                map.put(e.getKey(), value(e.getValue()));
            }
            return map;
        }
        return v;
    }

    public static DynamicObject toObject(String typeName, JSONObject json) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(typeName));
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSONArray && (((JSONArray) v).isEmpty() || ((JSONArray) v).get(0) instanceof JSONObject)) {
                DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(e.getKey()), row);
                for (Object o : (JSONArray) v) {
                    DynamicObject child = toObject(e.getKey(), (JSONObject) o);
                    child.setParent(row);
                    rows.add(child);
                }
                row.set(e.getKey(), rows);
            } else if (v instanceof JSONObject) {
                row.set(e.getKey(), toObject(e.getKey(), (JSONObject) v));
            } else {
                row.set(e.getKey(), value(v));
            }
        }
        return row;
    }

    public static String text(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v, 0);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v, int depth) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) v;
            if (depth > 0 && row.containsProperty("id") && row.getParent() == null
                    && !(row.getDataEntityType().getName().equals("row"))) {
                sb.append(row.getPkValue());
                return;
            }
            write(sb, row.values(), depth);
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) v) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                write(sb, o, depth + 1);
            }
            sb.append(']');
        } else if (v instanceof Object[]) {
            write(sb, java.util.Arrays.asList((Object[]) v), depth);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(e.getKey()).append('=');
                write(sb, e.getValue(), depth + 1);
            }
            sb.append('}');
        } else if (v instanceof Date) {
            String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
            sb.append(s.endsWith(" 00:00:00") ? s.substring(0, 10) : s);
        } else if (v instanceof BigDecimal) {
            sb.append(((BigDecimal) v).stripTrailingZeros().toPlainString());
        } else {
            sb.append(v);
        }
    }
}
