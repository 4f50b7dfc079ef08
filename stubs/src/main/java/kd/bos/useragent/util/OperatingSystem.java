// Stand-in for the platform's user-agent operating system: the text it is known by and its device type.
package kd.bos.useragent.util;

public enum OperatingSystem {
    IPAD("ipad", DeviceType.TABLET),
    IOS("iphone", DeviceType.MOBILE),
    ANDROID("android", DeviceType.MOBILE),
    WINDOWS("windows", DeviceType.COMPUTER),
    MAC_OS_X("mac os x", DeviceType.COMPUTER),
    LINUX("linux", DeviceType.COMPUTER);

    private final String token;
    private final DeviceType deviceType;

    OperatingSystem(String token, DeviceType deviceType) {
        this.token = token;
        this.deviceType = deviceType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    /** The first system (in the order above) whose text the agent contains, or null. */
    static OperatingSystem parse(String agent) {
        String text = agent == null ? "" : agent.toLowerCase();
        for (OperatingSystem system : values()) {
            if (text.contains(system.token)) {
                return system;
            }
        }
        return null;
    }
}
