// Stand-in for the platform's close callback: which plugin of the opener hears the child's close, and the
// action id it hears it under.
package kd.bos.form;

import java.io.Serializable;

public class CloseCallBack implements Serializable {
    private transient Object plugin;
    private String className;
    private String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.className = plugin == null ? null : plugin.getClass().getName();
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
