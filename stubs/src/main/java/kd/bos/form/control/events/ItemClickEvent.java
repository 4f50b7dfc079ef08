// Stand-in for the platform's toolbar item-click event.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ItemClickEvent extends EventObject {
    /**
     * No getItemKey here, unlike the platform's item-click event, which has it.
     */
    private final String itemKey;
    private final String operationKey;

    public ItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source);
        this.itemKey = itemKey;
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
