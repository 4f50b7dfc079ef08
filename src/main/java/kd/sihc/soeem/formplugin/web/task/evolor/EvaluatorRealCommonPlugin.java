/*
 * Default methods shared by the evaluator form plugins keep a content entry's evaluator sub-entry,
 * one row per evaluated object and evaluation body, in step with the object rows and the chosen
 * bodies. They then copy those rows into the display grid, entryentity for persons or
 * entryentityorg for organizations. renderEvaluatorInfoEntry calls refreshEvaluatorModel to
 * rebuild the sub-entry, and renderEvaluatorInfoEntryPer or renderEvaluatorInfoEntryOrg then fills
 * the grid through setEvaluatorValue and appendEvaluatorName. setEvaluatorBody handles the body
 * dialog's reply by rewriting the parent view's sub-entry and the local grid together. For person
 * rows, invokeHrcsFun asks a remote function service for internal evaluators to prefill newly
 * created rows, and two modal dialogs write their replies back into the content entry.
 */
package kd.sihc.soeem.formplugin.web.task.evolor;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.hrcsfun.bo.GetEvaluatorParam;
import kd.hrmp.bes.business.domain.hrcsfun.bo.GetEvaluatorResult;
import kd.sihc.soeem.business.domain.evalindicator.TaskAddevalIndicatorHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Implementors get all behaviour through default methods; the fields are implicitly public static
 * final, so every implementor shares one logger and one set of code values.
 */
public interface EvaluatorRealCommonPlugin {
    Log log = LogFactory.getLog(EvaluatorRealCommonPlugin.class);
    String SPECIFICEVALUATOR_YES = "10";
    String SPECIFICEVALUATOR_NO = "20";
    String EVALMAINBODY_YES = "10";// 评价主体
    String EVALMAINBODY_NO = "20";// 评价主体
    /**
     * These two codes are compared with string equality against the content entry's evaledobjtype
     * to choose the person or organization branch throughout; a value equal to neither leaves both
     * branches untaken.
     */
    String EVALEDOBJTYPE_PER = "10";
    String EVALEDOBJTYPE_ORG = "20";


    /**
     * 依据评价对象的类型，分别到人员，组织分录拿被评对象的数据，将评价人信息子分录的数据（评价人）删除，并根据被考评对象与评价主体生成对应的记录
     *
     * @param view                       视图
     * @param model                      数据模型
     * @param contentEntry               考评内容分录数据
     * @param evaluatorRealSubEntry      原评价人子分录数据
     * @param isDeleteRealOutsiderSubEntry 是否删除 外部评价人 子分录的内容
     */
    default void renderEvaluatorInfoEntry(IFormView view, AbstractFormDataModel model, DynamicObject contentEntry, DynamicObjectCollection evaluatorRealSubEntry, boolean isDeleteRealOutsiderSubEntry) {
        // When the type matches neither constant, no rebuild happens and only the outsider tag
        // normalisation at the end runs.
        String evaledObjType = contentEntry.getString("evaledobjtype");
        if (HRStringUtils.equals(evaledObjType, EvaluatorRealCommonPlugin.EVALEDOBJTYPE_PER)) { // （1）若评价对象类型为人员，则从人员分录拿被评对象的数据。
            DynamicObjectCollection objInfoPerSubEntry = contentEntry.getDynamicObjectCollection("objinfopersubentry"); // 获得人员分录的集合数据
            // Clearing here, before the rebuild, means every row loses its outsider tag in the
            // final loop, and the unreferenced-outsider cleanup inside refreshEvaluatorModel is
            // skipped because it only runs when this flag is false.
            if (isDeleteRealOutsiderSubEntry) { // 删除外部评价人的内容
                DynamicObjectCollection realOutsiderSubEntry = contentEntry.getDynamicObjectCollection("realoutsidersubentry");
                realOutsiderSubEntry.clear();
                contentEntry.set("realoutsidersubentry", realOutsiderSubEntry);
            }
            // Millisecond timestamps before and after the rebuild bracket its cost in the log and
            // change no data.
            log.info("EvaluatorRealCommonPlugin#renderEvaluatorInfoEntry currentTimeMillis1: {}", System.currentTimeMillis());
            refreshEvaluatorModel(view, contentEntry, objInfoPerSubEntry, evaluatorRealSubEntry, evaledObjType, isDeleteRealOutsiderSubEntry);
            log.info("EvaluatorRealCommonPlugin#renderEvaluatorInfoEntry currentTimeMillis2: {}", System.currentTimeMillis());
        }

        if (HRStringUtils.equals(evaledObjType, EvaluatorRealCommonPlugin.EVALEDOBJTYPE_ORG)) { // （2）若评价对象类型为组织，则从组织分录拿被评对象的数据。
            DynamicObjectCollection objInfoOrgSubEntry = contentEntry.getDynamicObjectCollection("objinfoorgsubentry"); // 获得组织分录的集合数据
            if (isDeleteRealOutsiderSubEntry) { // 删除外部评价人的内容
                DynamicObjectCollection realOutsiderSubEntry = contentEntry.getDynamicObjectCollection("realoutsidersubentry");
                realOutsiderSubEntry.clear();
                contentEntry.set("realoutsidersubentry", realOutsiderSubEntry);
            }
            refreshEvaluatorModel(view, contentEntry, objInfoOrgSubEntry, evaluatorRealSubEntry, evaledObjType, isDeleteRealOutsiderSubEntry);
        }

        DynamicObjectCollection evaluatorRealColl = contentEntry.getDynamicObjectCollection("evaluatorrealsubentry");
        DynamicObjectCollection realOutsiderSubEntry = contentEntry.getDynamicObjectCollection("realoutsidersubentry");
        // Runs for both types. A row keeps its outevaluator_tag only when the tag is non-empty and
        // the content entry still has outsider rows; otherwise the tag is overwritten with a
        // single space. For example, after the outsider sub-entry was cleared above, every row is
        // blanked.
        for (DynamicObject evaluatorReal : evaluatorRealColl) {
            String outevaluator_tag = evaluatorReal.getString("outevaluator_tag");
            if (!HRStringUtils.isEmpty(outevaluator_tag) && !CollectionUtils.isEmpty(realOutsiderSubEntry)) {
                continue;
            }
            evaluatorReal.set("outevaluator_tag", " ");
        }

    }

