/*
 * Drives the evaluation task monitoring home page. Tab keys map to child list forms, which are
 * shown in the taskslist container, and text fields show how many tasks fall into each status
 * group. doTotalData loads the tasks of the user's permitted orgs once, counts them against each
 * status group in TOTAL_FILTER, and writes the field name with its count into the matching field.
 * It runs again whenever refresh_data completes, so the counts follow changes made in the child
 * list.
 */
package kd.sihc.soeem.formplugin.web.task.list;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.enums.EvalTaskStatusEnum;
import kd.sihc.soeem.business.domain.task.EvalMenuDomainServiceImpl;
import kd.sihc.soeem.formplugin.web.common.AbstractMenuListPlugin;

/**
 * Description 测评任务监测首页插件
 */
public final class EvalTaskMenuPlugin extends AbstractMenuListPlugin {
    private static final Log LOG = LogFactory.getLog(EvalTaskMenuPlugin.class);

    /**
     * Maps each tab key to the bill form id that showList opens for it.
     */
    static final Map<String, String> SOEEM_MAPPING;

    /**
     * Maps each count field key to the evaltaskstatus codes it counts; text_alldata takes every
     * code, so each task is counted there and in one narrower group.
     */
    public static final Map<String, List<String>> TOTAL_FILTER;

    /**
     * Field tree of the soeem_evaltaskmenu form, read once at class load; its Items entries supply
     * the display name of each count field.
     */
    private static final Map<String, Object> TASK_MG_MENU_META;

    private static final EvalMenuDomainServiceImpl EVALTASKDOMAINSERVICE = new EvalMenuDomainServiceImpl();

    static {
        // 设置tab页名称和要打开子页面的mapping
        Map<String, String> mappingTemp = new HashMap<>(16);
        mappingTemp.put("tab_alldata", "soeem_evalalltask");
        mappingTemp.put("tab_created", "soeem_evalcreatetask");
        mappingTemp.put("tab_carryon", "soeem_evalcarryontask");
        mappingTemp.put("tab_done", "soeem_evaldonetask");
        mappingTemp.put("tab_termination", "soeem_evalterminaltask");
        SOEEM_MAPPING = Collections.unmodifiableMap(mappingTemp);

        Map<String, List<String>> filterTemp = new HashMap<>(16);
        filterTemp.put("text_alldata", Arrays.stream(EvalTaskStatusEnum.values()).map(status -> status.getCode()).collect(Collectors.toList()));
        filterTemp.put("text_created", Arrays.asList(EvalTaskStatusEnum.ON_HOLD.getCode(), EvalTaskStatusEnum.PENDING_START.getCode()));
        filterTemp.put("text_carryon", Arrays.asList(EvalTaskStatusEnum.IN_PROGRESS.getCode(), EvalTaskStatusEnum.PAUSED.getCode()));
        filterTemp.put("text_done", Collections.singletonList(EvalTaskStatusEnum.COMPLETED.getCode()));
        filterTemp.put("text_termination", Collections.singletonList(EvalTaskStatusEnum.TERMINATED.getCode()));
        TOTAL_FILTER = Collections.unmodifiableMap(filterTemp);

        TASK_MG_MENU_META = Collections.unmodifiableMap(EntityMetadataUtil.getBillFieldTreeByNumber("soeem_evaltaskmenu"));
    }

    @Override
    public Map<String, String> getPageMapping() {
        return SOEEM_MAPPING;
    }

    @Override
    public String defaultActiveKey() {
        return "tab_alldata";
    }

    @Override
    public String getActiveStyle() {
        return "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgY29sb3I6IHZhcigtLXRoZW1lLWNvbG9yKTtcbiAgYm9yZGVyLWJvdHRvbTogMnB4IHNvbGlkIHZhcigtLXRoZW1lLWNvbG9yKSAhaW1wb3J0YW50O1xufVxuIn0=";
    }

