// Stand-in for the platform's user service helper: the current user of the runner's session.
package kd.bos.servicehelper.user;

public final class UserServiceHelper {
    public static long getCurrentUserId() {
        return host.Host.get().getUserId();
    }
}
