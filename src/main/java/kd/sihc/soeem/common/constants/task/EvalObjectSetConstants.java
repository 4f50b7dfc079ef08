package kd.sihc.soeem.common.constants.task;

/**
 * 被评价对象设置的常量（实现类各自声明所用的常量）
 */
public interface EvalObjectSetConstants {
}
