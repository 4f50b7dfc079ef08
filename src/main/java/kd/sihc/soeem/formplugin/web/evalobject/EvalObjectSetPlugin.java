/*
 * Edits the evaluated objects and the excluded objects for one content row of the parent form,
 * inside a child dialog. The dialog gets the row id through the custom parameter
 * "contententryentityid". Each handler finds that row in the parent's contententryentity and
 * writes changes into two places: this dialog's entries (personentryentity, orgentryentity,
 * evaledobjdiscont) and the row's sub-entries (objinfopersubentry, objinfoorgsubentry,
 * discontent). It then pushes the parent with updateView and sendFormAction. beforeBindData loads
 * the dialog from the parent row, or seeds exclusions from the parameter configuration when the
 * row has none. Toolbar operations open pickers, and closedCallBack routes each picker's result by
 * action id to a merge method that updates both sides.
 */
package kd.sihc.soeem.formplugin.web.evalobject;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hrmp.bes.business.domain.config.EvalParamConfigService;
import kd.hrmp.bes.business.domain.evalsubtask.EvalTaskSetObHelper;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soeem.business.domain.setindicator.EvalTaskSetIndicatorHelper;
import kd.sihc.soeem.common.constants.task.EvalObjectSetConstants;
import kd.sihc.soeem.common.utils.SoeemDateUtils;
import kd.sihc.soeem.formplugin.web.task.cont.EvalContentCommonPlugin;

/**
 * 对象设置插件
 */
public final class EvalObjectSetPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener, EvalContentCommonPlugin, EvalObjectSetConstants {

    private static final HRBaseServiceHelper APPOINTREMOVERL_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");
    /**
     *测评排除对象实体名称
     */
    private static final HRBaseServiceHelper SOEEM_EVALCONT = new HRBaseServiceHelper("soeem_evaledobjdiscont");

    /**
     * Key of the base-data id inside a multi-select base data collection. Both the parent row's
     * discontent and this dialog's evaledobjdiscont use it, so ids move between the two lists with
     * no translation.
     */
    private static final String FBASEDATAID_ID = "fbasedataid_id";

    /**
     *已有人员分录暂存
     */
    private List<DynamicObject> evalObjInfos = new ArrayList<>(10);

    /**
     *内部人员取值
     */
    private List<DynamicObject> innerEvalObjInfos = new ArrayList<>(10);

    /**
     * Holds the existing orgentryentity rows while orgSetMode deletes and recreates that entry, so
     * they can be written back first. Like the two person buffers above, it is filled and cleared
     * within one callback. It is cleared only at the end of the branch that has a content row id.
     */
    private List<DynamicObject> orgObjInfos = new ArrayList<>(10);

