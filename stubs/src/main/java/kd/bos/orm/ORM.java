// Stand-in for the platform's ORM: only id generation is called.
package kd.bos.orm;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        return host.Store.get().newId();
    }
}
