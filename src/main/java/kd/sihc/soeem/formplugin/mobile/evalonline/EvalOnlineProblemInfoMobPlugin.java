/*
 * Renders the header of one question (indicator) on the mobile online evaluation page before data
 * binding. The indicator arrives as a Base64-serialized DynamicObject in the "paramdyn" show
 * parameter. The question number, tab order and group name come from the parent view's page cache,
 * so the parent must fill "cache_curtabpageid", "cache_tabpageid" and "cache_groupname" first. The
 * indicator type decides the type caption and whether a numeric range is shown.
 */
package kd.sihc.soeem.formplugin.mobile.evalonline;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soeem.business.formservice.EvalOnlineMobFormService;
import kd.sihc.soeem.common.constants.EvalPreviewConstants;

/*在线评价-问题信息-手机端*/
public final class EvalOnlineProblemInfoMobPlugin extends AbstractMobFormPlugin implements EvalPreviewConstants {

    /**
     * Used only to turn the current tab page id into its question number.
     */
    private final EvalOnlineMobFormService evalOnlineFormService = new EvalOnlineMobFormService();

    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);
        DynamicObject indicator = (DynamicObject) SerializationUtils.deSerializeFromBase64(
                (String) this.getView().getFormShowParameter().getCustomParam("paramdyn"));
        String curTabPageId = this.getView().getParentView().getPageCache().get("cache_curtabpageid");
        String tabPageIdStr = this.getView().getParentView().getPageCache().get("cache_tabpageid");
        // The cached tab page ids are stored as a JSON string and decoded into a list that
        // getCurNum searches for the current id.
        List<String> tabPageIds = SerializationUtils.fromJsonString(tabPageIdStr, List.class);
        /*问题索引赋值*/
        int curNum = evalOnlineFormService.getCurNum(tabPageIds,curTabPageId);
        Label numLabel = this.getControl("num");
        // The number is shown with a trailing dot, e.g. 3 is shown as "3.".
        numLabel.setText(curNum + ".");

        Label numValue = this.getControl("numvalue");
        Label type = this.getControl("indicatortype");
        String indicatorType = indicator.getString("indicatortype");
        // scoreAccuracy must be passed as an Integer custom parameter, because the cast unboxes it
        // directly.
        int scoreAccuracy = (int) this.getView().getFormShowParameter().getCustomParam("scoreAccuracy");
        // Only type C keeps the range label visible and fills it; A, B and D hide it.
        switch (indicatorType) {
            case "A":
                type.setText(ResManager.loadKDString("【单选】","EvalTempViewMulPlugin_0","sihc-soeem-formplugin"));
                this.getView().setVisible(false, new String[]{"numvalue"});
                break;
            case "B":
                type.setText(ResManager.loadKDString("【多选】","EvalTempViewMulPlugin_1","sihc-soeem-formplugin"));
                this.getView().setVisible(false, new String[]{"numvalue"});
                break;
            case "C":
                type.setText(ResManager.loadKDString("【数值】","EvalTempViewMulPlugin_2","sihc-soeem-formplugin"));
                // Bounds are truncated, not rounded, to scoreAccuracy decimals. With accuracy 1, a
                // minimum of 0.25 and a maximum of 9.99 are shown as "（0.2 - 9.9）".
                BigDecimal minimum = indicator.getBigDecimal("minimum").setScale(scoreAccuracy, RoundingMode.DOWN);
                BigDecimal maximum = indicator.getBigDecimal("maximum").setScale(scoreAccuracy, RoundingMode.DOWN);
                String text = "（" + minimum + " - " + maximum + "）";
                numValue.setText(text);
                break;
            case "D":
                type.setText(ResManager.loadKDString("【简答】","EvalTempViewMulPlugin_3","sihc-soeem-formplugin"));
                this.getView().setVisible(false, new String[]{"numvalue"});
        }
        /*名称*/
        Label name = this.getControl("name");
        name.setText(indicator.getString("indicatorname"));
        /*描述*/
        if(!HRStringUtils.isBlank(indicator.getString("indicatordescription"))){
            // A blank description (null, empty or whitespace only) hides the field instead of
            // storing an empty value.
            this.getView().getModel().setValue("desc",indicator.getString("indicatordescription"));
        }else {
            this.getView().setVisible(Boolean.FALSE,new String[]{"desc"});
        }
        /*必填*/
        boolean isRequired = indicator.getBoolean("isrequired");
        // The required marker is set explicitly in both directions, so its visibility always
        // follows the indicator's flag.
        if(isRequired){
            this.getView().setVisible(Boolean.TRUE,new String[]{"must"});
        }else {
            this.getView().setVisible(Boolean.FALSE,new String[]{"must"});
        }
        /*分组*/
        String groupName = this.getView().getParentView().getPageCache().get("cache_groupname");
        // The group name comes from the parent cache, not from the indicator. An empty or missing
        // value hides the group label.
        if(HRStringUtils.isEmpty(groupName)){
            this.getView().setVisible(Boolean.FALSE,new String[]{"groupname"});
        }else {
            Label groupNameLab = this.getControl("groupname");
            groupNameLab.setText(groupName);
        }
        // The content container is shown only after every label above has been set.
        this.getView().setVisible(Boolean.TRUE, new String[]{"contentflex"});
    }
}
