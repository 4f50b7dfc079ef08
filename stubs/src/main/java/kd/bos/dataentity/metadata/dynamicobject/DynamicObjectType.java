// Stand-in for the platform's entity type: little more than the entity (or entry) name.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getExtendName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
