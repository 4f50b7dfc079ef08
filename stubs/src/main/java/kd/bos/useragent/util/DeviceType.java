// Stand-in for the platform's user-agent device type.
package kd.bos.useragent.util;

public enum DeviceType {
    COMPUTER, MOBILE, TABLET
}
