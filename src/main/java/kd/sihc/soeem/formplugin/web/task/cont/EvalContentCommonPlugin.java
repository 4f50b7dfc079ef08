/*
 * Marker shared by the content setting dialogs (object setting, tracking object setting, anonymous
 * adjustment objects).
 */
package kd.sihc.soeem.formplugin.web.task.cont;

public interface EvalContentCommonPlugin {
}
