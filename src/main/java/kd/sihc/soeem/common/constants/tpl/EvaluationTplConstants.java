/*
 * Constants of the evaluation template list (EvaluationTplListPlugin).
 */
package kd.sihc.soeem.common.constants.tpl;

public interface EvaluationTplConstants {
}
