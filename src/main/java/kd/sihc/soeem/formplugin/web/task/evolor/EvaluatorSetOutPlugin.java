/*
 * A final form plugin that adds nothing to HRDynamicFormBasePlugin, so every event uses the base
 * behavior.
 */
package kd.sihc.soeem.formplugin.web.task.evolor;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public final class EvaluatorSetOutPlugin extends HRDynamicFormBasePlugin {

}
