/*
 * Drives the evaluation template list: newest-modified rows first, a selected-row count check for
 * most operations, and guards on unaudit, set-default and cancel-default. The "before" operations
 * for default handling never change data themselves. They validate the selection and then invoke
 * the real setasdefault or canceldefault operation, passing the page-cache value verifyOrg as a
 * variable. When either real operation finishes, afterDoOperation refreshes the list. Setting a
 * default is cancelled when two selected templates share a creating org, an evaluation scene
 * number and an object category.
 */
package kd.sihc.soeem.formplugin.web.evaluation.tpl;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hrmp.bes.business.domain.evaltask.EvalTaskDomainServiceImpl;
import kd.hrmp.bes.business.domain.evaltask.IEvalTaskDomainService;
import kd.hrmp.bes.business.domain.evaltpl.EvalTplDomainServiceImpl;
import kd.sihc.soeem.common.constants.tpl.EvaluationTplConstants;
import kd.sihc.soeem.formplugin.web.common.ListSelectCountCheck;

/**
 * @desc 测评模板列表插件
 **/
public final class EvaluationTplListPlugin extends HRDataBaseList implements EvaluationTplConstants,
    ListSelectCountCheck {

    /**
     * Shared stateless instance, used only to load the full template objects for the selected
     * keys.
     */
    private static final EvalTplDomainServiceImpl TPLDOMAINSERVICE = new EvalTplDomainServiceImpl();

    private static final IEvalTaskDomainService TASK_DOMAIN_SERVICE = new EvalTaskDomainServiceImpl();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the toolbar so item clicks on it reach this plugin.
        this.addItemClickListeners(new String[] {"_toolbar_"});
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Applied after the parent filter, so newest-modified templates always appear first.
        e.setOrderBy("modifytime desc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        final AbstractOperate operate = (AbstractOperate)args.getSource();
        String operationKey = operate.getOperateKey();

        // 操作时，部分进行选中行个数校验
        if (HRStringUtils.equals(operationKey, "delete")
            || HRStringUtils.equals(operationKey, "submit")
            || HRStringUtils.equals(operationKey, "unsubmit")
            || HRStringUtils.equals(operationKey, "audit")
            || HRStringUtils.equals(operationKey, "unaudit")
            || HRStringUtils.equals(operationKey, "disable")
            || HRStringUtils.equals(operationKey, "enable")
            || HRStringUtils.equals(operationKey, "setasdefault")
            || HRStringUtils.equals(operationKey, "canceldefault")) {
            // Runs before the switch, so both this check and the per-key handling below apply to
            // unaudit.
            listSelectCountCheck(this.getView(), args, this.getSelectedRows());
        }

        // beforesetdefault and beforecanceldefault are not in the count-check list and are handled
        // only here.
        switch (operationKey) {
            case "beforesetdefault":
                // 设置默认
                processRepeatData(args);
                break;
            case "beforecanceldefault":
                // 撤销默认
                processCancelDefaultData(args);
                break;
            case "unaudit":
                // 反审核
                checkSysPresetUnaudit(args);
                break;
            default:
        }
    }

    /**
     * 校验选中行是否有系统预置数据，如果有则给出提示并取消操作
     */
    private void checkSysPresetUnaudit(BeforeDoOperationEventArgs args) {
        // Collects the selected primary keys into a set, so a key selected twice is queried once.
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        Set<Long> tplIdSet = new HashSet<>(16);
        selectedRows.forEach(row -> tplIdSet.add((Long)row.getPrimaryKeyValue()));
        // 查询选中模板是否为系统预置
        HRBaseServiceHelper evaltempHelper = new HRBaseServiceHelper("bes_evaltemp");
        DynamicObject[] evaltempDyList = evaltempHelper.query("issyspreset", new QFilter[] {new QFilter("id", "in", tplIdSet)});
        for (DynamicObject evaltemp : evaltempDyList) {
            // A single preset template among the selection cancels the whole unaudit.
            if ((boolean)evaltemp.get("issyspreset")) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("系统预置数据不允许反审核。",
                            "EvaluationTplListPlugin_0", "sihc-soeem-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * 处理撤销默认
     */
    private void processCancelDefaultData(BeforeDoOperationEventArgs args) {
        OperateOption option = OperateOption.create();
        String createOrg = this.getPageCache().get("verifyOrg");
        option.setVariableValue("verifyOrg", createOrg);
        // The real cancel operation receives the creating org from the page cache through the
        // verifyOrg variable.
        this.getView().invokeOperation("canceldefault", option);
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final String operateKey = afterDoOperationEventArgs.getOperateKey();

        switch (operateKey) {
            case "setasdefault":
            case "canceldefault":
                // Reloads the list so the changed default flags become visible.
                this.getView().invokeOperation("refresh");
                break;
            default:
        }
    }

    /**
     * 处理设置默认
     */
    private void processRepeatData(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        Object[] primaryKeyValues = listSelectedData.getPrimaryKeyValues();
        List<Object> selectedRowsPrimaryKey = Arrays.asList(primaryKeyValues);
        // 获取选中行
        DynamicObject[] selectRows = TPLDOMAINSERVICE.queryDynamicObjByIds(selectedRowsPrimaryKey);
        DynamicObjectCollection selectRowsCollection = new DynamicObjectCollection();
        selectRowsCollection.addAll(Arrays.asList(selectRows));

        // 检查选中行同属性内是否有重复
        insideCheck(selectRowsCollection, args);
    }

    /**
     * 选中行同属性内是否有重复
     */
    private void insideCheck(DynamicObjectCollection selectRowsCollection, BeforeDoOperationEventArgs args) {
        // 内部重复标识
        Boolean insideRepeatFlag = Boolean.TRUE;
        // Holds every template involved in a clash; the same template can appear more than once.
        DynamicObjectCollection repeatData = new DynamicObjectCollection();
        // 遍历外层
        for (int outIndex = 0; outIndex < selectRowsCollection.size(); outIndex++) {
            // 检查内层标识
            Boolean repeatFlag = Boolean.TRUE;
            // Compares each pair only once (j > i). With 0 or 1 selected row there are no pairs,
            // so the check passes.
            for (int inIndex = outIndex + 1; inIndex < selectRowsCollection.size(); inIndex++) {
                final Boolean isSame = isSameCheck(selectRowsCollection.get(outIndex),
                    selectRowsCollection.get(inIndex));
                if (isSame) {
                    // 将标识赋值为false
                    repeatFlag = Boolean.FALSE;
                    insideRepeatFlag = Boolean.FALSE;
                    repeatData.add(selectRowsCollection.get(inIndex));
                }
            }
            // 如果为false，抽取外层重复数据
            if (!repeatFlag) {
                // The outer row is added once, however many inner rows matched it.
                repeatData.add(selectRowsCollection.get(outIndex));
            }
        }

        if (!insideRepeatFlag) {
            // 遍历需要跳出的行数据名字
            Set<String> repeatNames = new HashSet<>(16);
            // Collecting names into a HashSet removes duplicates, and the names then appear in no
            // fixed order.
            for (DynamicObject repeatDatum : repeatData) {
                repeatNames.add(repeatDatum.getString("name"));
            }
            // 拼接字符串
            StringJoiner stringJoiner = new StringJoiner("、", "", ResManager.loadKDString(
                "：不允许选择相同创建组织、适用测评场景、适用被测评对象类别的数据设置默认。", "EvaluationTplListPlugin_1", "sihc-soeem-formplugin", new Object[0]));
            // Names are joined with "、" and followed by the fixed message. Example: if templates A
            // and C clash, the text is A and C joined, then the message, in set order.
            for (String repeatName : repeatNames) {
                stringJoiner.add(repeatName);
            }
            // 页面进行提示
            this.getView().showTipNotification(stringJoiner.toString());
            // Cancels the triggering beforesetdefault, and setasdefault is never invoked.
            args.setCancel(true);
        }

        // 所有校验都完成后，执行设置默认操作
        if (insideRepeatFlag) {
            OperateOption option = OperateOption.create();
            String createOrg = this.getPageCache().get("verifyOrg");
            option.setVariableValue("verifyOrg", createOrg);
            // Runs only when no pair clashed, and passes the page-cache creating org as verifyOrg.
            this.getView().invokeOperation("setasdefault", option);
        }
    }

    /**
     * 设置默认的查重：创建组织、测评场景、被测评对象类别均相同时返回true，表示重复
     */
    private Boolean isSameCheck(DynamicObject selectedDy, DynamicObject otherDy) {
        // getLong returns a primitive here, so == compares the values rather than object identity.
        final Boolean createOrgFlag = selectedDy.getLong("createorg.id") == otherDy.getLong("createorg.id");
        DynamicObjectCollection outEvalscenCollection = selectedDy.getDynamicObjectCollection("evalscen");
        DynamicObjectCollection inEvalscenCollection = otherDy.getDynamicObjectCollection("evalscen");
        Boolean evalScenFlag = Boolean.FALSE;
        // The scenes count as matching when any scene number of one template equals any scene
        // number of the other. The break ends only the inner loop, and the flag stays true.
        for (DynamicObject outEvalscen : outEvalscenCollection) {
            for (DynamicObject inEvalscen : inEvalscenCollection) {
                if (outEvalscen.getDynamicObject("fbasedataid").get("number").equals(inEvalscen.getDynamicObject("fbasedataid")
                    .get("number"))) {
                    evalScenFlag = Boolean.TRUE;
                    break;
                }
            }
        }
        final Boolean evalObjCatFlag =
            HRStringUtils.equals(selectedDy.getString("evalobjcat"), otherDy.getString("evalobjcat"));

        // Non-short-circuit &, unboxed. Example: both templates in org 100, scenes {S1,S2} and
        // {S2}, and equal categories give true, so they clash.
        return createOrgFlag & evalScenFlag & evalObjCatFlag;
    }
}