    /**
     * 依据评价对象的类型，分别到人员，组织分录拿被评对象的数据，将评价人信息子分录的数据（评价人）删除，并根据被考评对象与评价主体生成对应的记录
     *
     * @param view                       视图
     * @param contentEntry               考评内容分录数据
     * @param objInfoSubEntry            考评对象分录
     * @param evaluatorRealSubEntry      原评价人子分录数据
     * @param evaledObjType              评价对象类型
     * @param isDeleteRealOutsiderSubEntry 是否删除 外部评价人 子分录的内容
     */
    default void refreshEvaluatorModel(IFormView view, DynamicObject contentEntry, DynamicObjectCollection objInfoSubEntry, DynamicObjectCollection evaluatorRealSubEntry, String evaledObjType, boolean isDeleteRealOutsiderSubEntry) {

        log.info("EvaluatorRealCommonPlugin#renderEvaluatorInfoEntry currentTimeMillis11: {}", System.currentTimeMillis());
        // Snapshot of the rows whose isnew is false. Each one is copied into a fresh object of the
        // same type, so the snapshot survives the clear() below and can be put back with its
        // evaluators intact.
        DynamicObjectCollection evaluatorRealSubEntryClone = new DynamicObjectCollection();
        for (DynamicObject evaluatorReal : evaluatorRealSubEntry) {
            if (evaluatorReal.getBoolean("isnew")) continue;
            DynamicObject evaluatorRealSubEntryObj = new DynamicObject(evaluatorRealSubEntry.getDynamicObjectType());
            HRDynamicObjectUtils.copy(evaluatorReal, evaluatorRealSubEntryObj);
            // The id is set explicitly so the snapshot row carries the same key as its source row
            // whatever copy does with ids; a reused row therefore keeps its identity.
            evaluatorRealSubEntryObj.set("id", evaluatorReal.get("id"));
            evaluatorRealSubEntryClone.add(evaluatorRealSubEntryObj);
        }
        // The snapshot is next indexed by evaledobj + "_" + evalbody.id, for example object 501
        // with body 7 gives "501_7". On a duplicate key the first row wins, and the no-body branch
        // below looks rows up with a literal "_null" suffix.
        log.info("EvaluatorRealCommonPlugin#renderEvaluatorInfoEntry currentTimeMillis12: {}", System.currentTimeMillis());
        // 备份原 评价人子分录 数据，用于后续赋值使用
        Map<String, DynamicObject> evaledObj2EvaluatorClone = evaluatorRealSubEntryClone.stream()
                .collect(Collectors.toMap(obj -> obj.getString("evaledobj") + "_" + obj.getString("evalbody.id"),
                        temp -> temp, (k1, k2) -> k1));


        // 备份原 评价主体 数据，用于后续赋值使用
        Set<Long> evalBodys = new HashSet<>(16);
        // entryList keeps the first row seen for each distinct non-null body id, in original
        // order, so each body supplies its weight and description once. evalBodyDOSet gathers the
        // same bodies for the function call, and rows without a body are left out of both.
        List<DynamicObject> entryList = new ArrayList<>(10);
        Set<DynamicObject> evalBodyDOSet = new HashSet<>(16);
        if (evaluatorRealSubEntry != null && evaluatorRealSubEntry.size() > 0) {
            for (DynamicObject entry : evaluatorRealSubEntry) {
                Long evalBody = entry.getLong("evalbody.id");
                if (Objects.nonNull(entry.get("evalbody.id")) && evalBodys.add(evalBody)) {
                    entryList.add(entry);
                    evalBodyDOSet.add(entry.getDynamicObject("evalbody"));
                }
            }
        }
        log.info("EvaluatorRealCommonPlugin#renderEvaluatorInfoEntry currentTimeMillis13: {}", System.currentTimeMillis());

        // （3）清空原 评价人信息子分录 的数据
        if (evaluatorRealSubEntry != null && evaluatorRealSubEntry.size() > 0) {
            // The clear comes only after both backups are taken, because entryList and the
            // snapshot are now the only holders of the old data; clearing earlier would lose every
            // reused evaluator.
            evaluatorRealSubEntry.clear();
        }

        // Sequence numbers restart at 1 and run across the whole rebuilt collection, object by
        // object. For example, 3 objects with 2 bodies get seq 1 to 6.
        int seqInit = 1;// 添加 序号值
        // （4）根据被考评对象与评价主体生成评价人：被考评对象与评价主体绑定，一个"被考评对象"对应一个"评价主体"生成一行，评价人数以评价主体中对应的关系为准。
        // a.从备份数据拿被考评对象+评价主体对应的评价人信息，赋值；
        // b.被考评对象为新增，而被评价主体无备份数据的，则评价人字段均为null

        // 若评价主体分录为空，则生成的评价人子分录不带评价主体字段分录
        if (CollectionUtils.isEmpty(entryList)) {

            log.info("EvaluatorRealCommonPlugin#renderEvaluatorInfoEntry currentTimeMillis14: {}", System.currentTimeMillis());

            // With no body known, one row is made per evaluated object. A snapshot row stored
            // under the "_null" key is reused as it is; otherwise a new row gets a generated id
            // plus only the object and type, so its evaluators stay empty.
            for (DynamicObject objInfoSubEntryObj : objInfoSubEntry) {
                String key = objInfoSubEntryObj.get("id") + "_null";

                DynamicObject evaluatorRealSubEntryObj;
                if (evaledObj2EvaluatorClone.containsKey(key)) {
                    evaluatorRealSubEntryObj = evaledObj2EvaluatorClone.get(key);
                } else {
                    evaluatorRealSubEntryObj = new DynamicObject(evaluatorRealSubEntry.getDynamicObjectType());
                    // 生成唯一性ID，可解绑源ID
                    evaluatorRealSubEntryObj.set("id", ORM.create().genLongId(evaluatorRealSubEntry.getDynamicObjectType()));
                    evaluatorRealSubEntryObj.set("evaledobj", objInfoSubEntryObj.get("id"));
                    evaluatorRealSubEntryObj.set("evaledobjtypereal", evaledObjType);
                }

                evaluatorRealSubEntryObj.set("seq", seqInit++);
                evaluatorRealSubEntry.add(evaluatorRealSubEntryObj);
            }

            log.info("EvaluatorRealCommonPlugin#renderEvaluatorInfoEntry currentTimeMillis15: {}", System.currentTimeMillis());
        } else {
            // 执行Hrcs函数并处理结果
            GetEvaluatorResult result = invokeHrcsFun(new ArrayList<>(evalBodyDOSet), contentEntry, view);

            // 将被考评对象与评价主体组合生成对应的评价人
            for (DynamicObject objInfoSubEntryObj : objInfoSubEntry) {
                // This builds the cross product of objects and distinct bodies. Each pair either
                // reuses its snapshot row, keeping its evaluators and skipping the function
                // prefill, or gets a new row that copies body, weight and description from the
                // first row that carried that body.
                String objInfoPerId = objInfoSubEntryObj.getString("id");

                for (DynamicObject body : entryList) {
                    String key = objInfoPerId + "_" + body.getString("evalbody.id");

                    DynamicObject evaluatorRealSubEntryObj;
                    if (evaledObj2EvaluatorClone.containsKey(key)) {
                        evaluatorRealSubEntryObj = evaledObj2EvaluatorClone.get(key);
                    } else {
                        evaluatorRealSubEntryObj = new DynamicObject(evaluatorRealSubEntry.getDynamicObjectType());
                        // 生成唯一性ID，可解绑源ID
                        evaluatorRealSubEntryObj.set("id", ORM.create().genLongId(evaluatorRealSubEntry.getDynamicObjectType()));
                        evaluatorRealSubEntryObj.set("evaledobj", objInfoSubEntryObj.get("id")); // 被考评对象
                        evaluatorRealSubEntryObj.set("evaledobjtypereal", evaledObjType);
                        evaluatorRealSubEntryObj.set("evalbody", body.get("evalbody")); // 评价主体
                        evaluatorRealSubEntryObj.set("evalbodyweightreal", body.get("evalbodyweightreal")); // 评价主体权重
                        evaluatorRealSubEntryObj.set("evalbodydesreal", body.get("evalbodydesreal")); // 评价主体描述

                        // 判断是否开启Hrcs函数：
                        // • Hrcs函数查询结果不为空
                        // • 评价对象为人员
                        // • 评价对象数据来源为平台
                        if (result != null && HRStringUtils.equals(evaledObjType, EVALEDOBJTYPE_PER)
                                && HRStringUtils.equals(objInfoSubEntryObj.getString("perdatasource"), "1")) {
                            // 判断当前评价主体是否开启Hrcs函数
                            long evalBodyId = evaluatorRealSubEntryObj.getLong("evalbody.id");
                            // The function result is keyed by the object's empposorgrelid, not its
                            // entry id, which matches the ids sent from invokeHrcsFun.
                            long evalObjId = objInfoSubEntryObj.getLong("empposorgrelid");
                            List<DynamicObject> evaluatorDOList = result.getEvaluatorDO(evalObjId, evalBodyId);
                            // 人员+评价主体有对应的评价人时才添加
                            if (CollectionUtils.isNotEmpty(evaluatorDOList)) {
                                // 获取或创建内部评价人集合
                                DynamicObjectCollection inevaluatorCol = evaluatorRealSubEntryObj.getDynamicObjectCollection("inevaluator");

                                // 遍历内部评价人列表，添加到内部评价人集合中，已存在的跳过
                                for (DynamicObject innerEvaluatorDO : evaluatorDOList) {
                                    // 检查该评价人是否已经存在
                                    boolean isDuplicate = inevaluatorCol.stream()
                                            .anyMatch(inEvaluator -> Objects.equals(inEvaluator.getLong("fbasedataid_id"), innerEvaluatorDO.getLong("id")));

                                    // 如果不存在，则添加到集合中
                                    if (!isDuplicate) {
                                        // addNew appends a row to the multi-select collection and
                                        // the base data object goes into fbasedataid. The
                                        // duplicate check compares fbasedataid_id with the
                                        // returned object's id, so a person listed twice by the
                                        // result is added once.
                                        DynamicObject dynamicObject = inevaluatorCol.addNew();
                                        dynamicObject.set("fbasedataid", innerEvaluatorDO);
                                    }
                                }
                            }
                        }

                    }

                    evaluatorRealSubEntryObj.set("seq", seqInit++);
                    evaluatorRealSubEntry.add(evaluatorRealSubEntryObj);
                }
            }
        }
        log.info("EvaluatorRealCommonPlugin#renderEvaluatorInfoEntry currentTimeMillis16: {}", System.currentTimeMillis());

        // Runs only when outsiders were kept. It gathers every outsider id referenced by any
        // rebuilt row's comma-separated outevaluator_tag, for example "11, 12" gives {"11","12"}
        // after trimming, and then deletes each outsider row whose id none of them names.
        if (!isDeleteRealOutsiderSubEntry) {
            //遍历当前评价人所有外部评价人,并存入集合
            Set<String> evaluatorOuterSet = Sets.newHashSetWithExpectedSize(16);
            for (DynamicObject evaluatorReal : evaluatorRealSubEntry) {
                String evaluatorOuter = evaluatorReal.getString("outevaluator_tag");
                if (HRStringUtils.isNotEmpty(evaluatorOuter)) {
                    String[] evaluatorOuters = evaluatorOuter.split(",");
                    for (String evaluatorOuterId : evaluatorOuters) {
                        if (HRStringUtils.isNotEmpty(evaluatorOuterId)) {
                            evaluatorOuterSet.add(evaluatorOuterId.trim());
                        }
                    }
                }
            }
            //删除未被任何评价人引用的外部评价人
            List<Integer> indexs = Lists.newArrayListWithExpectedSize(10);
            DynamicObjectCollection realOutsiderSubEntry = contentEntry.getDynamicObjectCollection("realoutsidersubentry");
            for (int index = 0; index < realOutsiderSubEntry.size(); index++) {
                // Ids are compared as strings, so a tag must hold the plain decimal form of the
                // outsider id to keep that row alive.
                String entryId = realOutsiderSubEntry.get(index).getString("id");
                if (!evaluatorOuterSet.contains(entryId)) {
                    indexs.add(index);
                }
            }
            if (!indexs.isEmpty()) {
                int[] indexArray = indexs.stream().mapToInt(i -> i).toArray();
                // The parent's content grid is focused on this content entry first, so the indexes
                // gathered from this entry's outsider rows are applied to this same entry's
                // sub-rows through the parent model.
                view.getParentView().getModel().setEntryCurrentRowIndex("contententryentity", TaskAddevalIndicatorHelper.getContentIndex(contentEntry, view));
                view.getParentView().getModel().deleteEntryRows("realoutsidersubentry", indexArray);
            }
        }


        log.info("EvaluatorRealCommonPlugin#renderEvaluatorInfoEntry currentTimeMillis17: {}", System.currentTimeMillis());
        // Every row, reused or new, ends with isnew set to "0", so the isnew filter at the start
        // of the next call snapshots all of them.
        for (DynamicObject dynamicObject : evaluatorRealSubEntry) {
            dynamicObject.set("isnew", "0");
        }
    }


