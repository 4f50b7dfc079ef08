package kd.sihc.soeem.formplugin.web.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Host;

public class OnlineEvalLinkAdaptHelperTest {

    @Test
    public void deviceComesFromTheUserAgent() {
        Host.reset().setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) Mobile/15E148");
        assertTrue(OnlineEvalLinkAdaptHelper.isMobileDevice());
        assertFalse(OnlineEvalLinkAdaptHelper.isPCDevice());
        Host.get().setUserAgent("Mozilla/5.0 (Linux; Android 14; Pixel 8) Mobile Safari/537.36");
        assertTrue(OnlineEvalLinkAdaptHelper.isMobileDevice());
        Host.get().setUserAgent("Mozilla/5.0 (iPad; CPU OS 17_0 like Mac OS X)");
        assertFalse(OnlineEvalLinkAdaptHelper.isMobileDevice());
        assertFalse(OnlineEvalLinkAdaptHelper.isPCDevice());
        Host.get().setUserAgent("curl/8.0");
        assertTrue(OnlineEvalLinkAdaptHelper.isPCDevice());
    }
}
