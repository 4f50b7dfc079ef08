// Stand-in for the platform's query filter: a condition over a dotted property path, combined with and/or,
// evaluated by the host's store against rows (a path through an entry matches when any row matches).
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[] {"and", other});
        }
        return this;
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[] {"or", other});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** True when every filter matches the row. */
    public static boolean matchAll(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.match(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean match(DynamicObject row) {
        boolean result = selfMatch(row);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).match(row);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean selfMatch(DynamicObject row) {
        if ("1".equals(property)) {
            return compare(1L, value);
        }
        List<Object> found = new ArrayList<>();
        collect(row, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        boolean negative = cp.startsWith("not") || cp.equals("!=") || cp.equals("<>");
        for (Object v : found) {
            boolean ok = compare(v, value);
            if (negative && !ok) {
                return false;
            }
            if (!negative && ok) {
                return true;
            }
        }
        return negative;
    }

    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject r : (DynamicObjectCollection) current) {
                collect(r, path, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            return;
        }
        DynamicObject row = (DynamicObject) current;
        if (row.containsProperty(path) || path.endsWith("_id") && path.indexOf('.') < 0) {
            out.add(row.get(path));
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            out.add(row.get(path));
            return;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object next = row.get(head);
        if (next instanceof DynamicObject && "id".equals(rest)) {
            out.add(((DynamicObject) next).getPkValue());
        } else if (next instanceof DynamicObject || next instanceof DynamicObjectCollection) {
            collect(next, rest, out);
        } else if ("id".equals(rest)) {
            out.add(next);
        } else {
            out.add(null);
        }
    }

    private boolean compare(Object left, Object right) {
        switch (cp) {
            case "=":
                return same(left, right);
            case "!=":
            case "<>":
                return !same(left, right);
            case "in":
                return in(left, right);
            case "not in":
                return !in(left, right);
            case "is null":
                return left == null || "".equals(left) || Long.valueOf(0).equals(left);
            case "is not null":
                return !(left == null || "".equals(left));
            case "like":
            case "ftlike":
                // In this stub only % is a wildcard, and every other character of the pattern, _
                // included, must match literally, whereas SQL LIKE also takes _ to stand for any
                // one character.
                return left != null && right != null
                        && String.valueOf(left).matches(("\\Q" + right + "\\E").replace("%", "\\E.*\\Q"));
            case "not like":
                return left == null || !String.valueOf(left).matches(("\\Q" + right + "\\E").replace("%", "\\E.*\\Q"));
            case ">":
                return order(left, right) > 0;
            case ">=":
                return order(left, right) >= 0;
            case "<":
                return order(left, right) < 0;
            case "<=":
                return order(left, right) <= 0;
            default:
                throw new IllegalArgumentException("unknown compare type " + cp);
        }
    }

    private static boolean in(Object left, Object right) {
        if (right instanceof Object[]) {
            right = java.util.Arrays.asList((Object[]) right);
        } else if (right != null && right.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(right); i++) {
                list.add(java.lang.reflect.Array.get(right, i));
            }
            right = list;
        }
        if (right instanceof Collection) {
            for (Object r : (Collection<?>) right) {
                if (same(left, r)) {
                    return true;
                }
            }
            return false;
        }
        return same(left, right);
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v;
    }

    static boolean same(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left == null || right == null) {
            return left == right || "".equals(left) || "".equals(right);
        }
        if (left instanceof Number || right instanceof Number) {
            try {
                return new java.math.BigDecimal(left.toString()).compareTo(new java.math.BigDecimal(right.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        if (left instanceof Date || right instanceof Date) {
            return order(left, right) == 0;
        }
        return left.toString().equals(right.toString());
    }

    private static int order(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        if (left instanceof Date || right instanceof Date) {
            long l = left instanceof Date ? ((Date) left).getTime() : host.Json.toDate(left.toString()).getTime();
            long r = right instanceof Date ? ((Date) right).getTime() : host.Json.toDate(right.toString()).getTime();
            return Long.compare(l, r);
        }
        if (left instanceof Number || right instanceof Number) {
            return new java.math.BigDecimal(left.toString()).compareTo(new java.math.BigDecimal(right.toString()));
        }
        return left.toString().compareTo(right.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return sb.toString();
    }
}
