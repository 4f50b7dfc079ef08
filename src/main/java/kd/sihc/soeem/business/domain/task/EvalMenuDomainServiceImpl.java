/*
 * Queries the evaluation tasks counted on the task menu page (EvalTaskMenuPlugin).
 */
package kd.sihc.soeem.business.domain.task;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads the id, org and status of evaluation tasks under the caller's filter; the view argument is
 * not read.
 */
public class EvalMenuDomainServiceImpl {
    private static final Log LOG = LogFactory.getLog(EvalMenuDomainServiceImpl.class);

    /**
     * Helper on the soeem_evaltask entity, built with the constructor rather than create.
     */
    private static final HRBaseServiceHelper EVAL_TASK_HELPER = new HRBaseServiceHelper("soeem_evaltask");

    /**
     * 查询测评任务（有组织过滤时按组织过滤），不会返回null
     */
    public DynamicObjectCollection queryOriginalCollection(QFilter filter, IFormView view) {
        // A null filter becomes an empty array, which adds no condition, so every task is read.
        QFilter[] filters = filter == null ? new QFilter[0] : filter.toArray();
        // Only id, org and evaltaskstatus are selected, so callers can read no other field from
        // these rows.
        DynamicObjectCollection tasks = EVAL_TASK_HELPER.queryOriginalCollection("id,org,evaltaskstatus", filters);
        LOG.info("EvalMenuDomainServiceImpl.queryOriginalCollection size:{}", tasks.size());
        return tasks;
    }
}
