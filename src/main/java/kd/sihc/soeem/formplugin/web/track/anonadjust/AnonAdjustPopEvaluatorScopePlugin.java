/*
 * Pops up over the anonymous settings to edit the evaluator scope and the outsider evaluator list
 * for every evaluation content row held in the view two levels above this popup. beforeBindData
 * copies the first content row's scope and outsider sub-entries into the local evaluatorscope
 * field and entryentity grid. beforeF7Select narrows the scope picker, and beforeDoOperation
 * blocks OK until every outsider row has a phone number and the phone and email formats pass.
 * afterDoOperation then writes the edited values back to every content row and refreshes that
 * ancestor view, whose rows the IAnonAdjustCommon helpers reach through getCurView.
 */
package kd.sihc.soeem.formplugin.web.track.anonadjust;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hrmp.bes.business.domain.checkservice.EvaluatorValHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 匿名设置-调整评价人
 * </p>
 * 字段说明<br/>
 * 设置评价人范围: evaluatorscope   字段key<br/>
 * 外部人员评价者列表: anonoutsidersubentry   子单据key<br/>
 */
public final class AnonAdjustPopEvaluatorScopePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener, IAnonAdjustCommon {
    
    private static final Log log = LogFactory.getLog(AnonAdjustPopEvaluatorScopePlugin.class);
    
    
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The F7 listener must be attached here, before any picker opens, so that beforeF7Select
        // below can reshape the list shown for evaluatorscope.
        BasedataEdit basedataEdit = this.getControl("evaluatorscope");
        basedataEdit.addBeforeF7SelectListener(this);
    }
    
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
     
    	// getCurView is this popup's parent, so its parent is the view whose contententryentity
    	// rows are edited. Only the first row is read, because afterDoOperation writes the same
    	// scope and outsider list into every row, so the first one stands for all of them.
    	DynamicObjectCollection evalContentColl = getEvalContentCollByCurView(getCurView().getParentView());
       DynamicObject evalContent = evalContentColl.get(0);
       // 获取已经设置的“评价人范围”和“外部人员评价者列表”
       Object evaluatorScope = evalContent.get("evaluatorscope");
       DynamicObjectCollection anonOuterEvalColl = evalContent.getDynamicObjectCollection("anonoutsidersubentry");
       getModel().setValue("evaluatorscope", evaluatorScope);
       // 填充外部人员评价列表
       if(anonOuterEvalColl.size() != 0){
    	   // One batch creates as many empty grid rows as there are stored outsiders, e.g. three
    	   // sub-entries give rows 0 to 2, which the loop then fills by the running index in
    	   // stored order.
    	   getModel().batchCreateNewEntryRow("entryentity", anonOuterEvalColl.size());
    	   int index = 0;
    	   for(DynamicObject outsiderSubEntry : anonOuterEvalColl){
    		   getModel().setValue("evaloroutnameanon",outsiderSubEntry.get("evaloroutnameanon"),index);
    		   getModel().setValue("evalorouttelanon",outsiderSubEntry.get("evalorouttelanon"),index);
    		   getModel().setValue("evaloroutemailanon",outsiderSubEntry.get("evaloroutemailanon"),index);
    		   getModel().setValue("evaloroutcompanyanon",outsiderSubEntry.get("evaloroutcompanyanon"),index);
    		   getModel().setValue("evaloroutadminorganon",outsiderSubEntry.get("evaloroutadminorganon"),index);
    		   getModel().setValue("evaloroutposanon",outsiderSubEntry.get("evaloroutposanon"),index);
    		   getModel().setValue("evaloroutjobanon",outsiderSubEntry.get("evaloroutjobanon"),index);
    		   index++;
    	   }
       }
    }
    
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The picker is switched to another list form and told which columns carry the display
        // name and the number, so a selected value shows name and empnumber.
        final ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        showParameter.setShowApproved(false);
        showParameter.setFormId("hrpi_employeorgquerlistf7");
        showParameter.setShowUsed(true);
        showParameter.setCustomParam("nameKey", "name");
        showParameter.setCustomParam("numberKey", "empnumber");
        // 只显示当前在职人员
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
        // Both filters are appended to the list's existing filters rather than replacing them, so
        // only relations flagged as the current record and whose labor relation status is marked
        // hired are offered.
        QFilter isCurrentDataFilter = new QFilter("hrpi_empentrel.iscurrentdata", "=", "1");
        QFilter isHiredFilter = new QFilter("hrpi_empentrel.laborrelstatus.ishired", "=", "1");
        qFilters.add(isCurrentDataFilter);
        qFilters.add(isHiredFilter);
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    	FormOperate formOperate = (FormOperate)args.getSource();
    	String operateKey = formOperate.getOperateKey();
    	if("btnok".equals(operateKey) ){
    		// Every outsider row must carry a phone number; the first blank one shows a single tip
    		// and cancels OK, so the format checks below never run on incomplete rows.
    		DynamicObjectCollection entryentity = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
    		for (DynamicObject entry : entryentity) {
    			String telPhone = entry.getString("evalorouttelanon");
    			if(StringUtils.isEmpty(telPhone)) {
    				 String message = ResManager.loadKDString("请按要求填写“姓名”、“手机号码”、“公司”。", "AnonAdjustPopEvaluatorScopePlugin_0", "hrmp-bes-business");
    				ShowMessageUtil.showMessage(message, getView());
    				 args.setCancel(true);
    				return;
    			}
			}
    		// EvaluatorValHelper adds one message per format problem to this list; a single
    		// message shows as a tip, several join into one dialog, and any message at all cancels
    		// OK.
    		List<String> validateMessage = Lists.newArrayList();
    		// 校验手机号和邮箱格式
    		EvaluatorValHelper.validTeleAndEmail(getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"), validateMessage);
    		if(!validateMessage.isEmpty()) {
    			ShowMessageUtil.showMessage(validateMessage, getView());
    			args.setCancel(true);
        	}
    	}
    }
    
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        if ("btnok".equals(operateKey) ){
        	
            // Runs only after OK passed beforeDoOperation's checks; scope, outsider flag and
            // outsider list are written identically into every content row, not just the first one
            // read in beforeBindData.
            DynamicObjectCollection evalContentColl = getEvalContentCollByCurView(getCurView().getParentView());
            Object evaluatorScope = getModel().getValue("evaluatorscope");
            DynamicObjectCollection outsiderEntry = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // 外部人员列表为空时设置为20，否则为10
            boolean noOuterEvaluator = outsiderEntry.isEmpty();
            for(DynamicObject evalContent : evalContentColl){
                evalContent.set("evaluatorscope", evaluatorScope);
                evalContent.set("setouterevaluator",noOuterEvaluator ? "20":"10");
            	DynamicObjectCollection modelAnonOuterEvalColl = evalContent.getDynamicObjectCollection("anonoutsidersubentry");
            	// Old sub-entries are dropped first so each row ends up with exactly the grid's
            	// outsiders; seq restarts at 1 per content row, e.g. two outsiders get seq 1 and 2
            	// in every row.
            	modelAnonOuterEvalColl.clear();
            	int seq = 1;
                for (DynamicObject outsiderEntryObj : outsiderEntry) {
            		DynamicObject tempOutsiderObj = modelAnonOuterEvalColl.addNew();
            		tempOutsiderObj.set("evaloroutnameanon", outsiderEntryObj.getString("evaloroutnameanon"));
            		tempOutsiderObj.set("evalorouttelanon", outsiderEntryObj.getString("evalorouttelanon"));
            		tempOutsiderObj.set("evaloroutemailanon", outsiderEntryObj.getString("evaloroutemailanon"));
            		tempOutsiderObj.set("evaloroutcompanyanon", outsiderEntryObj.getString("evaloroutcompanyanon"));
            		tempOutsiderObj.set("evaloroutadminorganon", outsiderEntryObj.getString("evaloroutadminorganon"));
            		tempOutsiderObj.set("evaloroutposanon", outsiderEntryObj.getString("evaloroutposanon"));
            		tempOutsiderObj.set("evaloroutjobanon", outsiderEntryObj.getString("evaloroutjobanon"));
            		tempOutsiderObj.set("seq", seq++);
        		}
            }
            // The ancestor's outsider entry is refreshed and its queued client actions are sent
            // with this popup's response, so the change shows without reopening that view.
            getCurView().getParentView().updateView("anonoutsidersubentry");
            getView().sendFormAction(getCurView().getParentView());
        }
    }
    
	/**
	 * Points the interface helpers at this popup's parent, so IAnonAdjustCommon.getParentView
	 * resolves to the grandparent that owns the content rows.
	 */
	@Override
	public IFormView getCurView() {
		return getView().getParentView();
	}
}
