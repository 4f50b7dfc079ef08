// Stand-in for the platform's URL service: the domain and context path the runner's host is served at.
package kd.bos.url;

import kd.bos.context.RequestContext;

public final class UrlService {
    public static String getDomainContextUrl() {
        return RequestContext.get().getClientFullContextPath();
    }
}
