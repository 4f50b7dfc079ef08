// Host machinery (no public name in the platform): the session the runner plays: the current user, the
// permission items and orgs granted, the open views, and the printed effects.
package host;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Host {
    private static Host current = new Host();
    private final Map<String, FormView> views = new LinkedHashMap<>();
    private final Set<String> permItems = new LinkedHashSet<>();
    private final List<Long> permOrgs = new ArrayList<>();
    private boolean allOrgs;
    private long userId = 1001L;
    private String userName = "user";
    private PrintStream out;
    private int pages;

    public static Host get() {
        return current;
    }

    /** A new session with an empty store; the runner and every test start with one. */
    public static Host reset() {
        current = new Host();
        Store.reset();
        return current;
    }

    public void setOut(PrintStream out) {
        this.out = out;
    }

    public void print(String formId, String text) {
        if (out != null) {
            out.println("[" + formId + "] " + text);
        }
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Grants a permission item as "entity/item". */
    public void grant(String item) {
        permItems.add(item);
    }

    public boolean hasPerm(String entity, String item) {
        return permItems.contains(entity + "/" + item) || permItems.contains(item);
    }

    public void grantOrg(long orgId) {
        permOrgs.add(orgId);
    }

    public void grantAllOrgs() {
        allOrgs = true;
    }

    public List<Long> getPermOrgs() {
        return permOrgs;
    }

    public boolean isAllOrgs() {
        return allOrgs;
    }

    public String newPageId() {
        return "page" + (++pages);
    }

    public FormView view(String pageId) {
        return views.get(pageId);
    }

    void register(FormView view) {
        views.put(view.getPageId(), view);
    }

    void unregister(FormView view) {
        views.remove(view.getPageId());
    }

    /** The open views, last opened last. */
    public List<FormView> views() {
        return new ArrayList<>(views.values());
    }

    /** The last opened view of the form that is still open, or null. */
    public FormView find(String formId) {
        FormView found = null;
        for (FormView view : views.values()) {
            if (view.getFormShowParameter().getFormId().equals(formId)) {
                found = view;
            }
        }
        return found;
    }

    static PrintStream stdout() throws java.io.UnsupportedEncodingException {
        return new PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.out), true,
                StandardCharsets.UTF_8.name());
    }

    private String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64)";

    /** The browser the session's requests come from (runner step "userAgent"). */
    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    private final List<Runnable> clientEvents = new ArrayList<>();

    /** An event the client sends back after the current request (such as the click on a selected card). */
    public void later(Runnable event) {
        clientEvents.add(event);
    }

    /** The events the client sends back once a request (a runner step) is done. */
    public void runClientEvents() {
        while (!clientEvents.isEmpty()) {
            clientEvents.remove(0).run();
        }
    }
}
