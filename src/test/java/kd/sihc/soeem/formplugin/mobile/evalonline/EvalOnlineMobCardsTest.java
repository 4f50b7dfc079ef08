/*
 * Drives the mobile object card and question header pages through host scenarios and checks the
 * printed control states. Each test builds a DynamicObject, serializes it to Base64 into the open
 * parameters, runs the steps on a fresh host, and searches the printed text.
 */
package kd.sihc.soeem.formplugin.mobile.evalonline;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

public class EvalOnlineMobCardsTest {

    /**
     * The disc map lists under TRUE the fields that may be shown; the parent page cache sets
     * cache_total to 85, which the card is expected to print as the score.
     */
    private static String objectCard(String type, String status, DynamicObject obj, String... shown) {
        Map<Boolean, java.util.List<String>> disc = new HashMap<>();
        disc.put(Boolean.TRUE, Arrays.asList(shown));
        return "{'steps': [{'open': 'mobparent'}, {'cache': {'cache_total': '85'}},"
                + " {'open': 'soeem_evalonlineobjectinfomob', 'params': {'evaledobjtype': '" + type + "', 'status': '"
                + status + "', 'paramdyn': '" + SerializationUtils.serializeToBase64(obj) + "', 'discMapStr': '"
                + SerializationUtils.serializeToBase64(disc) + "'}}, {'show': 'perinfos'}, {'show': 'orginfos'}]}";
    }

    @Test
    public void objectCardShowsPersonInfoStatusAndScore() {
        DynamicObject per = new DynamicObject();
        per.set("pername", "Li Lei");
        per.set("pernumber", "E01");
        per.set("gender", "male");
        per.set("age", 35L);
        per.set("perposition", "engineer");
        per.set("headsculpture", "img/li.png");
        // Type 10 with status B gives a person card; pernumber is not in the shown list, so it is
        // expected hidden, while gender and position appear joined by "|".
        run(objectCard("10", "B", per, "pername", "gender", "perposition"));
        assertTrue(printed("visible true: perinfoflex"));
        assertTrue(printed("perstatus.text = 待评价"));
        assertTrue(printed("headsculpture.url = http://localhost/img/li.png"));
        // The cached 85 plus the unit 分.
        assertTrue(printed("perscore.text = 85分"));
        assertTrue(printed("pernamecard.text = Li Lei"));
        assertTrue(printed("visible false: pernumber"));
        assertTrue(printed("perinfos = male|engineer"));
    }

    @Test
    public void abstainedOrgCardHidesScoreAndEmptyInfo() {
        DynamicObject org = new DynamicObject();
        org.set("orgname", "Sales");
        // Type 20 with status D gives an organisation card, where only orgname may show; the
        // asserts expect the abstained text, a hidden score, a hidden empty info line, and no
        // person info.
        run(objectCard("20", "D", org, "orgname"));
        assertTrue(printed("orgstatus.text = 弃权"));
        assertTrue(printed("visible false: orgscore"));
        assertTrue(printed("visible false: orginfos"));
        assertFalse(printed("visible true: perinfoflex"));
    }

    /**
     * Tab ids are cached as a JSON array with tab2 current; the group name is cached only when one
     * is given.
     */
    private static String question(DynamicObject indicator, String group) {
        return "{'steps': [{'open': 'mobparent'}, {'cache': {'cache_curtabpageid': 'tab2', 'cache_tabpageid':"
                + " '[\"tab1\",\"tab2\",\"tab3\"]'" + (group == null ? "" : ", 'cache_groupname': '" + group + "'")
                + "}}, {'openMob': 'soeem_evalonlineprobleminfomob', 'ints': ['scoreAccuracy'], 'params': {'scoreAccuracy': 1, 'paramdyn': '"
                + SerializationUtils.serializeToBase64(indicator) + "'}}, {'show': 'desc'}]}";
    }

    @Test
    public void questionHeaderShowsNumberTypeRangeRequiredAndGroup() {
        DynamicObject ind = new DynamicObject();
        ind.set("indicatortype", "C");
        ind.set("indicatorname", "Teamwork");
        ind.set("indicatordescription", "works with others");
        ind.set("minimum", new BigDecimal("0.25"));
        ind.set("maximum", new BigDecimal("9.99"));
        ind.set("isrequired", true);
        run(question(ind, "Ability"));
        // tab2 is the second of the three tab ids, so the header number is 2.
        assertTrue(printed("num.text = 2."));
        assertTrue(printed("indicatortype.text = 【数值】"));
        // With scoreAccuracy 1 the bounds keep one decimal and are cut, not rounded: 0.25 shows as
        // 0.2 and 9.99 as 9.9.
        assertTrue(printed("numvalue.text = （0.2 - 9.9）"));
        assertTrue(printed("visible true: must"));
        assertTrue(printed("desc = works with others"));
        assertTrue(printed("groupname.text = Ability"));
    }

    @Test
    public void choiceQuestionHidesRangeOptionalMarkAndEmptyGroup() {
        DynamicObject ind = new DynamicObject();
        ind.set("indicatortype", "B");
        ind.set("indicatorname", "Strengths");
        // No group is cached and the indicator has no description or required flag, so those
        // controls are expected hidden; a type B question shows no range.
        run(question(ind, null));
        assertTrue(printed("indicatortype.text = 【多选】"));
        assertTrue(printed("visible false: numvalue"));
        assertTrue(printed("visible false: must"));
        assertTrue(printed("visible false: desc"));
        assertTrue(printed("visible false: groupname"));
    }
}
