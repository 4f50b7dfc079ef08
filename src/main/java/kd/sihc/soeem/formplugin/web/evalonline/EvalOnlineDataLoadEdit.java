/*
 * Builds the online-evaluation page data when the form is created, and swaps in an error page when
 * no evaluation data is found. createNewData reads login parameters from the view and then calls
 * EvalOnlineHelper to load contents, sub tasks, evaluated objects and saved results. It then
 * writes one content entry row per content, each holding object sub-rows and result sub-rows. A
 * result row is created for every object and indicator pair and keyed "objectId_indicatorId", so
 * saved results can be laid onto it. A thread-local flag carries the "no data" outcome from
 * createNewData to afterCreateNewData, which must run afterwards on the same thread.
 */
package kd.sihc.soeem.formplugin.web.evalonline;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.bes.business.domain.evalonline.EvalOnlineHelper;
import kd.hrmp.bes.common.dto.LoginParamDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectOrgDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectPerDTO;
import kd.hrmp.bes.common.dto.evalonline.evalresult.EvalResultDTO;
import kd.sihc.soeem.business.formservice.EvalOnlineMobFormService;
import kd.sihc.soeem.formplugin.web.common.OnlineEvalLinkAdaptHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;

/**
 * @Description: 在线评估 加载评估任务、评估数据、评估结果的表单插件
 *
 */
public class EvalOnlineDataLoadEdit extends HRDataBaseEdit implements RowClickEventListener {
    private static final Log LOG = LogFactory.getLog(EvalOnlineDataLoadEdit.class);

    /**
     * Null until initLoginParamDto runs inside createNewData, so getEvalTaskId and fillDataEntity
     * only work after that step.
     */
    private LoginParamDTO loginParamDTO = null;

    /**
     * 准备登录参数
     */
    private void initLoginParamDto(IFormView formView) {
        loginParamDTO = new EvalOnlineMobFormService().getLoginParam(formView);
        // Fails at once with NullPointerException when the service returns no login parameters,
        // instead of failing later inside the helper calls.
        Objects.requireNonNull(loginParamDTO);
    }

    private long getEvalTaskId() {
        return loginParamDTO.getEvalTaskId();
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
        // 初始化登录参数
        initLoginParamDto(getView());
        // 获取实体实例
        DynamicObject dataEntity = new DynamicObject(this.getModel().getDataEntityType());
        // The entity is handed to the event while still empty; fillDataEntity then fills this same
        // instance, so the rows it adds are the ones the event carries.
        e.setDataEntity(dataEntity);
        // 填充页面数据并记录耗时
        StopWatch stopWatch = new StopWatch("EvalOnlineDataLoadEdit");
        stopWatch.start();
        fillDataEntity(dataEntity);
        stopWatch.stop();
        // The StopWatch's string form includes the elapsed time, so the log line records how long
        // the loading and row building took.
        LOG.info("EvalOnlineDataLoadEdit.makeUpDataEntity cost:{}", stopWatch);
    }

    /**
     * 设置评估任务，无数据时显示错误页面
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 1.设置评估任务字段
        getModel().setValue("evaltask", getEvalTaskId());
        // 2.若无数据 则显示异常信息页面 不显示正常页面
        Boolean findData = FIND_DATA_FLAG.get();
        // The flag starts as TRUE on every thread, so the error page appears only when
        // fillDataEntity explicitly set FALSE earlier in this same thread.
        if (!findData) {
            if (OnlineEvalLinkAdaptHelper.isPCDevice()) {
                getView().setVisible(Boolean.FALSE, "contentflex" );
                getView().setVisible(Boolean.TRUE, "errorflex" );
                showErrorFlexPC();
            }else {
                getView().setVisible(Boolean.FALSE, "successflex" );
                getView().setVisible(Boolean.TRUE, "errorflex" );
                showErrorFlexMob();
            }
            // Removing the FALSE value returns the thread to the TRUE default, so a later request
            // served by the same pooled thread does not see a stale "no data" result.
            FIND_DATA_FLAG.remove();
        }
    }

    /**
     * PC端嵌入错误页面
     */
    private void showErrorFlexPC() {
        // Embeds the error form into the "errorflex" container that afterCreateNewData has just
        // made visible; the mobile variant below differs only in the form id.
        FormShowParameter showParameter = new FormShowParameter();
        // PC端错误展示页面
        showParameter.setFormId("soeem_loginerrorpage_pc");
        showParameter.setCustomParam("errorMsg", ResManager.loadKDString("抱歉，没有找到您的评价任务。", "EvalOnlineButtonMobEditPlugin_6", "sihc-soeem-formplugin"));
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("errorflex");
        getView().showForm(showParameter);
    }

