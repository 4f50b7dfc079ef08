/*
 * Runs the read-only preview of an online evaluation form. On creation it fills the content combo
 * and builds one of three card lists from the selected row of "contententryentity": persons,
 * organizations or indicators. It then shows the paper page for the selected card. The task's
 * responsemode picks the mode: "2" evaluates many objects at once with indicator cards, and any
 * other value uses person ("10") or organization ("20") cards. Switching content or clicking
 * another card records the previous card's paper results, saves them when the status is "B", and
 * redraws. The page cache carries the previous content, previous object or indicator, last clicked
 * card key and header status between events.
 */
package kd.sihc.soeem.formplugin.web.evalpreview.online;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRBaseDataCommonEdit;
import kd.hrmp.bes.business.domain.evalpreview.EvalViewCacheService;
import kd.hrmp.bes.business.domain.login.LoginEvalInfoServiceHelper;
import kd.hrmp.bes.common.dto.LoginParamDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectOrgDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectPerDTO;
import kd.sihc.soebs.common.util.FormBizChangeUtils;
import kd.sihc.soeem.business.formservice.EvalOnlineMobFormService;
import kd.sihc.soeem.business.formservice.evalonline.EvalOnlineViewButtonShowService;
import kd.sihc.soeem.business.formservice.evalonline.PaperPageHelper;
import kd.sihc.soeem.common.constants.EvalPreviewConstants;
import kd.sihc.soeem.formplugin.web.common.OnlineEvalLinkAdaptHelper;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 在线评价，通用的查看和预览插件
 */
public final class EvalOnlineCommonViewEdit extends HRBaseDataCommonEdit implements RowClickEventListener, EvalPreviewConstants {
    private static final Log LOG = LogFactory.getLog(EvalOnlineCommonViewEdit.class);
    /**
     * Prefix of the page-cache key that holds how many cards were built for a content. For
     * example, "Indicator_Num_" + "42" maps to "3" when content 42 yields three cards. Both the
     * indicator builders and the person and organization builders write it.
     */
    private final static String CACHE_CONTENT_NUM_FLAG = "Indicator_Num_";
    /**
     * Cache key for the content id that was selected before the last combo change. entryRowClick
     * reads it and then removes it, so it only marks a content switch that no card click has
     * handled yet.
     */
    private final static String PREV_CONTENT_ID = "prev_content_Id";
    /**
     * Cache key for the last clicked object in one-object mode. It is stored as type prefix,
     * underscore, object id: "10_1001" for a person card, "20_2002" for an organization card.
     */
    private final static String PREV_OBJECT_ID = "prev_Object_Id";
    /**
     * Cache key for the last handled card, stored as content id, underscore, object or indicator
     * id, e.g. "42_1001". A click that produces the same key is ignored.
     */
    private final static String CLICKED_CARD_ID = "Clicked_Card_Id";
    /**
     * Cache key for the aggregated status of the current content in many-at-once mode.
     * setHeaderStatus writes it as "D", "B" or "C", and the save decisions in propertyChanged and
     * entryRowClick compare it against "B".
     */
    private final static String HEADER_STATUS = "header_status";
    /**
     * Cache key for the indicator whose paper results must be recorded when the next indicator
     * card is clicked.
     */
    private final static String PREV_CLICKED_CARD_INDICATOR_ID = "prev_Clicked_Card_Indicator_Id";
    /**
     * The three card entries; setShowOneAndHideOther keeps exactly one of them visible and hides
     * the other two.
     */
    private final static String[] ALL_CARD_ENTRY_NAMES = {"perinfoentity", "orginfoentity", "indinfoentity"};
    /**
     * Person card fields. setVisable4Card hides every one of them that is not named in the
     * content's comma-separated "discontent" value.
     */
    private final static String[] PERSON_PARAM = {"pername", "pernumber", "gender", "birthday", "age", "orgname", "percompany", "peradminorg", "perposition", "perstdpos", "perjob", "cadrecategory"};
    /**
     * Organization card fields, treated like PERSON_PARAM whenever the content's evaluated object
     * type is not "10".
     */
    private final static String[] ORG_PARAM = {"orgnumber", "subcompany", "parmanageorg"};


    /**
     * Shared form service for indicator lookups and score refreshes; the save paths below create
     * fresh service instances instead.
     */
    private final EvalOnlineMobFormService evalOnlineFormService = new EvalOnlineMobFormService();
    private final static EvalViewCacheService EVAL_VIEW_CACHE_SERVICE = new EvalViewCacheService();

