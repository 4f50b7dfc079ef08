// Stand-in for the platform's parsed user agent.
package kd.bos.useragent.util;

public class UserAgent {
    private final OperatingSystem operatingSystem;

    UserAgent(OperatingSystem operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }
}
