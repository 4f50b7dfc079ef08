// Stand-in for the platform's entity type: little more than the entity (or entry) name, and the text fields
// whose unset values its rows read as "".
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private transient java.util.Set<String> texts;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The host's: fields its form types as text. */
    public java.util.Set<String> texts() {
        if (texts == null) {
            texts = new java.util.HashSet<>();
        }
        return texts;
    }

    public String getExtendName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