    @Override
    public String getNoActiveStyle() {
        return "eyJ0eXBlIjowLCJjb250ZW50IjoiJDpob3ZlcntcbiAgY29sb3I6IHZhcigtLXRoZW1lLWNvbG9yKTtcbiAgYm9yZGVyLWJvdHRvbTogMnB4IHNvbGlkIHZhcigtLXRoZW1lLWNvbG9yKSAhaW1wb3J0YW50O1xufVxuIn0=";
    }

    @Override
    protected void showList(String pageName, String actionKey) {
        ListShowParameter parameter = new ListShowParameter();
        // The chosen bill opens as a standard bos_list page inside this page's taskslist container
        // rather than as a separate window.
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.setBillFormId(pageName);
        parameter.getOpenStyle().setTargetKey("taskslist");
        parameter.setFormId("bos_list");
        getView().showForm(parameter);
    }

    /**
     * 测评任务监测统计
     */
    @Override
    public void doTotalData() {
        // Items is read as a list of maps with Id and Name entries, producing a lookup from field
        // key to label.
        Object metaItems = TASK_MG_MENU_META.get("Items");
        Map<String, String> elementNameMap = new HashMap<>(8);
        for (HashMap<String, String> item : (List<HashMap<String, String>>) metaItems) {
            elementNameMap.put(item.get("Id"), item.get("Name"));
        }

        String appNum = "soeem";
        // The app number comes from the show parameter when there is one, and falls back to soeem
        // when it is missing or empty.
        if (getView() != null && getView().getFormShowParameter() != null) {
            appNum = getView().getFormShowParameter().getAppId();
        }
        appNum = HRStringUtils.isEmpty(appNum) ? "soeem" : appNum;
        String appId = AppMetadataCache.getAppInfo(appNum).getId();

        // 查询用户所有有权限的业务单元
        HasPermOrgResult allPermOrges = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                "25", appId, "soeem_evaltask", "47150e89000000ac");
        // When the user has no permitted orgs, permFilter stays null and is passed to the query
        // unchanged.
        List<Long> userOrgFilter = allPermOrges.getHasPermOrgs();
        QFilter permFilter = null;
        if (userOrgFilter.size() != 0) {
            permFilter = new QFilter("org", "in", userOrgFilter);
            LOG.info("EvalTaskMenuPlugin.doTotalData  userOrgFilter:{}", userOrgFilter);
        }

        LOG.info("EvalTaskMenuPlugin.doTotalData elementNameMap : {}", elementNameMap);
        LOG.info("EvalTaskMenuPlugin.doTotalData  permFilter:{}", permFilter);
        DynamicObjectCollection evalTaskList = EVALTASKDOMAINSERVICE.queryOriginalCollection(permFilter, getView());

        for (Map.Entry<String, List<String>> filterEntry : TOTAL_FILTER.entrySet()) {
            List<String> filterStatusList = filterEntry.getValue();
            // All groups are counted over the one loaded collection, so a single query serves
            // every field. For example, tasks that are in progress, paused and completed give
            // text_carryon 2, text_done 1 and text_alldata 3.
            long totalNum = evalTaskList.stream().filter(evalTask -> {
                String taskStatus = evalTask.getString("evaltaskstatus");
                return filterStatusList.contains(taskStatus);
            }).count();

            callTotalData(elementNameMap, filterEntry.getKey(), totalNum);
        }

    }

    private void callTotalData(Map<String, String> elementNameMap, String key, long totalNum) {
        LOG.info("EvalTaskMenuPlugin.callTotalData key : {}, totalNum : {} , elementNameMap : {}", key, totalNum, elementNameMap);
        // Writes the label followed by the count in parentheses, such as " ( 3 ) " after the name,
        // into the model field named by the key.
        this.getView().getModel().setValue(key, elementNameMap.get(key) + " ( " + totalNum + " ) ");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();

        // The child list invokes refresh_data after refreshes and deadline changes, and recounting
        // here keeps the field counts in line with the list.
        if ("refresh_data".equals(operateKey)) {
            this.doTotalData();
        }
    }

}
