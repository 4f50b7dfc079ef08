/*
 * Keeps, per content, the row ids deleted during an anonymous adjustment in the task page's cache, and
 * gives the adjusted evaluators; used by AnonAdjustPopEvalObjPlugin.
 */
package kd.sihc.soeem.formplugin.web.track.anonadjust;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hrmp.bes.business.domain.anonadjust.AnonEntryRow;

public class AnonAdjustCacheHelper {

    /**
     * With the content id appended, each content keeps its own JSON array of deleted row ids, e.g.
     * anonadjust_delete_11.
     */
    private static final String DELETE_CACHE_KEY = "anonadjust_delete_";

    private final IFormView view;

    public AnonAdjustCacheHelper(IFormView view) {
        this.view = view;
    }

    /**
     * 取评价内容下已删除的行id
     */
    public List<Long> getDeleteEvalObjId(long evalContentId) {
        String cache = view.getPageCache().get(DELETE_CACHE_KEY + evalContentId);
        // Returns a new mutable list, empty when nothing is cached; changes reach the cache only
        // through a later put.
        return cache == null ? new ArrayList<>() : new ArrayList<>(JSON.parseArray(cache, Long.class));
    }

    /**
     * 记录删除的行id，评价内容取自弹出框的自定义参数 evalContentId
     */
    public void addDeleteEvalObjId(List<Long> deleteIds, IFormView popView) {
        // The custom param is cast to String, and parseLong throws when it is missing or not
        // numeric.
        long evalContentId = Long.parseLong((String) popView.getFormShowParameter().getCustomParam("evalContentId"));
        List<Long> deleted = getDeleteEvalObjId(evalContentId);
        // Each id is added only once, so deleting a row again leaves no duplicates.
        for (Long id : deleteIds) {
            if (!deleted.contains(id)) {
                deleted.add(id);
            }
        }
        view.getPageCache().put(DELETE_CACHE_KEY + evalContentId, JSON.toJSONString(deleted));
    }

    /**
     * 重新加入的行不再算作删除
     */
    public void removeDeleteEvalObjIdIfExist(List<Long> ids, long evalContentId) {
        List<Long> deleted = getDeleteEvalObjId(evalContentId);
        // removeAll reports whether anything was removed, and the cache is rewritten only then.
        if (deleted.removeAll(ids)) {
            view.getPageCache().put(DELETE_CACHE_KEY + evalContentId, JSON.toJSONString(deleted));
        }
    }

    /**
     * 调整后的匿名评价人（评价人范围的员工与外部评价人），排除已删除的行；key 为来源与员工id或手机号
     */
    public Map<String, AnonEntryRow> getAnonEvaluatorRowMapExcludedDelete() {
        Map<String, AnonEntryRow> evaluatorMap = new LinkedHashMap<>();
        // Reads the task page's content rows; each content skips its own deleted ids.
        for (DynamicObject content : view.getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity")) {
            List<Long> deleted = getDeleteEvalObjId(content.getLong("id"));
            for (DynamicObject scopeRow : content.getDynamicObjectCollection("evaluatorscope")) {
                if (!deleted.contains(scopeRow.getLong("id"))) {
                    // Keys are 1_ plus the employee id for scope rows and 2_ plus the phone for
                    // outsiders; putIfAbsent keeps the first row, so an evaluator in several
                    // contents appears once, in first-seen order.
                    evaluatorMap.putIfAbsent("1_" + scopeRow.getLong("fbasedataid_id"), new AnonEntryRow("1", scopeRow));
                }
            }
            for (DynamicObject outsiderRow : content.getDynamicObjectCollection("anonoutsidersubentry")) {
                if (!deleted.contains(outsiderRow.getLong("id"))) {
                    evaluatorMap.putIfAbsent("2_" + outsiderRow.getString("evalorouttelanon"), new AnonEntryRow("2", outsiderRow));
                }
            }
        }
        return evaluatorMap;
    }
}
