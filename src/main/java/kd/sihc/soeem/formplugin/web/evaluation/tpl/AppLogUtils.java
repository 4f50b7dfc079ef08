/*
 * Records an operation log entry (user, form, operation name and text); called by AdjustEndDatePlugin.
 */
package kd.sihc.soeem.formplugin.web.evaluation.tpl;

import kd.bos.context.RequestContext;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.log.LogServiceHelper;

public final class AppLogUtils {

    private AppLogUtils() {
    }

    /**
     * Builds one log entry for the current request's user and hands it to LogServiceHelper; formId
     * becomes the business object id and appId the business app id, so arguments must come in that
     * order.
     */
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
