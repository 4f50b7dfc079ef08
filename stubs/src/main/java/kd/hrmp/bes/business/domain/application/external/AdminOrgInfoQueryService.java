// Stand-in for the evaluation module's query of admin org details (through the HR org service over the
// host's store): the orgs by id, and the parents of given orgs by id.
package kd.hrmp.bes.business.domain.application.external;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class AdminOrgInfoQueryService {

    @SuppressWarnings("unchecked")
    public Map<Long, DynamicObject> adminOrgInfoQuery(List<Long> adminOrgIds) {
        return (Map<Long, DynamicObject>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService",
                "queryAdminOrgDetailInfoByBoidToMap", new Object[] {adminOrgIds, new Date(), null});
    }

    public Map<Long, DynamicObject> adminOrgParentInfoQuery(Map<Long, DynamicObject> adminOrgMap) {
        List<Long> parentIds = new ArrayList<>();
        for (DynamicObject adminOrg : adminOrgMap.values()) {
            if (adminOrg.get("parentorg") != null) {
                parentIds.add(adminOrg.getLong("parentorg.id"));
            }
        }
        return adminOrgInfoQuery(parentIds);
    }
}
