package kd.sihc.soeem.formplugin.web.task.cont;

/**
 * 评价内容设置页面插件的共同标记（对象设置、跟踪对象设置、匿名调整对象）
 */
public interface EvalContentCommonPlugin {
}
