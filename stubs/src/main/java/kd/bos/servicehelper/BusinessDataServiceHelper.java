// Stand-in for the platform's business data helper over the host's store (select fields are ignored).
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public final class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject row = host.Store.get().load(entity, pk);
        if (row == null) {
            throw new kd.bos.exception.KDBizException("no row " + pk + " of " + entity);
        }
        return row;
    }
}
