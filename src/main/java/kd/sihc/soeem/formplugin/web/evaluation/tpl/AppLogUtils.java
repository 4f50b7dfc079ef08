package kd.sihc.soeem.formplugin.web.evaluation.tpl;

import kd.bos.context.RequestContext;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * <p>操作日志：记录操作人、表单、操作名称和描述</p>
 */
public final class AppLogUtils {

    private AppLogUtils() {
    }

    public static void record(String formId, String opName, String description, String appId) {
        AppLogInfo appLogInfo = new AppLogInfo();
        appLogInfo.setUserID(RequestContext.get().getCurrUserId());
        appLogInfo.setBizAppID(appId);
        appLogInfo.setBizObjID(formId);
        appLogInfo.setOpName(opName);
        appLogInfo.setOpDescription(description);
        LogServiceHelper.addLog(appLogInfo);
    }
}
