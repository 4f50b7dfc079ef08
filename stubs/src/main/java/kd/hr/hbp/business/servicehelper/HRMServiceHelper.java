// Stand-in for the HR base module's call into other HR apps' services. Each service the code calls has a
// handler under "app/service/method" working over the host's store; add a handler to support one more.
package kd.hr.hbp.business.servicehelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class HRMServiceHelper {
    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();

    static {
        SERVICES.put("haos/IHAOSBatchAdminOrgInfoQueryService/queryAdminOrgDetailInfoByBoidToMap",
                HRMServiceHelper::adminOrgDetails);
        SERVICES.put("bes/EvaluatorFunctionService/invokeHrcsFunction", HRMServiceHelper::functionEvaluators);
        // The session sets no data rule: none is added to the caller's filters.
        SERVICES.put("hrcs/IHRCSDataPermissionService/getDataRule", params -> null);
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] params) {
        Function<Object[], Object> handler = SERVICES.get(app + "/" + service + "/" + method);
        if (handler == null) {
            throw new UnsupportedOperationException("no stand-in for " + app + "/" + service + "/" + method);
        }
        return handler.apply(params);
    }

    /** Admin org details by org id (haos_adminorghr rows); the date and the third parameter are not used. */
    @SuppressWarnings("unchecked")
    private static Object adminOrgDetails(Object[] params) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject row : host.Store.get().query("haos_adminorghr",
                new QFilter("id", "in", (List<Long>) params[0]))) {
            result.put(row.getLong("id"), row);
        }
        return result;
    }

    /** The evaluator function: for each body's function (hrcs_function, its "relation" names a field of the
     * evaluated object's hrpi_empposorgrel row) the employees that field holds, by object and body. */
    @SuppressWarnings("unchecked")
    private static Object functionEvaluators(Object[] params) {
        kd.hrmp.bes.business.domain.hrcsfun.bo.GetEvaluatorResult result = new kd.hrmp.bes.business.domain.hrcsfun.bo.GetEvaluatorResult();
        for (kd.hrmp.bes.business.domain.hrcsfun.bo.GetEvaluatorParam param
                : (List<kd.hrmp.bes.business.domain.hrcsfun.bo.GetEvaluatorParam>) params[0]) {
            String relation = param.getFunctionDO().getString("relation");
            for (Long objId : param.getEvalObjIdList()) {
                DynamicObject rel = host.Store.get().find("hrpi_empposorgrel", objId);
                Object value = rel == null || relation == null ? null : rel.get(relation);
                for (Object id : value instanceof List ? (List<Object>) value : java.util.Collections.singletonList(value)) {
                    if (DynamicObject.toLong(id) != 0L) {
                        result.addEvaluatorId(objId, param.getEvalBodyDO().getLong("id"), DynamicObject.toLong(id));
                    }
                }
            }
        }
        return result;
    }
}
