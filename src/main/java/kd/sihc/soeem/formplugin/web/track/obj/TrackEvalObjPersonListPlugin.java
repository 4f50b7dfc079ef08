/*
 * Backs a person list of tracked evaluation objects: rows are sorted by id, the completeevalnum
 * column is hidden, and the evalprogress column shows "completed/total" text. beforePackageData
 * queries the current page's records once and stores their progress in this instance's progressMap,
 * which packageData then reads cell by cell, so the two must run in that order for each page. The
 * progressdetail operation opens a detail tab and forwards the caller's task parameters along with
 * the person's entry id.
 */
package kd.sihc.soeem.formplugin.web.track.obj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvalObjPerEntityService;

/**
 * @Desricption 跟踪评估对象-人员
 */
public final class TrackEvalObjPersonListPlugin extends HRDataBaseList {
    /**
     * Kept per instance, so another list page does not replace it; each page load swaps in a new
     * unmodifiable map instead of adding to the old one.
     */
    private Map<Object, String> progressMap = Collections.emptyMap();

    TrackEvalObjPerEntityService trackEvalObjPerEntityService = new TrackEvalObjPerEntityService();

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        //设置列表排序【】
        e.setOrderBy("id asc");
    }

    /**
     * Runs before binding: the completed-count column is hidden and the captain custom parameter
     * is copied into the model's captain field.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        this.getView().setVisible(Boolean.FALSE, "completeevalnum");
        getModel().setValue("captain", formShowParameter.getCustomParam("captain"));
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        super.beforePackageData(evt);
        DynamicObjectCollection pageData = evt.getPageData();
        // Sized to the page so the loop adds exactly one key per row on the current page.
        List<Object> evalObjPerPkIds = new ArrayList<>(pageData.size());
        for (DynamicObject pageDatum : pageData) {
            evalObjPerPkIds.add(pageDatum.get("id"));
        }
        DynamicObject[] evalObjs = trackEvalObjPerEntityService.queryByIds(evalObjPerPkIds);
		// A record with completeevalnum 5 and totalevalnum 8 yields "5/8" under its id; duplicate
		// ids make Collectors.toMap throw IllegalStateException.
		progressMap = Collections.unmodifiableMap(Arrays.stream(evalObjs)
			.collect(Collectors.toMap(dy -> dy.getLong("id"),
				dy -> dy.getString("completeevalnum") + "/" + dy.getString("totalevalnum"))));
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        // Evaluated for every column, but only an evalprogress cell receives the text; an id
        // absent from the map gives null.
        String progress = progressMap.get(evt.getRowData().get("id"));
        AbstractColumnDesc source = (AbstractColumnDesc) evt.getSource();
        String fieldKey = source.getFieldKey();
        if (HRStringUtils.equals(fieldKey, "evalprogress")) {
            evt.setFormatValue(progress);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 获取触发控件操作的标识ID
        String operateKey = args.getOperateKey();
        // Only progressdetail has a handler; any other operation key is ignored.
        switch (operateKey) {
            case "progressdetail":
                showProgressDetail(args);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the first successful primary key to load the person record and its full-property
     * record, then opens soeem_evalobjprodetail as a new main tab titled with pername.
     */
    private void showProgressDetail(AfterDoOperationEventArgs args) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationResult operationResult = args.getOperationResult();
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // An empty success list makes get(0) throw IndexOutOfBoundsException.
        Object personId = successPkIds.get(0);
        DynamicObject evalObjPerDy = trackEvalObjPerEntityService.queryOnById(personId);
        DynamicObject allPropById = trackEvalObjPerEntityService.queryAllPropById(Long.valueOf(personId.toString()));
        Object objInfoPerEntryId = evalObjPerDy.get("objinfoperentryid");
        FormShowParameter param = new FormShowParameter();
        param.setFormId("soeem_evalobjprodetail");
        // Here the page id is the parent page id joined to the person id, for example "p1_42",
        // whereas the entry id is passed only as the objinfoperentryid parameter.
        param.setPageId(this.getView().getParentView().getPageId() + "_" + personId);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setCaption(ResManager.loadKDString("进度详情-", "TrackEvalObjPersonListPlugin_0", "sihc-soeem-formplugin", new Object[0])
            + allPropById.getString("pername"));
        // The person list passes "10" as the evaluated object type; the organization list passes
        // "20".
        param.setCustomParam("evaledobjtype", "10");
        param.setCustomParam("taskId", formShowParameter.getCustomParam("taskId"));
        param.setCustomParam("contentId", formShowParameter.getCustomParam("contentId"));
        param.setCustomParam("tasksource",  formShowParameter.getCustomParam("tasksource"));
        param.setCustomParam("objinfoperentryid", objInfoPerEntryId);
        param.setCustomParam("id", personId);
        this.getView().showForm(param);
    }

}
