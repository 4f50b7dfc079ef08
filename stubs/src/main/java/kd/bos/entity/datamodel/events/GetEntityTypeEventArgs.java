// Stand-in for the platform's get-entity-type event: a plugin may replace the form's entity type.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class GetEntityTypeEventArgs extends EventObject {
    private final DynamicObjectType originalEntityType;
    private DynamicObjectType newEntityType;

    public GetEntityTypeEventArgs(Object source, DynamicObjectType originalEntityType) {
        super(source);
        this.originalEntityType = originalEntityType;
    }

    public DynamicObjectType getOriginalEntityType() {
        return originalEntityType;
    }

    public DynamicObjectType getNewEntityType() {
        return newEntityType;
    }

    public void setNewEntityType(DynamicObjectType newEntityType) {
        this.newEntityType = newEntityType;
    }
}
