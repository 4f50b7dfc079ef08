// Stand-in for the platform's permission helper: the permission items and orgs the scenario grants.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;

import kd.bos.permission.api.HasPermOrgResult;

public final class PermissionServiceHelper {
    public static boolean hasSpecificPerm(long userId, String appId, String entity, String permItemId) {
        return userId == host.Host.get().getUserId() && host.Host.get().hasPerm(entity, permItemId);
    }

    /**
     * Ignores every argument; the platform answers per given user, entity and permission item.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entity, String permItemId) {
        return new HasPermOrgResult(host.Host.get().isAllOrgs(), new ArrayList<>(host.Host.get().getPermOrgs()));
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entity,
            String permItemId) {
        return getAllPermOrgs(userId, appId, entity, permItemId);
    }
}
