/*
 * Drives a category menu in which each clickable control maps to a list page. Subclasses supply
 * that control-to-page map, the default key and showList. registerListener subscribes every mapped
 * key for clicks. beforeBindData recomputes totals and highlights the initial category, and click
 * does the same for the clicked one after also calling refreshParentView. clickActiveOrder
 * restyles every mapped control as inactive, marks the chosen key active and then delegates to
 * showList. getPageMapping is called afresh at each step, so registered keys and restyled keys
 * come from separate calls.
 */
package kd.sihc.soeem.formplugin.web.common;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 通用列表相关切换插件（需要三个及以上分类的场景使用） 用于扩展列表插件
 * 继承插件后需要实现getPageMapping()、defaultActiveKey()、showList()方法，按需重写doTotalData()、refreshParentView()方法
 */
public abstract class AbstractMenuListPlugin extends AbstractFormPlugin {

    /**
     * 获取分类与列表页面的映射
     * <pre>
     * key: 分类控件标识
     * value：列表页面标识
     * </pre>
     */
    public abstract Map<String, String> getPageMapping();

    /**
     * 获取默认选中的分类控件标识
     *
     * @return 分类控件标识
     */
    public abstract String defaultActiveKey();

    /**
     * 被选中样式
     */
    public String getActiveStyle() {
        // Opaque encoded style value, sent unchanged as the "cstyles" metadata of the selected
        // category control. Subclasses may override it.
        return "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgICBiYWNrZ3JvdW5kOiB2YXIoLS10aGVtZS1jb2xvci1sZXZlbDEpO1xuICAgIGNvbG9yOiB2YXIoLS10aGVtZS1jb2xvcik7XG4gICAgYm9yZGVyLWxlZnQ6IDJweCBzb2xpZCB2YXIoLS10aGVtZS1jb2xvcikgIWltcG9ydGFudDtcbn0ifQ==";
    }

    /**
     * 未选中样式
     */
    public String getNoActiveStyle() {
        return "eyJ0eXBlIjowLCJjb250ZW50IjoiJDpob3ZlcntcbiAgICBiYWNrZ3JvdW5kOiB2YXIoLS10aGVtZS1jb2xvci1sZXZlbDEpO1xuICAgIGNvbG9yOiB2YXIoLS10aGVtZS1jb2xvcik7XG4gICAgYm9yZGVyLWxlZnQ6IDJweCBzb2xpZCB2YXIoLS10aGVtZS1jb2xvcikgIWltcG9ydGFudDtcbn0ifQ==";
    }

    /**
     * 重写此方法，进行数据汇总及分类设置，数量动态变化
     */
    public void doTotalData() {

    }

    /**
     * 注册分类点击事件
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Only keys of the page map receive click listeners, so other controls never reach click()
        // through this registration.
        addClickListeners(getPageMapping().keySet().toArray(new String[0]));
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        doTotalData();
        // Each branch shows the page of the key it highlights. A non-empty value other than "1",
        // "2" or "3" matches no branch, so nothing is highlighted and showList is not called.
        String pageKey = getPageMapping().get(defaultActiveKey());
        String showTab = (String)this.getView().getFormShowParameter().getCustomParam("flow_cusparam");
        if (HRStringUtils.isNotEmpty(showTab)) {
            if (HRStringUtils.equals(showTab, "1")) {
                clickActiveOrder("tab_alldata", pageKey);
            }
            if (HRStringUtils.equals(showTab, "2")) {
                clickActiveOrder("tab_carryon", getPageMapping().get("tab_carryon"));
            }
            if (HRStringUtils.equals(showTab, "3")) {
                clickActiveOrder("tab_done", getPageMapping().get("tab_done"));
            }
        } else {
            clickActiveOrder(defaultActiveKey(), pageKey);
        }
    }

    /**
     * 分类点击事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String actionKey = source.getKey();
        String actionPage = getPageMapping().get(actionKey);
        // Clicks whose key maps to no page, or to an empty page name, return before totals are
        // recomputed or the parent refreshed.
        if (StringUtils.isEmpty(actionPage)) {
            return;
        }
        // 汇总数据
        doTotalData();
        refreshParentView();
        clickActiveOrder(actionKey, actionPage);
    }

    /**
     * 切换分类选中样式并展示对应列表
     *
     * @param actionKey 选中的分类控件标识
     * @param pageName 列表页面标识
     */
    private void clickActiveOrder(String actionKey, String pageName) {
        // 所有分类先设为未选中样式，再将当前分类设为选中样式
        Map<String, Object> selectedStyle = new HashMap(3);
        Map<String, Object> style = new HashMap(3);
        selectedStyle.put("cstyles", this.getActiveStyle());
        style.put("cstyles", this.getNoActiveStyle());
        // Resetting every mapped control first means actionKey ends up as the only one carrying
        // the active style, even if another category was active before.
        getPageMapping().forEach((key, value) -> getView().updateControlMetadata(key, style));
        this.getView().updateControlMetadata(actionKey, selectedStyle);

        this.showList(pageName, actionKey);
    }

    /**
     * 刷新父界面方法
     */
    public void refreshParentView() {

    }

    /**
     * 展示列表界面
     *
     * @param pageName 列表页面标识
     * @param actionKey 选中的分类控件标识
     */
    protected abstract void showList(String pageName, String actionKey);
}