    private static final Log LOG = LogFactory.getLog(EvalObjectSetPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        // 注册事件监听
        super.registerListener(e);
        // Registers this plugin as the before-F7 listener of the evaledobjdiscont field, so
        // beforeF7Select can reshape that picker before it opens.
        BasedataEdit basedataEdit = this.getControl("evaledobjdiscont");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    /**
     * Runs before any base data picker on this form opens, but acts only for evaledobjdiscont. It
     * finds the parent content row whose id equals the passed row id. When that row has an
     * evaledobjtype, it swaps the list form and limits how many rows can be picked. It also keeps
     * only exclusion records of the same evaledobjtype, and routes the pick to closedCallBack
     * under action id soeem_evaledobjdiscont.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        //按测评对象类型过滤测评排除对象
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("evaledobjdiscont".equals(name)) {
            Object customParam = this.getView().getFormShowParameter().getCustomParam("contententryentityid");
            if (!HRObjectUtils.isEmpty(customParam)) {
                // The empty check covers only a missing parameter. Long.parseLong still throws
                // NumberFormatException when the value is present but not numeric text.
                long contentId = Long.parseLong(customParam.toString());
                IFormView parentView = this.getView().getParentView();
                DynamicObjectCollection content = parentView.getModel().getEntryEntity("contententryentity");
                DynamicObject entryRowEntity = EvalTaskSetIndicatorHelper.getContentEntryRowEntity(parentView, contentId);
                // The assert is evaluated only when the JVM runs with assertions enabled. The loop
                // below finds the row again by scanning content and comparing ids.
                assert entryRowEntity != null;
                for (DynamicObject conDot : content) {
                    if (conDot.getLong("id") == contentId) {
                        String evaledobjtype = conDot.getString("evaledobjtype");
                        if (HRStringUtils.isNotEmpty(evaledobjtype)) {
                            // The cast holds for a base data field, whose picker is a list. The
                            // added QFilter goes into the list's own filter parameter, so it
                            // narrows the rows the user can see.
                            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                            showParameter.setFormId("soeem_listf7maxselect");
                            // The limit of 10 is passed to soeem_listf7maxselect as a text custom
                            // parameter. This plugin does not check the count of returned rows.
                            showParameter.setCustomParam("maxSelectNumber", "10");
                            // With this callback set, the picked rows also reach closedCallBack,
                            // where contSetMode rebuilds both exclusion lists from the primary
                            // keys and orders them.
                            showParameter.setCloseCallBack(new CloseCallBack(this, "soeem_evaledobjdiscont"));
                            List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
                            qFilters.add(new QFilter("evaledobjtype", "=", evaledobjtype));
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors every change of evaledobjdiscont into the discontent collection of the matching
     * parent content row. The target is cleared and refilled with one new row per selected
     * base-data id, or set to null when nothing is selected. Then the parent's contententryentity
     * grid is redrawn and sent to the client.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        //将测评排除对象同步到父页面考核内容的子单据
        String name = e.getProperty().getName();
        if (name.equals("evaledobjdiscont")) {
            // getDataEntity(true) returns the full data entity, so the collection read here
            // already holds the changed value that raised this event.
            DynamicObjectCollection evaledobjdiscont = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("evaledobjdiscont");
            Object customParam = this.getView().getFormShowParameter().getCustomParam("contententryentityid");
            if (!HRObjectUtils.isEmpty(customParam)) {
                long contentId = Long.parseLong(customParam.toString());
                IFormView parentView = this.getView().getParentView();
                DynamicObjectCollection content = parentView.getModel().getEntryEntity("contententryentity");
                DynamicObject entryRowEntity = EvalTaskSetIndicatorHelper.getContentEntryRowEntity(parentView, contentId);
                assert entryRowEntity != null;
                for (DynamicObject conDot : content) {
                    if (conDot.getLong("id") == contentId) {
                        DynamicObjectCollection discontent = conDot.getDynamicObjectCollection("discontent");
                        //清空上次可执行对象单据体中的数据
                        discontent.clear();
                        // The cleared collection is set back onto the row before refilling, so the
                        // row's property keeps pointing at the same collection object that
                        // receives the new rows.
                        conDot.set("discontent", discontent);
                        if (!evaledobjdiscont.isEmpty()) {
                            for (DynamicObject cont : evaledobjdiscont) {
                                // Each new row is built from discontent's own item type so it fits
                                // that collection's schema, and only the base-data id is copied.
                                // For example, selecting ids 11 and 12 leaves discontent with
                                // exactly two rows holding 11 and 12, whatever it held before.
                                DynamicObjectType discontentType = discontent.getDynamicObjectType();
                                DynamicObject paDot = new DynamicObject(discontentType);
                                paDot.set(FBASEDATAID_ID, cont.getLong(FBASEDATAID_ID));
                                //将可执行对象单据体的数据传入考核内容子单据中
                                discontent.add(paDot);
                            }
                        } else {
                            // An empty selection sets the property to null rather than leaving an
                            // empty collection on the parent row.
                            conDot.set("discontent", null);
                        }
                        // updateView redraws the parent grid, and sendFormAction sends the parent
                        // view's pending client actions from this dialog. Without the second call,
                        // the parent page would not show the change while the dialog is still
                        // open.
                        this.getView().getParentView().updateView("contententryentity");
                        this.getView().sendFormAction(this.getView().getParentView());
                    }
                }
            }
        }
    }

    /**
     * Prepares the dialog before binding, in two passes. First, every parent content row that has
     * an evaledobjtype but empty discontent is seeded from the parameter configuration. Second,
     * for the row named by the parameter, it sets toolbar visibility by status, fills
     * evaledobjdiscont from configuration or from saved discontent, and copies the saved persons
     * or organizations into this dialog's entries.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView parentView = this.getView().getParentView();
        // The parameter configuration is read once and reused by both passes. Its perdiscont and
        // orgdiscont collections list the default exclusions for the two object types.
        DynamicObject configDyn = EvalParamConfigService.getConfigDyn();
        DynamicObjectCollection content = parentView.getModel().getEntryEntity("contententryentity");
        for (DynamicObject conDot : content) {
            DynamicObjectCollection discontent = conDot.getDynamicObjectCollection("discontent");
            //当测评对象设置单据体没有数据，判断前置设置是否有数据，如有则带入。
            if (HRStringUtils.isNotEmpty(conDot.getString("evaledobjtype"))
                    && discontent.isEmpty()) {
                // Type "10" reads perdiscont and type "20" reads orgdiscont. Any other type value
                // seeds nothing in this pass.
                if (conDot.getString("evaledobjtype").equals("10")) {
                    // This is the dialog's own entry, so in this first pass rows are appended to
                    // it for every seeded content row, not only the row the dialog was opened for.
                    DynamicObjectCollection evaledobjdiscont = this.getModel().getEntryEntity("evaledobjdiscont");
                    List<Object> discontNames = new ArrayList<>(10);
                    List<Long> idList = new ArrayList<>(10);
                    for (DynamicObject perDis : configDyn.getDynamicObjectCollection("perdiscont")) {
                        discontNames.add(perDis.getString("fbasedataid.name"));
                    }
                    // Configuration entries are matched to soeem_evaledobjdiscont records by name,
                    // not by id, so one configured name pulls every record with that name. For
                    // example, configured names A and B, with two records named A and one named B,
                    // seed three rows.
                    QFilter qFilter = new QFilter("name", "in", discontNames);
                    DynamicObject[] ids = SOEEM_EVALCONT.query("id,name", qFilter.toArray());
                    for (DynamicObject idDot : ids) {
                        DynamicObjectType discontentType = discontent.getDynamicObjectType();
                        DynamicObject paDot = new DynamicObject(discontentType);
                        paDot.set(FBASEDATAID_ID, idDot.getLong("id"));
                        discontent.add(paDot);

                        DynamicObjectType evaled = evaledobjdiscont.getDynamicObjectType();
                        DynamicObject dynamicObject = new DynamicObject(evaled);
                        dynamicObject.set(FBASEDATAID_ID, idDot.getLong("id"));
                        evaledobjdiscont.add(dynamicObject);
                        idList.add(idDot.getLong("id"));
                    }
                } else if (conDot.getString("evaledobjtype").equals("20")) {
                    DynamicObjectCollection evaledobjdiscont = this.getModel().getEntryEntity("evaledobjdiscont");
                    List<Object> discontNames = new ArrayList<>(10);
                    List<Long> idList = new ArrayList<>(10);
                    for (DynamicObject perDis : configDyn.getDynamicObjectCollection("orgdiscont")) {
                        discontNames.add(perDis.getString("fbasedataid.name"));
                    }
                    // Same name-based lookup as the person branch, fed by the organization-side
                    // configuration.
                    QFilter qFilter = new QFilter("name", "in", discontNames);
                    DynamicObject[] ids = SOEEM_EVALCONT.query("id,name", qFilter.toArray());
                    for (DynamicObject idDot : ids) {
                        DynamicObjectType discontentType = discontent.getDynamicObjectType();
                        DynamicObject paDot = new DynamicObject(discontentType);
                        paDot.set(FBASEDATAID_ID, idDot.getLong("id"));
                        discontent.add(paDot);

                        DynamicObjectType evaled = evaledobjdiscont.getDynamicObjectType();
                        DynamicObject dynamicObject = new DynamicObject(evaled);
                        dynamicObject.set(FBASEDATAID_ID, idDot.getLong("id"));
                        evaledobjdiscont.add(dynamicObject);
                        idList.add(idDot.getLong("id"));
                    }
                }
            }
        }
        // The parent refresh runs unconditionally, so seeding from the first pass reaches the
        // client even when no content row id was passed.
        this.getView().getParentView().updateView("contententryentity");
        this.getView().sendFormAction(this.getView().getParentView());
        Object customParam = this.getView().getFormShowParameter().getCustomParam("contententryentityid");
        if (!HRObjectUtils.isEmpty(customParam)) {
            // VIEW status hides both advanced toolbars so the object entries offer no add or
            // delete buttons. Any other status, such as edit or add new, shows them.
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            if (status == OperationStatus.VIEW) {
                this.getView().setVisible(false, "advcontoolbarap1", "advcontoolbarap2");
            } else {
                this.getView().setVisible(true, "advcontoolbarap1", "advcontoolbarap2");
            }
            long contentId = Long.parseLong(customParam.toString());
            DynamicObject entryRowEntity = EvalTaskSetIndicatorHelper.getContentEntryRowEntity(parentView, contentId);
            assert entryRowEntity != null;
            for (DynamicObject conDot : content) {
                if (conDot.getLong("id") == contentId) {
                    DynamicObjectCollection discontent = conDot.getDynamicObjectCollection("discontent");
                    if (HRStringUtils.isNotEmpty(conDot.getString("evaledobjtype"))) {
                        //判断测评排除设置里考核内容子单据是否有下级数据。
                        if (discontent.isEmpty()) {
                            if (conDot.getString("evaledobjtype").equals("10")) {
                                DynamicObjectCollection evaledobjdiscont = this.getModel().getEntryEntity("evaledobjdiscont");
                                List<Object> discontNames = new ArrayList<>(10);
                                List<Long> idList = new ArrayList<>(10);
                                for (DynamicObject perDis : configDyn.getDynamicObjectCollection("perdiscont")) {
                                    discontNames.add(perDis.getString("fbasedataid.name"));
                                }
                                QFilter qFilter = new QFilter("name", "in", discontNames);
                                DynamicObject[] ids = SOEEM_EVALCONT.query("id,name", qFilter.toArray());
                                for (DynamicObject idDot : ids) {
                                    DynamicObjectType discontentType = discontent.getDynamicObjectType();
                                    DynamicObject paDot = new DynamicObject(discontentType);
                                    paDot.set(FBASEDATAID_ID, idDot.getLong("id"));
                                    //将测评排除设置的配置表中数据传入考核内容子单据中。
                                    discontent.add(paDot);

                                    DynamicObjectType evaled = evaledobjdiscont.getDynamicObjectType();
                                    DynamicObject dynamicObject = new DynamicObject(evaled);
                                    dynamicObject.set(FBASEDATAID_ID, idDot.getLong("id"));
                                    evaledobjdiscont.add(dynamicObject);
                                    idList.add(idDot.getLong("id"));
                                }
                                // setValue with the id array gives the multi-select field exactly
                                // these ids, and updateView redraws it. With no matched records
                                // the array is empty and the field ends up empty.
                                this.getModel().setValue("evaledobjdiscont", idList.toArray());
                                this.getView().updateView("evaledobjdiscont");
                                this.getView().getParentView().updateView("contententryentity");
                                this.getView().sendFormAction(this.getView().getParentView());
                            } else if (conDot.getString("evaledobjtype").equals("20")) {
                                DynamicObjectCollection evaledobjdiscont = this.getModel().getEntryEntity("evaledobjdiscont");
                                List<Object> discontNames = new ArrayList<>(10);
                                List<Long> idList = new ArrayList<>(10);
                                for (DynamicObject perDis : configDyn.getDynamicObjectCollection("orgdiscont")) {
                                    discontNames.add(perDis.getString("fbasedataid.name"));
                                }
                                QFilter qFilter = new QFilter("name", "in", discontNames);
                                DynamicObject[] ids = SOEEM_EVALCONT.query("id,name", qFilter.toArray());
                                for (DynamicObject idDot : ids) {
                                    DynamicObjectType discontentType = discontent.getDynamicObjectType();
                                    DynamicObject paDot = new DynamicObject(discontentType);
                                    paDot.set(FBASEDATAID_ID, idDot.getLong("id"));
                                    //将测评排除设置的配置表中数据传入考核内容子单据中。
                                    discontent.add(paDot);

                                    DynamicObjectType evaled = evaledobjdiscont.getDynamicObjectType();
                                    DynamicObject dynamicObject = new DynamicObject(evaled);
                                    dynamicObject.set(FBASEDATAID_ID, idDot.getLong("id"));
                                    evaledobjdiscont.add(dynamicObject);
                                    idList.add(idDot.getLong("id"));
                                }
                                this.getModel().setValue("evaledobjdiscont", idList.toArray());
                                this.getView().updateView("evaledobjdiscont");
                                this.getView().getParentView().updateView("contententryentity");
                                this.getView().sendFormAction(this.getView().getParentView());
                            }
                        } else {
                            // Saved exclusions on the parent row are copied back into this dialog,
                            // so the field shows what was stored. For example, discontent ids 5
                            // and 7 become the field value [5, 7].
                            DynamicObjectCollection evaledobjdiscont = this.getModel().getEntryEntity("evaledobjdiscont");
                            List<Long> idList = new ArrayList<>(10);
                            for (DynamicObject disDot : discontent) {
                                DynamicObjectType evaled = evaledobjdiscont.getDynamicObjectType();
                                DynamicObject evaledDot = new DynamicObject(evaled);
                                evaledDot.set(FBASEDATAID_ID, disDot.getLong(FBASEDATAID_ID));
                                idList.add(disDot.getLong(FBASEDATAID_ID));
                                evaledobjdiscont.add(evaledDot);
                            }
                            this.getModel().setValue("evaledobjdiscont", idList.toArray());
                            this.getView().updateView("evaledobjdiscont");
                        }
                        // The object panels come from the row that the helper returns for
                        // contentId, while the exclusions above came from the row found by
                        // scanning content. Both are keyed by the same id.
                        DynamicObjectCollection objinfoperpanel = entryRowEntity.getDynamicObjectCollection("objinfopersubentry");
                        DynamicObjectCollection objinfoorgpanel = entryRowEntity.getDynamicObjectCollection("objinfoorgsubentry");
                        // Type "10" shows panel advconap1 and hides advconap2, and type "20" does
                        // the reverse. Other types leave the panels as they are and load no
                        // objects.
                        if (conDot.getString("evaledobjtype").equals("10")) {
                            this.getView().setVisible(false, "advconap2");
                            this.getView().setVisible(true, "advconap1");
                            if (!objinfoperpanel.isEmpty()) {
                                // Saved persons are sorted by seq before copying, so the dialog
                                // shows them in saved order. For example, rows stored with seq 2,
                                // 0, 1 land at indexes 0, 1, 2 in seq order 0, 1, 2.
                                List<DynamicObject> objinfoperList = objinfoperpanel.stream().sorted(Comparator.comparing(objinfo -> objinfo.getLong("seq"))).collect(Collectors.toList());
                                int index = 0;
                                // The entry is emptied and then recreated with exactly one row per
                                // saved person. This keeps the index passed to setValue aligned
                                // with the sorted list.
                                this.getModel().deleteEntryData("personentryentity");
                                this.getModel().batchCreateNewEntryRow("personentryentity", objinfoperpanel.size());
                                for (DynamicObject foperDot : objinfoperList) {
                                    this.getModel().setValue("headsculpture", foperDot.getString("headsculpture"), index);
                                    this.getModel().setValue("number", foperDot.getString("pernumber"), index);
                                    this.getModel().setValue("name", foperDot.getString("pername"), index);
                                    this.getModel().setValue("telephone", foperDot.getString("telephone"), index);
                                    this.getModel().setValue("email", foperDot.getString("email"), index);
                                    this.getModel().setValue("gender", foperDot.getString("gender"), index);
                                    this.getModel().setValue("birthday", foperDot.getDate("birthday"), index);
                                    this.getModel().setValue("age", foperDot.getString("age"), index);
                                    this.getModel().setValue("company", foperDot.getString("percompany"), index);
                                    this.getModel().setValue("adminorg", foperDot.getString("peradminorg"), index);
                                    this.getModel().setValue("position", foperDot.getString("perposition"), index);
                                    this.getModel().setValue("job", foperDot.getString("perjob"), index);
                                    this.getModel().setValue("datasources", foperDot.getString("perdatasource"), index);
                                    this.getModel().setValue("cadrecategory", foperDot.getString("cadrecategory"), index);
                                    // The saved sub-entry row id goes into the entry's id column.
                                    // outerSetMode later matches outer persons by this value
                                    // against the ids returned from the outer person form.
                                    this.getModel().setValue("id", foperDot.get("id"), index);
                                    this.getModel().setValue("empposorgrelid", foperDot.getString("empposorgrelid"), index);
                                    index++;
                                }
                                this.getView().updateView("personentryentity");
                            }
                        } else if (conDot.getString("evaledobjtype").equals("20")) {
                            this.getView().setVisible(true, "advconap2");
                            this.getView().setVisible(false, "advconap1");
                            // Organizations are copied in collection order, without the seq sort
                            // used for persons, into a freshly recreated orgentryentity of the
                            // same size.
                            if (!objinfoorgpanel.isEmpty()) {
                                this.getModel().deleteEntryData("orgentryentity");
                                this.getModel().batchCreateNewEntryRow("orgentryentity", objinfoorgpanel.size());
                                int index = 0;
                                for (DynamicObject foorgDot : objinfoorgpanel) {
                                    this.getModel().setValue("orgnumber", foorgDot.getString("orgnumber"), index);
                                    this.getModel().setValue("orgname", foorgDot.getString("orgname"), index);
                                    this.getModel().setValue("institutionaltype", foorgDot.getString("institutionaltype"), index);
                                    this.getModel().setValue("parmanageorg", foorgDot.getString("parmanageorg"), index);
                                    this.getModel().setValue("registerdate", foorgDot.getDate("registerdate"), index);
                                    this.getModel().setValue("subcompany", foorgDot.getString("subcompany"), index);
                                    // admorg is set from the nested id of the stored base data
                                    // reference, so the entry's field resolves the organization by
                                    // id.
                                    this.getModel().setValue("admorg", foorgDot.get("admorg.id"), index);
                                    this.getModel().setValue("admorgfid", foorgDot.get("admorgfid"), index);
                                    index++;
                                }
                                this.getView().updateView("orgentryentity");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts to toolbar operations after they run. Four keys open pickers whose results come back
     * through closedCallBack. The deleteentry and delete keys rebuild the parent's person or
     * organization sub-entry from the rows left in this dialog.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView view = this.getView();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (operateKey.equals("setouterperson")) {
            // The outer person form opens modally. Its callback id soeem_setouterperson routes the
            // returned list of maps to outerSetMode.
            FormShowParameter setOuterPerson = new FormShowParameter();
            setOuterPerson.setFormId("soeem_setouterperson");
            setOuterPerson.setCloseCallBack(new CloseCallBack(this, "soeem_setouterperson"));
            setOuterPerson.getOpenStyle().setShowType(ShowType.Modal);
            view.showForm(setOuterPerson);
        }
        if (operateKey.equals("addinnerperson")) {
            // Both person operations use the same picker and the callback id addinnerperson. The
            // flag only changes which assignment filters showEmpposf7F7 applies.
            showEmpposf7F7(true);
        }

        if (operateKey.equals("addsidelineperson")) {
            showEmpposf7F7(false);
        }
        if (operateKey.equals("add")) {
            showOrgGroupF7();
        }
        // The delete handling below is checked after every operation but acts only for deleteentry
        // and delete. It needs the content row id parameter to find the parent row.
        Object customParam = this.getView().getFormShowParameter().getCustomParam("contententryentityid");
        if (!HRObjectUtils.isEmpty(customParam)) {
            long contentId = Long.parseLong(customParam.toString());
            IFormView parentView = this.getView().getParentView();
            DynamicObject entryRowEntity = EvalTaskSetIndicatorHelper.getContentEntryRowEntity(parentView, contentId);
            assert entryRowEntity != null;
            DynamicObjectCollection objinfoperpanel = entryRowEntity.getDynamicObjectCollection("objinfopersubentry");
            DynamicObjectCollection objinfoorgpanel = entryRowEntity.getDynamicObjectCollection("objinfoorgsubentry");
            // The dialog row has already been removed when this runs. If no person rows remain,
            // the parent sub-entry is set to null; otherwise it is rebuilt from the remaining
            // rows.
            if (operateKey.equals("deleteentry")) {
                DynamicObjectCollection personDon = this.getModel().getDataEntity(true).getDynamicObjectCollection("personentryentity");
                if (personDon.isEmpty()) {
                    entryRowEntity.set("objinfopersubentry", null);
                    this.getView().sendFormAction(this.getView().getParentView());
                } else {
                    // Copies of the old sub-entry rows are taken before clearing, so their ids can
                    // still be looked up after the collection is emptied. The id is set on each
                    // copy explicitly so the lookup below can read it.
                    DynamicObjectCollection foPerClone = new DynamicObjectCollection();
                    for (DynamicObject foper : objinfoperpanel) {
                        DynamicObject foperObj = new DynamicObject(objinfoperpanel.getDynamicObjectType());
                        HRDynamicObjectUtils.copy(foper, foperObj);
                        foperObj.set("id", foper.get("id"));
                        foPerClone.add(foperObj);
                    }
                    objinfoperpanel.clear();
                    int seq = 0;
                    for (DynamicObject info : personDon) {
                        DynamicObjectType foperType = objinfoperpanel.getDynamicObjectType();
                        DynamicObject foperDot = new DynamicObject(foperType);
                        foperDot.set("headsculpture", info.get("headsculpture"));
                        foperDot.set("pernumber", info.get("number"));
                        foperDot.set("pername", info.get("name"));
                        foperDot.set("telephone", info.get("telephone"));
                        foperDot.set("email", info.get("email"));
                        foperDot.set("gender", info.get("gender"));
                        foperDot.set("birthday", info.getDate("birthday"));
                        foperDot.set("age", info.get("age"));
                        foperDot.set("percompany", info.get("company"));
                        foperDot.set("peradminorg", info.get("adminorg"));
                        foperDot.set("perposition", info.get("position"));
                        foperDot.set("perjob", info.get("job"));
                        foperDot.set("perdatasource", info.get("datasources"));
                        foperDot.set("cadrecategory", info.get("cadrecategory"));
                        // A rebuilt row takes the id of a matching old row. Internal persons
                        // (datasources "1") match on empposorgrelid and outer persons ("2") on
                        // telephone. When several old rows match, the last one in the loop wins.
                        for (DynamicObject cloneDot : foPerClone) {
                            if (HRObjectUtils.equals(info.get("datasources"), "1") && HRObjectUtils.equals(info.get("empposorgrelid"), cloneDot.get("empposorgrelid"))) {
                                foperDot.set("id", cloneDot.get("id"));
                            }
                            if (HRObjectUtils.equals(info.get("datasources"), "2") && HRObjectUtils.equals(info.get("telephone"), cloneDot.get("telephone"))) {
                                foperDot.set("id", cloneDot.get("id"));
                            }
                        }
                        foperDot.set("empposorgrelid", info.get("empposorgrelid"));
                        // seq is renumbered from 0 in the remaining order. For example, deleting
                        // the middle row of three leaves the other two with seq 0 and 1.
                        foperDot.set("seq", seq);
                        objinfoperpanel.add(foperDot);
                        seq++;
                    }
                    this.getView().getParentView().updateView("objinfopersubentry");
                    this.getView().sendFormAction(this.getView().getParentView());
                }
            }
            // delete removes organization rows and uses the same rebuild scheme. Old ids are
            // reused by matching orgnumber, and seq is renumbered from 0.
            if (operateKey.equals("delete")) {
                DynamicObjectCollection orgDon = this.getModel().getDataEntity(true).getDynamicObjectCollection("orgentryentity");
                if (orgDon.isEmpty()) {
                    entryRowEntity.set("objinfoorgsubentry", null);
                    this.getView().sendFormAction(this.getView().getParentView());
                } else {
                    DynamicObjectCollection foorgClone = new DynamicObjectCollection();
                    for (DynamicObject foorg : objinfoorgpanel) {
                        DynamicObject foorgObj = new DynamicObject(objinfoorgpanel.getDynamicObjectType());
                        HRDynamicObjectUtils.copy(foorg, foorgObj);
                        foorgObj.set("id", foorg.get("id"));
                        foorgClone.add(foorgObj);
                    }
                    objinfoorgpanel.clear();
                    int seq = 0;
                    for (DynamicObject adminorgInfo : orgDon) {
                        DynamicObjectType foorType = objinfoorgpanel.getDynamicObjectType();
                        DynamicObject foorDot = new DynamicObject(foorType);
                        foorDot.set("orgnumber", adminorgInfo.get("orgnumber"));
                        foorDot.set("orgname", adminorgInfo.get("orgname"));
                        foorDot.set("institutionaltype", adminorgInfo.get("institutionaltype"));
                        foorDot.set("parmanageorg", adminorgInfo.get("parmanageorg"));
                        foorDot.set("registerdate", adminorgInfo.getDate("registerdate"));
                        foorDot.set("subcompany", adminorgInfo.get("subcompany"));
                        // admorg and admorgfid are copied as the values the dialog row holds, so
                        // the sub-entry keeps the same organization reference.
                        foorDot.set("admorg", adminorgInfo.get("admorg"));
                        foorDot.set("admorgfid", adminorgInfo.get("admorgfid"));
                        for (DynamicObject foorg : foorgClone) {
                            if (HRObjectUtils.equals(adminorgInfo.get("orgnumber"), foorg.get("orgnumber"))) {
                                foorDot.set("id", foorg.get("id"));
                            }
                        }
                        foorDot.set("seq", seq);
                        objinfoorgpanel.add(foorDot);
                        seq++;
                    }
                    this.getView().getParentView().updateView("objinfoorgsubentry");
                    this.getView().sendFormAction(this.getView().getParentView());
                }
            }
        }
    }

    /**
     * Routes picker results by the action id set when each picker was opened: internal persons,
     * outer persons, organizations and exclusions. Any other action id is ignored here after the
     * base class handles it.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals("addinnerperson")) {
            depempSetMode(closedCallBackEvent);
        }
        if (actionId.equals("soeem_setouterperson")) {
            outerSetMode(closedCallBackEvent);
        }
        if (actionId.equals("orgentryentity")) {
            orgSetMode(closedCallBackEvent);
        }
        if (actionId.equals("soeem_evaledobjdiscont")) {
            contSetMode(closedCallBackEvent);
        }
    }

    /**
     * 显示人员任职F7
     *
     * @param isPrimary 是否只选主任职
     */
    private void showEmpposf7F7(boolean isPrimary) {
        // The list is created on hrpi_empposf7querylist with multi-select, then shown with form
        // hrpi_empposquerylistf7. The showeffect, nameKey and numberKey values are passed to it as
        // custom parameters.
        ListShowParameter showListForm = ShowFormHelper.createShowListForm("hrpi_empposf7querylist", true);
        showListForm.setFormId("hrpi_empposquerylistf7");
        showListForm.setShowApproved(false);
        showListForm.setCustomParam("showeffect", "0");
        showListForm.setShowUsed(true);
        showListForm.setCustomParam("nameKey", "employee.name");
        showListForm.setCustomParam("numberKey", "employee.empnumber");
        showListForm.setCloseCallBack(new CloseCallBack(this, "addinnerperson"));

        // Internal persons already in the entry (datasources "1") are excluded by empposorgrelid,
        // so the same position cannot be picked twice. Outer persons are not part of this filter.
        DynamicObjectCollection personEntryEntity = this.getModel().getEntryEntity("personentryentity");
        if (!personEntryEntity.isEmpty()) {
            // Each row must hold a datasources value, because equals is called on it directly.
            List<DynamicObject> insiders = personEntryEntity.stream().filter(dynamicObject -> dynamicObject.get("datasources").equals("1")).collect(Collectors.toList());
            List<Long> empposIds = new ArrayList<>(personEntryEntity.size());
            insiders.forEach(entity -> empposIds.add(entity.getLong("empposorgrelid")));
            LOG.info("EvalObjectSetPlugin.afterDoOperation.showDepempF7 empposids:{}", empposIds);
            if (!empposIds.isEmpty()) {
                QFilter existEmpposId = new QFilter("id", "not in", empposIds);
                showListForm.getListFilterParameter().getQFilters().add(existEmpposId);
            }
        }

        // matchDataRule returns a filter on the adminorg field built from this view, or null, in
        // which case no filter is added.
        QFilter matchDataRule = EvalTaskSetObHelper.matchDataRule("adminorg", this.getView());
        LOG.info("EvalObjectSetPlugin.afterDoOperation.showDepempF7 matchDataRule:{}", matchDataRule);
        if (matchDataRule != null) {
            showListForm.getListFilterParameter().getQFilters().add(matchDataRule);
        }

        // 当评价场景分类为干部监督或干部考核时
        DynamicObject evalscen = (DynamicObject) this.getView().getParentView().getModel().getValue("evalscen");
        String catName = evalscen.getString("evalscencat.name");
        LOG.info("EvalObjectSetPlugin.afterDoOperation.showDepempF7 catName:{}", catName);
        // Category names are compared to strings loaded through ResManager, so the match follows
        // the current language resources.
        if (HRStringUtils.isNotEmpty(catName) && (catName.equals(ResManager.loadKDString(
                "干部监督", "EvalObjectSetPlugin_9", "sihc-soeem-formplugin", new Object[0]))
                || catName.equals(ResManager.loadKDString("干部考核", "EvalObjectSetPlugin_10", "sihc-soeem-formplugin", new Object[0])))) {
            // In these categories, only positions linked to a soebs_cadrefile record with
            // iscurrentversion "1" and businessstatus "1" are offered. The isPrimary flag has no
            // effect on this path.
            QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
            QFilter datastatusFilter = new QFilter("businessstatus", "=", "1");
            QFilter[] filters = {currentFilter, datastatusFilter};
            DynamicObject[] people = new HRBaseServiceHelper("soebs_cadrefile").load("empposorgrel.id", filters);
            List<Long> personList = Lists.newArrayListWithExpectedSize(10);
            for (DynamicObject personDot : people) {
                // Cadre records with an empty empposorgrel id are skipped, so the in filter lists
                // only real ids.
                if (!HRObjectUtils.isEmpty(personDot.get("empposorgrel.id"))) {
                    personList.add(personDot.getLong("empposorgrel.id"));
                }
            }
            QFilter appoinPersonFilter = new QFilter("id", "in", personList);
            LOG.info("EvalObjectSetPlugin.afterDoOperation.showDepempF7 appoinPersonFilter:{}", appoinPersonFilter);
            showListForm.getListFilterParameter().getQFilters().add(appoinPersonFilter);
        } else {
            // In the other categories, the primary-assignment, postype and isprimary filters are
            // added only when isPrimary is true. The sideline path uses only the common filters
            // below.
            QFilter primaryassignmentFilter = new QFilter("hrpi_assignment.primaryassignment.isprimary", "=", isPrimary ? '1' : '0');
            QFilter iscurrentversionFilter = new QFilter("hrpi_empentrel.iscurrentdata", "=", "1");
            QFilter ishiredFilter = new QFilter("hrpi_empentrel.laborrelstatus.ishired", "=", "1");
            QFilter postypeQFilter = new QFilter("postype.id", "=", 1010L);
            QFilter isprimary = new QFilter("isprimary", "=", '1');
            // The common filters keep positions whose enddate is today or later and whose records
            // are current, hired, not quit and latest. A separate filter then excludes
            // assignmentstatus "2".
            QFilter enddate = new QFilter("enddate", ">=", SoeemDateUtils.getLocalDate());
            QFilter isquitassignment = new QFilter("isquitassignment", "=", '0');
            QFilter islatestrecord = new QFilter("islatestrecord", "=", '1');
            if (isPrimary) {
                showListForm.getListFilterParameter().getQFilters().addAll(Arrays.asList(primaryassignmentFilter, postypeQFilter, isprimary));
            }
            showListForm.getListFilterParameter().getQFilters().addAll(Arrays.asList(iscurrentversionFilter, ishiredFilter, enddate, isquitassignment, islatestrecord));
            showListForm.getListFilterParameter().getQFilters().add(new QFilter("hrpi_assignment.assignmentstatus", "!=", "2"));
        }

        this.getView().showForm(showListForm);
    }

    /**
     * Applies the exclusion picker's result. The parent row's discontent and this dialog's
     * evaledobjdiscont are both cleared and refilled with the selected primary keys. The field
     * value is then reset to the same ids, ordered by the database.
     */
    private void contSetMode(ClosedCallBackEvent closedCallBackEvent) {
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        // An empty or absent result leaves both lists unchanged, so closing the picker without a
        // choice keeps the previous exclusions.
        if (!HRObjectUtils.isEmpty(returnData)) {
            Object customParam = this.getView().getFormShowParameter().getCustomParam("contententryentityid");
            if (!HRObjectUtils.isEmpty(customParam)) {
                long contentId = Long.parseLong(customParam.toString());
                IFormView parentView = this.getView().getParentView();
                DynamicObjectCollection content = parentView.getModel().getEntryEntity("contententryentity");
                for (DynamicObject conDot : content) {
                    if (conDot.getLong("id") == contentId) {
                        List<Long> ids = new ArrayList<>(returnData.size());
                        DynamicObjectCollection evaledobjdiscont = this.getModel().getDataEntity(true).getDynamicObjectCollection("evaledobjdiscont");
                        DynamicObjectCollection discontent = conDot.getDynamicObjectCollection("discontent");
                        discontent.clear();
                        evaledobjdiscont.clear();
                        for (ListSelectedRow returnDatum : returnData) {
                            // Primary keys are cast to Long, so the picker must return long keys.
                            ids.add((Long) returnDatum.getPrimaryKeyValue());
                            DynamicObjectType discontentType = discontent.getDynamicObjectType();
                            DynamicObject dynamicObject = new DynamicObject(discontentType);
                            dynamicObject.set(FBASEDATAID_ID, returnDatum.getPrimaryKeyValue());
                            discontent.add(dynamicObject);

                            DynamicObjectType evaled = evaledobjdiscont.getDynamicObjectType();
                            DynamicObject dot = new DynamicObject(evaled);
                            dot.set(FBASEDATAID_ID, returnDatum.getPrimaryKeyValue());
                            evaledobjdiscont.add(dot);
                        }
                        QFilter idQFilter = new QFilter("id", "in", ids);
                        // The selected records are reloaded sorted by issyspreset descending, then
                        // createtime ascending. For example, a preset record created later still
                        // lists before a non-preset one created earlier.
                        DynamicObject[] evaledObjs = SOEEM_EVALCONT.query(idQFilter.toArray(), "issyspreset desc,createtime asc");
                        this.getModel().setValue("evaledobjdiscont", Arrays.stream(evaledObjs).map(evaledObj -> evaledObj.getLong("id")).toArray());
                        this.getView().updateView("evaledobjdiscont");
                    }
                }
                // The parent refresh runs once after the scan, for every non-empty selection that
                // comes with a content row id.
                this.getView().getParentView().updateView("contententryentity");
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

    /**
     * 关闭后设置组织列表
     *
     * @param closedCallBackEvent 关闭回调事件
     */
    private void orgSetMode(ClosedCallBackEvent closedCallBackEvent) {
        // Merges the picked organizations into orgentryentity. Existing rows are written back
        // first, then one row is added per picked id that the organization service returned. Each
        // new row is also appended to the parent row's objinfoorgsubentry.
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (!HRObjectUtils.isEmpty(returnData)) {
            List<Long> adminorgIds = new ArrayList<>(returnData.size());
            for (ListSelectedRow returnDatum : returnData) {
                Long adminorgId = ((Long) returnDatum.getPrimaryKeyValue());
                adminorgIds.add(adminorgId);
            }
            Date date = new Date();
            // The organization service returns details as of now, keyed by id. The entry is sized
            // by the size of this map, and picked ids missing from it are skipped below.
            Map<Long, DynamicObject> adminorgInfos = (Map<Long, DynamicObject>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "queryAdminOrgDetailInfoByBoidToMap", new Object[]{adminorgIds, date, null});
            DynamicObjectCollection orgentryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("orgentryentity");
            for (DynamicObject adminorg : orgentryentity) {
                orgObjInfos.add(adminorg);
            }
            this.getModel().deleteEntryData("orgentryentity");
            // The row count is the kept rows plus the returned organizations. For example, 2 kept
            // and 3 returned give 5 rows: indexes 0-1 for kept rows and 2-4 for new ones.
            this.getModel().batchCreateNewEntryRow("orgentryentity", adminorgInfos.size() + orgObjInfos.size());
            Object customParam = this.getView().getFormShowParameter().getCustomParam("contententryentityid");
            if (!HRObjectUtils.isEmpty(customParam)) {
                long contentId = Long.parseLong(customParam.toString());
                IFormView parentView = this.getView().getParentView();
                DynamicObject entryRowEntity = EvalTaskSetIndicatorHelper.getContentEntryRowEntity(parentView, contentId);
                assert entryRowEntity != null;
                DynamicObjectCollection foorgsubentry = entryRowEntity.getDynamicObjectCollection("objinfoorgsubentry");
                int line = 0;
                if (!orgObjInfos.isEmpty()) {
                    // Kept rows are rewritten into the recreated entry from the buffered objects.
                    // The parent sub-entry is not cleared here; only new organizations are
                    // appended to it below.
                    for (DynamicObject adminorgInfo : orgObjInfos) {
                        this.getModel().setValue("orgnumber", adminorgInfo.get("orgnumber"), line);
                        this.getModel().setValue("orgname", adminorgInfo.get("orgname"), line);
                        this.getModel().setValue("institutionaltype", adminorgInfo.get("institutionaltype"), line);
                        this.getModel().setValue("parmanageorg", adminorgInfo.get("parmanageorg"), line);
                        this.getModel().setValue("registerdate", adminorgInfo.getDate("registerdate"), line);
                        this.getModel().setValue("subcompany", adminorgInfo.get("subcompany"), line);
                        this.getModel().setValue("admorg", adminorgInfo.get("admorg"), line);
                        line++;
                    }
                }
                for (Long adminorgId : adminorgIds) {
                    DynamicObjectType foorType = foorgsubentry.getDynamicObjectType();
                    DynamicObject adminorgInfo = adminorgInfos.get(adminorgId);
                    if (!HRObjectUtils.isEmpty(adminorgInfos.get(adminorgId))) {
                        DynamicObject foorDot = new DynamicObject(foorType);
                        this.getModel().setValue("orgnumber", adminorgInfo.get("number"), line);
                        this.getModel().setValue("orgname", adminorgInfo.get("name"), line);
                        this.getModel().setValue("institutionaltype", adminorgInfo.get("adminorgtype.name"), line);
                        foorDot.set("orgnumber", adminorgInfo.get("number"));
                        foorDot.set("orgname", adminorgInfo.get("name"));
                        foorDot.set("institutionaltype", adminorgInfo.get("adminorgtype.name"));
                        DynamicObject parentorg = adminorgInfo.getDynamicObject("parentorg");
                        // The parent organization's name costs one more service call per picked
                        // organization. When that call returns an empty map, parmanageorg stays
                        // blank on both sides.
                        if (!HRObjectUtils.isEmpty(parentorg)) {
                            List<Long> parentorgList = new ArrayList<>();
                            parentorgList.add(parentorg.getLong("id"));
                            Map<Long, DynamicObject> parentorgMap = (Map<Long, DynamicObject>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "queryAdminOrgDetailInfoByBoidToMap", new Object[]{parentorgList, date, null});
                            if (parentorgMap.size() != 0) {
                                Object name = (parentorgMap.get(parentorg.getLong("id"))).get("name");
                                this.getModel().setValue("parmanageorg", name, line);
                                foorDot.set("parmanageorg", name);
                            }
                        }
                        this.getModel().setValue("registerdate", adminorgInfo.get("establishmentdate"), line);
                        this.getModel().setValue("subcompany", adminorgInfo.get("belongcompany.name"), line);
                        this.getModel().setValue("admorg", adminorgId, line);
                        foorDot.set("registerdate", adminorgInfo.get("establishmentdate"));
                        foorDot.set("subcompany", adminorgInfo.get("belongcompany.name"));
                        // The sub-entry stores admorg as a haos_adminorghrf7 object that carries
                        // only the id, built by getDObyTypeAndId. The dialog row gets the plain id
                        // instead.
                        foorDot.set("admorg", getDObyTypeAndId("haos_adminorghrf7", adminorgId));
                        // seq equals the dialog row index, so new sub-entry rows follow the kept
                        // rows. For example, 2 kept rows give the new rows seq 2, 3 and 4.
                        foorDot.set("id", ID.genLongId());
                        foorDot.set("seq", line);
                        foorgsubentry.add(foorDot);
                        line++;
                    }
                }
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().getParentView().updateView("objinfoorgsubentry");
                // Clearing here empties the buffer so the next organization pick starts from the
                // entry's rows alone.
                orgObjInfos.clear();
            }
        }
    }

    /**
     * 生成指定类型的空动态对象并设置id
     *
     * @param type 实体标识
     * @param id 主键
     * @return 只含id的动态对象
     */
    private static DynamicObject getDObyTypeAndId(String type, Long id) {
        // No record is read from the database. The object has the entity's type and default
        // values, with only id filled.
        DynamicObject typeDO = HRBaseServiceHelper.create(type).generateEmptyDynamicObject();
        typeDO.set("id", id);
        return typeDO;
    }

    /**
     * 关闭后设置外部对象列表
     *
     * @param closedCallBackEvent 关闭回调事件
     */
    private void outerSetMode(ClosedCallBackEvent closedCallBackEvent) {
        // Each returned map holds string values for id, name, telephone, email, company, adminorg,
        // position and job. The id identifies an outer person across successive calls to this
        // form.
        List<Map<String, String>> returnData = (List<Map<String, String>>) closedCallBackEvent.getReturnData();
        if (!HRObjectUtils.isEmpty(returnData)) {
            // outIds are the ids in this return. newOutIds collects outer persons in the entry
            // whose ids are not returned. oldOutIds holds the ids of outer persons already in the
            // parent sub-entry.
            List<Object> outIds = new ArrayList<>(returnData.size());
            List<Object> newOutIds = new ArrayList<>(10);
            List<String> oldOutIds = new ArrayList<>(10);
            for (Map<String, String> returnDatum : returnData) {
                outIds.add(returnDatum.get("id"));
            }
            DynamicObjectCollection personentryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("personentryentity");
            // evalObjInfos keeps every current row, while innerEvalObjInfos keeps only internal
            // rows (datasources "1"). The second list plus the returned count sets the size of the
            // rebuilt entry.
            for (DynamicObject personentry : personentryentity) {
                evalObjInfos.add(personentry);
                if (personentry.get("datasources").equals("1")) {
                    innerEvalObjInfos.add(personentry);
                }
            }
            this.getModel().deleteEntryData("personentryentity");
            // The row count is internal rows plus returned outer persons. For example, 3 internal
            // rows and 2 returned persons give 5 rows, because the outer form returns the whole
            // outer list.
            this.getModel().batchCreateNewEntryRow("personentryentity", innerEvalObjInfos.size() + returnData.size());
            Object customParam = this.getView().getFormShowParameter().getCustomParam("contententryentityid");
            if (!HRObjectUtils.isEmpty(customParam)) {
                long contentId = Long.parseLong(customParam.toString());
                IFormView parentView = this.getView().getParentView();
                DynamicObject entryRowEntity = EvalTaskSetIndicatorHelper.getContentEntryRowEntity(parentView, contentId);
                assert entryRowEntity != null;
                DynamicObjectCollection fopersubentry = entryRowEntity.getDynamicObjectCollection("objinfopersubentry");
                for (DynamicObject foper : fopersubentry) {
                    // Only outer rows ("2") of the parent sub-entry are recorded, by string id,
                    // before it is cleared and rebuilt in full.
                    if (foper.get("perdatasource").equals("2")) {
                        oldOutIds.add(foper.getString("id"));
                    }
                }
                fopersubentry.clear();
                int line = 0;
                if (!evalObjInfos.isEmpty()) {
                    for (DynamicObject info : evalObjInfos) {
                        if (HRObjectUtils.equals(info.get("datasources"), "2")) {
                            // An outer person whose id is not in the return is not written back,
                            // and its id is kept in newOutIds.
                            if (!outIds.contains(info.get("id"))) {
                                newOutIds.add(info.get("id"));
                                continue;
                            }
                            // An outer person that is still returned is rewritten from the
                            // returned map, so edits made in the outer form replace the stored
                            // values on both sides.
                            for (Map<String, String> returnDatum : returnData) {
                                if (returnDatum.get("id").equals(info.get("id"))) {
                                    this.getModel().setValue("name", returnDatum.get("name"), line);
                                    this.getModel().setValue("telephone", returnDatum.get("telephone"), line);
                                    this.getModel().setValue("email", returnDatum.get("email"), line);
                                    this.getModel().setValue("company", returnDatum.get("company"), line);
                                    this.getModel().setValue("adminorg", returnDatum.get("adminorg"), line);
                                    this.getModel().setValue("position", returnDatum.get("position"), line);
                                    this.getModel().setValue("job", returnDatum.get("job"), line);
                                    this.getModel().setValue("datasources", "2", line);
                                    this.getModel().setValue("id", returnDatum.get("id"), line);
                                    DynamicObjectType foperType = fopersubentry.getDynamicObjectType();
                                    DynamicObject foperDot = new DynamicObject(foperType);
                                    foperDot.set("pername", returnDatum.get("name"));
                                    foperDot.set("telephone", returnDatum.get("telephone"));
                                    foperDot.set("email", returnDatum.get("email"));
                                    foperDot.set("percompany", returnDatum.get("company"));
                                    foperDot.set("peradminorg", returnDatum.get("adminorg"));
                                    foperDot.set("perposition", returnDatum.get("position"));
                                    foperDot.set("perjob", returnDatum.get("job"));
                                    foperDot.set("perdatasource", "2");
                                    foperDot.set("id", returnDatum.get("id"));
                                    foperDot.set("seq", line);
                                    fopersubentry.add(foperDot);
                                    line++;
                                }
                            }
                            continue;
                        }
                        // Internal rows are copied back unchanged into the dialog. Each also gets
                        // a parent sub-entry row whose seq is its row index.
                        this.getModel().setValue("headsculpture", info.get("headsculpture"), line);
                        this.getModel().setValue("name", info.get("name"), line);
                        this.getModel().setValue("number", info.get("number"), line);
                        this.getModel().setValue("telephone", info.get("telephone"), line);
                        this.getModel().setValue("email", info.get("email"), line);
                        this.getModel().setValue("gender", info.get("gender"), line);
                        this.getModel().setValue("birthday", info.get("birthday"), line);
                        this.getModel().setValue("age", info.get("age"), line);
                        this.getModel().setValue("company", info.get("company"), line);
                        this.getModel().setValue("adminorg", info.get("adminorg"), line);
                        this.getModel().setValue("position", info.get("position"), line);
                        this.getModel().setValue("job", info.get("job"), line);
                        this.getModel().setValue("datasources", info.get("datasources"), line);
                        this.getModel().setValue("cadrecategory", info.get("cadrecategory"), line);
                        this.getModel().setValue("id", info.get("id"), line);
                        DynamicObjectType foperType = fopersubentry.getDynamicObjectType();
                        DynamicObject foperDot = new DynamicObject(foperType);
                        foperDot.set("headsculpture", info.get("headsculpture"));
                        foperDot.set("pernumber", info.get("number"));
                        foperDot.set("pername", info.get("name"));
                        foperDot.set("telephone", info.get("telephone"));
                        foperDot.set("email", info.get("email"));
                        foperDot.set("gender", info.get("gender"));
                        foperDot.set("birthday", info.get("birthday"));
                        foperDot.set("age", info.get("age"));
                        foperDot.set("percompany", info.get("company"));
                        foperDot.set("peradminorg", info.get("adminorg"));
                        foperDot.set("perposition", info.get("position"));
                        foperDot.set("perjob", info.get("job"));
                        foperDot.set("perdatasource", info.get("datasources"));
                        foperDot.set("cadrecategory", info.get("cadrecategory"));
                        foperDot.set("empposorgrelid", info.get("empposorgrelid"));
                        foperDot.set("id", info.get("id"));
                        foperDot.set("seq", line);
                        fopersubentry.add(foperDot);
                        line++;
                    }
                }
                for (Map<String, String> returnDatum : returnData) {
                    // newOutIds holds only ids absent from the return, so for a returned id this
                    // test comes down to whether it is in oldOutIds. Persons already written by
                    // the loop above are not added a second time.
                    if (!newOutIds.contains(returnDatum.get("id")) && oldOutIds.contains(returnDatum.get("id"))) {
                        continue;
                    }
                    this.getModel().setValue("name", returnDatum.get("name"), line);
                    this.getModel().setValue("telephone", returnDatum.get("telephone"), line);
                    this.getModel().setValue("email", returnDatum.get("email"), line);
                    this.getModel().setValue("company", returnDatum.get("company"), line);
                    this.getModel().setValue("adminorg", returnDatum.get("adminorg"), line);
                    this.getModel().setValue("position", returnDatum.get("position"), line);
                    this.getModel().setValue("job", returnDatum.get("job"), line);
                    this.getModel().setValue("datasources", "2", line);
                    this.getModel().setValue("id", returnDatum.get("id"), line);
                    DynamicObjectType foperType = fopersubentry.getDynamicObjectType();
                    DynamicObject foperDot = new DynamicObject(foperType);
                    foperDot.set("pername", returnDatum.get("name"));
                    foperDot.set("telephone", returnDatum.get("telephone"));
                    foperDot.set("email", returnDatum.get("email"));
                    foperDot.set("percompany", returnDatum.get("company"));
                    foperDot.set("peradminorg", returnDatum.get("adminorg"));
                    foperDot.set("perposition", returnDatum.get("position"));
                    foperDot.set("perjob", returnDatum.get("job"));
                    foperDot.set("perdatasource", "2");
                    foperDot.set("id", returnDatum.get("id"));
                    foperDot.set("seq", line);
                    fopersubentry.add(foperDot);
                    line++;
                }
                // The sub-entry is re-sorted by seq and re-added, so its order follows the dialog
                // rows.
                List<DynamicObject> objinfoperList = fopersubentry.stream().sorted(Comparator.comparing(objinfo -> objinfo.getLong("seq"))).collect(Collectors.toList());
                fopersubentry.clear();
                fopersubentry.addAll(objinfoperList);
                this.getView().getParentView().updateView("objinfopersubentry");
                this.getView().sendFormAction(this.getView().getParentView());
                // Both person buffers are cleared so the next outer or internal pick starts from
                // the entry alone.
                evalObjInfos.clear();
                innerEvalObjInfos.clear();
            }
            // A full view refresh redraws every entry of the dialog after the per-row setValue
            // calls.
            this.getView().updateView();
        }
    }

    /**
     * 关闭后设置内部对象列表
     *
     * @param closedCallBackEvent 关闭回调事件
     */
    private void depempSetMode(ClosedCallBackEvent closedCallBackEvent) {
        // Merges the picked employee-position relations into personentryentity after the existing
        // rows. It appends one new parent sub-entry row per pick; existing sub-entry rows are left
        // in place.
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (!HRObjectUtils.isEmpty(returnData)) {
            List<Long> empposorgrelIds = new ArrayList<>(returnData.size());
            for (ListSelectedRow returnDatum : returnData) {
                Long empposorgrelId = ((Long) returnDatum.getPrimaryKeyValue());
                empposorgrelIds.add(empposorgrelId);
            }
            // Three lookups are joined by id: positions by empposorgrel id, employees by employee
            // id, and hrpi_percontact contacts by employee id. For duplicate keys, each map keeps
            // the first value.
            DynamicObject[] empposorgrelDys = IEmpposorgrelWrapperService.getInstance().queryEmpById(empposorgrelIds);
            Map<Long, DynamicObject> empposIdToDynMap = Arrays.stream(empposorgrelDys).collect(Collectors.toMap(item -> item.getLong("id"), item -> item, (oldv, newv) -> oldv));
            List<Long> employeeIds = Arrays.stream(empposorgrelDys).map(item -> item.getLong("employee.id")).collect(Collectors.toList());
            Map<Long, Long> posorgToEmployeeMap = Arrays.stream(empposorgrelDys).collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getLong("employee.id"), (oldValue, newValue) -> oldValue));
            DynamicObject[] employeesDyns = IEmployeeWrapperService.getInstance().queryEmployeesByIds(employeeIds, null);
            Map<Long, DynamicObject> employeeToDynMap = Arrays.stream(employeesDyns).collect(Collectors.toMap(item -> item.getLong("id"), item -> item, (oldv, newv) -> oldv));
            DynamicObject[] contactDyns = IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeIds, "hrpi_percontact", null);
            Map<Long, DynamicObject> employeeToContactMap = Arrays.stream(contactDyns).collect(Collectors.toMap(item -> item.getLong("employee.id"), item -> item, (oldv, newv) -> oldv));
            //获取干部档案数据
            DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile").loadDynamicObjectArray(new QFilter[]{new QFilter("empposorgrel", "in", empposorgrelIds),
                    new QFilter("iscurrentversion", "=", "1"),
                    new QFilter("businessstatus", "=", "1")});
            // Current cadre records (iscurrentversion "1", businessstatus "1") are keyed by
            // empposorgrel id. When one position has several, the first is kept.
            Map<Long, DynamicObject> empPosOrgRelId2CadreFileMap = Arrays.stream(cadreFileDOArr)
                    .collect(Collectors.toMap(cadreFileDO -> cadreFileDO.getLong("empposorgrel.id"), Function.identity(), (v1, v2) -> v1));
            DynamicObjectCollection personentryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("personentryentity");
            for (DynamicObject personentry : personentryentity) {
                evalObjInfos.add(personentry);
            }
            this.getModel().deleteEntryData("personentryentity");
            // The row count is existing rows plus picks. For example, 4 existing rows and 2 picks
            // give 6 rows, with existing rows at indexes 0-3.
            this.getModel().batchCreateNewEntryRow("personentryentity", empposorgrelIds.size() + evalObjInfos.size());
            Object customParam = this.getView().getFormShowParameter().getCustomParam("contententryentityid");
            if (!HRObjectUtils.isEmpty(customParam)) {
                long contentId = Long.parseLong(customParam.toString());
                IFormView parentView = this.getView().getParentView();
                DynamicObject entryRowEntity = EvalTaskSetIndicatorHelper.getContentEntryRowEntity(parentView, contentId);
                assert entryRowEntity != null;
                DynamicObjectCollection fopersubentry = entryRowEntity.getDynamicObjectCollection("objinfopersubentry");
                int line = 0;
                if (!evalObjInfos.isEmpty()) {
                    for (DynamicObject info : evalObjInfos) {
                        this.getModel().setValue("headsculpture", info.get("headsculpture"), line);
                        this.getModel().setValue("name", info.get("name"), line);
                        this.getModel().setValue("number", info.get("number"), line);
                        this.getModel().setValue("telephone", info.get("telephone"), line);
                        this.getModel().setValue("email", info.get("email"), line);
                        this.getModel().setValue("gender", info.get("gender"), line);
                        this.getModel().setValue("birthday", info.getDate("birthday"), line);
                        Date birthday = info.getDate("birthday");
                        // age is cleared when birthday is empty, so no age shows without a date of
                        // birth. The same rule is applied to new picks below.
                        if (birthday == null) {
                            this.getModel().setValue("age", null, line);
                        } else {
                            this.getModel().setValue("age", info.get("age"), line);
                        }
                        this.getModel().setValue("company", info.get("company"), line);
                        this.getModel().setValue("adminorg", info.get("adminorg"), line);
                        this.getModel().setValue("position", info.get("position"), line);
                        this.getModel().setValue("job", info.get("job"), line);
                        this.getModel().setValue("datasources", info.get("datasources"), line);
                        this.getModel().setValue("cadrecategory", info.get("cadrecategory"), line);
                        this.getModel().setValue("empposorgrelid", info.get("empposorgrelid"), line);
                        this.getModel().setValue("id", info.get("id"), line);
                        line++;
                    }
                }

                for (Long empposId : empposorgrelIds) {
                    // empPosDyn and employeeInfo are used with no null check, so every picked id
                    // must be found by the position lookup and its employee by the employee
                    // lookup.
                    DynamicObject empPosDyn = empposIdToDynMap.get(empposId);
                    this.getModel().setValue("company", empPosDyn.get("company.name"), line);
                    this.getModel().setValue("adminorg", empPosDyn.get("adminorg.name"), line);
                    this.getModel().setValue("position", empPosDyn.get("position.name"), line);
                    this.getModel().setValue("job", empPosDyn.get("job.name"), line);
                    Long employeeId = posorgToEmployeeMap.get(empposId);
                    DynamicObject employeeInfo = employeeToDynMap.get(employeeId);
                    this.getModel().setValue("headsculpture", employeeInfo.get("headsculpture"), line);
                    this.getModel().setValue("name", employeeInfo.get("name"), line);
                    this.getModel().setValue("number", employeeInfo.get("empnumber"), line);
                    this.getModel().setValue("gender", employeeInfo.get("gender.name"), line);
                    this.getModel().setValue("birthday", employeeInfo.get("birthday"), line);
                    this.getModel().setValue("empposorgrelid", empposId, line);
                    Object birthday = employeeInfo.get("birthday");
                    if (birthday == null) {
                        this.getModel().setValue("age", null, line);
                    } else {
                        this.getModel().setValue("age", employeeInfo.get("age"), line);
                    }
                    this.getModel().setValue("datasources", "1", line);
                    DynamicObjectType foperType = fopersubentry.getDynamicObjectType();
                    DynamicObject foperDot = new DynamicObject(foperType);
                    // Telephone and email stay empty on both sides when the employee has no
                    // contact record.
                    DynamicObject contactDyn = employeeToContactMap.get(employeeId);
                    if (!HRObjectUtils.isEmpty(contactDyn)) {
                        this.getModel().setValue("telephone", contactDyn.get("phone"), line);
                        this.getModel().setValue("email", contactDyn.get("busemail"), line);
                        foperDot.set("telephone", contactDyn.get("phone"));
                        foperDot.set("email", contactDyn.get("busemail"));
                    }
                    foperDot.set("headsculpture", employeeInfo.get("headsculpture"));
                    foperDot.set("pername", employeeInfo.get("name"));
                    foperDot.set("pernumber", employeeInfo.get("empnumber"));
                    foperDot.set("gender", employeeInfo.get("gender.name"));
                    foperDot.set("birthday", employeeInfo.get("birthday"));
                    if (birthday == null) {
                        foperDot.set("age", null);
                    } else {
                        foperDot.set("age", employeeInfo.get("age"));
                    }
                    foperDot.set("percompany", empPosDyn.get("company.name"));
                    foperDot.set("peradminorg", empPosDyn.get("adminorg.name"));
                    foperDot.set("perposition", empPosDyn.get("position.name"));
                    foperDot.set("perjob", empPosDyn.get("job.name"));
                    foperDot.set("perdatasource", "1");
                    foperDot.set("empposorgrelid", empposId);

                    // cadrecategory is filled only for positions that have a current cadre record;
                    // other rows keep it empty.
                    DynamicObject cadreDyn = empPosOrgRelId2CadreFileMap.get(empposId);
                    if (!HRObjectUtils.isEmpty(cadreDyn)) {
                        this.getModel().setValue("cadrecategory", cadreDyn.get("cadrecategory.name"), line);
                        foperDot.set("cadrecategory", cadreDyn.get("cadrecategory.name"));
                    }

                    // One new id from ID.genLongId is shared by the dialog row and the sub-entry
                    // row. The deleteentry handling matches internal rows by empposorgrelid, which
                    // is stored on both as well.
                    long longId = ID.genLongId();
                    this.getModel().setValue("id", longId, line);
                    foperDot.set("id", longId);
                    foperDot.set("seq", line);
                    fopersubentry.add(foperDot);
                    line++;
                }
                // The sub-entry is re-sorted by seq and re-added, so existing rows and the new
                // rows stay in dialog order.
                List<DynamicObject> objinfoperList = fopersubentry.stream().sorted(Comparator.comparing(objinfo -> objinfo.getLong("seq"))).collect(Collectors.toList());
                fopersubentry.clear();
                fopersubentry.addAll(objinfoperList);
                this.getView().getParentView().updateView("objinfopersubentry");
                this.getView().sendFormAction(this.getView().getParentView());
                evalObjInfos.clear();
            }
            this.getView().updateView();
        }
    }

    private void showOrgGroupF7() {
        // Opens the organization list picker modally, with multi-select and the callback id
        // orgentryentity. It is limited to status "C", datastatus other than "-2", a matchDataRule
        // filter on id, and organizations not already in orgentryentity.
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("haos_adminorghrf7", true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "orgentryentity"));
        listShowParameter.setShowUsed(true);
        listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("status", "=", "C"));

        DynamicObjectCollection admorgEntity = this.getModel().getEntryEntity("orgentryentity");
        List<Long> excludeParam = new ArrayList<>(admorgEntity.size());
        // The admorg ids already in the entry are excluded, so an organization cannot be added
        // twice. With an empty entry, the not-in list is empty.
        admorgEntity.forEach(entity -> excludeParam.add(entity.getLong("admorg")));
        LOG.info("EvalObjectSetPlugin.afterDoOperation.showOrgGroupF7 excludeParam:{}", excludeParam);
        QFilter qFilter = new QFilter("id", "not in", excludeParam);
        listShowParameter.getListFilterParameter().getQFilters().add(qFilter);

        // Here matchDataRule is given the id field, because this list is the organization entity
        // itself rather than a position list. A null result adds no filter.
        QFilter matchDataRule = EvalTaskSetObHelper.matchDataRule("id", this.getView());
        LOG.info("EvalObjectSetPlugin.afterDoOperation.showDepempF7 matchDataRule:{}", matchDataRule);
        if (matchDataRule != null) {
            listShowParameter.getListFilterParameter().getQFilters().add(matchDataRule);
        }

        QFilter dataStatusFilter = new QFilter("datastatus", "!=", "-2");
        listShowParameter.getListFilterParameter().getQFilters().add(dataStatusFilter);
        this.getView().showForm(listShowParameter);

    }
}
