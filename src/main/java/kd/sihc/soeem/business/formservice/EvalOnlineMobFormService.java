package kd.sihc.soeem.business.formservice;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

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
}