    private void showErrorFlexMob() {
        FormShowParameter showParameter = new FormShowParameter();
        // 移动端错误展示页面
        showParameter.setFormId("soeem_loginerrorpage_m");
        showParameter.setCustomParam("errorMsg", ResManager.loadKDString("抱歉，没有找到您的评价任务。", "EvalOnlineButtonMobEditPlugin_6", "sihc-soeem-formplugin"));
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("errorflex");
        getView().showForm(showParameter);
    }

    /**
     * Static and per thread: it is shared by all instances of this plugin but isolated between
     * concurrent requests, and it defaults to TRUE until set.
     */
    private static final ThreadLocal<Boolean> FIND_DATA_FLAG = ThreadLocal.withInitial(() -> Boolean.TRUE);

    /**
     * 组织数据
     */
    private void fillDataEntity(DynamicObject dataEntity) {
        // 1. 数据加载
        EvalOnlineHelper evalOnlineHelper = new EvalOnlineHelper();
        // 1.1 评估内容列表
        List<EvalContentDTO> contentList = evalOnlineHelper.getEvalContentList(loginParamDTO);
        // 校验是否是免登录IP
        Boolean isNologinIp = evalOnlineHelper.checkIsNologinIp(contentList);
        // 1.2 评估子任务列表
        DynamicObject[] subTaskList = evalOnlineHelper.getEvalSubTask(loginParamDTO, isNologinIp);
        // 1.3 评估客体列表
        List<EvalObjectDTO> allEvalObjectList = evalOnlineHelper.getEvalEvalObjectList(loginParamDTO, subTaskList, isNologinIp);
        // 1.4 评估结果列表
        List<EvalResultDTO> allEvalResultList = evalOnlineHelper.getEvalEvalResultList(loginParamDTO, subTaskList, contentList, isNologinIp);

        // Only content and objects decide whether data was found; an empty result list still
        // renders the page, with blank result rows. FALSE goes both to the thread-local, for
        // afterCreateNewData in this request, and to the page cache, which stays available to
        // later requests of the page.
        if (CollectionUtils.isEmpty(contentList) || CollectionUtils.isEmpty(allEvalObjectList)) {
            LOG.warn("EvalOnlineDataLoadEdit.fillDataEntity no data");
            FIND_DATA_FLAG.set(Boolean.FALSE);
            getPageCache().put("findDataFlag", "0");
            return;
        }

        // 2. 回填数据
        // 2.1 回填评估者名称
        fillEvalTask(dataEntity, contentList.get(0));
        // 2.2 按评估内容回填评估客体和评估结果
        for (EvalContentDTO evalContent : contentList) {
            // 2.2.1 当前内容对应的评估客体和评估结果
            List<EvalObjectDTO> evalObjectList = allEvalObjectList.stream().filter(e -> e.getEvalContentId().equals(evalContent.getEvalContentId())).collect(Collectors.toList());
            // Each content keeps only the objects and results whose evalContentId equals its own;
            // items matching no content in contentList are never shown.
            List<EvalResultDTO> evalResultList = allEvalResultList.stream().filter(e -> e.getEvalContentId().equals(evalContent.getEvalContentId())).collect(Collectors.toList());
            // 2.2.2 新增内容分录
            DynamicObjectCollection contentEntry = dataEntity.getDynamicObjectCollection("contententryentity");
            // Appends one content row per loop pass; the objects and results for this content go
            // into that row's own two sub-collections.
            DynamicObject contentDO = contentEntry.addNew();
            fillContentDO(contentDO, evalContent);
            DynamicObjectCollection objSubEntry = contentDO.getDynamicObjectCollection("objsubentryentity");
            DynamicObjectCollection resultSubEntry = contentDO.getDynamicObjectCollection("resultsubentryentity");

            // 2.3 填充评估客体子分录，并按客体和指标初始化结果子分录
            for (EvalObjectDTO evalObject : evalObjectList) {
                DynamicObject evalObjDO = objSubEntry.addNew();
                // 评估客体类型 10 为人员，其余为组织
                String evalObjType = evalContent.getEvalObjType();
                // Type "10" casts to the person DTO and any other type to the org DTO. A DTO of
                // the other subtype throws ClassCastException before the row is filled.
                if (HRStringUtils.equals(evalObjType, "10")) {
                    EvalObjectPerDTO perDTO = (EvalObjectPerDTO) evalObject;
                    fillEvalObjectDO(perDTO, evalObjDO);
                } else {
                    EvalObjectOrgDTO orgDTO = (EvalObjectOrgDTO) evalObject;
                    fillEvalObjectDO(orgDTO, evalObjDO);
                }

                // 2.3.1 每个客体的每个指标对应一行评估结果，用客体Id和指标Id确定唯一性
                for (EvalContentIndicatorDTO evalContentIndicatorDTO :
                    evalContent.getEvalContentIndicator()) {
                    // Builds an object-by-indicator grid in object-major order. For example, 2
                    // objects and 3 indicators give 6 result rows for this content.
                    DynamicObject resultDO = resultSubEntry.addNew();
                    initEvalResultDO(resultDO, evalObject, evalContentIndicatorDTO);
                }
            }

            // 2.3.2 将已有的评估结果填入对应的结果行
            for (EvalResultDTO evalResult:evalResultList) {
                for(DynamicObject resultDO:resultSubEntry) {
                    // The key is built the same way as initEvalResultDO's, but from the result's
                    // evalObjId and evalIndicatorEntryId. For example, object 1001 and entry 5
                    // become "1001_5", which matches only a row made for indicator id 5. A result
                    // with no matching row is dropped, and the scan is results × rows for each
                    // content.
                    if (HRStringUtils.equals(resultDO.getString("unicode"), String.join("_",String.valueOf(evalResult.getEvalObjId()), String.valueOf(evalResult.getEvalIndicatorEntryId())))) {
                        fillEvalResultDO(resultDO, evalResult);
                    }
                }
            }
        }

    }

