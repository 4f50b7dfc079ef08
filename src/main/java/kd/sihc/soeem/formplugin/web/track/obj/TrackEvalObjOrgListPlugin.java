/*
 * Backs an organization list of tracked evaluation objects: it sorts rows by id, hides the
 * completeevalnum column, fills the evalprogress column with "completed/total" text and opens a
 * progress-detail tab for the progressdetail operation. beforePackageData loads the current page's
 * records by id into this instance's progressMap, and packageData reads that map for each cell, so the
 * former must run first for a page. showProgressDetail passes the taskId, contentId and tasksource
 * parameters this view was opened with on to the detail form.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvalObjOrgEntityService;

/**
 * @Desricption 跟踪评估对象-机构
 */
public final class TrackEvalObjOrgListPlugin extends HRDataBaseList {
    /**
     * Maps each id to its progress text for the page packaged last. It belongs to this instance,
     * so another list page does not replace it, and each beforePackageData replaces it whole
     * rather than changing it in place.
     */
    private Map<Object, String> progressMap = Collections.emptyMap();

    TrackEvalObjOrgEntityService trackEvalObjOrgEntityService = new TrackEvalObjOrgEntityService();

    private static final Log LOG = LogFactory.getLog(TrackEvalObjOrgListPlugin.class);

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        //设置列表排序【】
        e.setOrderBy("id asc");
    }

    /**
     * Hides the raw completed-count column before binding and copies the captain custom parameter
     * from the caller into the model's captain field.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        this.getView().setVisible(Boolean.FALSE, "completeevalnum");
        //机构列表
        getModel().setValue("captain", formShowParameter.getCustomParam("captain"));
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        super.beforePackageData(evt);
        // Collects the keys of only the rows on the current page, so the service is queried once
        // for the whole page.
        DynamicObjectCollection pageData = evt.getPageData();
        List<Object> pkIds = new ArrayList<>(pageData.size());
        for (DynamicObject pageDatum : pageData) {
            pkIds.add(pageDatum.get("id"));
        }
        DynamicObject[] evalObjs = trackEvalObjOrgEntityService.queryByIds(pkIds);

		// A record with id 42, completeevalnum 3 and totalevalnum 10 becomes the entry 42 ->
		// "3/10". Collectors.toMap throws IllegalStateException if two records share an id.
		progressMap = Collections.unmodifiableMap(Arrays.stream(evalObjs)
			.collect(Collectors.toMap(dy -> dy.getLong("id"),
				dy -> dy.getString("completeevalnum") + "/" + dy.getString("totalevalnum"))));
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        // The lookup runs for every column of the row, but its result is applied only to the
        // evalprogress column. A row id missing from the map gives null.
        String progress = progressMap.get(evt.getRowData().get("id"));
        AbstractColumnDesc source = (AbstractColumnDesc) evt.getSource();
        String fieldKey = source.getFieldKey();
        if (HRStringUtils.equals(fieldKey, "evalprogress")) {
            evt.setFormatValue(progress);
        }
    }

    /**
     * After the operation finishes, only the progressdetail key triggers an action; every other
     * key falls through and is ignored.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 获取触发控件操作的标识ID
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "progressdetail":
                showProgressDetail(args);
                break;
            default:
                break;
        }
    }

    /**
     * Opens soeem_evalobjprodetail in a new main tab for the first successfully operated row. The
     * entry id comes from one query and the organization name from a full-property query of the
     * same id.
     */
    private void showProgressDetail(AfterDoOperationEventArgs args) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationResult operationResult = args.getOperationResult();
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // Only the first successful primary key is used; an empty success list makes get(0) throw
        // IndexOutOfBoundsException.
        Object orgId = successPkIds.get(0);
        DynamicObject evalObjOrgDy = trackEvalObjOrgEntityService.queryOneById(orgId);
        // The id is re-parsed through its string form into a long, so an id of 123 becomes 123L.
        DynamicObject allPropById = trackEvalObjOrgEntityService.queryAllPropById(Long.valueOf(orgId.toString()));
        Object objInfoOrgEntryId = evalObjOrgDy.get("objinfoorgentryid");
        FormShowParameter param = new FormShowParameter();
        param.setFormId("soeem_evalobjprodetail");
        // The page id joins the parent view's page id and the objinfoorgentryid value with an
        // underscore, for example "p1_77".
        param.setPageId(this.getView().getParentView().getPageId() + "_" + objInfoOrgEntryId);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setCaption(ResManager.loadKDString("进度详情-", "TrackEvalObjOrgListPlugin_0", "sihc-soeem-formplugin", new Object[0])
            + allPropById.getString("orgname"));
        // The org list passes "20" as the evaluated object type; the person list passes "10" for
        // the same form.
        param.setCustomParam("evaledobjtype", "20");
        param.setCustomParam("taskId", formShowParameter.getCustomParam("taskId"));
        param.setCustomParam("contentId", formShowParameter.getCustomParam("contentId"));
        param.setCustomParam("tasksource",  formShowParameter.getCustomParam("tasksource"));
        param.setCustomParam("objinfoorgentryid", objInfoOrgEntryId);
        param.setCustomParam("id", orgId);
        this.getView().showForm(param);
    }
}
