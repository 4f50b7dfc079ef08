// Stand-in for the platform's computed text column of a list.
package kd.bos.entity.list.column;

public class DynamicTextColumnDesc extends AbstractColumnDesc {
    public DynamicTextColumnDesc(String key) {
        super(key);
    }
}
