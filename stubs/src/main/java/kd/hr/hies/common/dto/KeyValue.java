// Stand-in for the HR import/export module's column description: the field key, its shown label, the
// extend data (the column's format) and its place among the columns.
package kd.hr.hies.common.dto;

public class KeyValue {
    private final String key;
    private String value;
    private final Object[] extend;
    private int seq;

    public KeyValue(String key, String value, Object[] extend, int seq) {
        this.key = key;
        this.value = value;
        this.extend = extend;
        this.seq = seq;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object[] getExtend() {
        return extend;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
