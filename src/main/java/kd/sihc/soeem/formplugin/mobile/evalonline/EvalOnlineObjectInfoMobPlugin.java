/*
 * Fills the mobile card for one evaluated object before data binding, choosing a person layout or
 * an organization layout from the "evaledobjtype" show parameter. The object's fields arrive as a
 * Base64-serialized DynamicObject, and the displayable field names arrive as a serialized map
 * whose TRUE entry lists them. Both are decoded once in beforeBindData and handed to setHeadInfo
 * and to the shared EvalViewFormService. The total score is read from the parent view's page
 * cache, so the parent must store "cache_total" before this form opens.
 */
package kd.sihc.soeem.formplugin.mobile.evalonline;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soeem.business.formservice.EvalViewFormService;
import kd.sihc.soeem.common.constants.EvalPreviewConstants;

/*在线评价-评价对象信息-手机端*/
public final class EvalOnlineObjectInfoMobPlugin extends AbstractMobFormPlugin implements EvalPreviewConstants {

    /**
     * One service instance per plugin, used for the status display and for building the info text
     * of either layout.
     */
    private final EvalViewFormService evalViewFormService = new EvalViewFormService();

    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);
        String evalObjType = (String) this.getView().getFormShowParameter().getCustomParam("evaledobjtype");
        String status = (String) this.getView().getFormShowParameter().getCustomParam("status");
        DynamicObject paramDyn = (DynamicObject) SerializationUtils.deSerializeFromBase64(
                (String) this.getView().getFormShowParameter().getCustomParam("paramdyn"));
        Map<Boolean, List<String>> discMap = (Map<Boolean, List<String>>) SerializationUtils.deSerializeFromBase64(
                (String) this.getView().getFormShowParameter().getCustomParam("discMapStr"));

        // Only names under the TRUE key count as displayable, and both the header labels and the
        // info text are filtered against this list.
        List<String> disField = discMap.get(Boolean.TRUE);

        // Type "10" selects the person layout. Any other value, including null, falls through to
        // the organization layout.
        if("10".equals(evalObjType)){
            this.getView().setVisible(Boolean.TRUE, new String[]{"perinfoflex"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"orginfoflex"});

            evalViewFormService.setInfoStatus(this.getView(),"per",status);

            /*人员头像*/
            Object headSculpture = paramDyn.get("headsculpture");
            Image avatar = this.getControl("headsculpture");
            // The URL is set only for a non-null, non-empty value, so a missing picture leaves the
            // control's default image in place.
            if(headSculpture != null && !"".equals(headSculpture)){
                String imageFullUrl = HRImageUrlUtil.getImageFullUrl(headSculpture.toString());
                avatar.setUrl(imageFullUrl);
            }

            setHeadInfo("perscore",paramDyn,disField,HEADPERINFO);
            // With status "D" the score label is hidden even though setHeadInfo has just filled
            // it.
            if(HRStringUtils.equals(status,"D")){
                this.getView().setVisible(false,new String[]{"perscore"});
            }

            StringBuilder disCon = evalViewFormService.setPerInfoCon(paramDyn,disField);
            if(disCon.length() > 0){
                // The last character of the built text is removed before it is stored. The length
                // check keeps deleteCharAt from failing on an empty builder; in that case the
                // field is hidden instead.
                disCon.deleteCharAt(disCon.length() - 1);
                this.getView().getModel().setValue("perinfos",disCon.toString());
            }else {
                this.getView().setVisible(Boolean.FALSE,new String[]{"perinfos"});
            }
        } else{
            this.getView().setVisible(Boolean.TRUE, new String[]{"orginfoflex"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"perinfoflex"});

            evalViewFormService.setInfoStatus(this.getView(),"org",status);

            setHeadInfo("orgscore",paramDyn,disField,HEADORGINFO);
            if(HRStringUtils.equals(status,"D")){
                this.getView().setVisible(false,new String[]{"orgscore"});
            }

            StringBuilder disCon = evalViewFormService.setOrgInfoCon(paramDyn,disField);
            if(disCon.length() > 0){
                disCon.deleteCharAt(disCon.length() - 1);
                this.getView().getModel().setValue("orginfos",disCon.toString());
            }else {
                this.getView().setVisible(Boolean.FALSE,new String[]{"orginfos"});
            }
        }
        // The content container is made visible only after all labels are set, whichever branch
        // ran.
        this.getView().setVisible(Boolean.TRUE, new String[]{"contentflex"});
    }

    /*信息头设置*/
    private void setHeadInfo(String totalScoreKey,DynamicObject paramDyn ,List<String> disField ,String[] disInfo){
        /*总积分设置*/
        String total = this.getView().getParentView().getPageCache().get("cache_total");
        // A missing cache value hides the score label instead of showing "null" with the unit. A
        // value such as "85" is shown as "85" followed by the localized unit text.
        if(total != null){
            Label totalLab = this.getControl(totalScoreKey);
            totalLab.setText(total + ResManager.loadKDString("分","EvalOnlineObjectInfoMobPlugin_0","sihc-soeem-formplugin"));
        }else {
            this.getView().setVisible(Boolean.FALSE,new String[]{totalScoreKey});
        }

        // A header is filled only if its text is non-empty and its key is in the displayable list.
        // The text goes to the label named key + "card", while hiding targets the control named by
        // the key itself.
        for(String head : disInfo){
            String text = paramDyn.getString(head);
            if(HRStringUtils.isNotEmpty(text) && disField.contains(head)){
                Label headLab = this.getControl(head + "card");
                headLab.setText(text);
            }else {
                this.getView().setVisible(Boolean.FALSE,new String[]{head});
            }
        }
    }
}
