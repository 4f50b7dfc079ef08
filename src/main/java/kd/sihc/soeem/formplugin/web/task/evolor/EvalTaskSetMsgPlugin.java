/*
 * Drives a pop-up form for an evaluation task's notice settings: whether to notify, which message
 * template to use, which send channels, and the title and body for each channel. The parent passes
 * a Base64-serialized object in the custom parameter cont. beforeBindData and afterBindData copy
 * it into the model, fill the channel combo from enabled msg_channel rows, and lay out the tabs
 * through setContentConf. Email, SMS and system notice have fixed tabs, while other enabled
 * channels are given letters a to g in number order, each with its own tab, title field and body
 * field. Per-channel titles and bodies, and the letter-to-channel mapping, are kept as strings in
 * the page cache and updated by propertyChanged. After a successful save the form validates,
 * returns the data entity and the cached rows to the parent, and closes.
 */
package kd.sihc.soeem.formplugin.web.task.evolor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * Acts as the before-F7 listener of the msgtemplate field, registered in registerListener, and as
 * the click listener of the generated variable labels, wired in onGetControl. Cross-event state is
 * kept in the page cache under the keys declared below; only the two boolean guards are instance
 * fields.
 */
public final class EvalTaskSetMsgPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

	private static final Log LOG = LogFactory.getLog(EvalTaskSetMsgPlugin.class);

	//发送渠道
	private static final String EMAILSENDCHANNEL = "0";
	/**
	 * Fixed channels are stored as these one-character values inside the comma-joined sendchannel
	 * string, next to dynamic channels stored by their msg_channel number, for example
	 * "0,2,chanA," with a trailing comma.
	 */
	private static final String SMSSENDCHANNEL = "1";
	private static final String SYSSENDCHANNEL = "2";
	private static final String FIELD_SENDCHANNEL = "sendchannel";
	private static final String FIELD_EMAIL_THEME = "emailtheme";
	private static final String FIELD_SMS_THEME = "themesms";
	private static final String FIELD_SYS_THEME = "themesys";
	private static final String FIELD_SMS_TEMPLATE = "smstemplate";
	private static final String FIELD_SYS_TEMPLATE = "systemplate";
	private static final String FIELD_EMAIL_TEMPLATE = "emailtemplate";
	private static final String FIELD_EMAIL_RICHTEXT = "emailrichtext";
	/**
	 * The fixed tabs are hidden or shown only by setContentConf; the letter tabs use
	 * DYNAMIC_PAGE_KEYS, where index i belongs to DYNAMIC_LETTERS[i].
	 */
	private static final String TAB_EMAIL_PAGE = "ematabpage";
	private static final String TAB_SMS_PAGE = "smstabpage";
	private static final String TAB_SYS_PAGE = "systabpage";
	/**
	 * 动态渠道Tab页标识数组，与a~g动态渠道字母一一对应
	 */
	private static final String[] DYNAMIC_PAGE_KEYS = {"pagea", "pageb", "pagec", "paged", "pagee", "pagef", "pagegg"};
	/**
	 * 动态渠道字母数组
	 */
	private static final char[] DYNAMIC_LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g'};
	/**
	 * Generated variable labels get the key "label" + channel prefix + field name; onGetControl
	 * and click recognise them by this prefix alone.
	 */
	private static final String LABEL_VARIABLE_PREFIX = "label";

	/**
	 * These prefixes, and the letter prefixes a_ to g_, must stay distinct after "label", because
	 * click tests the email, SMS and system prefixes first and sends everything else to the letter
	 * parser.
	 */
	private static final String EMAIL_CHANNEL_VARIABLE_PREFIX = "email_";
	private static final String SMS_CHANNEL_VARIABLE_PREFIX = "sms_";
	private static final String SYS_CHANNEL_VARIABLE_PREFIX = "sys_";

	/**
	 * 固定渠道编号映射：固定类型渠道值对应系统固定编号
	 */
	private static final Map<String, String> FIXED_CHANNEL_MAP = new HashMap<>();

	static {
		// Maps each fixed combo value to its msg_channel number so enablement can be checked
		// against queryAllEnabledMsgChannel. Other methods also use containsKey on this map to
		// tell fixed values apart from dynamic channel numbers.
		FIXED_CHANNEL_MAP.put(EMAILSENDCHANNEL, "email");
		FIXED_CHANNEL_MAP.put(SMSSENDCHANNEL, "sms");
		FIXED_CHANNEL_MAP.put(SYSSENDCHANNEL, "sysnotice");
	}

	/**
	 * A dynamic channel whose category equals this value is treated like email: it makes the email
	 * tab visible and never receives a letter tab.
	 */
	private static final String CATEGORY_EMAIL = "email";

	/**
	 * handleSendChannelChange compares this with the count of every selected value, fixed ones
	 * included; it equals DYNAMIC_LETTERS.length.
	 */
	private static final int MAX_SEND_CHANNEL_COUNT = 7;

	/**
	 * 页面缓存key：上次发送渠道值
	 */
	private static final String CACHE_PREVIOUS_SENDCHANNEL = "previousSendChannel";

	/**
	 * 页面缓存key：字母与渠道编号映射，格式: a=channelnum;b=channelnum;...
	 */
	private static final String CACHE_LETTER_CHANNEL_MAP = "letterChannelMap";

	/**
	 * 用例场景
	 */
	private static final long USE_SCENE_ID = 3010; // 测评-用例场景

	/**
	 * 标记是否正在程序化设置内容渠道（避免setContentConf触发saveDynamicChannelContent干扰）
	 */
	private boolean isSettingContentConf = false;

	/**
	 * 标记是否需要在下一次sendchannel变更时自动重置内容渠道（超过7个时回滚后置true）
	 */
	private boolean isLimitingDynamicChannel = false;

	/**
	 * The order matters. The model must hold the parent's values and the contmsg cache before
	 * disabled channels are filtered out, and the filtered sendchannel must be in place before
	 * setContentConf assigns letters and fills their cached contents.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// 获取前端参数
		String cont = (String) getView().getFormShowParameter().getCustomParam("cont");
		// 反序列化
		DynamicObject contDy = (DynamicObject) SerializationUtils.deSerializeFromBase64(cont);
		//设置已有数据
		setEvaluatorData(contDy);
		// 过滤已禁用的渠道类型
		filterDisabledSendChannel();
		// 设置内容渠道
		setContentConf();
	}

	@Override
	public void afterBindData(EventObject event) {
		// The same cont parameter is decoded again here; only the email body text is read from it.
		super.afterBindData(event);
		// 获取前端参数
		String cont = (String) getView().getFormShowParameter().getCustomParam("cont");
		// 反序列化
		DynamicObject contDy = (DynamicObject) SerializationUtils.deSerializeFromBase64(cont);
		// 给邮件富文本框设置值
		RichTextEditor emailRichText = (RichTextEditor) this.getView().getControl(FIELD_EMAIL_TEMPLATE);
		// The editor control key emailtemplate is separate from the emailrichtext model field, so
		// its text is set explicitly here; afterDoOperation copies it back into the model on save.
		String emailRichTextString = contDy.getString("emailrichtext_tag");
		if (emailRichText != null) {
			emailRichText.setText(emailRichTextString);
		}
		//设置数据后，置为false，离开界面，不会提示
		this.getModel().setDataChanged(false);
		// 设置通知渠道下拉选项
		setMsgChannel(this.getView());
		// 初始化页面缓存存储上一次发送渠道的值
		String initVal = this.getModel().getDataEntity().getString(FIELD_SENDCHANNEL);
		// Seeds the rollback value used by handleSendChannelChange. If the loaded value is empty,
		// a first change that goes over the limit is rolled back to empty.
		this.getPageCache().put(CACHE_PREVIOUS_SENDCHANNEL, initVal != null ? initVal : "");
		// 刷新变量标签
		updateVariablesLabel();

		// 短信及邮件通知内容
		if (HRStringUtils.equals(this.getModel().getDataEntity().getString("evalnoticemsg"), "true")) {
			// With notice on but no template, the channel list is cleared and disabled until a
			// template is picked; with a template, the content panels and channel list become
			// editable. This mirrors handleEvalNoticeMsgChange.
			if (Objects.isNull(this.getModel().getValue("msgtemplate"))) {
				this.getView().setVisible(true, "notemflex", "msgtemplate", "sendchannel");
				this.getView().setVisible(false, "nomsgflex", "contflex", "contlabelflex");
				this.getModel().setValue(FIELD_SENDCHANNEL, "");
				this.getView().setEnable(false, "sendchannel");
			} else {
				this.getView().setVisible(true, "contflex", "msgtemplate", "sendchannel", "contlabelflex");
				this.getView().setVisible(false, "nomsgflex", "notemflex");
				this.getView().setEnable(true, "sendchannel");
			}
		} else {
			// Notice off: only the no-message panel stays visible, and the channel and content
			// areas are hidden.
			this.getView().setVisible(true, "nomsgflex");
			this.getView().setVisible(false, "contflex", "notemflex", "msgtemplate", "sendchannel", "contlabelflex");
		}
		// 设置通知内容模板
		setContentConf();
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 绑定通知模板基础资料
		BasedataEdit msgTemplate = (BasedataEdit) this.getView().getControl("msgtemplate");
		// Lets beforeF7Select add status and organisation filters whenever the template picker
		// opens.
		msgTemplate.addBeforeF7SelectListener(this);
	}

	/**
	 * Labels are added at runtime through updateControlMetadata. This supplies a Vector control
	 * for any such key, with this plugin as click listener, so their clicks reach click().
	 */
	@Override
	public void onGetControl(OnGetControlArgs args) {
		String key = args.getKey();
		// Only the "label" prefix is tested, so every control key that starts with it is served as
		// a clickable Vector.
		if (key.startsWith(LABEL_VARIABLE_PREFIX)) {
			Vector vector = new Vector();
			vector.setKey(key);
			vector.setView(this.getView());
			vector.addClickListener(this);
			args.setControl(vector);
		}
	}

	/**
	 * 缓存最后一次获取焦点的控件标识
	 */
	@Override
	public void customEvent(CustomEventArgs args) {
		// Each custom event's name is stored as the last focus. The variable click handlers
		// compare it with names such as emailThemeFocus or atemplateFocus, so any other name makes
		// a variable click do nothing.
		this.getPageCache().put("focusInfo", args.getEventName());
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Dispatches by property name. saveDynamicChannelContent runs for every property and
		// filters for the a to g theme and template names itself.
		super.propertyChanged(e);
		String propertyName = e.getProperty().getName();
		LOG.info("EvalTaskSetMsgPlugin.propertyChanged: propertyName=" + propertyName);
		if ("evalnoticemsg".equals(propertyName)) {
			handleEvalNoticeMsgChange();
		}
		if (FIELD_SENDCHANNEL.equals(propertyName)) {
			handleSendChannelChange();
		}
		if ("msgtemplate".equals(propertyName)) {
			handleMsgTemplateChange();
		}
		// 统一处理动态渠道内容编辑时的临时缓存
		saveDynamicChannelContent(propertyName);
	}

	/**
	 * 处理短信及邮件通知内容变更
	 */
	private void handleEvalNoticeMsgChange() {
		// The boolean evalnoticemsg is read as a string and compared with "true".
		if (HRStringUtils.equals(this.getModel().getDataEntity().getString("evalnoticemsg"), "true")) {
			if (Objects.isNull(this.getModel().getValue("msgtemplate"))) {
				this.getView().setVisible(true, "notemflex", "msgtemplate", "sendchannel");
				this.getView().setVisible(false, "nomsgflex", "contflex", "contlabelflex");
				this.getModel().setValue(FIELD_SENDCHANNEL, "");
				this.getView().setEnable(false, "sendchannel");
			} else {
				this.getView().setVisible(true, "contflex", "msgtemplate", "sendchannel", "contlabelflex");
				this.getView().setVisible(false, "nomsgflex", "notemflex");
				this.getView().setEnable(true, "sendchannel");
			}
		} else {
			this.getView().setVisible(true, "nomsgflex");
			this.getView().setVisible(false, "contflex", "notemflex", "msgtemplate", "sendchannel", "contlabelflex");
		}
	}

	/**
	 * 处理发送渠道变更：超出7个时回滚到上一次的值，否则限制动态渠道数量并刷新内容渠道
	 */
	private void handleSendChannelChange() {
		// A null value is handled as an empty string, so countFromValue returns 0 for it.
		Object valueObj = this.getModel().getDataEntity().get(FIELD_SENDCHANNEL);
		String newValue = valueObj != null ? valueObj.toString() : "";
		LOG.info("handleSendChannelChange: newValue=[" + newValue + "], isLimitingDynamicChannel=" + isLimitingDynamicChannel);

		// 标志为true：上一步由回滚或limitDynamicChannelCount自动重置触发，只需刷新并更新缓存
		if (isLimitingDynamicChannel) {
			// This change was raised by this plugin's own rollback or truncation write. The flag
			// is consumed, the layout is refreshed, and the now-valid value becomes the new
			// rollback point.
			isLimitingDynamicChannel = false;
			setContentConf();
			this.getPageCache().put(CACHE_PREVIOUS_SENDCHANNEL, newValue);
			return;
		}

		// ===== 情况1：超出7个时回滚 =====
		if (countFromValue(newValue) > MAX_SEND_CHANNEL_COUNT) {
			// Example: the previous value has 3 entries and the user ticks a fifth dynamic channel
			// next to three fixed ones, giving 8 entries. The cached previous value is written
			// back with the flag set, and that write's own change event refreshes the layout.
			String prevVal = this.getPageCache().get(CACHE_PREVIOUS_SENDCHANNEL);
			LOG.info("sendchannel overflow! newValue=[" + newValue + "], prevCache=[" + prevVal + "]");
			// An empty previous value, as at an open with no channel, is restored too.
			if (prevVal != null) {
				isLimitingDynamicChannel = true;
				this.getModel().setValue(FIELD_SENDCHANNEL, prevVal);
			}
			return;
		}

		// ===== 情况2：正常变更，未超出上限 =====
		this.getPageCache().put(CACHE_PREVIOUS_SENDCHANNEL, newValue);
		// 处理动态渠道数量超过7个的场景
		boolean truncated = limitDynamicChannelCount();
		// 刷新内容渠道显示
		if (!truncated) {
			// When limitDynamicChannelCount has truncated, it has already set the flag and written
			// the shorter value, so the layout refresh is left to that write's change event.
			setContentConf();
		}
	}

	/**
	 * 处理消息模板变更：填充邮件/短信/系统消息的主题和正文，并缓存动态渠道的内容（标题、正文）
	 */
	private void handleMsgTemplateChange() {
		// A cleared template leads to the else branch, which empties and disables the channel
		// list.
		DynamicObject msgTemp = (DynamicObject) this.getModel().getValue("msgtemplate");
		if (Objects.nonNull(msgTemp)) {
			// 查询多个通知模板字段值（邮件主题/短信模板/系统消息模板）
			long templateId = msgTemp.getLong("id");
			// Theme, body and channel fields are read from a fresh query by id rather than from
			// the selected base-data object.
			HRBaseServiceHelper templateHelper = new HRBaseServiceHelper("soebs_msgtemplate");
			QFilter idQF = new QFilter("id", "=", templateId);
			DynamicObject[] templateArr = templateHelper.query(
					"id,sendchannel,emailtheme,themesms,themesys,smstemplate,systemplate,"
							+ "emailrichtext_tag",
					new QFilter[]{idQF});
			// If the template row is no longer found, the form is left as it was, including
			// visibility.
			if (templateArr == null || templateArr.length == 0) {
				return;
			}
			// loadTemplateDyEntityToCache must run before sendchannel is set below. That write
			// leads to setContentConf, which fills the letter tabs from the cache, so the
			// template's per-channel titles and bodies replace whatever the parent supplied.
			DynamicObject fullTemplate = templateArr[0];
			
			// 缓存模板的dyentity数据到临时存储
			loadTemplateDyEntityToCache(templateId);

			// 填充邮件主题、短信模板、系统消息模板及短信/系统消息主题
			this.getModel().setValue(FIELD_EMAIL_THEME, fullTemplate.get(FIELD_EMAIL_THEME));
			this.getModel().setValue(FIELD_SMS_TEMPLATE, fullTemplate.get(FIELD_SMS_TEMPLATE));
			this.getModel().setValue(FIELD_SYS_TEMPLATE, fullTemplate.get(FIELD_SYS_TEMPLATE));
			this.getModel().setValue(FIELD_SMS_THEME, fullTemplate.get(FIELD_SMS_THEME));
			this.getModel().setValue(FIELD_SYS_THEME, fullTemplate.get(FIELD_SYS_THEME));

			// 模板含邮件渠道时填充邮件富文本
			String sendChannel = fullTemplate.getString(FIELD_SENDCHANNEL);
			// The email channel among the template's channel values decides whether the email body
			// is copied into both the model field and the editor control.
			if (HRStringUtils.isNotEmpty(sendChannel) && splitSendChannelSet(sendChannel).contains(EMAILSENDCHANNEL)) {
				String emailText = fullTemplate.getString("emailrichtext_tag");
				this.getModel().setValue(FIELD_EMAIL_RICHTEXT, emailText);
				// 同步到富文本控件
				RichTextEditor emailRichText = (RichTextEditor) this.getView().getControl(FIELD_EMAIL_TEMPLATE);
				if (emailRichText != null) {
					emailRichText.setText(emailText);
				}
			}
			if (HRStringUtils.isNotEmpty(sendChannel)) {
				// The template's channels are reduced to those still enabled. Writing them is what
				// drives handleSendChannelChange and so the tab layout.
				String filteredChannel = getFilteredSendChannel(sendChannel);
				this.getModel().setValue(FIELD_SENDCHANNEL, filteredChannel);
			}
			this.getView().setVisible(true, "contflex", "msgtemplate", "sendchannel", "contlabelflex");
			this.getView().setVisible(false, "nomsgflex", "notemflex");
			this.getView().setEnable(true, "sendchannel");
			// Variable panels are rebuilt so every tab offers the current scene variables.
			updateVariablesLabel();
		} else {
			// No template: the channel list is emptied and disabled, and the content panels are
			// hidden.
			this.getView().setVisible(true, "notemflex", "msgtemplate", "sendchannel");
			this.getView().setVisible(false, "nomsgflex", "contflex", "contlabelflex");
			this.getModel().setValue(FIELD_SENDCHANNEL, "");
			this.getView().setEnable(false, "sendchannel");
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		// Only the save operation is handled here; other operations leave the form open.
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		if (!HRStringUtils.equals("save", operateKey)) {
			return;
		}
		// A failed save keeps the form open without validation or returning data.
		if (afterDoOperationEventArgs.getOperationResult() != null && !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
			return;
		}
		// 判断是否需要发通知，然后选消息模板
		if (HRStringUtils.equals(this.getModel().getDataEntity().getString("evalnoticemsg"), "true")) {
			// 判断是否需要选消息模板
			if (Objects.isNull(this.getModel().getValue("msgtemplate"))) {
				// Each failed check shows one tip and returns, so the form stays open and nothing
				// is sent to the parent.
				this.getView().showTipNotification(
						ResManager.loadKDString("请按要求填写“消息模板”。", "EvalTaskSetMsgPlugin_4", "sihc-soeem-formplugin"));
				return;
			} else {
				// 判断是否选通知渠道
				String sendChannelStr = this.getModel().getDataEntity().getString(FIELD_SENDCHANNEL);
				// Both an empty string and a lone comma count as no channel selected.
				if (HRStringUtils.isEmpty(sendChannelStr)
						|| ",".equals(sendChannelStr)) {
					this.getView().showTipNotification(
							ResManager.loadKDString("请按要求填写“通知方式”。", "EvalTaskSetMsgPlugin_1", "sihc-soeem-formplugin"));
					return;
				}
				// 通知方式编辑校验
				// 1.固定类型渠道校验
				if (!validateFixedChannelContent(sendChannelStr)) {
					// Fixed channels are checked before dynamic ones; each validator shows its own
					// tip, so only the first failing group is reported.
					return;
				}
				// 2.动态类型渠道校验
				if (!validateDynamicChannelContent(sendChannelStr)) {
					return;
				}
			}
		}
		// Runs whether or not notice is on, because the notice checks above are skipped entirely
		// when it is off.
		RichTextEditor emailRichText = (RichTextEditor) this.getView().getControl(FIELD_EMAIL_TEMPLATE);
		if (emailRichText != null && HRStringUtils.isNotEmpty(emailRichText.getText())) {
			// Texts longer than 10000 characters block closing; the check uses the editor's text,
			// not the model field.
			if (emailRichText.getText().length() > 10000) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("邮件模板内容不能超过10000个字符。", "EvalTaskSetMsgPlugin_0", "sihc-soeem-formplugin"));
				return;
			}
			// Copying the editor text into emailrichtext is what puts the email body into the
			// returned dataEntity.
			this.getModel().setValue(FIELD_EMAIL_RICHTEXT, emailRichText.getText());
		}
		// The parent receives the whole data entity under dataEntity and the per-channel rows from
		// the page cache under contmsg.
		Map<String, Object> returnMap = new HashMap<>();
		returnMap.put("dataEntity", this.getModel().getDataEntity());
		// 动态渠道内容数据
		returnMap.put("contmsg", buildContmsgReturnData());
		// Data is handed to the parent before the form closes.
		this.getView().returnDataToParent(returnMap);
		this.getView().close();
	}

	/**
	 * 校验固定类型渠道内容是否填写。
	 * <p>
	 * 对所有已选的固定渠道进行校验：
	 * <ul>
	 * <li>邮件 -- 已选则必填（邮件主题+邮件正文）。</li>
	 * <li>短信 -- 已选则必填（短信主题+短信通知模板）。</li>
	 * <li>系统消息 -- 已选则必填（系统消息主题+系统消息通知模板）。</li>
	 * </ul>
	 * 主题为空时立即提示；正文为空时统计数量后统一提示。
	 *
	 * @param sendChannelStr 用户已选的发送渠道字符串，逗号分隔，如 "0,1,2"
	 * @return true表示所有已选渠道内容已填写；false表示有渠道内容未填写
	 */
	private boolean validateFixedChannelContent(String sendChannelStr) {
		// hasEmptyBody and emptyCount collect missing bodies so they are reported in one message; a
		// missing theme returns at once instead.
		boolean hasEmptyBody = false;
		int emptyCount = 0;
		// Membership is tested on the split set, so a value like "0,1," is read as {"0","1"}.
		Set<String> selectedChannels = splitSendChannelSet(sendChannelStr);

		// 邮件渠道：选了则必填（邮件主题+邮件正文）
		if (selectedChannels.contains(EMAILSENDCHANNEL)) {
			// An empty email theme stops validation at once, before any body is counted.
			if (HRStringUtils.isEmpty(this.getModel().getDataEntity().getString(FIELD_EMAIL_THEME))) {
				this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“邮件主题”。", "EvalTaskSetMsgPlugin_5", "sihc-soeem-formplugin"));
				return false;
			}
			// The email body is read from the editor control, because the editor text is copied
			// into emailrichtext only after validation passes.
			RichTextEditor email = (RichTextEditor) this.getView().getControl(FIELD_EMAIL_TEMPLATE);
			if (email == null || HRStringUtils.isEmpty(email.getText())) {
				hasEmptyBody = true;
				emptyCount++;
			}
		}

		// 短信渠道：选了则必填（短信主题+短信通知模板）
		if (selectedChannels.contains(SMSSENDCHANNEL)) {
			if (HRStringUtils.isEmpty(this.getModel().getDataEntity().getString(FIELD_SMS_THEME))) {
				this.getView().showTipNotification(ResManager.loadKDString("请按要求填写\"短信主题\"。", "EvalTaskSetMsgPlugin_6", "sihc-soeem-formplugin"));
				return false;
			}
			// SMS and system bodies are plain model fields, unlike the email body.
			String sms = this.getModel().getDataEntity().getString(FIELD_SMS_TEMPLATE);
			if (HRStringUtils.isEmpty(sms)) {
				hasEmptyBody = true;
				emptyCount++;
			}
		}

		// 系统消息渠道：选了则必填（系统消息主题+系统消息通知模板）
		if (selectedChannels.contains(SYSSENDCHANNEL)) {
			if (HRStringUtils.isEmpty(this.getModel().getDataEntity().getString(FIELD_SYS_THEME))) {
				this.getView().showTipNotification(ResManager.loadKDString("请按要求填写\"系统消息主题\"。", "EvalTaskSetMsgPlugin_7", "sihc-soeem-formplugin"));
				return false;
			}
			String sys = this.getModel().getDataEntity().getString(FIELD_SYS_TEMPLATE);
			if (HRStringUtils.isEmpty(sys)) {
				hasEmptyBody = true;
				emptyCount++;
			}
		}

		// Example: email and SMS are selected with both themes filled and both bodies empty.
		// emptyCount is 2, so the numbered body message is shown; a single empty body gives the plain
		// one.
		if (hasEmptyBody) {
			String message;
			// 当错误信息不超过1条时，预警错误默认不带数字。超过1条时，预警错误带数字
			if (emptyCount > 1) {
				message = String.format(ResManager.loadKDString("请按要求填写“正文（%s）”。", "EvalTaskSetMsgPlugin_2", "sihc-soeem-formplugin"), emptyCount);
			} else {
				message = ResManager.loadKDString("请按要求填写“正文”。", "EvalTaskSetMsgPlugin_3", "sihc-soeem-formplugin");
			}
			this.getView().showTipNotification(message);
			return false;
		}

		return true;
	}

	/**
	 * 拆分发送渠道字符串为Set。
	 *
	 * @param sendChannelStr 逗号分隔的渠道值字符串
	 * @return 渠道值集合
	 */
	private Set<String> splitSendChannelSet(String sendChannelStr) {
		// Example: "0, 1,," has its trailing comma stripped, then parts are trimmed and blanks
		// dropped, giving {"0","1"}; an empty input gives an empty set.
		Set<String> result = new HashSet<>();
		if (HRStringUtils.isEmpty(sendChannelStr)) {
			return result;
		}
		String cleanStr = sendChannelStr.endsWith(",") ? sendChannelStr.substring(0, sendChannelStr.length() - 1) : sendChannelStr;
		for (String s : cleanStr.split(",")) {
			String trimmed = s.trim();
			if (!HRStringUtils.isEmpty(trimmed)) {
				result.add(trimmed);
			}
		}
		return result;
	}

	/**
	 * 校验动态类型渠道内容是否填写。
	 * <p>
	 * 遍历所有已映射渠道的字母Tab页（排除邮件类动态渠道），
	 * 标题为空时立即提示；正文为空时统计数量后统一提示。
	 *
	 * @param sendChannelStr 用户已选的发送渠道字符串，逗号分隔。
	 * @return true表示所有动态类型渠道内容已填写；false表示有内容不完整
	 */
	private boolean validateDynamicChannelContent(String sendChannelStr) {
		// 查询动态渠道分类映射，排除category='email'的渠道
		Map<String, String> dynCategoryMap = queryDynChannelCategoryMap();
		// 查询已启用的可选动态渠道
		DynamicObject[] dynamicChannels = queryMsgChannel();
		// number -> name
		Map<String, String> channelNameMap = new HashMap<>();
		// The number-to-name map is used only to name the channel in the missing-title tip.
		if (dynamicChannels != null) {
			for (DynamicObject channel : dynamicChannels) {
				channelNameMap.put(channel.getString("number"), channel.getString("name"));
			}
		}
		// 标题校验：遍历所有字母，若有渠道但标题为空，立即提示
		int emptyCount = 0;
		// The letter mapping from the last setContentConf run decides which letters are checked;
		// letters with no mapping are skipped.
		for (char letter : DYNAMIC_LETTERS) {
			String channelNum = getLetterChannelNum(letter);
			if (HRStringUtils.isEmpty(channelNum)) {
				continue;
			}
			// 排除category='email'的渠道
			if (CATEGORY_EMAIL.equals(dynCategoryMap.get(channelNum))) {
				// Email-category channels are skipped; their content is covered by the email tab
				// check.
				continue;
			}
			// The field key is the letter plus "theme", for example 'b' gives btheme, matching the
			// fields setContentConf fills.
			String theme = this.getModel().getDataEntity().getString(letter + "theme");
			if (HRStringUtils.isEmpty(theme)) {
				// Falls back to the channel number when the channel has no enabled row with a
				// name.
				String channelName = channelNameMap.getOrDefault(channelNum, channelNum);
				this.getView().showTipNotification("请按要求填写\"" + channelName + "标题\"");
				return false;
			}
			// 统计正文为空的数量
			String template = this.getModel().getDataEntity().getString(letter + "template");
			// Empty bodies are counted instead of reported one by one, as in
			// validateFixedChannelContent.
			if (HRStringUtils.isEmpty(template)) {
				emptyCount++;
			}
		}
		// 内容校验：统一提示空内容数量
		if (emptyCount > 0) {
			String message;
			// Reuses the fixed-channel message keys, so the wording matches: a count is shown only
			// when more than one body is empty.
			if (emptyCount > 1) {
				message = String.format(ResManager.loadKDString("请按要求填写\"正文（%s）\"。",
						"EvalTaskSetMsgPlugin_2", "sihc-soeem-formplugin"), emptyCount);
			} else {
				message = ResManager.loadKDString("请按要求填写\"正文\"。",
						"EvalTaskSetMsgPlugin_3", "sihc-soeem-formplugin");
			}
			this.getView().showTipNotification(message);
			return false;
		}

		return true;
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// The source is cast to Control to read its key; only keys starting with "label" continue.
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (!key.startsWith(LABEL_VARIABLE_PREFIX)) {
			return;
		}
		// 邮件渠道处理
		if (key.startsWith(LABEL_VARIABLE_PREFIX + EMAIL_CHANNEL_VARIABLE_PREFIX)) {
			// Email, SMS and system prefixes are tested in that order; the key is matched against
			// "label" + prefix, for example labelemail_.
			handleEmailVariableClick(key);
		}
		// 短信渠道处理
		else if (key.startsWith(LABEL_VARIABLE_PREFIX + SMS_CHANNEL_VARIABLE_PREFIX)) {
			handleSmsVariableClick(key);
		}
		// 系统消息渠道处理
		else if (key.startsWith(LABEL_VARIABLE_PREFIX + SYS_CHANNEL_VARIABLE_PREFIX)) {
			handleSysVariableClick(key);
		}
		// 动态渠道处理（a~g）
		else {
			// Any other label is treated as a letter label; handleDynamicChannelVariableClick
			// checks its shape again.
			handleDynamicChannelVariableClick(key);
		}
	}

	/**
	 * 处理邮件渠道变量点击
	 */
	private void handleEmailVariableClick(String key) {
		// Example: labelemail_x splits into ["labelemail", "x"], so index 1 is the field name used
		// for the scene lookup.
		String[] splitString = key.split("_");
		if (splitString.length < 2) {
			return;
		}
		// Only the first matching scene variable's name is used.
		DynamicObject[] dynamicObjects = queryVariablesNameByField(splitString[1]);
		if (dynamicObjects == null || dynamicObjects.length == 0) {
			return;
		}
		String varName = dynamicObjects[0].getString("name");
		// The last focused field decides the target; a click after focus was on another field
		// inserts nothing.
		String focusInfo = this.getPageCache().get("focusInfo");
		if (HRStringUtils.equals(focusInfo, "emailThemeFocus")) {
			setMultiTextClickLabel(varName, FIELD_EMAIL_THEME);
		} else if (HRStringUtils.equals(focusInfo, "emailtemplateFocus")) {
			// The theme gets the variable appended at its end, while the body editor receives it
			// through insertText on the client.
			setRichTextClickLabel(varName);
		}
	}

	/**
	 * 处理短信渠道变量点击
	 */
	private void handleSmsVariableClick(String key) {
		String[] splitString = key.split("_");
		if (splitString.length < 2) {
			return;
		}
		// Same lookup as the email handler; both SMS fields are plain text, so the variable is
		// appended to the end.
		DynamicObject[] dynamicObjects = queryVariablesNameByField(splitString[1]);
		if (dynamicObjects == null || dynamicObjects.length == 0) {
			return;
		}
		String varName = dynamicObjects[0].getString("name");
		String focusInfo = this.getPageCache().get("focusInfo");
		if (HRStringUtils.equals(focusInfo, "themesmsFocus")) {
			setMultiTextClickLabel(varName, FIELD_SMS_THEME);
		} else if (HRStringUtils.equals(focusInfo, "smstemplateFocus")) {
			setMultiTextClickLabel(varName, FIELD_SMS_TEMPLATE);
		}
	}

	/**
	 * 处理系统消息渠道变量点击
	 */
	private void handleSysVariableClick(String key) {
		String[] splitString = key.split("_");
		if (splitString.length < 2) {
			return;
		}
		// Same lookup as the email handler, targeting the system theme or system template field.
		DynamicObject[] dynamicObjects = queryVariablesNameByField(splitString[1]);
		if (dynamicObjects == null || dynamicObjects.length == 0) {
			return;
		}
		String varName = dynamicObjects[0].getString("name");
		String focusInfo = this.getPageCache().get("focusInfo");
		if (HRStringUtils.equals(focusInfo, "themesysFocus")) {
			setMultiTextClickLabel(varName, FIELD_SYS_THEME);
		} else if (HRStringUtils.equals(focusInfo, "systemplateFocus")) {
			setMultiTextClickLabel(varName, FIELD_SYS_TEMPLATE);
		}
	}

	/**
	 * 处理动态渠道字母变量点击（a~g）
	 */
	private void handleDynamicChannelVariableClick(String key) {
		// 检查标签是否以动态渠道字母开头（如 labela_xxx, labelb_xxx, ...）
		if (!key.startsWith(LABEL_VARIABLE_PREFIX) || key.length() <= LABEL_VARIABLE_PREFIX.length()) {
			// Rejects keys that are just "label" with nothing after it.
			return;
		}
		String afterLabel = key.substring(LABEL_VARIABLE_PREFIX.length());
		// Accepts only "label", then one lowercase letter, then '_'. For example labelc_x gives
		// letter c, target fields ctemplate and ctheme, and focus names ctemplateFocus and
		// cthemeFocus.
		if (afterLabel.length() < 2 || !Character.isLowerCase(afterLabel.charAt(0)) || afterLabel.charAt(1) != '_') {
			return;
		}
		char letter = afterLabel.charAt(0);
		String templateKey = letter + "template";
		String themeKey = letter + "theme";
		String[] splitString = key.split("_");
		if (splitString.length < 2) {
			return;
		}
		// Index 1 of the '_' split is the field name, as in the fixed-channel handlers.
		DynamicObject[] dynamicObjects = queryVariablesNameByField(splitString[1]);
		if (dynamicObjects == null || dynamicObjects.length == 0) {
			return;
		}
		String varName = dynamicObjects[0].getString("name");
		String focusInfo = this.getPageCache().get("focusInfo");
		if (HRStringUtils.equals(focusInfo, templateKey + "Focus")) {
			setMultiTextClickLabel(varName, templateKey);
		} else if (HRStringUtils.equals(focusInfo, themeKey + "Focus")) {
			setMultiTextClickLabel(varName, themeKey);
		}
	}

	/**
	 * 设置发送渠道下拉选项
	 * <p>
	 * 渠道值契约：固定类型渠道使用系统固定值，动态渠道使用渠道编号
	 * </p>
	 *
	 * @param view 表单视图对象
	 */
	private void setMsgChannel(IFormView view) {
		// 查询所有已启用的渠道
		Map<String, DynamicObject> enabledChannels = queryAllEnabledMsgChannel();
		// The combo values follow the channel value rule: "0", "1", "2" for fixed channels and the
		// msg_channel number for the others.
		List<ComboItem> comboItems = new ArrayList<>(16);
		// 邮件渠道（固定渠道，值=0，启用时才添加）
		if (enabledChannels.containsKey("email")) {
			// A fixed item is offered only while its msg_channel number (email, sms or sysnotice)
			// is enabled.
			comboItems.add(new ComboItem(new LocaleString("邮件"), EMAILSENDCHANNEL));
		}
		// 短信渠道（固定渠道，值=1，启用时才添加）
		if (enabledChannels.containsKey("sms")) {
			comboItems.add(new ComboItem(new LocaleString("短信"), SMSSENDCHANNEL));
		}
		// 系统消息渠道（固定渠道，值=2，启用时才添加）
		if (enabledChannels.containsKey("sysnotice")) {
			comboItems.add(new ComboItem(new LocaleString("系统消息"), SYSSENDCHANNEL));
		}
		// 查询动态渠道（msg_channel表中已启用的非固定渠道）
		DynamicObject[] dynamicChannels = queryMsgChannel();
		// Dynamic items follow queryMsgChannel's number ascending order and use the channel number
		// as the item value.
		if (dynamicChannels != null) {
			for (DynamicObject channel : dynamicChannels) {
				String number = channel.getString("number");
				String name = channel.getString("name");
				comboItems.add(new ComboItem(new LocaleString(name), number));
			}
		}
		// The combo control is null-checked before its items are replaced.
		ComboEdit sendChannelCombo = (ComboEdit) view.getControl(FIELD_SENDCHANNEL);
		if (sendChannelCombo != null) {
			sendChannelCombo.setComboItems(comboItems);
		}
	}

	/**
	 * 过滤当前值中的禁用渠道，仅保留已启用渠道
	 * <p>
	 * 固定类型渠道值（0/1/2）映射为系统固定编号（email/sms/sysnotice）判断启用性，
	 * 动态渠道值直接判断启用性。禁用渠道自动从值中移除，避免界面显示禁用选项。
	 * </p>
	 */
	private void filterDisabledSendChannel() {
		// Nothing to filter on an empty value.
		String valueStr = this.getModel().getDataEntity().getString(FIELD_SENDCHANNEL);
		if (HRStringUtils.isEmpty(valueStr)) {
			return;
		}
		String filtered = getFilteredSendChannel(valueStr);
		// The filtered value is written straight to the data entity, and only when it differs;
		// beforeBindData then runs setContentConf explicitly.
		if (!valueStr.equals(filtered)) {
			this.getModel().getDataEntity().set(FIELD_SENDCHANNEL, filtered);
		}
	}

	/**
	 * 过滤渠道值中的禁用渠道，返回仅包含已启用渠道的字符串
	 *
	 * @param rawValue 原始的逗号分隔渠道值
	 * @return 过滤后的渠道值字符串
	 */
	private String getFilteredSendChannel(String rawValue) {
		// An empty input returns "" without querying channels.
		if (HRStringUtils.isEmpty(rawValue)) {
			return "";
		}
		// All enabled channels, fixed ones included, are loaded once per call.
		Map<String, DynamicObject> enabledChannels = queryAllEnabledMsgChannel();
		String cleanStr = rawValue.endsWith(",") ? rawValue.substring(0, rawValue.length() - 1) : rawValue;
		String[] strArray = cleanStr.split(",");
		List<String> validChannels = new ArrayList<>();
		for (String channel : strArray) {
			if (HRStringUtils.isEmpty(channel)) {
				continue;
			}
			// 固定类型渠道：映射到系统固定编号判断启用性
			String msgChannelNum = FIXED_CHANNEL_MAP.get(channel);
			// Fixed values are checked through their mapped number; for example "2" is kept only
			// while sysnotice is enabled.
			if (msgChannelNum != null) {
				if (enabledChannels.containsKey(msgChannelNum)) {
					validChannels.add(channel);
				}
			} else {
				// 动态渠道：直接判断启用性
				if (enabledChannels.containsKey(channel)) {
					// Any value not in FIXED_CHANNEL_MAP is checked as a channel number itself.
					validChannels.add(channel);
				}
			}
		}
		// Input order is kept and a trailing comma is added. For example "0,2,chanX," with
		// sysnotice disabled gives "0,chanX,"; if nothing survives the result is "".
		return validChannels.isEmpty() ? "" : String.join(",", validChannels) + ",";
	}

	/**
	 * 设置内容渠道-根据渠道值动态切换 Tab 页显示、控制必填、分配字母映射
	 * <p>
	 * 渠道值契约：固定类型渠道使用系统固定值（0=邮件, 1=短信, 2=系统消息），
	 * 动态渠道使用渠道编号。选不同渠道时各Tab页的显示和必填情况如下：
	 * </p>
	 * <ul>
	 *   <li>选邮件或邮件类动态渠道 -- 邮件Tab显示，邮件主题必填</li>
	 *   <li>选短信 -- 短信Tab显示，短信主题必填</li>
	 *   <li>选系统消息 -- 系统消息Tab显示，系统消息主题必填</li>
	 *   <li>其他动态渠道 -- 按a~g分别显示，标题必填</li>
	 * </ul>
	 */
	private void setContentConf() {
		// 标记程序化设置内容渠道，避免触发 saveDynamicChannelContent 造成干扰
		isSettingContentConf = true;
		// try/finally resets the guard even if a control call throws, so later edits are still
		// cached.
		try {
			// 获取已选渠道类型
			Object value = this.getView().getModel().getDataEntity().get(FIELD_SENDCHANNEL);
			LOG.info("setContentConf: sendchannel value=" + value);
			// A null value becomes "", so the empty branch below handles null, "" and a lone comma
			// alike.
			String valueStr = value != null ? value.toString() : "";
			// No channel: all tabs are hidden, every theme loses its required mark, and letter
			// values and mappings are cleared.
			if (value == null || HRStringUtils.isEmpty(valueStr) || ",".equals(valueStr)) {
				//先隐藏
				this.getView().setVisible(false, TAB_EMAIL_PAGE, TAB_SMS_PAGE, TAB_SYS_PAGE);
				for (String pageKey : DYNAMIC_PAGE_KEYS) {
					this.getView().setVisible(false, pageKey);
				}
				FieldEdit emailThemeControl = (FieldEdit) this.getView().getControl(FIELD_EMAIL_THEME);
				if (emailThemeControl != null) {
					emailThemeControl.setMustInput(false);
				}
				FieldEdit smsThemeControl = (FieldEdit) this.getView().getControl(FIELD_SMS_THEME);
				if (smsThemeControl != null) {
					smsThemeControl.setMustInput(false);
				}
				FieldEdit sysThemeControl = (FieldEdit) this.getView().getControl(FIELD_SYS_THEME);
				if (sysThemeControl != null) {
					sysThemeControl.setMustInput(false);
				}
				for (char c : DYNAMIC_LETTERS) {
					FieldEdit dynThemeCtrl = (FieldEdit) this.getView().getControl(c + "theme");
					if (dynThemeCtrl != null) {
						dynThemeCtrl.setMustInput(false);
					}
				}
				// Clearing here also wipes the a to g field values; the cached per-channel
				// contents are left untouched.
				clearAllDynamicLetterMapping();
				return;
			}
			// 去除末尾逗号后分割
			String cleanStr = valueStr.endsWith(",") ? valueStr.substring(0, valueStr.length() - 1) : valueStr;
			String[] strArray = cleanStr.split(",");
			// Sorting also drops any value that is neither a fixed value nor an enabled dynamic
			// number, so disabled channels get no tab.
			List<String> sortedChannels = sortSendChannelList(Arrays.asList(strArray));
			// 先将所有固定Tab和动态页签设为隐藏
			this.getView().setVisible(false, TAB_EMAIL_PAGE, TAB_SMS_PAGE, TAB_SYS_PAGE);
			// All tabs are hidden first, so each tab shown below depends only on the current
			// selection.
			for (String pageKey : DYNAMIC_PAGE_KEYS) {
				this.getView().setVisible(false, pageKey);
			}
			// 筛选已选的动态渠道编号（排除固定类型渠道对应编号）
			List<String> selectedDynNums = sortedChannels.stream()
					.filter(s -> !HRStringUtils.isEmpty(s) && !FIXED_CHANNEL_MAP.containsKey(s))
					.collect(Collectors.toList());
			// 按字典顺序（number asc）查询可用动态渠道，用于名称映射和分类过滤
			DynamicObject[] dynamicChannels = queryMsgChannel();
			// 构建动态渠道编号 -> 名称映射
			Map<String, String> channelNameMap = new HashMap<>();
			// 动态渠道分类映射：number -> category
			Map<String, String> channelCategoryMap = new HashMap<>();
			// Name and category maps are keyed by channel number, from the same number-ordered
			// query used for letter assignment.
			if (dynamicChannels != null) {
				for (DynamicObject channel : dynamicChannels) {
					String num = channel.getString("number");
					channelNameMap.put(num, channel.getString("name"));
					channelCategoryMap.put(num, channel.getString("category"));
				}
			}
			// 动态渠道拆分：category='email' 算邮件类，其余算预留动态渠道类
			List<String> emailTypeDynNums = new ArrayList<>();
			List<String> otherDynNums = new ArrayList<>();
			// Dynamic selections are split: the email category goes to the email tab, and the rest
			// compete for letters.
			for (String dynNum : selectedDynNums) {
				if (CATEGORY_EMAIL.equals(channelCategoryMap.get(dynNum))) {
					emailTypeDynNums.add(dynNum);
				} else {
					otherDynNums.add(dynNum);
				}
			}
			// 邮件Tab：邮件固定值(0)或邮件类动态渠道被选时显示，邮件主题必填
			boolean showEmailTab = sortedChannels.contains(EMAILSENDCHANNEL) || !emailTypeDynNums.isEmpty();
			// The email tab and the email theme's required mark are tied to the same test.
			this.getView().setVisible(showEmailTab, TAB_EMAIL_PAGE);
			FieldEdit emailThemeControl = (FieldEdit) this.getView().getControl(FIELD_EMAIL_THEME);
			if (emailThemeControl != null) {
				emailThemeControl.setMustInput(showEmailTab);
			}
			// 短信Tab：选中时显示，短信主题必填
			FieldEdit smsThemeControl = (FieldEdit) this.getView().getControl(FIELD_SMS_THEME);
			// SMS tab visibility and the required SMS theme follow whether "1" is selected; system
			// notice follows "2" below.
			if (sortedChannels.contains(SMSSENDCHANNEL)) {
				this.getView().setVisible(true, TAB_SMS_PAGE);
				if (smsThemeControl != null) {
					smsThemeControl.setMustInput(true);
				}
			} else {
				if (smsThemeControl != null) {
					smsThemeControl.setMustInput(false);
				}
			}
			// 系统消息Tab：选中时显示，系统消息主题必填
			FieldEdit sysThemeControl = (FieldEdit) this.getView().getControl(FIELD_SYS_THEME);
			if (sortedChannels.contains(SYSSENDCHANNEL)) {
				this.getView().setVisible(true, TAB_SYS_PAGE);
				if (sysThemeControl != null) {
					sysThemeControl.setMustInput(true);
				}
			} else {
				if (sysThemeControl != null) {
					sysThemeControl.setMustInput(false);
				}
			}
			// 预留动态渠道页签：仅 otherDynNums 参与（排除固定渠道和邮件类动态渠道）
			List<String> dynList = new ArrayList<>();
			// dynList follows the query's number ascending order, not the order of selection. For
			// example, selecting chanB then chanA gives a = chanA and b = chanB.
			if (dynamicChannels != null) {
				for (DynamicObject channel : dynamicChannels) {
					String num = channel.getString("number");
					if (otherDynNums.contains(num)) {
						dynList.add(num);
					}
				}
			}
			// With only fixed or email-like channels selected, every letter is cleared.
			if (dynList.isEmpty()) {
				clearAllDynamicLetterMapping();
				return;
			}
			// 缓存已保存的dyentity数据，用于正文回显
			Map<String, String> savedThemeMap = getSavedDynThemeMap();
			Map<String, String> savedTemplateMap = getSavedDynTemplateMap();
			// 自动按字母分配（最多7个，超过时已在变更事件层面回退），同步写入缓存
			for (int i = 0; i < dynList.size() && i < DYNAMIC_LETTERS.length; i++) {
				// Letter i pairs with DYNAMIC_PAGE_KEYS[i]. No more than seven letters are
				// assigned even if dynList is longer.
				char letter = DYNAMIC_LETTERS[i];
				String channelNumber = dynList.get(i);
				String pageKey = DYNAMIC_PAGE_KEYS[i];
				String channelName = channelNameMap.get(channelNumber);
				// 回显已保存的theme/template数据
				String savedTheme = savedThemeMap.get(channelNumber);
				String savedTemplate = savedTemplateMap.get(channelNumber);
				// Cached contents for the channel are filled in, or blanks if none are cached.
				// isSettingContentConf stops these writes from being cached again under the
				// letter.
				this.getModel().setValue(letter + "theme", savedTheme != null ? savedTheme : "");
				this.getModel().setValue(letter + "template", savedTemplate != null ? savedTemplate : "");
				// updateView refreshes both fields on the client after the model change.
				this.getView().updateView(letter + "theme");
				this.getView().updateView(letter + "template");
				// 记录字母-渠道编号映射到缓存
				setLetterChannelNum(letter, channelNumber);
				// The tab is shown, titled with the channel name and given a required title only
				// when the channel has a name.
				if (channelName != null) {
					TabPage tabPage = (TabPage) this.getView().getControl(pageKey);
					if (tabPage != null) {
						tabPage.setText(new LocaleString(channelName));
					}
					this.getView().setVisible(true, pageKey);
					// 动态渠道标题必填
					FieldEdit dynThemeCtrl = (FieldEdit) this.getView().getControl(letter + "theme");
					if (dynThemeCtrl != null) {
						dynThemeCtrl.setMustInput(true);
					}
				}
			}
			// 清理未使用字母的值、映射及mustInput
			for (int i = dynList.size(); i < DYNAMIC_LETTERS.length; i++) {
				// Letters past the last assigned channel are blanked and unmapped, so a tab freed
				// by deselection keeps no stale content or mapping.
				char letter = DYNAMIC_LETTERS[i];
				// 清空模型值（防止旧数据残留）
				this.getModel().setValue(letter + "template", "");
				this.getModel().setValue(letter + "theme", "");
				this.getView().updateView(letter + "theme");
				this.getView().updateView(letter + "template");
				setLetterChannelNum(letter, "");
				// 关闭必填
				FieldEdit dynThemeCtrl = (FieldEdit) this.getView().getControl(letter + "theme");
				if (dynThemeCtrl != null) {
					dynThemeCtrl.setMustInput(false);
				}
			}
		} finally {
			// Resetting the guard lets later user edits on a to g fields update the cache again.
			isSettingContentConf = false;
		}
	}

	/**
	 * 动态渠道数量限制：若动态渠道（预留动态渠道类，排除固定渠道和邮件类动态渠道）超过a~g字母数量(7个)，
	 * 则只保留动态渠道中启用顺序（number asc）前7个的渠道并提示用户，超出部分自动移除。
	 * 邮件类动态渠道（category='email'）不在限制范围内，始终保留。
	 *
	 * @return true表示发生了截断操作（已显示提示），false表示未超标
	 */
	private boolean limitDynamicChannelCount() {
		// An empty value cannot exceed the limit.
		String valueStr = this.getModel().getDataEntity().getString(FIELD_SENDCHANNEL);
		if (HRStringUtils.isEmpty(valueStr)) {
			return false;
		}
		String cleanStr = valueStr.endsWith(",") ? valueStr.substring(0, valueStr.length() - 1) : valueStr;
		String[] strArray = cleanStr.split(",");
		// 查询动态渠道分类映射
		Map<String, String> dynCategoryMap = queryDynChannelCategoryMap();
		List<String> fixedChannels = new ArrayList<>();
		List<String> emailTypeChannels = new ArrayList<>();
		List<String> otherDynamicChannels = new ArrayList<>();
		// Each value is classed as fixed, email-like dynamic (by enabled category) or other
		// dynamic; unknown or disabled numbers fall into other.
		for (String channel : strArray) {
			if (HRStringUtils.isEmpty(channel)) {
				continue;
			}
			if (FIXED_CHANNEL_MAP.containsKey(channel)) {
				fixedChannels.add(channel);
			} else if (CATEGORY_EMAIL.equals(dynCategoryMap.get(channel))) {
				emailTypeChannels.add(channel);
			} else {
				otherDynamicChannels.add(channel);
			}
		}
		// The limit equals the number of letter tabs.
		int maxDynamicCount = DYNAMIC_LETTERS.length;
		// 检查预留动态渠道数量限制（邮件类动态渠道不计入）
		if (otherDynamicChannels.size() > maxDynamicCount) {
			// The flag is set before the write below, so the resulting change event only refreshes
			// instead of checking again.
			isLimitingDynamicChannel = true;
			// 按number asc查询所有可用动态渠道，保证按字典顺序截取
			DynamicObject[] allDynChannels = queryMsgChannel();
			// 仅保留预留动态渠道类中按顺序的前N个
			List<String> orderedOther = new ArrayList<>();
			if (allDynChannels != null) {
				for (DynamicObject channel : allDynChannels) {
					String num = channel.getString("number");
					// Kept channels follow number ascending order from the query, not selection
					// order; numbers no longer enabled are dropped.
					if (otherDynamicChannels.contains(num) && !CATEGORY_EMAIL.equals(channel.getString("category"))) {
						orderedOther.add(num);
					}
				}
			}
			// Keeps the first seven, or fewer if fewer are enabled.
			List<String> keptChannels = orderedOther.subList(0, Math.min(maxDynamicCount, orderedOther.size()));
			// 合并：固定渠道 + 邮件类动态渠道 + 保留的预留动态渠道
			List<String> allChannels = new ArrayList<>(fixedChannels);
			allChannels.addAll(emailTypeChannels);
			allChannels.addAll(keptChannels);
			// The rebuilt value puts fixed channels first, then email-like ones, then the kept
			// others, with a trailing comma, for example "0,mailX,chanA,".
			String newValue = String.join(",", allChannels) + ",";
			this.getModel().setValue(FIELD_SENDCHANNEL, newValue);
			// The tip text is built inline rather than loaded through ResManager.
			this.getView().showTipNotification("动态渠道最多可选" + maxDynamicCount + "个");
			return true;
		}
		return false;
	}

	/**
	 * 将父界面传入的通知内容数据设置到当前界面
	 *
	 * @param cont 通知内容数据
	 */
	private void setEvaluatorData(DynamicObject cont) {
		// Called from beforeBindData; cont is the object decoded from the parent parameter.
		IDataModel model = this.getView().getModel();
		// 发送渠道：非空时直接赋值
		String sendChannel = cont.getString(FIELD_SENDCHANNEL);
		// An empty parent value leaves sendchannel as the model already has it; a non-empty value
		// is written directly to the data entity.
		if (HRStringUtils.isNotEmpty(sendChannel)) {
			model.getDataEntity().set(FIELD_SENDCHANNEL, sendChannel);
		}
		// The parent sends evalnoticemsg as "1" for on, turned into a Boolean here; any other
		// value means off.
		model.beginInit();
		model.setValue("evalnoticemsg",
				Boolean.valueOf(HRStringUtils.equals(cont.getString("evalnoticemsg"), "1")));
		model.setValue(FIELD_EMAIL_THEME, cont.get(FIELD_EMAIL_THEME));
		// The email body comes from the parent's emailrichtext_tag property into the emailrichtext
		// model field.
		model.setValue(FIELD_EMAIL_RICHTEXT, cont.get("emailrichtext_tag"));
		model.setValue(FIELD_SMS_THEME, cont.get(FIELD_SMS_THEME));
		model.setValue(FIELD_SYS_THEME, cont.get(FIELD_SYS_THEME));
		model.setValue(FIELD_SMS_TEMPLATE, cont.get(FIELD_SMS_TEMPLATE));
		model.setValue(FIELD_SYS_TEMPLATE, cont.get(FIELD_SYS_TEMPLATE));
		// 消息模板
		model.setValue("msgtemplate", cont.get("msgtemplate"));
		model.endInit();
		// 加载contmsg数据到页面缓存
		loadContmsgData(cont);
	}

	/**
	 * 加载动态渠道内容数据到页面缓存
	 * <p>
	 * 从 contmsg 子单据体中读取每行，
	 * 将渠道编号、标题和正文数据写入 pageCache（contmsg_theme / contmsg_template），
	 * 供布局渠道 Tab 后回显使用。
	 *
	 * @param cont 通知内容数据
	 */
	private void loadContmsgData(DynamicObject cont) {
		DynamicObjectCollection contmsgColl = null;
		// A missing contmsg property throws, which is logged and treated like an empty collection.
		try {
			contmsgColl = cont.getDynamicObjectCollection("contmsg");
		} catch (Exception ex) {
			// contmsg 子单据体不存在时异常，静默处理
			LOG.info("contmsg sub-entry not found in contentEntry, skip loading.");
		}
		// Without rows, the two cache keys keep whatever they already held.
		if (contmsgColl == null || contmsgColl.isEmpty()) {
			return;
		}
		// Builds num::value pairs joined by ";;". For example, a row chanA with title Hi and body
		// B gives contmsg_theme "chanA::Hi" and contmsg_template "chanA::B"; a null title or body
		// becomes empty.
		StringBuilder themeData = new StringBuilder();
		StringBuilder templateData = new StringBuilder();
		for (DynamicObject row : contmsgColl) {
			String num = row.getString("dysendnum");
			if (HRStringUtils.isEmpty(num)) {
				continue;
			}
			String theme = row.getString("dytheme");
			String template = row.getString("dytemplate");
			if (themeData.length() > 0) {
				themeData.append(";;");
			}
			themeData.append(num).append("::").append(theme != null ? theme : "");
			if (templateData.length() > 0) {
				templateData.append(";;");
			}
			templateData.append(num).append("::").append(template != null ? template : "");
		}
		this.getPageCache().put("contmsg_theme", themeData.toString());
		this.getPageCache().put("contmsg_template", templateData.toString());
	}

	/**
	 * 统一处理动态渠道内容编辑后的临时缓存存储
	 * <p>
	 * 监听a~g各字母Tab页的标题（theme）和正文（template）属性变更，
	 * 变更后自动将内容保存到页面缓存中，以渠道编号为key，保存时返回给父界面。
	 *
	 * @param propertyName 发生变更的属性名称（如 "atheme"、"dtemplate"）
	 */
	private void saveDynamicChannelContent(String propertyName) {
		// Skips writes made by setContentConf and clearAllDynamicLetterMapping, which would
		// otherwise overwrite a channel's cache with blanks or values under the wrong letter.
		if (isSettingContentConf) {
			return;
		}
		// 确定当前变更所属字母
		for (char letter : DYNAMIC_LETTERS) {
			// Matches, for example, "atheme" or "dtemplate"; all other property names fall through
			// the loop without effect.
			String themeKey = letter + "theme";
			String templateKey = letter + "template";
			if (!themeKey.equals(propertyName) && !templateKey.equals(propertyName)) {
				continue;
			}
			// 获取该字母对应的渠道编号
			String channelNum = getLetterChannelNum(letter);
			// A letter with no mapped channel is not cached, since there is no channel number to
			// store it under.
			if (HRStringUtils.isEmpty(channelNum)) {
				return;
			}
			// Title and body are both saved together even when only one changed, so the cache pair
			// for the channel stays consistent.
			String theme = (String) this.getModel().getValue(themeKey);
			String template = (String) this.getModel().getValue(templateKey);
			// 将标题和正文同步到缓存
			updateContmsgCache(channelNum, theme, template);
			return;
		}
	}

	/**
	 * 消息模板（msgtemplate）F7选择前过滤：仅已审核数据，并按组织过滤数据范围
	 *
	 * @param beforeF7SelectEvent F7选择事件参数
	 */
	@Override
	public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
		// Only the msgtemplate field gets filters; other F7 fields using this listener are left
		// alone.
		BasedataEdit basedataEdit = (BasedataEdit) beforeF7SelectEvent.getSource();
		String key = basedataEdit.getKey();
		if (HRStringUtils.equals("msgtemplate", key)) {
			// 过滤自定义
			final List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
			// Limits the picker to templates whose status is "C".
			QFilter statusQFilter = new QFilter("status", "=", "C");
			customQFilters.add(statusQFilter);
			// 过滤数据范围
			if (Objects.nonNull(getView().getParentView())
					&& Objects.nonNull(getView().getParentView().getParentView())) {
				// The organisation data-range filter is added only when the form has both a parent
				// and a grandparent view, and uses the current request's organisation.
				long createOrg = RequestContext.get().getOrgId();
				QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("soebs_msgtemplate", createOrg);
				customQFilters.add(orgFilter);
			}
		}
	}

	/**
	 * 将变量以{变量名称}的格式插入邮件富文本
	 *
	 * @param variateName 变量名称
	 */
	private void setRichTextClickLabel(final String variateName) {
		// Wraps the name in braces, for example variable x becomes {x}.
		String variableValue = "{" + variateName + "}";
		// 点击后把变量插入富文本
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// The text goes through a client-side insertText call on the editor, not through the
		// model.
		proxy.invokeControlMethod(FIELD_EMAIL_TEMPLATE, "insertText",
				new Object[]{variableValue});
	}

	/**
	 * 将变量以{变量名称}的格式追加到文本字段末尾
	 *
	 * @param variateName   变量名称
	 * @param multiTextEdit 文本字段标识
	 */
	private void setMultiTextClickLabel(final String variateName, final String multiTextEdit) {
		// Appends at the end, not at the caret. For example "Dear " plus variable x gives "Dear
		// {x}"; a null field is treated as empty.
		String variableValue = "{" + variateName + "}";
		// 点击后把变量追加到输入框
		String value = (String) this.getModel().getValue(multiTextEdit);
		this.getModel().setValue(multiTextEdit, (value != null ? value : "") + variableValue);
	}

	/**
	 * 从逗号分割的字符串中计算非空成分个数
	 *
	 * @param valueStr 逗号分割的值字符串
	 * @return 非空值个数
	 */
	private int countFromValue(String valueStr) {
		// Example: "0,,chanA," has its trailing comma stripped and the empty part skipped, giving
		// 2.
		if (HRStringUtils.isEmpty(valueStr)) {
			return 0;
		}
		// Only one trailing comma is stripped; empty parts elsewhere are skipped by the loop.
		String cleanStr = valueStr.endsWith(",") ? valueStr.substring(0, valueStr.length() - 1) : valueStr;
		int count = 0;
		for (String s : cleanStr.split(",")) {
			if (!HRStringUtils.isEmpty(s)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 将渠道值列表按顺序排列：先固定渠道(0,1,2)，再动态渠道(按数据库获取顺序)
	 * <p>
	 * 固定渠道排在前（保持 0,1,2 顺序），动态渠道排在后（按字典number asc顺序）。
	 * 例如已选 "evolor1,evolor2,0,1" -> 输出 "0,1,evolor1,evolor2"
	 *
	 * @param rawList 原始渠道值列表（不含末尾逗号）
	 * @return 排序后的列表
	 */
	private List<String> sortSendChannelList(List<String> rawList) {
		// The output holds only recognised values: fixed ones in 0,1,2 order, then enabled dynamic
		// ones in query order. Duplicates in the input are not repeated.
		List<String> orderedList = new ArrayList<>();
		// 先按顺序添加固定渠道
		for (String fixed : Arrays.asList(EMAILSENDCHANNEL, SMSSENDCHANNEL, SYSSENDCHANNEL)) {
			if (rawList.contains(fixed)) {
				orderedList.add(fixed);
			}
		}
		// 再按数据库获取顺序添加动态渠道
		DynamicObject[] dynamicChannels = queryMsgChannel();
		// Dynamic values not returned by the enabled-channel query are dropped here.
		if (dynamicChannels != null) {
			for (DynamicObject channel : dynamicChannels) {
				String num = channel.getString("number");
				if (rawList.contains(num)) {
					orderedList.add(num);
				}
			}
		}
		return orderedList;
	}

	/**
	 * 获取指定字母对应的渠道编号
	 *
	 * @param letter 字母a~g
	 * @return 该字母对应的渠道编号，未选定则返回空字符串
	 */
	private String getLetterChannelNum(char letter) {
		// The mapping string looks like "a=chanA;b=chanB"; an empty cache means no letter is
		// mapped.
		String mapStr = this.getPageCache().get(CACHE_LETTER_CHANNEL_MAP);
		if (HRStringUtils.isEmpty(mapStr)) {
			return "";
		}
		String prefix = letter + "=";
		for (String entry : mapStr.split(";")) {
			if (entry.startsWith(prefix)) {
				// Drops the letter and '=', for example "b=chanB" gives "chanB".
				return entry.substring(2);
			}
		}
		return "";
	}

	/**
	 * 设置指定字母对应的渠道编号，更新页面缓存
	 *
	 * @param letter     字母a~g
	 * @param channelNum 渠道编号，空字符串表示取消映射
	 */
	private void setLetterChannelNum(char letter, String channelNum) {
		// Reads, changes and rewrites the whole mapping string, so every update touches the full
		// cache value.
		String mapStr = this.getPageCache().get(CACHE_LETTER_CHANNEL_MAP);
		// A LinkedHashMap keeps the entry order of the existing string when it is written back.
		Map<Character, String> map = parseLetterMap(mapStr);
		if (HRStringUtils.isEmpty(channelNum)) {
			map.remove(letter);
		} else {
			map.put(letter, channelNum);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Character, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append(";");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		this.getPageCache().put(CACHE_LETTER_CHANNEL_MAP, sb.toString());
	}

	/**
	 * 解析字母-渠道编号映射字符串为Map
	 *
	 * @param mapStr 映射字符串，如 "a=chan1;b=chan2"
	 * @return Map<字母, 渠道编号>
	 */
	private Map<Character, String> parseLetterMap(String mapStr) {
		// Entries need at least three characters with '=' in the second position; anything else is
		// ignored.
		Map<Character, String> map = new LinkedHashMap<>();
		if (HRStringUtils.isEmpty(mapStr)) {
			return map;
		}
		for (String entry : mapStr.split(";")) {
			if (entry.length() >= 3 && entry.charAt(1) == '=') {
				map.put(entry.charAt(0), entry.substring(2));
			}
		}
		return map;
	}

	/**
	 * 清空所有动态渠道字母映射缓存、模型中的theme/template值、及mustInput
	 */
	private void clearAllDynamicLetterMapping() {
		// Blanks every letter's fields, drops its mapping and clears its required title; callers
		// run it inside setContentConf, so the cache of saved contents is not touched.
		for (char letter : DYNAMIC_LETTERS) {
			// 清空模型值（防止旧数据残留）
			this.getModel().setValue(letter + "template", "");
			this.getModel().setValue(letter + "theme", "");
			this.getView().updateView(letter + "theme");
			this.getView().updateView(letter + "template");
			setLetterChannelNum(letter, "");
			// 关闭必填
			FieldEdit dynThemeCtrl = (FieldEdit) this.getView().getControl(letter + "theme");
			if (dynThemeCtrl != null) {
				dynThemeCtrl.setMustInput(false);
			}
		}
	}

	/**
	 * 从页面缓存中解析已保存的动态渠道标题数据
	 *
	 * @return Map<渠道编号, 标题内容>
	 */
	private Map<String, String> getSavedDynThemeMap() {
		// Parses the contmsg_theme cache; an absent key gives an empty map.
		return parseCacheMap(this.getPageCache().get("contmsg_theme"));
	}

	/**
	 * 从页面缓存中解析已保存的动态渠道正文数据
	 *
	 * @return Map<渠道编号, 正文内容>
	 */
	private Map<String, String> getSavedDynTemplateMap() {
		return parseCacheMap(this.getPageCache().get("contmsg_template"));
	}

	/**
	 * 解析缓存字符串（格式：key1::val1;;key2::val2）为Map
	 *
	 * @param cacheStr 缓存字符串
	 * @return 解析后的Map
	 */
	private Map<String, String> parseCacheMap(String cacheStr) {
		// Example: "chanA::Hi;;chanB::" gives chanA mapped to Hi and chanB mapped to an empty
		// string.
		Map<String, String> map = new HashMap<>();
		if (HRStringUtils.isEmpty(cacheStr)) {
			return map;
		}
		for (String entry : cacheStr.split(";;")) {
			int idx = entry.indexOf("::");
			// The split is at the first "::", so a value containing "::" keeps the rest intact;
			// entries with an empty key or no separator are skipped.
			if (idx > 0) {
				map.put(entry.substring(0, idx), entry.substring(idx + 2));
			}
		}
		return map;
	}

	/**
	 * 更新缓存中指定渠道编号的theme和template值
	 *
	 * @param channelNum   渠道编号
	 * @param theme        标题内容
	 * @param template     正文内容
	 */
	private void updateContmsgCache(String channelNum, String theme, String template) {
		// 更新theme
		Map<String, String> themeMap = getSavedDynThemeMap();
		// Replaces only this channel's entry in each map, then rewrites both cache strings; null
		// becomes an empty string.
		themeMap.put(channelNum, theme != null ? theme : "");
		this.getPageCache().put("contmsg_theme", serializeCacheMap(themeMap));
		// 更新template
		Map<String, String> templateMap = getSavedDynTemplateMap();
		templateMap.put(channelNum, template != null ? template : "");
		this.getPageCache().put("contmsg_template", serializeCacheMap(templateMap));
	}

	/**
	 * 序列化Map为缓存字符串
	 *
	 * @param map Map对象
	 * @return 序列化后的字符串
	 */
	private String serializeCacheMap(Map<String, String> map) {
		// Produces the same num::value;;num::value format that parseCacheMap reads; entry order
		// follows the HashMap.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append(";;");
			}
			sb.append(entry.getKey()).append("::").append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * 从页面缓存构建返回父界面的contmsg数据
	 * <p>
	 * 收集缓存中所有动态渠道的标题和正文数据，
	 * 以 Map 列表形式返回给父界面。
	 *
	 * @return 动态渠道内容数据列表
	 */
	private List<Map<String, String>> buildContmsgReturnData() {
		// Returns one row for every channel number found in either cache. Rows use the dysendnum,
		// dytheme and dytemplate keys read by loadContmsgData.
		List<Map<String, String>> contmsgList = new ArrayList<>(16);
		Map<String, String> themeMap = getSavedDynThemeMap();
		Map<String, String> templateMap = getSavedDynTemplateMap();
		// The union keeps a channel that has only a title or only a body; the missing side
		// defaults to an empty string.
		Set<String> allNums = new HashSet<>();
		allNums.addAll(themeMap.keySet());
		allNums.addAll(templateMap.keySet());
		for (String num : allNums) {
			if (HRStringUtils.isEmpty(num)) {
				continue;
			}
			Map<String, String> row = new HashMap<>();
			row.put("dysendnum", num);
			row.put("dytheme", themeMap.getOrDefault(num, ""));
			row.put("dytemplate", templateMap.getOrDefault(num, ""));
			contmsgList.add(row);
		}
		return contmsgList;
	}

	/**
	 * 查询通知模板的dyentity子单据体数据并写入页面缓存
	 * <p>
	 * 将dysendnum/dytheme/dytemplate
	 * 写入 pageCache（contmsg_theme / contmsg_template），
	 * 布局动态渠道Tab时回显到对应控件；无数据时清空缓存。
	 *
	 * @param templateId 消息模板ID
	 */
	private void loadTemplateDyEntityToCache(long templateId) {
		// 查询模板及其dyentity数据
		HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_msgtemplate");
		// Reads the template's dyentity rows by id to fill the same cache keys as loadContmsgData.
		QFilter idFilter = new QFilter("id", "=", templateId);
		DynamicObject[] results = helper.query(
				"id,dyentity.dysendnum,dyentity.dytheme,dyentity.dytemplate",
				new QFilter[]{idFilter});
		// A missing template or an empty dyentity clears both cache keys, so no earlier content is
		// carried into the letter tabs.
		if (results == null || results.length == 0) {
			this.getPageCache().put("contmsg_theme", "");
			this.getPageCache().put("contmsg_template", "");
			return;
		}
		DynamicObject fullTemplate = results[0];
		DynamicObjectCollection dyRows = fullTemplate.getDynamicObjectCollection("dyentity");
		if (dyRows == null || dyRows.isEmpty()) {
			this.getPageCache().put("contmsg_theme", "");
			this.getPageCache().put("contmsg_template", "");
			return;
		}
		// Same num::value;;num::value format as loadContmsgData; rows without a channel number are
		// skipped.
		StringBuilder themeData = new StringBuilder();
		StringBuilder templateData = new StringBuilder();
		for (DynamicObject row : dyRows) {
			String num = row.getString("dysendnum");
			if (HRStringUtils.isEmpty(num)) {
				continue;
			}
			String theme = row.getString("dytheme");
			String template = row.getString("dytemplate");
			if (themeData.length() > 0) {
				themeData.append(";;");
			}
			themeData.append(num).append("::").append(theme != null ? theme : "");
			if (templateData.length() > 0) {
				templateData.append(";;");
			}
			templateData.append(num).append("::").append(template != null ? template : "");
		}
		this.getPageCache().put("contmsg_theme", themeData.toString());
		this.getPageCache().put("contmsg_template", templateData.toString());
	}

	/**
	 * 查询动态通知渠道（从msg_channel表查询已启用渠道，排除固定渠道，按number asc顺序）
	 *
	 * @return 动态渠道数据集合
	 */
	private DynamicObject[] queryMsgChannel() {
		// Enabled channels, excluding the three fixed numbers. The number ascending order drives
		// the combo order, the sort order and letter assignment.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("msg_channel");
		QFilter enableFilter = new QFilter("enable", "=", "1");
		// Excludes the msg_channel numbers that FIXED_CHANNEL_MAP uses for the fixed values.
		QFilter excludeFixed = new QFilter("number", "not in",
				new String[]{"email", "sms", "sysnotice"});
		return helper.query("id,number,name,category", new QFilter[]{enableFilter, excludeFixed}, "number asc");
	}

	/**
	 * 查询所有已启用的消息渠道（从msg_channel表，含邮件/短信/系统消息/动态渠道）。
	 * 使用enable=1过滤，区分启用与禁用状态。
	 *
	 * @return Map<渠道编号, 渠道数据>，渠道编号作key，查询到的DynamicObject作value
	 */
	private Map<String, DynamicObject> queryAllEnabledMsgChannel() {
		// Unlike queryMsgChannel, this includes the fixed channels, so both fixed and dynamic
		// enablement can be checked by number.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("msg_channel");
		QFilter enableFilter = new QFilter("enable", "=", "1");
		DynamicObject[] channels = helper.query("id,number,name,category",
				new QFilter[]{enableFilter}, "number asc");
		Map<String, DynamicObject> result = new HashMap<>();
		if (channels != null) {
			for (DynamicObject channel : channels) {
				result.put(channel.getString("number"), channel);
			}
		}
		return result;
	}

	/**
	 * 查询所有已启用的动态渠道的分类映射（number -> category）
	 *
	 * @return 动态渠道分类映射
	 */
	private Map<String, String> queryDynChannelCategoryMap() {
		// Only enabled dynamic channels appear, so a disabled or unknown number gets a null
		// category and is treated as non-email.
		DynamicObject[] channels = queryMsgChannel();
		Map<String, String> map = new HashMap<>();
		if (channels != null) {
			for (DynamicObject channel : channels) {
				map.put(channel.getString("number"), channel.getString("category"));
			}
		}
		return map;
	}

	/**
	 * 根据字段编号查询测评场景对应动态变量名称
	 *
	 * @param fieldName 字段编号
	 * @return 动态变量数据集合
	 */
	private DynamicObject[] queryVariablesNameByField(String fieldName) {
		// Looks up a variable by its field name within USE_SCENE_ID.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_msgscenefield");
		QFilter fieldFilter = new QFilter("fieldname", "=", fieldName);
		// USE_SCENE_ID limits variables to one scene, both here and in queryTempVariables.
		QFilter sceneFilter = new QFilter("usescene", "=", USE_SCENE_ID);
		return helper.query("id,name", new QFilter[]{fieldFilter, sceneFilter});
	}

	/**
	 * 根据测评场景查询测评动态变量
	 *
	 * @return 动态变量数据集合
	 */
	private DynamicObject[] queryTempVariables() {
		// Sorted by number, which sets the order of labels in every panel.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_msgscenefield");
		QFilter sceneFilter = new QFilter("usescene", "=", USE_SCENE_ID);
		return helper.query("id,name,fieldname",
				new QFilter[]{sceneFilter}, "number");
	}

	/**
	 * 刷新邮件/短信/系统消息及动态渠道的变量标签（动态查询变量）
	 */
	private void updateVariablesLabel() {
		// With no scene variables the panels are left as they are.
		DynamicObject[] variables = queryTempVariables();
		if (variables == null || variables.length == 0) {
			return;
		}
		// 邮件Tab变量刷新
		updateFlexPanelVariables("emailflexpanelap", EMAIL_CHANNEL_VARIABLE_PREFIX, variables);
		// 短信Tab变量刷新
		updateFlexPanelVariables("smsflexpanelap", SMS_CHANNEL_VARIABLE_PREFIX, variables);
		// 系统消息Tab变量刷新
		updateFlexPanelVariables("sysflexpanelap", SYS_CHANNEL_VARIABLE_PREFIX, variables);
		// 动态渠道a~g变量刷新
		for (char letter : DYNAMIC_LETTERS) {
			// Letter panels are keyed like "aflexpanelap" and use the prefix "a_", which
			// handleDynamicChannelVariableClick expects.
			String flexKey = letter + "flexpanelap";
			String prefix = letter + "_";
			updateFlexPanelVariables(flexKey, prefix, variables);
		}
	}

	/**
	 * 更新指定FlexPanel中的变量标签显示
	 *
	 * @param flexPanelKey    FlexPanel控件标识
	 * @param variablePrefix  变量前缀（如 "email_" 或 "a_"）
	 * @param variables       动态变量数据
	 */
	private void updateFlexPanelVariables(String flexPanelKey, String variablePrefix, DynamicObject[] variables) {
		// Applies the same variable list to one panel, prefixing each id so the label's key tells
		// click which channel it belongs to.
		List<Map<String, String>> labelBOList = new ArrayList<>(variables.length);
		for (DynamicObject variable : variables) {
			String key = variable.getString("fieldname");
			String name = variable.getString("name");
			Map<String, String> labelMap = new HashMap<>(4);
			// For example prefix email_ and field name x give id email_x, so the label key becomes
			// labelemail_x.
			labelMap.put("id", variablePrefix + key);
			labelMap.put("name", name);
			labelBOList.add(labelMap);
		}
		FlexPanelAp labelShowPanelAp = createLabelShowPanel(labelBOList);
		HashMap<String, Object> paramMap = new HashMap<>(16);
		// Only the generated items are sent to the view, replacing the panel's existing children.
		paramMap.put("items", labelShowPanelAp.createControl().get("items"));
		this.getView().updateControlMetadata(flexPanelKey, paramMap);
	}

	private FlexPanelAp createLabelShowPanel(final List<Map<String, String>> labelBOList) {
		// This panel only holds the labels to generate their metadata; its own key is never sent
		// to the view.
		FlexPanelAp labelShowPanelAp = new FlexPanelAp();
		labelShowPanelAp.setKey("ffffww");
		for (Map<String, String> labelBO : labelBOList) {
			LabelAp label = createVariableLabel(labelBO.get("name"), labelBO.get("id"));
			labelShowPanelAp.getItems().add(label);
		}
		return labelShowPanelAp;
	}

	private LabelAp createVariableLabel(final String labelName, final String labelTagObjId) {
		LabelAp labelAp = new LabelAp();
		// The key is "label" + id, the shape that onGetControl and click recognise.
		labelAp.setKey(LABEL_VARIABLE_PREFIX + labelTagObjId);
		labelAp.setName(new LocaleString(labelName));
		labelAp.setForeColor("#0E5FD8");
		labelAp.setFontSize(14);
		Style style = new Style();
		Margin margin = new Margin();
		margin.setRight("20px");
		style.setMargin(margin);
		labelAp.setStyle(style);
		// Without clickable the label would raise no click for the variable handlers.
		labelAp.setClickable(true);
		return labelAp;
	}

}
