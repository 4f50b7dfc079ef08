// Stand-in for the platform's user-agent parser: finds the operating system named in the agent text.
package kd.bos.useragent.util;

public final class UserAgentUtils {
    public static UserAgent parseUserAgentString(String agent) {
        return new UserAgent(OperatingSystem.parse(agent));
    }
}
