// Stand-in for the platform's ORM: only id generation is called.
package kd.bos.orm;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entity) {
        return host.Store.get().newId();
    }

    public long genLongId(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        return host.Store.get().newId();
    }

    public long[] genLongIds(String entity, int count) {
        return kd.bos.id.ID.genLongIds(count);
    }
}