    /**
     * 根据人员的属性生成人员分录的数据
     *
     * @param view                  当前视图
     * @param model                 当前数据模型
     * @param contentEntry          考评内容分录数据
     * @param objInfoPerSubEntry    考评人员分录数据
     * @param evaluatorRealSubEntry 评价人分录数据
     */
    default void renderEvaluatorInfoEntryPer(IFormView view, AbstractFormDataModel model, DynamicObject contentEntry, DynamicObjectCollection objInfoPerSubEntry, DynamicObjectCollection evaluatorRealSubEntry) {
        // Object rows are sorted by seq and indexed by id; toMap without a merge function throws
        // IllegalStateException if two object rows share an id.
        List<DynamicObject> objinfoperList = objInfoPerSubEntry.stream().sorted(Comparator.comparing(objRow -> objRow.getLong("seq"))).collect(Collectors.toList());
        // The grid is emptied and then refilled in one batch from the sub-entry, so grid rows
        // follow the sub-entry's order and carry its ids.
        model.deleteEntryData("entryentity");
        Map<Long, DynamicObject> evaledObjMap = objinfoperList.stream().collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity()));
        TableValueSetter tableValueSetter = new TableValueSetter();
        log.info("EvaluatorRealCommonPlugin#renderEvaluatorInfoEntry currentTimeMillis3: {}", System.currentTimeMillis());
        // TableValueSetter gathers values column by column: each pass adds one value for every
        // field, so the n-th batch row is built from the n-th sub-entry row.
        for (DynamicObject subEntry : evaluatorRealSubEntry) {
            tableValueSetter.addField("id", subEntry.get("id"));// 评价人ID
            // 获取该"评价人"在objInfo这一行对应的值，并赋值
            DynamicObject evaledObj = evaledObjMap.get(subEntry.getLong("evaledobj"));
            tableValueSetter.addField("pername", evaledObj.get("pername"));
            tableValueSetter.addField("pernumber", evaledObj.get("pernumber"));
            tableValueSetter.addField("company", evaledObj.get("percompany"));
            tableValueSetter.addField("adminorg", evaledObj.get("peradminorg"));

            tableValueSetter.addField("position", evaledObj.get("perposition"));
            tableValueSetter.addField("job", evaledObj.get("perjob"));

            // The grid stores the body by id, while weight and description are copied as they are.
            tableValueSetter.addField("evalbody", subEntry.get("evalbody.id"));
            tableValueSetter.addField("evalbodyweightreal", subEntry.get("evalbodyweightreal"));
            tableValueSetter.addField("evalbodydesreal", subEntry.get("evalbodydesreal"));

            setEvaluatorValue(tableValueSetter, subEntry, contentEntry);
        }
        log.info("EvaluatorRealCommonPlugin#renderEvaluatorInfoEntry currentTimeMillis4: {}", System.currentTimeMillis());
        // One batch insert followed by a single refresh of the grid control, instead of a refresh
        // per row.
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        log.info("EvaluatorRealCommonPlugin#renderEvaluatorInfoEntry currentTimeMillis5: {}", System.currentTimeMillis());
        view.updateView("entryentity");
        log.info("EvaluatorRealCommonPlugin#renderEvaluatorInfoEntry currentTimeMillis6: {}", System.currentTimeMillis());
    }

    /**
     * 根据组织的属性生成组织分录的数据
     *
     * @param view                    当前视图
     * @param model                   当前数据模型
     * @param contentEntry            考评内容分录数据
     * @param objInfoOrgSubEntry      考评组织分录数据
     * @param evaluatorRealSubEntry   评价人分录数据
     */
    default void renderEvaluatorInfoEntryOrg(IFormView view, AbstractFormDataModel model, DynamicObject contentEntry, DynamicObjectCollection objInfoOrgSubEntry, DynamicObjectCollection evaluatorRealSubEntry) {
        // Same flow as the person grid, but it writes the organization columns and the
        // org-suffixed body fields into entryentityorg.
        List<DynamicObject> objinfoorgList = objInfoOrgSubEntry.stream().sorted(Comparator.comparing(objRow -> objRow.getLong("seq"))).collect(Collectors.toList());
        model.deleteEntryData("entryentityorg");
        Map<Long, DynamicObject> evaledObjMap = objinfoorgList.stream().collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity()));
        TableValueSetter tableValueSetter = new TableValueSetter();
        for (DynamicObject subEntry : evaluatorRealSubEntry) {
            tableValueSetter.addField("id", subEntry.get("id"));// 评价人ID
            // 获取该"评价人"在objInfo这一行对应的值，并赋值
            DynamicObject evaledObj = evaledObjMap.get(subEntry.getLong("evaledobj"));
            tableValueSetter.addField("orgnumber", evaledObj.get("orgnumber"));
            tableValueSetter.addField("orgname", evaledObj.get("orgname"));
            tableValueSetter.addField("institutionaltype", evaledObj.get("institutionaltype"));
            tableValueSetter.addField("parmanageorg", evaledObj.get("parmanageorg"));
            tableValueSetter.addField("registerdate", evaledObj.get("registerdate"));
            tableValueSetter.addField("subcompany", evaledObj.get("subcompany"));

            tableValueSetter.addField("evalbodyorg", subEntry.get("evalbody.id"));
            tableValueSetter.addField("evalbodyweightrealorg", subEntry.get("evalbodyweightreal"));
            tableValueSetter.addField("evalbodydesrealorg", subEntry.get("evalbodydesreal"));

            setEvaluatorValue(tableValueSetter, subEntry, contentEntry);
        }
        model.batchCreateNewEntryRow("entryentityorg", tableValueSetter);
        view.updateView("entryentityorg");
    }

    /**
     * 点击   评价主体设置    按钮打开  设置评价主体    界面
     *
     * @param view         视图
     * @param plugin       评价任务详情插件
     * @param evaledObjType 评价对象类型
     */
    default void showSetEvaluatorBody(IFormView view, IFormPlugin plugin, String evaledObjType) {
        // Opens the body setup form as a modal dialog; when it closes, the reply goes back to the
        // given plugin under the action key setevaluatorbody.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soeem_setevaluatorreal");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack callBack = new CloseCallBack(plugin, "setevaluatorbody");
        parameter.setCloseCallBack(callBack);
        List<Map<String, Object>> list = new ArrayList<>(10);
        // Distinct bodies are read back from the visible grid, with the first row per body id
        // winning, and sent as a JSON list of evalbody, evalbodyweightreal and evalbodydesreal
        // maps. Organization grid columns are mapped onto the same keys, so the dialog sees one
        // format.
        Set<Long> evalBodys = new HashSet<>(16);
        // 考评对象为员工
        if (HRStringUtils.equals(evaledObjType, EVALEDOBJTYPE_PER)) {
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            for (DynamicObject entry : entryEntity) {
                Long evalBody = entry.getLong("evalbody.id");
                if (Objects.nonNull(entry.get("evalbody.id")) && evalBodys.add(evalBody)) {
                    Map<String, Object> map = new HashMap<>(16);
                    map.put("evalbody", entry.get("evalbody"));
                    map.put("evalbodyweightreal", entry.get("evalbodyweightreal"));
                    map.put("evalbodydesreal", entry.get("evalbodydesreal"));
                    list.add(map);
                }
            }
        } else if (HRStringUtils.equals(evaledObjType, EVALEDOBJTYPE_ORG)) {//考评对象为组织
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentityorg");
            for (DynamicObject entry : entryEntity) {
                Long evalBody = entry.getLong("evalbodyorg.id");
                if (Objects.nonNull(entry.get("evalbodyorg.id")) && evalBodys.add(evalBody)) {
                    Map<String, Object> map = new HashMap<>(16);
                    map.put("evalbody", entry.get("evalbodyorg"));
                    map.put("evalbodyweightreal", entry.get("evalbodyweightrealorg"));
                    map.put("evalbodydesreal", entry.get("evalbodydesrealorg"));
                    list.add(map);
                }
            }
        }
        // When the grid holds no body, the custom param is left out rather than sent as an empty
        // list.
        if (list.size() > 0) {
            parameter.setCustomParam("setevaluatorbody", SerializationUtils.toJsonString(list));
        }
        view.showForm(parameter);
    }

    /**
     * 设置评价人界面上的   评价主体    选择详情
     *
     * @param returnData             设置评价主体界面返回的评价主体分录
     * @param contentEntry           考评内容分录数据
     * @param view                   视图
     * evalbody:评价主体;evalbodyweightreal:权重;evalbodydesreal:得分说明
     */
    default void setEvaluatorBody(Object returnData, DynamicObject contentEntry, IFormView view) {
        // returnData is cast to a collection of body rows, one per chosen body; null does nothing
        // at all.
        if (returnData != null) {
            DynamicObjectCollection bodyEntryEntity = (DynamicObjectCollection) returnData;
            DynamicObjectCollection evaluatorRealSubEntry = contentEntry.getDynamicObjectCollection("evaluatorrealsubentry");
            DynamicObjectCollection objInfoPerSubEntry = contentEntry.getDynamicObjectCollection("objinfopersubentry");
            DynamicObjectCollection objInfoOrgSubEntry = contentEntry.getDynamicObjectCollection("objinfoorgsubentry");
            DynamicObjectCollection objInfoSubEntry = new DynamicObjectCollection();
            // If the type matches neither constant, objInfoSubEntry stays an empty collection, so
            // the batch below creates zero rows.
            String entryEntityId = "";

            // 判断是按人还是按组织
            String evaledObjType = contentEntry.getString("evaledobjtype");
            GetEvaluatorResult result = null;
            if (HRStringUtils.equals(evaledObjType, EVALEDOBJTYPE_PER)) {
                objInfoSubEntry = objInfoPerSubEntry;
                entryEntityId = "entryentity";
                // Only the person branch calls the function; for organizations result stays null,
                // so no prefill happens.
                result = invokeHrcsFun(returnData, contentEntry, view);
            } else if (HRStringUtils.equals(evaledObjType, EVALEDOBJTYPE_ORG)) {
                objInfoSubEntry = objInfoOrgSubEntry;
                entryEntityId = "entryentityorg";
            }

            //备份旧数据
            Map<String, DynamicObject> evaluatorOldMap = evaluatorRealSubEntry.stream()
                    .collect(Collectors.toMap(obj -> obj.getString("evaledobj") + "_" + obj.getString("evalbody.id"),
                            Function.identity()));

            // 设置当前选中行索引
            DynamicObjectCollection contententryentity = view.getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity");
            // The content row index is worked out from seq, for example seq 3 gives index 2, which
            // assumes seq runs 1..n in grid order. The old rows were indexed just before this by
            // evaledobj_evalbody.id without a merge function, so duplicate keys make that toMap
            // throw.
            int currentIndex = contententryentity.stream().filter(entry -> entry.getLong("id") == contentEntry.getLong("id")).findFirst().get().getInt("seq") - 1;
            view.getParentView().getModel().setEntryCurrentRowIndex("contententryentity", currentIndex);

            // 批量删除和新建
            view.getParentView().getModel().deleteEntryData("evaluatorrealsubentry");
            // All rows are created first as objects times bodies, for example 4 objects and 3
            // bodies give 12 rows. Row i*bodies+j then belongs to object i and body j, which is
            // the position the nested loop reads.
            view.getParentView().getModel().batchCreateNewEntryRow("evaluatorrealsubentry", objInfoSubEntry.size() * bodyEntryEntity.size());
            DynamicObjectCollection evaluatorrealsubentry = view.getParentView().getModel().getEntryEntity("evaluatorrealsubentry");

            // 批量处理数据
            for (int i = 0; i < objInfoSubEntry.size(); i++) {
                DynamicObject objInfoPer = objInfoSubEntry.get(i);
                String objInfoPerId = objInfoPer.getString("id");

                for (int j = 0; j < bodyEntryEntity.size(); j++) {
                    DynamicObject body = bodyEntryEntity.get(j);
                    String bodyId = body.getString("evalbody.id");
                    String key = objInfoPerId + "_" + bodyId;

                    DynamicObject evaluatorRealSubEntryObj = evaluatorrealsubentry.get(i * bodyEntryEntity.size() + j);
                    // A matching old row is copied whole, evaluators included, and keeps its old
                    // id. Weight and description are then overwritten from the returned body row
                    // in both cases, so edits made in the dialog win.
                    if (evaluatorOldMap.containsKey(key)) {
                        HRDynamicObjectUtils.copy(evaluatorOldMap.get(key), evaluatorRealSubEntryObj);
                        evaluatorRealSubEntryObj.set("id", evaluatorOldMap.get(key).getLong("id")); // 评价人ID
                    } else {
                        // 生成唯一性ID，可解绑源ID
                        evaluatorRealSubEntryObj.set("id", ID.genLongId());
                        evaluatorRealSubEntryObj.set("evaledobj", objInfoPer.get("id")); // 被考评对象
                        evaluatorRealSubEntryObj.set("evalbody", body.get("evalbody")); // 评价主体
                        evaluatorRealSubEntryObj.set("evaledobjtypereal", evaledObjType);
                    }

                    evaluatorRealSubEntryObj.set("evalbodyweightreal", body.get("evalbodyweightreal")); // 评价主体权重
                    evaluatorRealSubEntryObj.set("evalbodydesreal", body.get("evalbodydesreal")); // 评价主体描述

                    // 判断是否开启Hrcs函数：
                    // • 评价对象为人员
                    // • 评价对象数据来源为平台
                    if (result != null && HRStringUtils.equals(evaledObjType, EVALEDOBJTYPE_PER) && HRStringUtils.equals(objInfoPer.getString("perdatasource"), "1")) {
                        // 判断当前评价主体是否开启Hrcs函数
                        long evalBodyId = evaluatorRealSubEntryObj.getLong("evalbody.id");
                        long evalObjId = objInfoPer.getLong("empposorgrelid");
                        List<DynamicObject> evaluatorDOList = result.getEvaluatorDO(evalObjId, evalBodyId);
                        // continue skips only the prefill for this pair; weight and description
                        // were already written above.
                        if (CollectionUtils.isEmpty(evaluatorDOList)) {
                            // 若Hrcs函数查询结果为空（人员+评价主体没有对应的评价人），则不进行后续操作
                            continue;
                        }

                        // 获取或创建内部评价人集合
                        DynamicObjectCollection inevaluatorCol = evaluatorRealSubEntryObj.getDynamicObjectCollection("inevaluator");

                        // 遍历内部评价人列表，添加到内部评价人集合中，已存在的跳过
                        for (DynamicObject innerEvaluatorDO : evaluatorDOList) {
                            // 检查该评价人是否已经存在
                            boolean isDuplicate = inevaluatorCol.stream()
                                    .anyMatch(inEvaluator -> Objects.equals(inEvaluator.getLong("fbasedataid_id"), innerEvaluatorDO.getLong("id")));

                            // 如果不存在，则添加到集合中
                            if (!isDuplicate) {
                                DynamicObject dynamicObject = inevaluatorCol.addNew();
                                dynamicObject.set("fbasedataid", innerEvaluatorDO);
                            }
                        }

                    }
                }
            }

            // 更新视图
            view.getParentView().updateView("contententryentity");
            view.getParentView().updateView("evaluatorrealsubentry");
            // The changes were made on the parent's model, so the parent view's queued updates are
            // sent along with this view's response.
            view.sendFormAction(view.getParentView());

            // 更新分录的 评价主体
            AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
            // The local grid is then rebuilt from the freshly written parent rows, in the same way
            // as renderEvaluatorInfoEntryPer and renderEvaluatorInfoEntryOrg.
            model.deleteEntryData(entryEntityId);
            Map<Long, DynamicObject> evaledObjMap = objInfoSubEntry.stream()
                    .collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity()));
            TableValueSetter tableValueSetter = new TableValueSetter();

            // 判断是按人还是按组织，区分增加 评价人
            if (HRStringUtils.equals(evaledObjType, EVALEDOBJTYPE_PER)) {
                for (DynamicObject subEntry : evaluatorrealsubentry) {
                    tableValueSetter.addField("id", subEntry.get("id"));// 评价人ID
                    // 批量获取 被考评对象 评价主体 分录字段数据并赋值
                    DynamicObject evaledObj = evaledObjMap.get(subEntry.getLong("evaledobj"));
                    tableValueSetter.addField("pername", evaledObj.get("pername"));
                    tableValueSetter.addField("pernumber", evaledObj.get("pernumber"));
                    tableValueSetter.addField("company", evaledObj.get("percompany"));
                    tableValueSetter.addField("adminorg", evaledObj.get("peradminorg"));

                    tableValueSetter.addField("position", evaledObj.get("perposition"));
                    tableValueSetter.addField("job", evaledObj.get("perjob"));

                    tableValueSetter.addField("evalbody", subEntry.get("evalbody.id"));
                    tableValueSetter.addField("evalbodyweightreal", subEntry.get("evalbodyweightreal"));
                    tableValueSetter.addField("evalbodydesreal", subEntry.get("evalbodydesreal"));

                    setEvaluatorValue(tableValueSetter, subEntry, contentEntry);
                }
            } else if (HRStringUtils.equals(evaledObjType, EVALEDOBJTYPE_ORG)) {
                for (DynamicObject subEntry : evaluatorrealsubentry) {
                    tableValueSetter.addField("id", subEntry.get("id"));// 评价人ID
                    // 获取该"评价人"在objInfo这一行对应的值，并赋值
                    DynamicObject evaledObj = evaledObjMap.get(subEntry.getLong("evaledobj"));
                    tableValueSetter.addField("orgnumber", evaledObj.get("orgnumber"));
                    tableValueSetter.addField("orgname", evaledObj.get("orgname"));
                    tableValueSetter.addField("institutionaltype", evaledObj.get("institutionaltype"));
                    tableValueSetter.addField("parmanageorg", evaledObj.get("parmanageorg"));
                    tableValueSetter.addField("registerdate", evaledObj.get("registerdate"));
                    tableValueSetter.addField("subcompany", evaledObj.get("subcompany"));

                    tableValueSetter.addField("evalbodyorg", subEntry.get("evalbody.id"));
                    tableValueSetter.addField("evalbodyweightrealorg", subEntry.get("evalbodyweightreal"));
                    tableValueSetter.addField("evalbodydesrealorg", subEntry.get("evalbodydesreal"));

                    setEvaluatorValue(tableValueSetter, subEntry, contentEntry);
                }
            }
            model.batchCreateNewEntryRow(entryEntityId, tableValueSetter);
            view.updateView(entryEntityId);
        }
    }

    /**
     * 执行Hrcs函数并处理结果
     * • 按人考评
     * • 从选择器返回结果调用Hrcs函数
     */
    default GetEvaluatorResult invokeHrcsFun(Object returnData, DynamicObject contentDO, IFormView formView) {
        // Keeps only returned body rows whose body has a function and whose isnew reads "1". If
        // none qualify, the remote call is skipped and null is returned.
        if (returnData != null) {
            DynamicObjectCollection bodyEntryEntity = (DynamicObjectCollection) returnData;
            List<DynamicObject> evalBodyList = bodyEntryEntity.stream()
                    .filter(entryRow -> Objects.nonNull(entryRow.get("evalbody.function"))
                            && HRStringUtils.equals(entryRow.getString("isnew"), "1"))
                    .map(entryRow -> entryRow.getDynamicObject("evalbody"))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(evalBodyList)) {
                return null;
            }
            // evalBodyList is a List, so overload resolution selects the List version rather than
            // recursing into this one.
            return this.invokeHrcsFun(evalBodyList, contentDO, formView);
        }
        return null;
    }

    /**
     * 执行Hrcs函数并处理结果
     */
    default GetEvaluatorResult invokeHrcsFun(List<DynamicObject> evalBodyDOList, DynamicObject contentDO, IFormView formView) {

        // 查看状态下不调用函数
        if (formView.getFormShowParameter().getStatus() == OperationStatus.VIEW) {
            // A null result means no prefill, and every caller then leaves the evaluators as they
            // are.
            return null;
        }

        // 如果评价主体都没有维护任务函数，则不调用函数直接返回
        if (CollectionUtils.isEmpty(evalBodyDOList) || evalBodyDOList.stream().noneMatch(body -> body.get("function") != null)) {
            // A null or empty body list, or one where no body carries a function, returns null
            // before any query runs.
            return null;
        }

        // 参数2：评价对象id列表
        Set<Long> evalObjIdSet = contentDO.getDynamicObjectCollection("objinfopersubentry")
                .stream()
                .filter(evalObjRow -> HRStringUtils.equals(evalObjRow.getString("perdatasource"), "1")) // 过滤评价对象数据来源为平台的数据
                .map(evalObjRow -> evalObjRow.getLong("empposorgrelid"))
                .collect(Collectors.toSet());
        // Only person rows whose perdatasource is "1" are sent, by empposorgrelid and deduplicated
        // by the set; when there are none, the remote call is skipped.
        if (CollectionUtils.isEmpty(evalObjIdSet)) {
            return null;
        }

        // 参数3：函数列表
        Object[] functionIdArr = evalBodyDOList.stream()
                .map(body -> body.getLong("function.id"))
                .toArray();
        // All referenced functions load in one query. Each body is then matched to its loaded
        // function by id, and a body whose function did not load is left out of the request.
        DynamicObject[] functionDOArr = HRBaseServiceHelper.create("hrcs_function")
                .loadDynamicObjectArray(functionIdArr);

        List<GetEvaluatorParam> getEvaluatorParamList = new ArrayList<>(evalBodyDOList.size());
        for (DynamicObject evalBodyDO : evalBodyDOList) {
            GetEvaluatorParam getEvaluatorParam = new GetEvaluatorParam();

            // 参数1：考评内容id
            getEvaluatorParam.setEvalContentId(contentDO.getLong("id"));

            // 参数5：考评任务id
            Long evalTaskId = (Long) formView.getFormShowParameter().getCustomParam("evalTaskId");
            // The task id comes from the form's evalTaskId custom param, and the cast requires it
            // to be stored as a Long.
            getEvaluatorParam.setEvalTaskId(evalTaskId);

            getEvaluatorParam.setEvalBodyDO(evalBodyDO);

            long functionId = evalBodyDO.getLong("function.id");
            Optional<DynamicObject> functionOp = Arrays.stream(functionDOArr)
                    .filter(functionDO -> functionId == functionDO.getLong("id"))
                    .findFirst();
            if (!functionOp.isPresent()) {
                continue;
            }
            getEvaluatorParam.setFunctionDO(functionOp.get());

            // Every request entry shares the same set of object ids, so the service is asked about
            // each object for every body.
            getEvaluatorParam.setEvalObjIdList(evalObjIdSet);

            getEvaluatorParamList.add(getEvaluatorParam);

        }

        // One remote call to the bes service covers all bodies. A missing or unsuccessful result
        // yields null; a successful one is passed through convertEvaluatorId2Dy before it is
        // returned, and the prefill loops read it through getEvaluatorDO.
        GetEvaluatorResult getEvaluatorResult = (GetEvaluatorResult) HRMServiceHelper.invokeHRMPService("bes", "EvaluatorFunctionService", "invokeHrcsFunction",
                new Object[]{getEvaluatorParamList});
        if (getEvaluatorResult != null && getEvaluatorResult.isSuccess()) {
            getEvaluatorResult.convertEvaluatorId2Dy();
            return getEvaluatorResult;
        }
        return null;
    }

    /**
     * 设置评价人界面上的   内部评价人、外部评价人、评价人    字段
     *
     * @param tableValueSetter       利用TableValueSetter对评价人子分录进行赋值
     * @param evaluatorReal          评价人子分录的一行数据
     * @param contentEntry           考评内容分录数据
     */
    default void setEvaluatorValue(TableValueSetter tableValueSetter, DynamicObject evaluatorReal, DynamicObject contentEntry) {
        // Writes one grid row's evaluator columns: the internal evaluator collection, the raw
        // outsider id tag, and a display string from appendEvaluatorName. Field names come from
        // the content entry's type, and any value other than the person constant takes the
        // org-suffixed names.
        DynamicObjectCollection realOutsiderSubEntry = contentEntry.getDynamicObjectCollection("realoutsidersubentry");//获取外部评价人实体
        DynamicObjectCollection innerEvaluatorCol = evaluatorReal.getDynamicObjectCollection("inevaluator");//内部评价人
        String evaluatorRealString = evaluatorReal.getString("outevaluator_tag");//外部评价人
        String evaledObjType = contentEntry.getString("evaledobjtype");
        // 按人考评
        if (HRStringUtils.equals(evaledObjType, EVALEDOBJTYPE_PER)) {
            tableValueSetter.addField("employee", innerEvaluatorCol);//内部评价人赋值
            tableValueSetter.addField("evaluatorrealid_tag", evaluatorRealString);//外部评价人赋值
        } else {
            //按组织考评
            tableValueSetter.addField("employeeorg", innerEvaluatorCol);//内部评价人赋值
            tableValueSetter.addField("evaluatorrealidorg_tag", evaluatorRealString);
        }

        // 拼接   评价人   字段
        StringBuilder evaluator = new StringBuilder();
        appendEvaluatorName(innerEvaluatorCol, evaluatorRealString, evaluator, realOutsiderSubEntry, contentEntry, evaluatorReal);
        if (HRStringUtils.equals(evaledObjType, EVALEDOBJTYPE_PER)) {
            tableValueSetter.addField("evaluator_tag", evaluator);
        } else {
            tableValueSetter.addField("evaluatororg_tag", evaluator);
        }
    }

    /**
     * Builds the display text for one row: its internal evaluators sorted by employee number, then
     * its outsiders, each shown as a name followed by a full-width semicolon. A name gets its
     * number or phone in parentheses when that name belongs to more than one distinct number or
     * phone anywhere in the content entry, not just in this row.
     */
    default void appendEvaluatorName(DynamicObjectCollection innerEvaluatorCol, String evaluatorRealString, StringBuilder evaluator, DynamicObjectCollection realOutsiderSubEntry, DynamicObject contentEntry, DynamicObject nowEvaluatorReal) {
        DynamicObjectCollection evaluatorRealSubEntry = contentEntry.getDynamicObjectCollection("evaluatorrealsubentry");
        // 当前行的内外部评价人：工号或手机号-名称
        Map<String, String> inAndOutEvalNamesMap = Maps.newLinkedHashMap();
        // 所有行的内部评价人及外部评价人：工号或手机号-姓名
        HashMap<String, String> contentNameNumTeleMap = Maps.newHashMap();
        // Collects every internal evaluator in the entry keyed by employee number, keeping the
        // first name seen for each number, so a person who appears in many rows counts once.
        evaluatorRealSubEntry.stream().forEach(evaluatorReal -> {
            DynamicObjectCollection inEvaluatorCol = evaluatorReal.getDynamicObjectCollection("inevaluator");
            inEvaluatorCol.forEach(inEvaluator -> {
                if(!contentNameNumTeleMap.containsKey(inEvaluator.getString("fbasedataid.empnumber"))){
                    contentNameNumTeleMap.put(inEvaluator.getString("fbasedataid.empnumber"), inEvaluator.getString("fbasedataid.name"));
                }
            });
        });

        // Outsiders are keyed by phone with put, so a later outsider with the same phone replaces
        // the earlier name.
        realOutsiderSubEntry.forEach(outEvaluator -> contentNameNumTeleMap.put(outEvaluator.getString("evalorouttel"), outEvaluator.getString("evaloroutname")));
        // 当前行的内部评价人，按工号排序
        List<DynamicObject> innerEvaluatorList = Lists.newArrayListWithExpectedSize(10);
        innerEvaluatorList.addAll(innerEvaluatorCol);

        // Missing employee numbers sort as empty strings, which puts those evaluators first.
        innerEvaluatorList.sort(Comparator.comparing(obj -> {
            Object empNumber = obj.get("fbasedataid.empnumber");
            return empNumber != null ? empNumber.toString(): "";
        }));

        // The LinkedHashMap is keyed by number, so the order is sorted internal evaluators
        // followed by outsiders, and two entries with the same key collapse into the last name.
        innerEvaluatorList.forEach(innerEvaluator -> {
            inAndOutEvalNamesMap.put(innerEvaluator.getString("fbasedataid.empnumber"), innerEvaluator.getString("fbasedataid.name"));
        });

        addCurrentOutNameList(evaluatorRealString, realOutsiderSubEntry, inAndOutEvalNamesMap);

        // Counts how many distinct numbers or phones share each name. For example, {E01:Wang,
        // E07:Wang, T1:Li} gives Wang→2 and Li→1.
        Map<String, Long> nameCountMap = contentNameNumTeleMap.values().stream()
                .filter(Objects::nonNull)
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));

        // 姓名重复时拼接工号或手机号
        for (Map.Entry<String, String> entry : inAndOutEvalNamesMap.entrySet()) {
            String empNumber = entry.getKey();
            String evaluatorName = entry.getValue();
            Long count = nameCountMap.get(evaluatorName);
            // A count above 1 means a namesake exists somewhere in the entry. With the counts
            // above, a row holding E01 and T1 renders as "Wang(E01)；Li；".
            if (count != null && count > 1) {
                evaluator.append(evaluatorName).append("(").append(empNumber).append(")").append("；");
            }else{
                evaluator.append(evaluatorName).append("；");
            }
        }
    }

    /**
     * Adds the outsiders referenced by a row's comma-separated id tag, keyed by phone. Each piece
     * goes straight to Long.parseLong without trimming, so a tag such as "11, 12" or "11,,12"
     * throws NumberFormatException.
     */
    default void addCurrentOutNameList(String evaluatorRealString, DynamicObjectCollection realOutsiderSubEntry, Map<String, String> inAndOutEvalNamesMap) {
        if (HRStringUtils.isNotEmpty(evaluatorRealString)) {
            String[] outerIds = evaluatorRealString.split(",");
            List<Long> outerList = Lists.newArrayListWithExpectedSize(10);
            for (String outerId : outerIds) {
                outerList.add(Long.parseLong(outerId));

            }
            // Outsider rows are walked in collection order, not tag order, so the names follow the
            // outsider sub-entry's order.
            for (DynamicObject dynamicObject : realOutsiderSubEntry) {
                if (outerList.contains(dynamicObject.getLong("id"))) {
                    String name = dynamicObject.getString("evaloroutname");
                    String tel = dynamicObject.getString("evalorouttel");
                    inAndOutEvalNamesMap.put(tel, name);
                }

            }
        }
    }

    /**
     * Row-local variant: the namesake check only looks at this row's internal and outsider names,
     * so a name gets its key in parentheses only when it occurs more than once within the row
     * itself.
     */
    default void appendEvaluatorName(DynamicObjectCollection innerEvaluatorCol, String evaluatorRealString, StringBuilder evaluator, DynamicObjectCollection subOutRealEntryCol) {
        // 姓名重复时，需要拼接上工号
        Map<String, String> emNameNumberMap = Maps.newLinkedHashMap();
        List<DynamicObject> innerDyList = Lists.newArrayListWithExpectedSize(10);
        innerDyList.addAll(innerEvaluatorCol);

        innerDyList.sort(Comparator.comparing(obj -> {
            Object empNumber = obj.get("fbasedataid.empnumber");
            return empNumber != null ? empNumber.toString(): "";
        }));
        List<String> inAndOutEvalNames = Lists.newArrayListWithExpectedSize(10);
        for (DynamicObject inEmployee : innerDyList) {
            String empNumber = inEmployee.getString("fbasedataid.empnumber");
            String name = inEmployee.getString("fbasedataid.name");
            // The map collapses repeated keys, but the list keeps every name. So the same number
            // listed twice still counts the name twice, and for example "Wang" with E01 twice
            // renders once as "Wang(E01)；".
            emNameNumberMap.put(empNumber, name);
            inAndOutEvalNames.add(name);
        }
        if (HRStringUtils.isNotEmpty(evaluatorRealString)) {
            String[] outerIds = evaluatorRealString.split(",");
            List<Long> outerList = Lists.newArrayListWithExpectedSize(10);
            for (String outerId : outerIds) {
                outerList.add(Long.parseLong(outerId));
            }
            for (DynamicObject dynamicObject : subOutRealEntryCol) {
                if (outerList.contains(dynamicObject.getLong("id"))) {
                    String name = dynamicObject.getString("evaloroutname");
                    String tel = dynamicObject.getString("evalorouttel");
                    emNameNumberMap.put(tel, name);
                    inAndOutEvalNames.add(name);
                }
            }
        }
        Map<String, String> nameToEmpNumberMap = Maps.newHashMap();
        for (Map.Entry<String, String> entry : emNameNumberMap.entrySet()) {
            String empNumber = entry.getKey();
            String name = entry.getValue();
            if (!nameToEmpNumberMap.containsKey(name)) {
                nameToEmpNumberMap.put(name, empNumber);
            }
        }
        String keyFound = "";
        for (Map.Entry<String, String> entry : emNameNumberMap.entrySet()) {
            String name = entry.getValue();
            // Collections.frequency scans the whole name list on each entry, so duplicates are
            // found across internal evaluators and outsiders alike.
            if (Collections.frequency(inAndOutEvalNames, name) > 1) {
                keyFound = entry.getKey();
                evaluator.append(name).append("(").append(keyFound).append(")").append("；");
            }
            else {
                evaluator.append(name).append("；");
            }
        }
    }

    /**
     * 点击    通知设置   按钮打开   评价任务设置通知    界面
     *
     * @param view         视图
     * @param plugin       评价任务详情插件
     * @param contentEntry 考评内容分录数据
     */
    default void showSetEvaluatorMsg(IFormView view, IFormPlugin plugin, DynamicObject contentEntry) {
        // The whole content entry is serialized to Base64 into the custom param cont for the
        // notice dialog, and the reply comes back under the action key setmsg.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soeem_evaltasksetmsg");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack callBack = new CloseCallBack(plugin, "setmsg");
        parameter.setCloseCallBack(callBack);
        parameter.setCustomParam("cont", SerializationUtils.serializeToBase64(contentEntry));
        view.showForm(parameter);
    }

    /**
     * 接收通知设置界面返回的数据
     *
     * @param returnData   弹出页面返回的数据
     * @param contentEntry 考评内容分录数据
     * @param view         视图
     */
    default void setEvaluatorMsg(Object returnData, DynamicObject contentEntry, IFormView view) {
        // Accepts either the dialog's data entity on its own or a map holding it under dataEntity
        // together with a contmsg list; only the map form can carry per-send themes and templates.
        if (returnData != null) {
            DynamicObject msg;
            List<Map<String, String>> contmsgData = null;
            if (returnData instanceof Map) {
                Map<String, Object> returnMap = (Map<String, Object>) returnData;
                msg = (DynamicObject) returnMap.get("dataEntity");
                contmsgData = (List<Map<String, String>>) returnMap.get("contmsg");
            } else {
                msg = (DynamicObject) returnData;
            }
            // The notice flag is stored as "1" or "0"; the other notice fields are copied
            // unchanged, and the rich text goes into emailrichtext_tag.
            contentEntry.set("evalnoticemsg", msg.getBoolean("evalnoticemsg") ? "1" : "0");
            contentEntry.set("sendchannel", msg.get("sendchannel"));
            contentEntry.set("emailtheme", msg.get("emailtheme"));
            contentEntry.set("emailrichtext_tag", msg.get("emailrichtext"));
            contentEntry.set("smstemplate", msg.get("smstemplate"));
            contentEntry.set("systemplate", msg.get("systemplate"));
            contentEntry.set("msgtemplate", msg.get("msgtemplate"));
            contentEntry.set("themesms", msg.get("themesms"));
            contentEntry.set("themesys", msg.get("themesys"));

            // 回显主题、模板
            if (null != contmsgData && !contmsgData.isEmpty()) {
                DynamicObjectCollection contmsgColl = contentEntry.getDynamicObjectCollection("contmsg");
                contmsgColl.clear();
                for (Map<String, String> row : contmsgData) {
                    DynamicObject newRow = contmsgColl.addNew();
                    newRow.set("dysendnum", row.get("dysendnum"));
                    newRow.set("dytheme", row.get("dytheme"));
                    newRow.set("dytemplate", row.get("dytemplate"));
                }
            } else {
                // 清空主题、模板
                DynamicObjectCollection contmsgColl = contentEntry.getDynamicObjectCollection("contmsg");
                if (null != contmsgColl) {
                    contmsgColl.clear();
                }
            }
            // The content grid lives on the parent view, so it is refreshed there and its queued
            // updates are pushed with this response before the success notice is shown.
            view.getParentView().updateView("contententryentity");
            view.sendFormAction(view.getParentView());
            view.showSuccessNotification(ResManager.loadKDString("设置评价通知成功。", "EvaluatorRealCommonPlugin_0", "sihc-soeem-formplugin", new Object[0]));
        }
    }
}
