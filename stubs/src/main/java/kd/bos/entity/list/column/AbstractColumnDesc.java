// Stand-in for the platform's list column descriptor: its field key.
package kd.bos.entity.list.column;

public class AbstractColumnDesc {
    private final String key;

    public AbstractColumnDesc(String key) {
        this.key = key;
    }

    public String getFieldKey() {
        return key;
    }
}
