// Stand-in for the platform's client proxy of a view: calls on client controls and client actions.
package kd.bos.form;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);

    void addAction(String actionName, Object param);
}
