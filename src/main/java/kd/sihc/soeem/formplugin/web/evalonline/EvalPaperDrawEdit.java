/*
 * Forwards each lifecycle event of the questionnaire form to a drawing object that
 * EvalPaperDrawFactory returns for the form's show parameter. That object supplies the custom
 * controls, entity type, initial data and field reactions. loadCustomControlMetas clears the
 * factory cache for this parameter before requesting an instance, and the other handlers request
 * one again for each event. The plugin itself records the page id in the parent view's cache and
 * clears numeric score fields posted back empty.
 */
package kd.sihc.soeem.formplugin.web.evalonline;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soeem.business.formservice.evalonline.draw.EvalPaperDrawFactory;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.EvalDyFieldKeys;

/**
 * @description 在线评估-绘制评价问卷表单插件
 *
 */
public class EvalPaperDrawEdit extends HRDataBaseEdit {

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // Here the show parameter comes from the event source, while every other handler reads it
        // from getView().
        FormShowParameter showParameter = (FormShowParameter)e.getSource();
        // 移除缓存
        EvalPaperDrawFactory.removeCache(showParameter);
        EvalPaperDrawFactory.getEvalPaperDrawInstance(showParameter).handleLoadCustomControlMetas(e);
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        FormShowParameter showParameter = getView().getFormShowParameter();
        EvalPaperDrawFactory.getEvalPaperDrawInstance(showParameter).handleOnGetControl(getView(),e);
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        super.getEntityType(e);
        FormShowParameter showParameter = getView().getFormShowParameter();
        EvalPaperDrawFactory.getEvalPaperDrawInstance(showParameter).handleGetEntityType(e);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
        FormShowParameter showParameter = getView().getFormShowParameter();
        EvalPaperDrawFactory.getEvalPaperDrawInstance(showParameter).handleCreateNewData(getModel(),e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = getView().getFormShowParameter();
        EvalPaperDrawFactory.getEvalPaperDrawInstance(showParameter).handleAfterCreateNewData(getView());
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter showParameter = getView().getFormShowParameter();
        EvalPaperDrawFactory.getEvalPaperDrawInstance(showParameter).handleBeforeBindData(getView());
       // 滚动条
        Map<String,Object> map = new HashMap<>();
        // Sets "scrollTop" to true in the runtime metadata of the "groupflex" container, after the
        // drawing object has prepared the view.
        map.put("scrollTop",true);
        getView().updateControlMetadata("groupflex",map);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 把问卷页面id放到父页面缓存中
        getView().getParentView().getPageCache().put("paperPageId",getView().getPageId());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        FormShowParameter showParameter = getView().getFormShowParameter();
        EvalPaperDrawFactory.getEvalPaperDrawInstance(showParameter).handlePropertyChanged(getView(), e);
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent beforeFieldPostBackEvent) {
        super.beforeFieldPostBack(beforeFieldPostBackEvent);
        String propKey = beforeFieldPostBackEvent.getKey();
        // 数值型评分字段回传值为 null 或空字符串时，清空该字段
        if (EvalDyFieldKeys.isNumericKey(propKey)) {
            Object value = beforeFieldPostBackEvent.getValue();
            if (value == null || "".equals(value)) {
                // A "clear_<key>" marker in the page cache records, for later requests of this
                // page, that the field was cleared on purpose.
                getView().getPageCache().put("clear_" + propKey, "true");
                IDataModel dataModel = this.getView().getModel();
                // The beginInit and endInit wrapper sets the value without firing propertyChanged,
                // so the reason field's visibility is updated by an explicit call below instead.
                dataModel.beginInit();
                dataModel.setValue(propKey, null);
                dataModel.endInit();

                // 清空后同步处理原因字段的显示
                EvalPaperDrawFactory.getEvalPaperDrawInstance(getView().getFormShowParameter()).handleShowReasonEdit(getView(),
                        propKey, null);
            }
        }
    }
}
