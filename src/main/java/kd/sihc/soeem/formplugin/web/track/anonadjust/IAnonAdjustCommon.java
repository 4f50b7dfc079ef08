/*
 * Shares lookups of evaluation content rows between anonymous-adjust plugins. An implementor
 * supplies getCurView; the defaults read the contententryentity collection from that view's parent
 * or from a given view, pick the row whose id equals the current view's evalContentId custom
 * parameter, and use its evaledobjtype to choose which sub-entry holds the evaluated objects. The
 * no-argument lookups all chain through getCurView, so their results depend on what each
 * implementor returns there.
 */
package kd.sihc.soeem.formplugin.web.track.anonadjust;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;

/**
 * <p>
 * 匿名调整相关plugin公共操作
 * </p>
 */
public interface IAnonAdjustCommon {

	IFormView getCurView();
	
	default IFormView getParentView() {
		return getCurView().getParentView();
	}
	
	/**
	 * 取父view上的分段评价任务分类
	 */
	default DynamicObjectCollection getEvalContentCollByCurView() {
		return  getEvalContentCollByCurView(getParentView());
	}
	
	/**
	 * 取指定view上的分段评价任务分类
	 */
	default DynamicObjectCollection getEvalContentCollByCurView(IFormView view) {
		final DynamicObject dataEntity = view.getModel().getDataEntity(true);
		return dataEntity.getDynamicObjectCollection("contententryentity");
	}
	
	/**
	 * Only the exact string 10 counts as a personal evaluated object; any other value, including
	 * null, is treated as organisational by getEvalObjTypeKey.
	 */
	default boolean isEvalObjPer(DynamicObject evalContentObj) {
		String evalObjType = evalContentObj.getString("evaledobjtype");
		return "10".equals(evalObjType);
	}
	
	/**
	 * 返回类型是否为个人
	 */
	default boolean isEvalObjPer() {
		DynamicObject evalContentObj = getEvalContentByView();
		return isEvalObjPer(evalContentObj);
	}
	
	/**
	 * 返回被评信息列表key
	 */
	default String getEvalObjTypeKey() {
		DynamicObject evalContentObj = getEvalContentByView();
		return getEvalObjTypeKey(evalContentObj);
	}
	
	default String getEvalObjTypeKey(DynamicObject evalContentObj) {
		boolean evalObjPer = isEvalObjPer(evalContentObj);
		return evalObjPer ? "objinfopersubentry" : "objinfoorgsubentry";
	}
	
	default long getEvalTaskId(IFormView view) {
		return view.getModel().getDataEntity().getLong("id");
	}
	
	/**
	 * 从当前view的自定义参数中取分类id
	 */
	default long getEvalContentIdCurTab() {
		// The parameter is expected as a numeric string; a missing or non-numeric value makes
		// Long.parseLong throw NumberFormatException.
		String evalContentIdStr = (String)getCurView().getFormShowParameter().getCustomParam("evalContentId");
		return Long.parseLong(evalContentIdStr);
	}
	
	/**
	 * 取当前tab对应的分类
	 */
	default DynamicObject getEvalContentByView() {
		final long evalContentId =	getEvalContentIdCurTab();
		return getEvalContentByView(evalContentId);
	}
	
	default DynamicObject getEvalContentByView(long evalContentId) {
		DynamicObjectCollection contentDyObjColl = getEvalContentCollByCurView();
		// Linear search by id; when no row matches, a RuntimeException stops the caller instead of
		// a null being returned.
		for (DynamicObject contentObj : contentDyObjColl) {
			long curContentId = contentObj.getLong("id");
			if(evalContentId == curContentId) {
				return contentObj;
			}
		}
		throw new RuntimeException("eval content not match");
	}

	default boolean isCustomEvalObj() {
		// Only the key's presence matters; its value is never read.
		return getCurView().getFormShowParameter().getCustomParams().containsKey("custom_evalobj_source");
	}
}
