// Stand-in for the platform's session manager: the current session's open views, by page id (the runner's
// open views).
package kd.bos.mvc;

import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getViewNoPlugin(String pageId) {
        return host.Host.get().view(pageId);
    }
}
