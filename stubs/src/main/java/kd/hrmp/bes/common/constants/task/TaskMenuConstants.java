// Stand-in for the evaluation module's task menu constants (no member is used here).
package kd.hrmp.bes.common.constants.task;

public interface TaskMenuConstants {
}