    @Override
    public void registerListener(EventObject e) {
        // The three card entries report clicks to entryRowClick, and the five navigation buttons
        // report to click. Each control is used without a null check, so every key must exist in
        // the form layout.
        super.registerListener(e);
        //卡片事件注册
        EntryGrid perEntryGrid = this.getView().getControl("perinfoentity");
        perEntryGrid.addRowClickListener(this);

        EntryGrid orgEntryGrid = this.getView().getControl("orginfoentity");
        orgEntryGrid.addRowClickListener(this);

        //卡片事件注册
        EntryGrid indEntryGrid = this.getView().getControl("indinfoentity");
        indEntryGrid.addRowClickListener(this);

        // 注册按钮点击事件
        Button preStepButton = this.getView().getControl("prestep");
        preStepButton.addClickListener(this);
        Button aftStepButton = this.getView().getControl("aftstep");
        aftStepButton.addClickListener(this);
        Button nextConButton = this.getView().getControl("nextconbutton");
        nextConButton.addClickListener(this);
        Button prebutton = this.getView().getControl("prebutton");
        prebutton.addClickListener(this);
        Button nextbutton = this.getView().getControl("nextbutton");
        nextbutton.addClickListener(this);

    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // checkPrem can cancel opening of an imitate-mode page with a message; the custom
        // parameters are handled afterwards either way.
        checkPrem(e);
        // 处理自定义参数
        LoginEvalInfoServiceHelper.handleCustomParam(e);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A cached findDataFlag of "0" skips all initialization below; the same guard appears in
        // beforeBindData and afterBindData.
        if (findDataFlag()) {
            return;
        }
        // 初始化参数
        initViewImitate();
        //设置评价内容下拉框
        setConCombo();
        // 生成左侧列表
        generateLeftFlex();
        // 设置单个评价内容评价状态
        setHeaderStatus(this.isOnceEvalMany());
        //展示页面
        if (HRStringUtils.equals(getView().getFormShowParameter().getParentFormId(), "wf_msg_center")) {
            this.getView().getFormShowParameter().setCaption(getModelValStr("evaluatorname"));
        }
        // In many-at-once mode the paper shows the indicator chosen by the service and receives
        // the cached header status. Otherwise it shows the selected object, using the status half
        // of the pair returned by getCurrentCardObjIdAndStatus.
        if (this.isOnceEvalMany()) {
            long indicatorId = evalOnlineFormService.getIndicatorId(getView());
            PaperPageHelper.showPaperPageForOneMany(this.getView(), getModelValStr("concombo"), "2", String.valueOf(indicatorId), getPageCache().get(HEADER_STATUS));
        } else {
            PaperPageHelper.showPaperPage(this.getView(), getModelValStr("concombo"), "2", new EvalOnlineViewButtonShowService().getCurrentCardObjIdAndStatus(getView()).getValue());
        }
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        if (findDataFlag()) {
            return;
        }
        // 设置文本标签
        setDescNumLabel(this.isOnceEvalMany());
        String contentId = getModelValStr("concombo");
        // 按钮控制
        new EvalOnlineViewButtonShowService().setButtonChange(this.getView());
        // Hides the card fields of the current content that its "discontent" list does not name.
        initDiscontentByCurrentContentId(contentId);
        // Resets the dirty flag so that building the view is not treated as a user edit;
        // afterBindData, click and entryRowClick do the same.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (findDataFlag()) {
            return;
        }
        //设置提示
        setTip();
        // 默认选择卡片第一条记录
        initSelectCardRecord();
        this.getModel().setDataChanged(false);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        //评价内容切换
        if ("concombo".equals(name)) {
            // The first change-set entry carries both content ids as strings, e.g. old "11" and
            // new "22".
            String newEvalContentId = (String) e.getChangeSet()[0].getNewValue();
            String preEvalContentId = (String) e.getChangeSet()[0].getOldValue();
            LOG.info("content change , newEvalContentId:{},preEvalContentId:{}", newEvalContentId, preEvalContentId);
            // 左侧列表
            initDiscontentByCurrentContentId(getModelValStr("concombo"));
            // Storing the old id tells the next card click that a content switch already recorded
            // and saved the previous work, so that click skips its own save.
            getPageCache().put(PREV_CONTENT_ID, preEvalContentId);
            LOG.info("content change , put preEvalContentId:{}", preEvalContentId);
            setComboPreAftButton(newEvalContentId);
            // Rebuilds the card list for the new content, resetting curnum to 1 and selecting the
            // first card.
            generateLeftFlex();
            // The header status of the content being left decides the many-mode save below.
            String preHeaderStatus = getPageCache().get(HEADER_STATUS);
            //评价状态
            setHeaderStatus(this.isOnceEvalMany());
            // 按钮控制
            new EvalOnlineViewButtonShowService().setButtonChange(this.getView());
            // 一次评价一人模式
            if (!this.isOnceEvalMany()) {
                LOG.info("propertyChanged onceEvalOne start");
                // Row of the content being left; its id must match a row of "contententryentity".
                DynamicObject prevDynamicObj = this.getModel().getEntryEntity("contententryentity").stream().filter(entry -> Objects.equals(preEvalContentId, String.valueOf(entry.getLong("contentId")))).findFirst().get();
                // Takes the id part of PREV_OBJECT_ID, so "10_1001" yields 1001. This requires
                // that a card was clicked earlier so the key exists.
                Long prevClickCardObjId = getPrevClickCardObjId(getPageCache().get(PREV_OBJECT_ID));
                // The paper results are recorded into the old content's row before the paper is
                // redrawn for the new content; the reverse order would discard them.
                PaperPageHelper.recordResultByEvalObjForButton(prevClickCardObjId, prevDynamicObj, this.getView());
                PaperPageHelper.showPaperPage(this.getView(), newEvalContentId, "2", new EvalOnlineViewButtonShowService().getCurrentCardObjIdAndStatus(getView()).getValue());
                // Looks up the status of the object that was just recorded, inside the old
                // content's object rows.
                Optional<DynamicObject> first = prevDynamicObj.getDynamicObjectCollection("objsubentryentity").stream().filter(obj -> obj.getLong("evalobjid") == prevClickCardObjId).findFirst();
                if (first.isPresent()) {
                    String evalStatus = first.get().getString("evalstatus");
                    // Only status "B" triggers a save, and the save is told the old object id and
                    // the old content id, not the new ones.
                    if ("B".equals(evalStatus)) {
                        LOG.info("propertyChanged onceEvalOne invoke EvalOnlineMobFormService().saveData prevClickCardObjId:{}" + "preEvalContentId:{}", prevClickCardObjId, preEvalContentId);
                        new EvalOnlineMobFormService().saveData(this.getView(), new EvalOnlineMobFormService().getLoginParam(getView()), prevClickCardObjId, Long.valueOf(preEvalContentId));
                    }
                    // Refreshes task status and scores after the save decision so the cards show
                    // current values.
                    evalOnlineFormService.setEvalTaskStatusAndScore(this.getView());
                }
            } else {
                // 同时评价多人模式(保存前 header_status == B)
                if ("B".equals(preHeaderStatus)) {
                    LOG.info("propertyChanged onceEvalMany invoke EvalOnlineMobFormService().saveData");
                    new EvalOnlineMobFormService().saveData(this.getView(), new EvalOnlineMobFormService().getLoginParam(getView()), 0L, 0L);
                }
            }
            //切换评价内容，更新页面缓存中信息
            if (StringUtils.isNotEmpty(preEvalContentId)) {
                EVAL_VIEW_CACHE_SERVICE.updateCacheByMustFillInfo(this.getView(), Long.valueOf(preEvalContentId), "");
            }
            getModel().setDataChanged(false);
        }
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Every registered button arrives here; the key decides which branch runs.
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // 如果点击的是左右按钮
        if ("prestep".equals(key) || "aftstep".equals(key)) {
            // Both step buttons and "nextconbutton" only change the combo value; the saving and
            // redrawing happen in propertyChanged.
            navigateContent(key);
        }
        if ("nextconbutton".equals(key)) {
            navigateContent("nextconbutton");
        }
        if ("prebutton".equals(key)) {
            // prebutton and nextbutton move the selection within the visible card list by one row.
            // The list is chosen by determineCardType from the response mode and the current
            // content's object type.
            String responsemode = getEvalTaskModelValStr("responsemode");
            String card = determineCardType(responsemode, getEvaledObjType());
            CardEntry cardEntry = getControl(card);
            int[] selectRows = cardEntry.getSelectRows();
            // Nothing moves when no card is selected. Otherwise the first selected row minus or
            // plus one is passed to selectCard.
            if (selectRows.length > 0) {
                cardEntry.selectCard(selectRows[0] - 1);
            }
        } else if ("nextbutton".equals(key)) {
            String responsemode = getEvalTaskModelValStr("responsemode");
            String card = determineCardType(responsemode, getEvaledObjType());
            CardEntry cardEntry = getControl(card);
            int[] selectRows = cardEntry.getSelectRows();
            if (selectRows.length > 0) {
                cardEntry.selectCard(selectRows[0] + 1);
            }
        }
        this.getModel().setDataChanged(false);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        // Each card click first compares the new card key with CLICKED_CARD_ID to skip repeated
        // clicks. It then records the previous card's paper results and may save them before
        // showing the clicked card.
        String currentContentId = getModelValStr("concombo");
        // 获取上一次点击的卡片id
        String clickCardId = getPageCache().get(CLICKED_CARD_ID);
        LOG.info("entryRowClick currentContentId:{},clickCardId:{}", currentContentId, clickCardId);
        // 一次评价多人 的逻辑
        if (this.isOnceEvalMany()) {
            // A click that resolves to the same content and indicator as the last handled one,
            // e.g. "42_7" both times, does nothing.
            if ((currentContentId + "_" + evalOnlineFormService.getIndicatorId(this.getView())).equals(clickCardId)) {
                return;
            }
            //点击卡片后，保存上一次点击卡片评价指标的评价信息
            String prevIndicatorId = getPageCache().get(PREV_CLICKED_CARD_INDICATOR_ID);
            String indicatorId = String.valueOf(evalOnlineFormService.getIndicatorId(this.getView()));
            // 尚未记录上一次点击的指标时，只记录当前指标
            if (HRStringUtils.isEmpty(prevIndicatorId)) {
                LOG.info("entryRowClick isOnceEvalMany has init,will return indicatorId:{}", indicatorId);
                getPageCache().put(PREV_CLICKED_CARD_INDICATOR_ID, indicatorId);
            } else {
                String prevContentId = getPageCache().get(PREV_CONTENT_ID);
                // After a combo switch, the recorded indicator belongs to the previous content, so
                // that content's row receives the results.
                String contentId = StringUtils.isEmpty(prevContentId) ? currentContentId : prevContentId;
                LOG.info("entryRowClick isOnceEvalMany init  prevContentId:{},contentId:{}", prevContentId, contentId);
                DynamicObject dynamicObject = this.getModel().getEntryEntity("contententryentity").stream().filter(entry -> Objects.equals(contentId, String.valueOf(entry.getLong("contentId")))).findFirst().get();
                IFormView paperView = PaperPageHelper.getPaperView(this.getView());
                // If the paper view is missing or still loading, the user gets a wait tip and the
                // method returns before any cache update. The next click therefore retries with
                // the same previous indicator.
                if (paperView == null || !paperView.getModel().isDataLoaded()) {
                    this.getView().showTipNotification("页面正在加载中，请稍后...");
                    return;
                }
                // Records the previous indicator's results into the content row, then shows the
                // clicked indicator with the cached header status.
                PaperPageHelper.recordResultByIndicatorForButton(Long.valueOf(prevIndicatorId), dynamicObject, this.getView());
                PaperPageHelper.showPaperPageForOneMany(this.getView(), currentContentId, "2", indicatorId, getPageCache().get(HEADER_STATUS));
                getPageCache().put(PREV_CLICKED_CARD_INDICATOR_ID, indicatorId);

                if ("B".equals(getPageCache().get(HEADER_STATUS))) {
                    // 未切换评价内容时才保存
                    if (HRStringUtils.isEmpty(getPageCache().get(PREV_CONTENT_ID))) {
                        LOG.info("entryRowClick onceEvalMany invoke EvalOnlineMobFormService().saveData");
                        new EvalOnlineMobFormService().saveData(this.getView(), new EvalOnlineMobFormService().getLoginParam(getView()), 0L, 0L);
                    }
                }
                // Clears the switch marker so later clicks within this content save normally.
                getPageCache().remove(PREV_CONTENT_ID);
            }
            //变更选中的指标，本次点击的缓存中写入 contentId + "_" + indicatorId
            getPageCache().put(CLICKED_CARD_ID, currentContentId + "_" + indicatorId);
        } else {
            // Same repeat check for object cards, keyed by content id and the selected object id.
            if ((currentContentId + "_" + getCurrentCardObjId()).equals(clickCardId)) {
                return;
            }
            //点击卡片后，保存上一次点击卡片评价对象的评价信息
            String prevObjectIdStr = getPageCache().get(PREV_OBJECT_ID);
            String prevContentId = getPageCache().get(PREV_CONTENT_ID);

            // The first object click only remembers the object, prefixed "10_" for persons or
            // "20_" for organizations.
            if (HRStringUtils.isEmpty(prevObjectIdStr)) {
                getPageCache().put(PREV_OBJECT_ID, isPersonCardType() ? "10_" + getCurrentCardObjId() : "20_" + getCurrentCardObjId());
            } else {
                DynamicObject dynamicObject = this.getModel().getEntryEntity("contententryentity").stream().filter(entry -> Objects.equals(currentContentId, String.valueOf(entry.getLong("contentId")))).findFirst().get();
                // When a content switch is pending, propertyChanged already recorded and saved the
                // previous object, so recording and saving are skipped. In this branch
                // getPrevClickObj returns the current content row, because prevContentId is empty.
                if (HRStringUtils.isEmpty(prevContentId)) {
                    Pair<Long, DynamicObject> prevClickObj = getPrevClickObj(prevObjectIdStr, prevContentId, dynamicObject);
                    Long clickObjKey = prevClickObj.getKey();
                    PaperPageHelper.recordResultByEvalObjForButton(clickObjKey, prevClickObj.getValue(), this.getView());
                    Optional<DynamicObject> first = prevClickObj.getValue().getDynamicObjectCollection("objsubentryentity").stream().filter(obj -> obj.getLong("evalobjid") == clickObjKey).findFirst();
                    if (first.isPresent()) {
                        String evalStatus = first.get().getString("evalstatus");
                        // Saves only objects whose status is "B", passing the previous object id
                        // and the current content id.
                        if ("B".equals(evalStatus)) {
                            LOG.info("entryRowClick onceEvalOne invoke EvalOnlineMobFormService().saveData ->");
                            new EvalOnlineMobFormService().saveData(this.getView(), new EvalOnlineMobFormService().getLoginParam(getView()), clickObjKey, Long.valueOf(currentContentId));
                        }
                    }
                }
                //展示纸质页面，加载对象评价结果
                Pair<Long, String> currentCardObjIdAndStatus = new EvalOnlineViewButtonShowService().getCurrentCardObjIdAndStatus(getView());
                //点击卡片对上一次的评价对象保存后获取最新卡片评价分数，设置到当前卡片中
                evalOnlineFormService.setEvalTaskStatusAndScore(this.getView());
                PaperPageHelper.loadResultByEvalObj(currentCardObjIdAndStatus.getKey(), dynamicObject, this.getView(), currentCardObjIdAndStatus.getValue());

                // The clicked object becomes the previous object for the next click.
                getPageCache().put(PREV_OBJECT_ID, isPersonCardType() ? "10_" + getCurrentCardObjId() : "20_" + getCurrentCardObjId());
                //获取缓存后，需要删除掉之前切换评价的缓存
                getPageCache().remove(PREV_CONTENT_ID);
            }
            //变更选中的卡片，本次点击的缓存中写入 contentId + "_" + EvalObjId
            LOG.info("entryRowClick old clicked card id -> {}", currentContentId + "_" + getCurrentCardObjId());
            getPageCache().put(CLICKED_CARD_ID, currentContentId + "_" + getCurrentCardObjId());
            LOG.info("entryRowClick put clicked card id -> {}", currentContentId + "_" + getCurrentCardObjId());
        }
        // Both modes end by refreshing button states for the new selection.
        new EvalOnlineViewButtonShowService().setButtonChange(this.getView());
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        // Closing skips the unsaved-data prompt. Fields without a binding are skipped and
        // data-change checking is turned off, and the listed view fields go to
        // FormBizChangeUtils.setBizChanged before the base handler runs.
        event.setSkipNoField(true);
        DynamicObject dataEntity = getModel().getDataEntity(true);
        FormBizChangeUtils.setBizChanged(dataEntity, new String[]{"content", "concombo", "curnum", "contententryentity", "objsubentryentity", "resultsubentryentity"});
        event.setCheckDataChange(false);
        super.beforeClosed(event);
    }


    /**
     * 处理评价内容切换的功能
     *
     * @param key 判断点击的是“上一项目”还是“下一项目”
     */
    private void navigateContent(String key) {
        // Content ids are taken in entry order, which matches the order setConCombo used for the
        // combo items.
        String currentContentId = getModelValStr("concombo");
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("contententryentity");
        if (entryEntity != null && !entryEntity.isEmpty() && currentContentId != null) {
            List<String> contentIds = entryEntity.stream().map(entry -> String.valueOf(entry.getLong("contentId"))).collect(Collectors.toList());
            // 获取当前索引
            int currentIndex = contentIds.indexOf(currentContentId);
            // 如果找不到当前内容ID，则直接返回
            if (currentIndex == -1) {
                // An id not in the list changes nothing.
                return;
            }
            // 根据操作类型计算targetIndex
            int targetIndex = 0;
            if ("prestep".equals(key)) {
                // 上一步
                targetIndex = currentIndex - 1;
            } else if ("aftstep".equals(key)) {
                targetIndex = currentIndex + 1;
            } else if ("nextconbutton".equals(key)) {
                // 如果是最后一个评价内容，则又切换到第一个评价内容
                if (currentIndex == contentIds.size() - 1) {
                    targetIndex = 0;
                } else {
                    targetIndex = currentIndex + 1;
                }
            }
            // 确保targetIndex在有效范围内
            if (targetIndex >= 0 && targetIndex < contentIds.size()) {
                String targetContentId = contentIds.get(targetIndex);
                // Setting the combo fires propertyChanged, which saves and redraws for the new
                // content.
                this.getModel().setValue("concombo", targetContentId);
            }
        }
        return;
    }

    /**
     * 初始化进入评价默认选择卡片信息
     */
    private void initSelectCardRecord() {
        // Picks the first card of the list that generateLeftFlex filled. Any object type other
        // than "10" uses the organization list.
        if (this.isOnceEvalMany()) {
            CardEntry cardEntry = this.getControl("indinfoentity");
            cardEntry.selectCard(0);
        } else {
            if ("10".equals(getEvaledObjType())) {
                CardEntry cardEntry = this.getControl("perinfoentity");
                cardEntry.selectCard(0);
            } else {
                CardEntry cardEntry = this.getControl("orginfoentity");
                cardEntry.selectCard(0);
            }
        }
    }

    /**
     * 生成左侧单据分录flex
     */
    private void generateLeftFlex() {
        // Many-at-once mode builds indicator cards from the current content row's "indicatorinfo"
        // JSON; otherwise object cards are built from its object rows.
        if (this.isOnceEvalMany()) {
            String currentContentId = getModelValStr("concombo");
            String indicatorInfo = this.getModel().getEntryEntity("contententryentity").stream().filter(entry -> Objects.equals(currentContentId, String.valueOf(entry.getLong("contentId")))).findFirst().get().getString("indicatorinfo");
            generateEntityMulti(currentContentId, indicatorInfo);
        } else {
            generateEntitySingleByEvaledObjType();
        }
    }

    /**
     * 生成单个评价卡片
     */
    private void generateEntitySingleByEvaledObjType() {
        // When no content row matches the combo, no cards are built.
        Optional<DynamicObject> first = getContentByComBo();
        if (first.isPresent()) {
            String evaledObjType = first.get().getString("evaledobjtype");
            DynamicObject contentObject = first.get();
            // The total score column stays visible unless the content's indicatorevaltype is "10".
            boolean isDisplayTotalScore = !"10".equals(contentObject.getString("indicatorevaltype"));
            DynamicObjectCollection subEntryEntity = first.get().getDynamicObjectCollection("objsubentryentity");
            // Object types other than "10" and "20" build no cards.
            switch (evaledObjType) {
                case "10":
                    generatePerInfoEntity(subEntryEntity, isDisplayTotalScore);
                    break;
                case "20":
                    generateOrgInfoEntity(subEntryEntity, isDisplayTotalScore);
                    break;
            }
        }
    }

    /**
     * 获取当前评价内容信息
     */
    private Optional<DynamicObject> getContentByComBo() {
        return getContentByComBo(getModelValStr("concombo"));
    }

    /**
     * 获取当前评价内容信息
     */
    private Optional<DynamicObject> getContentByComBo(String currentContentId) {
        // Returns the first row whose contentId, written as a string, equals the given id. The
        // result is empty when none match, including for a null id.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("contententryentity");
        return entryEntity.stream().filter(entry -> Objects.equals(currentContentId, String.valueOf(entry.getLong("contentId")))).findFirst();
    }

    /**
     * 评价指标方式评价 生成 左侧flex
     *
     * @param indicatorInfo 评价指标信息（JSON）
     */
    private void generateEntityMulti(String currentContentId, String indicatorInfo) {
        // The cast gives access to beginInit, batchCreateNewEntryRow and endInit.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Old indicator rows are removed so that rows from a previous content do not remain.
        this.getModel().deleteEntryData("indinfoentity");
        List<EvalContentIndicatorDTO> indicatorList = JSON.parseArray(indicatorInfo, EvalContentIndicatorDTO.class);
        // Caches the indicator count under the content's key, e.g. three indicators give "3" and
        // none give "0".
        getPageCache().put(CACHE_CONTENT_NUM_FLAG + currentContentId, indicatorList.isEmpty() ? "0" : String.valueOf(indicatorList.size()));
        // Rows are created in one batch between beginInit and endInit.
        model.beginInit();
        TableValueSetter tableValueSetter = new EvalContentIndicatorDTO().convertEvalContentIndicatorDTO2TableValueSetter(indicatorList);
        model.batchCreateNewEntryRow("indinfoentity", tableValueSetter);
        model.endInit();
        // Resets the position counter to 1 and sets the total to the number of indicators.
        this.getModel().setValue("curnum", 1);
        this.getModel().setValue("totalnum", indicatorList.size());
        // The view is refreshed before selecting a card and setting child visibility, which work
        // on the rebuilt rows.
        this.getView().updateView("indinfoentity");
        CardEntry cardEntry = this.getControl("indinfoentity");
        cardEntry.selectCard(0);
        // The "must" marker is visible only on indicators whose required flag is exactly "true",
        // matched by row index.
        List<String> requiredFlags = indicatorList.stream().map(EvalContentIndicatorDTO::getIsRequired).collect(Collectors.toList());
        for (int i = 0; i < requiredFlags.size(); i++) {
            cardEntry.setChildVisible("true".equals(requiredFlags.get(i)), i, "must");
        }
        // Shows the indicator list and hides the person and organization lists.
        setShowOneAndHideOther("indinfoentity");
    }

    /**
     * 评价组织方式 生成 左侧flex
     */
    private void generateOrgInfoEntity(DynamicObjectCollection subEntryEntity, boolean isDisplayTotalScore) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Each object row's "evalobjinfo" string becomes one organization card, in object-row
        // order. getCurrentCardObjId relies on that order to map a selected card back to its
        // object row.
        List<String> evalobjinfos = subEntryEntity.stream().map(dy -> dy.getString("evalobjinfo")).collect(Collectors.toList());
        // The count is cached under the key of the current combo value.
        getPageCache().put(CACHE_CONTENT_NUM_FLAG + getModelValStr("concombo"), evalobjinfos.isEmpty() ? "0" : String.valueOf(evalobjinfos.size()));
        this.getModel().deleteEntryData("orginfoentity");
        model.beginInit();
        TableValueSetter tableValueSetter = new EvalObjectOrgDTO().convertEvalObjectOrgDTO2TableValueSetter(evalobjinfos);
        model.batchCreateNewEntryRow("orginfoentity", tableValueSetter);
        model.endInit();
        this.getModel().setValue("curnum", 1);
        this.getModel().setValue("totalnum", subEntryEntity.size());
        this.getView().updateView("orginfoentity");
        setShowOneAndHideOther("orginfoentity");
        CardEntry cardEntry = this.getControl("orginfoentity");
        cardEntry.selectCard(0);
        //设置总得分不可见
        if (!isDisplayTotalScore) {
            for (int index = 0; index < evalobjinfos.size(); index++) {
                cardEntry.setChildVisible(false, index, "orgscore");
            }
        }
    }

    /**
     * 被评价人方式 生成左侧flex
     *
     * @param subEntryEntity 评价对象分录
     */
    private void generatePerInfoEntity(DynamicObjectCollection subEntryEntity, boolean isDisplayTotalScore) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Builds person cards in object-row order from each row's "evalobjinfo", like the
        // organization builder.
        List<String> evalobjinfos = subEntryEntity.stream().map(dy -> dy.getString("evalobjinfo")).collect(Collectors.toList());
        getPageCache().put(CACHE_CONTENT_NUM_FLAG + getModelValStr("concombo"), evalobjinfos.isEmpty() ? "0" : String.valueOf(evalobjinfos.size()));
        this.getModel().deleteEntryData("perinfoentity");
        model.beginInit();
        TableValueSetter tableValueSetter = new EvalObjectPerDTO().convertEvalObjectPerDTO2TableValueSetter(evalobjinfos);
        model.batchCreateNewEntryRow("perinfoentity", tableValueSetter);
        model.endInit();
        this.getModel().setValue("curnum", 1);
        this.getModel().setValue("totalnum", subEntryEntity.size());
        this.getView().updateView("perinfoentity");
        setShowOneAndHideOther("perinfoentity");
        CardEntry cardEntry = this.getControl("perinfoentity");
        cardEntry.selectCard(0);
        //设置总得分不可见
        if (!isDisplayTotalScore) {
            // With the total score hidden, the "perscore" child is hidden on every card row.
            for (int index = 0; index < evalobjinfos.size(); index++) {
                cardEntry.setChildVisible(false, index, "perscore");
            }
        }
    }

    /**
     * 设置评价内容下拉框
     */
    private void setConCombo() {
        // 获取登录参数，并确定初始的内容ID
        LoginParamDTO loginParam = new EvalOnlineMobFormService().getLoginParam(this.getView());
        // A content id of 0 in the login parameters means none was requested, so the first content
        // row is used. Example: 0 with first row 11 selects 11, while 22 selects 22.
        long evalContentId = loginParam.getEvalContentId();
        // 准备下拉框的数据源
        List<ComboItem> comboItems = new ArrayList<>(10);
        DynamicObjectCollection contentEntryEntity = this.getModel().getDataEntity().getDynamicObjectCollection("contententryentity");

        // 如果内容实体为空，则隐藏相关控件并返回
        if (contentEntryEntity.isEmpty()) {
            // With no contents, the combo and step buttons are hidden and no items are set.
            this.getView().setVisible(Boolean.FALSE, "concombo", "prestep", "aftstep");
            return;
        }
        DynamicObject firstContent = this.getModel().getEntryEntity("contententryentity").get(0);
        long firstContentId = evalContentId == 0 ? firstContent.getLong("contentId") : evalContentId;
        // 构造下拉框的选项列表
        for (DynamicObject content : contentEntryEntity) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(content.getString("contentname")));
            comboItem.setValue(String.valueOf(content.getLong("contentId")));
            comboItems.add(comboItem);
        }
        // 设置下拉框的选项并选择第一个评价内容
        ComboEdit comboEdit = this.getView().getControl("concombo");
        comboEdit.setComboItems(comboItems);
        this.getView().getModel().setValue("concombo", firstContentId);
        // 根据评价内容的数量控制控件的可见性
        if (contentEntryEntity.size() == 1) {
            this.getView().setVisible(false, "concombo", "prestep", "aftstep");
        }
        // 设置前一步、后一步按钮的状态
        setComboPreAftButton(String.valueOf(firstContentId));
    }

    /**
     * 设置 “上一项目” “下一项目” 按钮
     *
     * @param evalContentId 当前评价内容id
     */
    private void setComboPreAftButton(String evalContentId) {
        List<String> concomboList = getConcomboList();
        // With at most one content, the "content" field shows that content's name. The id must
        // match a row.
        if (concomboList.isEmpty() || concomboList.size() == 1) {
            String contentName = this.getModel().getEntryEntity("contententryentity").stream().filter(co -> Objects.equals(evalContentId, String.valueOf(co.getLong("contentId")))).findFirst().get().getString("contentname");
            this.getModel().setValue("content", contentName);
            return;
        }
        //设置引导语
        this.getModel().setValue("content", getEvalTaskModelValStr("name"));
        // Example with ids ["11","22","33"]: on "11" only aftstep is enabled, on "33" only prestep
        // is enabled, and on "22" both are enabled.
        if (HRStringUtils.equals(evalContentId, concomboList.get(0))) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"prestep"});
            this.getView().setEnable(Boolean.TRUE, new String[]{"aftstep"});
        } else if (HRStringUtils.equals(evalContentId, concomboList.get(concomboList.size() - 1))) {
            this.getView().setEnable(Boolean.TRUE, new String[]{"prestep"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"aftstep"});
        } else {
            this.getView().setEnable(Boolean.TRUE, new String[]{"prestep", "aftstep"});
        }
    }

    /**
     * 获取评价内容下拉框list,按照下拉框顺序
     */
    private List<String> getConcomboList() {
        return this.getModel().getEntryEntity("contententryentity").stream().map(dy -> String.valueOf(dy.getLong("contentId"))).collect(Collectors.toList());
    }

    /**
     * 设置标题签中评价状态
     * 逻辑：某个评价内容中评价对象的评价状态为 D、B、C 时，会影响整个评价内容的评价状态
     * 优先级：D>B>C
     *
     * @param multiResponseMode 是否为一次评价多人模式
     */
    private void setHeaderStatus(boolean multiResponseMode) {
        // 如果是多人响应模式
        if (multiResponseMode) {
            // 设置指标状态标志位置为可见
            this.getView().setVisible(Boolean.TRUE, "indstatusflex");
            // Collects the distinct statuses of all object rows of the current content.
            String concombo = getModelValStr("concombo");
            // 收集当前评价对象的评价状态到集合中
            Set<String> evalStatuses = this.getModel().getEntryEntity("contententryentity").stream().filter(co -> HRStringUtils.equals(concombo, String.valueOf(co.getLong("contentId")))).findFirst().get().getDynamicObjectCollection("objsubentryentity").stream().map(obj -> obj.getString("evalstatus")).collect(Collectors.toSet());
            // 初始隐藏所有评价状态
            this.getView().setVisible(Boolean.FALSE, new String[]{"conabs", "contoeval", "conevaled"});
            // 如果状态集合不为空
            if (!evalStatuses.isEmpty()) {
                // 根据评价状态显示相应的界面元素
                if (evalStatuses.contains("D")) {
                    this.getView().setVisible(Boolean.TRUE, new String[]{"conabs"});
                    getPageCache().put(HEADER_STATUS, "D");
                } else if (evalStatuses.contains("B")) {
                    this.getView().setVisible(Boolean.TRUE, new String[]{"contoeval"});
                    getPageCache().put(HEADER_STATUS, "B");
                } else if (evalStatuses.contains("C")) {
                    this.getView().setVisible(Boolean.TRUE, new String[]{"conevaled"});
                    getPageCache().put(HEADER_STATUS, "C");
                }
            }
        } else {
            // 否则设置指标状态标志位置为不可见
            this.getView().setVisible(Boolean.FALSE, "indstatusflex");
        }
    }

    /**
     * 设置默认按钮可见性
     */
    private void setDefaultButtonVisibility() {
        this.getView().setVisible(Boolean.FALSE, "prebutton", "nextbutton", "nextconbutton");
        this.getView().setVisible(this.isShowSubAllButton(), "suballbutton");
    }

    /**
     * 当前评价内容是否为最后一个
     *
     * @param currentContentId 当前评价内容id
     * @param entryEntity      评价内容分录
     */
    private boolean isCurrentContentLastSet(String currentContentId, DynamicObjectCollection entryEntity) {
        if (entryEntity.isEmpty()) {
            return true;
        }
        long lastContentId = entryEntity.get(entryEntity.size() - 1).getLong("contentId");
        return currentContentId.equals(String.valueOf(lastContentId));
    }

    /**
     * 根据评价模式和类型确定显示的卡片类型
     *
     * @param responsemode 评价模式，可以是"2"（单人多评）等特定值
     * @param type         评价对象类型，可以是"10", "20"或其他值
     * @returns 返回对应的卡片类型字符串，可能是"indinfoentity"、"perinfoentity"、"orginfoentity"或默认的"perinfoentity"
     */
    private String determineCardType(String responsemode, String type) {
        // Examples: responsemode "2" gives "indinfoentity" regardless of type, type "20" gives
        // "orginfoentity", and an unknown type falls back to "perinfoentity".
        if ("2".equals(responsemode)) {
            return "indinfoentity";
        }
        if ("10".equals(type)) {
            return "perinfoentity";
        }
        if ("20".equals(type)) {
            return "orginfoentity";
        }
        return "perinfoentity";
    }

    /**
     * 设置显示的实体，并隐藏其他实体
     *
     * @param entityName 要显示的实体的名称
     */
    private void setShowOneAndHideOther(String entityName) {
        // A null, blank or unknown name hides all three card lists.
        if (Objects.isNull(entityName) || entityName.trim().isEmpty() || Arrays.stream(ALL_CARD_ENTRY_NAMES).noneMatch(name -> name.equals(entityName))) {
            // 当传入的实体名称为空或无效时，隐藏所有卡片实体
            this.getView().setVisible(Boolean.FALSE, ALL_CARD_ENTRY_NAMES);
            return;
        }
        // 过滤出除了目标实体名称之外的所有实体名称，准备隐藏
        String[] entitiesToHide = Arrays.stream(ALL_CARD_ENTRY_NAMES)
                .filter(cardEntry -> !cardEntry.equals(entityName))
                .toArray(String[]::new);
        if (entitiesToHide.length > 0) {
            this.getView().setVisible(Boolean.FALSE, entitiesToHide);
        }
        this.getView().setVisible(Boolean.TRUE, entityName);
    }

    /**
     * 获取评价任务模型属性值
     *
     * @param propName 属性名
     */
    private String getEvalTaskModelValStr(String propName) {
        // Returns an empty string when the task is empty or lacks the property, so mode checks
        // such as isOnceEvalMany read it as false.
        DynamicObject evaltask = this.getModel().getDataEntity().getDynamicObject("evaltask");
        if (!HRObjectUtils.isEmpty(evaltask) && evaltask.containsProperty(propName)) {
            return evaltask.getString(propName);
        }
        return "";
    }

    /**
     * 注意，多人响应模式和单人多评两种情况下，文本显示不同
     * 文本组件名 是 descnum
     */
    private void setDescNumLabel(boolean multiResponseMode) {
        Label label = this.getView().getControl("descnum");
        if (multiResponseMode) {
            label.setText(ResManager.loadKDString("评价指标数", "EvalOnlineCommonViewEdit_9", "sihc-soeem-formplugin"));
        } else {
            // In one-object mode, object types other than "10" and "20" leave the label text
            // unchanged.
            if ("10".equals(getEvaledObjType())) {
                label.setText(ResManager.loadKDString("评价人数", "EvalOnlineCommonViewEdit_8", "sihc-soeem-formplugin"));
            } else if ("20".equals(getEvaledObjType())) {
                label.setText(ResManager.loadKDString("评价组织数", "EvalOnlineCommonViewEdit_10", "sihc-soeem-formplugin"));
            }
        }
    }


    /**
     * 判断是否为单人多评模式
     *
     * @return 返回布尔值，true表示是单人多评模式，false表示不是
     */
    private boolean isOnceEvalMany() {
        // Response mode "2" means indicator cards; every other value, including a missing task,
        // means object cards.
        return "2".equals(getEvalTaskModelValStr("responsemode"));
    }

    /**
     * 设置实名匿名提示
     */
    private void setTip() {
        String realType = getEvalTaskModelValStr("realorcryptonym");
        Label tipLabel = this.getView().getControl("tip");
        // The plan end date is formatted as yyyy-MM-dd and inserted into the tip.
        Date planenddate = this.getModel().getDataEntity().getDynamicObject("evaltask").getDate("planenddate");
        String planEnd = HRDateTimeUtils.format(planenddate, "yyyy-MM-dd");
        // Only realorcryptonym "1" selects the real-name text; every other value selects the
        // anonymous text.
        if (HRStringUtils.equals("1", realType)) {
            tipLabel.setText(String.format(ResManager.loadKDString("当前为实名测评方式，请在%s之前完成评价。", "EvalTempViewMulPlugin_11", "sihc-soeem-formplugin"), planEnd));
        } else {
            tipLabel.setText(String.format(ResManager.loadKDString("当前为匿名测评方式，系统将不会记录您的信息，请在%s之前完成评价。", "EvalTempViewMulPlugin_12", "sihc-soeem-formplugin"), planEnd));
        }
    }

    // -----------------------------------------授权信息校验---------------
    /**
     * 校验当前用户是否有“模拟体验”权限，无权限时取消打开页面
     *
     * @param e 页面打开前事件参数
     */
    private void checkPrem(PreOpenFormEventArgs e) {
        // Checks run only when a taskId is passed and imitate is "1"; every other open is allowed
        // here.
        FormShowParameter formShowParameter = e.getFormShowParameter();
        String imitate = (String) formShowParameter.getCustomParam("imitate");
        Object taskIdParam = formShowParameter.getCustomParam("taskId");
        if (taskIdParam != null) {
            Long taskId = Long.parseLong(String.valueOf(taskIdParam));
            if ("1".equals(imitate)) {
                // A current user id of -1 cancels the open at once.
                if (RequestContext.get().getCurrUserId() == -1) {
                    cancel(e);
                    return;
                }
                // 获取数据权限
                QFilter dataRule = getDataRule("soeem_evaltask", "47150e89000000ac", null);
                QFilter permOrg = getUserHasPermOrg("soeem_evaltask", "org", "soeem");
                QFilter pkFilter = new QFilter("id", "in", Lists.newArrayList(taskId));
                QFilter[] dataFilter = {dataRule, permOrg, pkFilter};
                boolean exists = HRBaseServiceHelper.create("bes_evaltask").isExists(dataFilter);
                if (!exists) {
                    cancel(e);
                }
            }
        }
    }

    /**
     * 获取用户所拥有的数据权限
     *
     * @param entityNum   实体编码
     * @param permKey     权限项
     * @param customParam 自定义参数
     */
    private QFilter getDataRule(String entityNum, String permKey, Map<String, Object> customParam) {
        // 获取最终的过滤条件
        long currUserId = RequestContext.get().getCurrUserId();
        // Passes the current user, the "soeem" app, the entity, the permission key and the custom
        // parameters to the HRMP "hrcs" data-permission service. The result is cast to QFilter.
        Object[] param = {currUserId, "soeem", entityNum, permKey, customParam};
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule", param);
    }


    /**
     * 查询用户拥有权限的组织，拥有全部组织权限时返回null
     *
     * @param formId   表单编码
     * @param propKey  组织字段
     * @param appIdNum 应用编码
     */
    private QFilter getUserHasPermOrg(String formId, String propKey, String appIdNum) {
        // The app number is resolved to its app id before the permitted organizations of the
        // current user are queried.
        String appId = AppMetadataCache.getAppInfo(appIdNum).getId();
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(
                RequestContext.get().getCurrUserId(),
                "25",
                appId,
                formId,
                "47150e89000000ac");
        // Full organization permission adds no restriction, signalled by null. Otherwise the
        // filter limits propKey to the permitted organizations.
        if (result.hasAllOrgPerm()) {
            return null;
        }
        return new QFilter(propKey, "in", result.getHasPermOrgs());
    }

    /**
     * 取消页面打开
     *
     * @param e 页面打开前事件参数
     */
    private void cancel(PreOpenFormEventArgs e) {
        // Cancels opening and shows the no-permission message for imitate mode.
        e.setCancel(true);
        e.setCancelMessage(ResManager.loadKDString("抱歉，您没有权限进行“模拟体验”。", "EvalOnlineViewPlugin_2", "sihc-soeem-formplugin"));
    }

    /**
     * 初始化一些参数设置
     */
    private void initViewImitate() {
        // On a mobile redirect, initialization stops here and neither content area is toggled.
        if (isNeedDoLinkChange()) {
            // 移动端访问时，转换为移动端评价链接
            OnlineEvalLinkAdaptHelper.convertLinkPc2Mob(getView());
            return;
        }
        Object imitate = this.getView().getFormShowParameter().getCustomParam("imitate");
        // Only non-imitate opens validate the task and evaluator. Imitate opens keep both areas as
        // laid out.
        if (imitate == null) {
            // 校验是否能成功获取当前评价人参数；获取不到则停留在本页面，并提示
            boolean result = verifyParameter();
            // A failed check hides the evaluation content; a passed check hides the error area.
            if (!result) {
                // 隐藏内容
                this.getView().setVisible(Boolean.FALSE, "contentflex");
            } else {
                // 隐藏错误信息
                this.getView().setVisible(Boolean.FALSE, "errorflex");
            }
        }
    }

    /**
     * The redirect applies only when no exclusion matches. There must be no loginConfigNumber, no
     * proxy record, no imitate mode and no formevaltaskreal "true". A taskId must be present, the
     * task must not be anonymous ("2"), and the device must be mobile. A missing parameter becomes
     * "null" through String.valueOf and fails the equality checks.
     */
    private boolean isNeedDoLinkChange() {
        // 存在loginConfigNumber参数，表示不需要改变
        Object loginConfigNumber = getView().getFormShowParameter().getCustomParam("loginConfigNumber");
        if (Objects.nonNull(loginConfigNumber)) {
            return false;
        }
        // 代评记录，不需要改变
        Object ispoxyrecord = getView().getFormShowParameter().getCustomParam("ispoxyrecord");
        if (HRStringUtils.equals(String.valueOf(ispoxyrecord), "1")) {
            return false;
        }
        // 模拟体验，不需要改变
        Object imitate = getView().getFormShowParameter().getCustomParam("imitate");
        if (HRStringUtils.equals(String.valueOf(imitate), "1")) {
            return false;
        }
        // formevaltaskreal为true，不需要改变
        Object formevaltaskreal = getView().getFormShowParameter().getCustomParam("formevaltaskreal");
        if (HRStringUtils.equals(String.valueOf(formevaltaskreal), "true")) {
            return false;
        }
        //不存在taskId参数：不需要改变
        Object taskIdObj = getView().getFormShowParameter().getCustomParam("taskId");
        if (Objects.isNull(taskIdObj)) {
            return false;
        }
        // 如果是匿名
        String realOrcryptonym = getEvalTaskModelValStr("realorcryptonym");
        if (HRStringUtils.equals(realOrcryptonym, "2")) {
            return false;
        }
        return OnlineEvalLinkAdaptHelper.isMobileDevice();
    }

    /**
     * 校验评价任务是否满足能进入评价的条件且当前评价人是否可评价当前任务
     */
    private boolean verifyParameter() {
        // The task status check runs first, and a failure stops before the evaluator check. Both
        // checks receive the same error display callback.
        boolean result = LoginEvalInfoServiceHelper.handleTaskStatusValidate4NewStructure(this.getView(), showErrorMsgFun());
        if (!result) {
            return result;
        }
        //校验评价人是否能参与整个评价任务
        result = LoginEvalInfoServiceHelper.handleEvaluatorValidate4NewStructure(this.getView(), showErrorMsgFun());
        return result;
    }

    /**
     * 显示错误页面
     */
    private BiConsumer<IFormView, String> showErrorMsgFun() {
        // A non-empty message opens the "soeem_loginerrorpage_pc" form inside "errorflex" with the
        // message and swaps the error area in for the content. An empty message shows the content
        // and hides the error area.
        return (formView, errorMsg) -> {
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                // 创建并配置表单显示参数
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soeem_loginerrorpage_pc");
                showParameter.getOpenStyle().setShowType(ShowType.InContainer);
                showParameter.getOpenStyle().setTargetKey("errorflex");
                showParameter.setCustomParam("errorMsg", errorMsg);
                this.getView().showForm(showParameter);
                // 隐藏内容
                this.getView().setVisible(Boolean.TRUE, "errorflex");
                this.getView().setVisible(Boolean.FALSE, "contentflex");
            } else {
                // 隐藏错误信息
                this.getView().setVisible(Boolean.FALSE, "errorflex");
                this.getView().setVisible(Boolean.TRUE, "contentflex");
            }
        };
    }

    /**
     * 获取当前选中的评价对象id
     */
    private long getCurrentCardObjId() {
        // The selected card row indexes the current content's object rows, which holds because
        // cards are built in object-row order. Example: selected row 2 returns the third object
        // row's evalobjid, and no selection uses row 0.
        String responsemode = getEvalTaskModelValStr("responsemode");
        Optional<DynamicObject> first = getContentByComBo();
        if (first.isPresent()) {
            String type = first.get().getString("evaledobjtype");
            String card = determineCardType(responsemode, type);
            CardEntry cardEntry = this.getControl(card);
            if (cardEntry != null) {
                int[] selectRows = cardEntry.getSelectRows();
                int index = ArrayUtils.isEmpty(selectRows) ? 0 : selectRows[0];
                return first.get().getDynamicObjectCollection("objsubentryentity").get(index).getLong("evalobjid");
            }
        }
        // Returns 0L when no content matches the combo or the card control is missing.
        return 0L;
    }

    /**
     * 获取当前的评价对象类型
     */
    private String getEvaledObjType() {
        String currentContentId = getModelValStr("concombo");
        return getEvaledObjType(currentContentId);
    }

    /**
     * 获取评价对象类型
     *
     * @param contentId 当前评价内容id
     */
    private String getEvaledObjType(String contentId) {
        // Reads "evaledobjtype" from the content row whose id matches; a matching row must exist.
        return this.getModel().getEntryEntity("contententryentity")
                .stream()
                .filter(entry -> Objects.equals(contentId, String.valueOf(entry.getLong("contentId"))))
                .findFirst().get().getString("evaledobjtype");
    }

    /**
     * 当前评价对象类型是否为人
     *
     * @return true-> 人；false -> 组织
     */
    private boolean isPersonCardType() {
        // Decides whether cached object keys get the "10_" or the "20_" prefix.
        return HRStringUtils.equals(getEvaledObjType(), "10");
    }

    /**
     * 获取切换评价内容前，当前评价对象在当前评价内容中所在对象id
     *
     * @param prevObjectIdStr 上一次点击的对象标识（类型_对象id）
     */
    private Long getPrevClickCardObjId(String prevObjectIdStr) {
        // Example: "20_2002" yields 2002; the type prefix is ignored.
        String[] split = prevObjectIdStr.split("_");
        return Long.valueOf(split[1]);
    }

    /**
     * 获取点击卡片前所属视图下的评价内容信息
     *
     * @param prevObjectIdStr 上一次点击的对象标识（类型_对象id）
     */
    private Pair<Long, DynamicObject> getPrevClickObj(String prevObjectIdStr, String prevContentId, DynamicObject currentDynamicObj) {
        // Splits the cached key, so "10_1001" gives type "10" and id 1001. With no previous
        // content the current row is returned. Otherwise the current row is kept when the type
        // matches the current content's type, and the previous content's row is looked up when it
        // does not.
        String[] split = prevObjectIdStr.split("_");
        String objectType = split[0];
        Long preClickCardObjId = Long.valueOf(split[1]);
        DynamicObject preDynamicObj = currentDynamicObj;
        if (StringUtils.isNotEmpty(prevContentId)) {
            // prevContentId 是上一次点击卡片时当前所属评价内容， objectType 是当前评价内容评价对象类型
            // 如果这两种为同一个类型，则当前视图下评价内容信息 为 同一个
            // 否则根据 prevContentId 获取上一次评价内容信息
            preDynamicObj = objectType.equals(getEvaledObjType()) ? currentDynamicObj : this.getModel().getEntryEntity("contententryentity").stream().filter(entry -> Objects.equals(prevContentId, String.valueOf(entry.getLong("contentId")))).findFirst().get();
        }
        return Pair.of(preClickCardObjId, preDynamicObj);
    }

    /**
     * 初始化卡片左侧可隐藏内容
     */
    private void initDiscontentByCurrentContentId(String currentContentId) {
        // The content row must exist. A content with no object rows leaves card visibility
        // unchanged.
        DynamicObject dynamicObject = this.getModel().getEntryEntity("contententryentity").stream().filter(entry -> Objects.equals(currentContentId, String.valueOf(entry.getLong("contentId")))).findFirst().get();
        String discontent = dynamicObject.getString("discontent");
        DynamicObjectCollection objSubEntryEntity = dynamicObject.getDynamicObjectCollection("objsubentryentity");
        if (!objSubEntryEntity.isEmpty()) {
            setVisable4Card(getEvaledObjType(), discontent, objSubEntryEntity.size());
        }
    }

    /**
     * 设置卡片中可见性
     *
     * @param evaledObjType 评价对象类型
     * @param discontent    显示的字段，逗号分隔
     * @param size          卡片行数
     */
    private void setVisable4Card(String evaledObjType, String discontent, int size) {
        String card = determineCardType(getModelValStr("concombo"), evaledObjType);
        // Fields named in "discontent" stay visible and all other fields of the type's list are
        // hidden. Example: "pername,gender" hides the other ten person fields on every card row.
        String[] showParam = discontent.split(",");
        String[] param = evaledObjType.equals("10") ? ArrayUtils.removeElements(PERSON_PARAM, showParam) : ArrayUtils.removeElements(ORG_PARAM, showParam);
        CardEntry cardEntry = this.getControl(card);
        if (cardEntry != null) {
            // Visibility is set per row index, up to the number of object rows.
            for (int i = 0; i < size; i++) {
                cardEntry.setChildVisible(Boolean.FALSE, i, param);
            }
        }
    }

    /**
     * 是否显示 suballbutton 按钮
     *
     * @returns 当前评价内容下存在评价状态为B的评价对象时为true，否则为false
     */
    private boolean isShowSubAllButton() {
        Optional<DynamicObject> content = getContentByComBo();
        return content.map(dynamicObject -> dynamicObject.getDynamicObjectCollection("objsubentryentity").stream().anyMatch(entry -> entry.getString("evalstatus").equals("B"))).orElse(false);
    }


    /**
     * 查看当前页面是否加载过数据
     */
    private boolean findDataFlag() {
        // 页面缓存中 findDataFlag 为 "0" 时返回true
        String findDataFlag = getPageCache().get("findDataFlag");
        return StringUtils.isNotEmpty(findDataFlag) && "0".equals(findDataFlag);

    }

}
