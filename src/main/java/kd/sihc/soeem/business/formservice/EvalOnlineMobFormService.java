package kd.sihc.soeem.business.formservice;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hrmp.bes.common.dto.LoginParamDTO;

/**
 * 在线评价表单服务：登录参数、评价结果保存、状态与分数刷新、题号
 */
public class EvalOnlineMobFormService {
    private static final Log LOG = LogFactory.getLog(EvalOnlineMobFormService.class);

    /**
     * 当前问题在问题页签中的序号，从1开始；找不到时为0
     */
    public int getCurNum(List<String> tabPageIds, String curTabPageId) {
        return tabPageIds == null ? 0 : tabPageIds.indexOf(curTabPageId) + 1;
    }

    /**
     * 登录参数：页面参数中的评价任务、评价内容，评价人为当前用户；代评价时为被代评价的评价人
     */
    public LoginParamDTO getLoginParam(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        boolean proxy = "1".equals(String.valueOf(parameter.getCustomParam("ispoxyrecord")));
        long evaluatorId = proxy ? toLong(parameter.getCustomParam("employeeId")) : RequestContext.get().getCurrUserId();
        return new LoginParamDTO(toLong(parameter.getCustomParam("taskId")), toLong(parameter.getCustomParam("contentId")),
                evaluatorId, proxy);
    }

    private static long toLong(Object value) {
        return value == null || "".equals(value) ? 0L : Long.parseLong(String.valueOf(value));
    }
}
