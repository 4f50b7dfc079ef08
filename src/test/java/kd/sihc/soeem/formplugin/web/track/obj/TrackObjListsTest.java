/*
 * A JUnit test that opens the person and organisation lists of evaluated objects over the tracking
 * page. In one run it shows the captain parameter, checks each row's progress as completed/total,
 * and opens the progress detail for a selected row of each list. The test then checks the detail
 * page's parameters and its page id.
 */
package kd.sihc.soeem.formplugin.web.track.obj;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Host;

public class TrackObjListsTest {
    /**
     * One person row (21, entry 301, 2 of 3 done) and one organisation row (31, entry 401, 1 of 4
     * done).
     */
    private static final String DATA = "'data': {'bes_trackevalobjper': [{'id': 21, 'objinfoperentryid': 301,"
            + " 'pername': 'Zhang', 'completeevalnum': 2, 'totalevalnum': 3}], 'bes_trackevalobjorg': [{'id': 31,"
            + " 'objinfoorgentryid': 401, 'orgname': 'Finance', 'completeevalnum': 1, 'totalevalnum': 4}]}";
    private static final String PARAMS = "'params': {'taskId': 1, 'contentId': 11, 'tasksource': '1', 'captain': 'C1'}";

    @Test
    public void objectListsShowProgressAndOpenTheDetail() {
        // Viewing the tracking page again before the second list makes that list open over the
        // tracking page as well.
        run("{" + DATA + ", 'steps': [{'open': 'soeem_evaltasktrack'},"
                + " {'open': 'soeem_trackevalobjpersonlist', " + PARAMS + "}, {'show': 'captain'}, {'select': [21]},"
                + " {'op': 'progressdetail'}, {'view': 'soeem_evaltasktrack'},"
                + " {'open': 'soeem_trackevalobjorglist', " + PARAMS + "}, {'select': [31]}, {'op': 'progressdetail'}]}");
        assertTrue(printed("[soeem_trackevalobjpersonlist] captain = C1"));
        assertTrue(printed("[soeem_trackevalobjpersonlist]   row 21 | pername=Zhang | evalprogress=2/3"));
        // Person detail carries evaledobjtype 10 and objinfoperentryid. Organisation detail
        // carries evaledobjtype 20 and objinfoorgentryid.
        assertTrue(printed("[soeem_evalobjprodetail] opened over soeem_trackevalobjpersonlist as MainNewTabPage params"
                + " {evaledobjtype=10, taskId=1, contentId=11, tasksource=1, objinfoperentryid=301, id=21} caption 进度详情-Zhang"));
        assertTrue(printed("[soeem_trackevalobjorglist]   row 31 | orgname=Finance | evalprogress=1/4"));
        assertTrue(printed("[soeem_evalobjprodetail] opened over soeem_trackevalobjorglist as MainNewTabPage params"
                + " {evaledobjtype=20, taskId=1, contentId=11, tasksource=1, objinfoorgentryid=401, id=31} caption 进度详情-Finance"));
        // The organisation detail's page id is the tracking page's id plus "_" plus the entry id,
        // so "_401".
        assertEquals(Host.get().find("soeem_evaltasktrack").getPageId() + "_401",
                Host.get().find("soeem_evalobjprodetail").getPageId());
    }
}