    /**
     * 填写评估者名称
     * @param dataEntity
     * @param contentDTO
     */
    private void fillEvalTask(DynamicObject dataEntity, EvalContentDTO contentDTO) {
        dataEntity.set("evaluatorname",contentDTO.getLoginEvaluatorName());
    }

    /**
     * 初始化评估结果行的唯一标识与指标Id
     * @param resultDO
     * @param evalObjectDTO
     */
    private void initEvalResultDO(DynamicObject resultDO, EvalObjectDTO evalObjectDTO ,EvalContentIndicatorDTO indicatorDTO){
        // The unique key of the row is "evalObjId_indicatorId"; it is the only link the fill loop
        // uses to attach a saved result to this row.
        resultDO.set("unicode",String.join("_",String.valueOf(evalObjectDTO.getEvalObjId()), String.valueOf(indicatorDTO.getIndicatorId())));
        resultDO.set("evalindicatorentryid", indicatorDTO.getIndicatorId());
    }

    /**
     * 填写 评估结果实体
     * @param resultDO
     * @param evalResult
     */
    private void fillEvalResultDO(DynamicObject resultDO,EvalResultDTO evalResult){
        // Copies only answer and classification fields; unicode and evalindicatorentryid set
        // during initialisation stay unchanged.
        resultDO.set("indicatortype",evalResult.getIndicatorType());
        resultDO.set("areacode",evalResult.getAreacode());
        resultDO.set("groupentryid",evalResult.getGroupId());
        resultDO.set("indicatorclassify",evalResult.getIndicatorClassify());
        resultDO.set("singlechoice",evalResult.getSingleChoice());
        resultDO.set("multiplechoice",evalResult.getMultipleChoice());
        resultDO.set("numerical",evalResult.getNumerical());
        resultDO.set("shortanswer",evalResult.getEvaluate());
        resultDO.set("reason",evalResult.getReason());
    }

