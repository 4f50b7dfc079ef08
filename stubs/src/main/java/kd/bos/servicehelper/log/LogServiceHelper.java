// Stand-in for the platform's operation-log service: prints each entry it is given.
package kd.bos.servicehelper.log;

import kd.bos.log.api.AppLogInfo;

public final class LogServiceHelper {
    public static void addLog(AppLogInfo info) {
        host.Host.get().print("log", "user " + info.getUserID() + " form " + info.getBizObjID() + " op "
                + info.getOpName() + ": " + info.getOpDescription());
    }
}
