/*
 * Redirects an online evaluation form to its PC or mobile counterpart by building a URL from the
 * form's custom parameters and asking the client to open it. convertLinkPc2Mob and
 * convertLinkMob2Pc stop when loginConfigNumber is present. Otherwise they build the address
 * through getMobUrl or getPcUrl and hand it to doConvertLink. Both builders share the domain
 * prefix, the optional userId, accountId and evalNum parameters, and a lookup of the evaluation
 * task's no-login setting. The device helpers classify the current request's user agent.
 */
package kd.sihc.soeem.formplugin.web.common;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.url.UrlService;
import kd.bos.useragent.util.DeviceType;
import kd.bos.useragent.util.OperatingSystem;
import kd.bos.useragent.util.UserAgentUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public abstract class OnlineEvalLinkAdaptHelper {
    /**
     * Repository for bes_evaltask, read only to fetch a task's no-login setting.
     */
    private static final HRBaseServiceHelper EVAL_TASK_REPOSITORY = new HRBaseServiceHelper("bes_evaltask");

    public static boolean isMobileDevice() {
        DeviceType userDeviceType = getUserDeviceType();
        return userDeviceType == DeviceType.MOBILE;
    }

    public static boolean isPCDevice() {
        DeviceType userDeviceType = getUserDeviceType();
        return userDeviceType == DeviceType.COMPUTER;
    }

    private static DeviceType getUserDeviceType() {
        OperatingSystem operatingSystem = UserAgentUtils.parseUserAgentString(RequestContext.get().getUserAgent()).getOperatingSystem();
        // A user agent with no recognised operating system counts as a computer, so isPCDevice
        // returns true and isMobileDevice false for it.
        if (operatingSystem == null) {
            return DeviceType.COMPUTER;
        } else {
            return operatingSystem.getDeviceType();
        }
    }

    public static void convertLinkPc2Mob(IFormView formView) {
        Object loginConfigNumber = formView.getFormShowParameter().getCustomParam("loginConfigNumber");
        // Any non-null loginConfigNumber, whatever its value, suppresses the redirect.
        if (Objects.nonNull(loginConfigNumber)) {
            return;
        }

        String url = getMobUrl(formView);
        doConvertLink(formView, url);
    }

    private static String getMobUrl(IFormView formView) {
        Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
        Object urlTypeObj = customParams.get("urlType");
        Object bizCustomParamObj = customParams.get("bizCustomParam");

        String url = "";
        //url：   手机web工作台打开方式
        if (Objects.nonNull(urlTypeObj)) {
            url = "{0}/mobile.html?form={1}&taskId={2}&urlType={3}";
            url = MessageFormat.format(url, getLinkSystemPrefix(), "soeem_evalonlinepc_mobile", String.valueOf(customParams.get("taskId")), String.valueOf(customParams.get("urlType")));
        }
        if (Objects.nonNull(bizCustomParamObj)) {
            url = "{0}/mobile.html?form={1}&bizCustomParam={2}";
            url = MessageFormat.format(url, getLinkSystemPrefix(), "soeem_evalonlinepc_mobile", String.valueOf(customParams.get("bizCustomParam")));
        }
        // Each optional parameter is appended only when its value is non-null, in this fixed
        // order; for example, userId 7 adds &userId=7. With no base there is no link.
        if (url.isEmpty()) {
            return url;
        }
        url += appendParam(customParams,"userId");
        url += appendParam(customParams,"accountId");
        url += appendParam(customParams,"evalNum");
        url += handleAnonyNoIpUrl(customParams);
        return url;
    }

    public static void convertLinkMob2Pc(IFormView formView) {
        Object loginConfigNumber = formView.getFormShowParameter().getCustomParam("loginConfigNumber");
        if (Objects.nonNull(loginConfigNumber)) {
            return;
        }

        String url = getPcUrl(formView);
        doConvertLink(formView, url);
    }

    private static String getPcUrl(IFormView formView) {
        Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
        Object urlTypeObj = customParams.get("urlType");
        Object bizCustomParamObj = customParams.get("bizCustomParam");
        String url = "";
        // Same precedence as the mobile builder, but the URL targets index.html and uses formId
        // instead of form.
        if (Objects.nonNull(urlTypeObj)) {
            url = "{0}/index.html?formId={1}&taskId={2}&urlType={3}";
            url = MessageFormat.format(url, getLinkSystemPrefix(), "soeem_evalonlinepc", String.valueOf(customParams.get("taskId")), String.valueOf(customParams.get("urlType")));
        }
        if (Objects.nonNull(bizCustomParamObj)) {
            url = "{0}/index.html?formId={1}&bizCustomParam={2}";
            url = MessageFormat.format(url, getLinkSystemPrefix(), "soeem_evalonlinepc", String.valueOf(customParams.get("bizCustomParam")));
        }
        if (url.isEmpty()) {
            return url;
        }
        url += appendParam(customParams,"userId");
        url += appendParam(customParams,"accountId");
        url += appendParam(customParams,"evalNum");
        url += handleAnonyNoIpUrl(customParams);
        return url;
    }

    private static String handleAnonyNoIpUrl(Map<String, Object> customParam) {
        Object evalTaskIdObj = customParam.get("taskId");
        if(evalTaskIdObj == null) {
            return "";
        }
        // taskId must parse as a long, otherwise NumberFormatException is thrown. The query reads
        // the entry field under the alias nologinsetting, and requireNonNull throws when no task
        // is found for the id.
        Long evalTaskId = Long.parseLong(String.valueOf(evalTaskIdObj));
        DynamicObject evalTaskDO = Objects.requireNonNull(EVAL_TASK_REPOSITORY.queryOriginalOne("contententryentity.nologinsetting nologinsetting", evalTaskId));
        String noLoginSetting = evalTaskDO.getString("nologinsetting");
        // Setting "3" adds &needReset=1 to the link; any other value, including null, adds
        // nothing.
        if(HRStringUtils.equals(noLoginSetting, "3")) {
            return "&needReset=1";
        }
        return "";
    }

    private static String appendParam(Map<String, Object> customParam,String paramKey) {
        if (Objects.nonNull(customParam.get(paramKey))) {
            return  "&"+paramKey+"="+ customParam.get(paramKey);
        }
        return "";
    }


    private static void doConvertLink(IFormView formView, String url) {
        // An empty URL queues no client action, so the form stays where it is.
        if (HRStringUtils.isEmpty(url)) {
            return;
        }
        Map<String, Object> args = Maps.newHashMapWithExpectedSize(2);
        args.put("url", url);
        args.put("openStyle", "0");
        IClientViewProxy clientViewService = formView.getService(IClientViewProxy.class);
        clientViewService.addAction("openUrl", args);
    }

    private static String getLinkSystemPrefix() {
        String domainContextUrl = UrlService.getDomainContextUrl();
        // Strips one trailing slash so that joining with "/mobile.html" or "/index.html" yields a
        // single slash. For example, PREFIX/ becomes PREFIX.
        if (HRStringUtils.isNotEmpty(domainContextUrl) && domainContextUrl.endsWith("/")) {
            return domainContextUrl.substring(0, domainContextUrl.length() - 1);
        }

        return domainContextUrl;
    }
}
