/*
 * Checks that a link opened on the mobile page from a PC is sent on to the PC online-evaluation
 * page.
 */
package kd.sihc.soeem.formplugin.web.common;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Host;

public class OnlineEvalLinkAdaptHelperTest {

    @Test
    public void mobileLinkOnAPcIsSentToThePcPage() {
        run("{'data': {'bes_evaltask': [{'id': 1}]},"
                + " 'steps': [{'open': 'mobpage', 'params': {'taskId': 1, 'bizCustomParam': 'b9', 'evalNum': 3}}]}");
        // The helper is called directly on the opened view. The expected URL carries
        // bizCustomParam and evalNum but not taskId.
        OnlineEvalLinkAdaptHelper.convertLinkMob2Pc(Host.get().find("mobpage"));
        assertTrue(printed("client action openUrl {openStyle=0, url=http://localhost/index.html?formId=soeem_evalonlinepc&bizCustomParam=b9&evalNum=3}"));
    }
}
