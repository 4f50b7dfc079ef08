// Host machinery: the client proxy of an open view (getService(IClientViewProxy.class)); prints each call.
package host;

import kd.bos.form.IClientViewProxy;

public class ServiceIClientViewProxy implements IClientViewProxy {
    private final FormView view;

    public ServiceIClientViewProxy(FormView view) {
        this.view = view;
    }

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        view.print("client " + key + "." + methodName + Json.text(args));
    }

    @Override
    public void addAction(String actionName, Object param) {
        view.print("client action " + actionName + " " + Json.text(param));
    }
}
