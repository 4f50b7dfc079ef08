// Stand-in for the platform's request context: the current user of the runner's scenario.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return String.valueOf(host.Host.get().getUserId());
    }

    public long getCurrUserId() {
        return host.Host.get().getUserId();
    }

    public String getClientFullContextPath() {
        return "http://localhost/";
    }

    public String getUserAgent() {
        return host.Host.get().getUserAgent();
    }

    public String getGlobalSessionId() {
        return "session" + host.Host.get().getUserId();
    }

    /** The current org: the first org the scenario permits the user, else 0. */
    public long getOrgId() {
        java.util.List<Long> orgs = host.Host.get().getPermOrgs();
        return orgs.isEmpty() ? 0L : orgs.get(0);
    }
}