    /**
     * 设置 评估客体 实体
     * @param evalObject
     * @param evalObjDO
     */
    private void fillEvalObjectDO(EvalObjectDTO evalObject,  DynamicObject evalObjDO){
        // 设置评估客体任务状态（为空时默认为 B）与评估客体Id
        String taskstatus = evalObject.getTaskstatus();
        // A null or empty task status is stored as "B".
        evalObjDO.set("evalstatus",StringUtils.isEmpty(taskstatus) ? "B":taskstatus);
        evalObjDO.set("evalobjid", evalObject.getEvalObjId() );
        // 评估客体信息
        String evalObjInfo = JSON.toJSONString(evalObject);
        evalObjDO.set("evalobjinfo",evalObjInfo);
        evalObjDO.set("evalobjinfo_tag",evalObjInfo);
        // 分数
        evalObjDO.set("score",evalObject.getScore());
    }

    /**
     * 填写评估内容信息
     * @param contentDO
     * @param content
     */
    private void fillContentDO(DynamicObject contentDO, EvalContentDTO content){
        // 内容项名称
        contentDO.set("contentname", content.getEvalContentName());
        // 评估客体类型
        contentDO.set("evaledobjtype",content.getEvalObjType());
        // 评估内容Id
        contentDO.set("contentId",content.getEvalContentId());
        // 指标信息
        String indicatorInfo = JSON.toJSONString(content.getEvalContentIndicator());
        // The same JSON is written to the field and its "_tag" twin; groupinfo below follows the
        // same pattern.
        contentDO.set("indicatorinfo",indicatorInfo);
        contentDO.set("indicatorinfo_tag",indicatorInfo);

        // 分组信息
        String groupInfo = JSON.toJSONString(content.getEvalContentGroup());
        contentDO.set("groupinfo",groupInfo);
        contentDO.set("groupinfo_tag",groupInfo);

        // 匿名方式
        contentDO.set("anonmode",content.getAnonmode());
        // 指定评估人
        contentDO.set("specificevaluator",content.getSpecificevaluator());
        // 评估主体
        contentDO.set("evalmainbody",content.getEvalmainbody());
        // 区域信息
        contentDO.set("areainfo",JSON.toJSONString(content.getEvalContentArea()));
        // 是否有分组
        contentDO.set("havegroup", !CollectionUtils.isEmpty(content.getEvalContentGroup()));
        // 免登录设置
        contentDO.set("nologinsetting", content.getNologinsetting());
        // 评估者数量上限
        contentDO.set("evaluatornummax", content.getEvaluatorNumMax());
        // 指标评分方式
        contentDO.set("indicatorevaltype",content.getIndicatorEvalType());
        // 进位方式
        contentDO.set("carrytype",content.getCarrytype());
        // 分数精度
        contentDO.set("scoreaccuracy",content.getScoreaccuracy());
        // 计算方式
        contentDO.set("calcmethod",content.getCalcMethod());
        // 评估说明
        contentDO.set("discontent",content.getDiscontents());
        // 评估者信息
        contentDO.set("evaluator",JSON.toJSONString(content.getEvaluators()) );

    }
}
