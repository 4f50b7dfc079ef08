/*
 * Constants of the evaluated object dialogs (each implementing plugin declares the ones it uses).
 */
package kd.sihc.soeem.common.constants.task;

public interface EvalObjectSetConstants {
}
