package kd.bos.orm.query;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import host.Host;
import host.Runner;
import host.Store;

public class QFilterTest {
    private static int count(QFilter... filters) {
        return Store.get().query("soeem_evaltask", filters).length;
    }

    private static void seed() {
        Host.reset();
        Runner.seed(JSON.parseObject("{'data': {'bes_evalbody': [{'id': 7, 'name': 'body'}], 'bes_evaltask': ["
                + "{'id': 1, 'name': 'spring review', 'org': {'id': 100}, 'startdate': '2026-03-01', 'evaltaskstatus': 'C',"
                + " 'contententryentity': [{'id': 11, 'evalbody': {'id': 7}}, {'id': 12}]},"
                + "{'id': 2, 'name': 'autumn', 'org': {'id': 200}, 'startdate': '2026-09-01', 'evaltaskstatus': 'D',"
                + " 'contententryentity': []}]}}"));
    }

    @Test
    public void pathsReadThroughReferencesAndEntries() {
        seed();
        assertEquals(1, count(new QFilter("org.id", "=", 100L)));
        assertEquals(1, count(new QFilter("org", "in", Arrays.asList(200L, 300L))));
        assertEquals(1, count(new QFilter("contententryentity.evalbody.id", "=", 7L)));
        assertEquals(1, count(new QFilter("contententryentity.id", "in", new Long[] {12L})));
        assertEquals(1, count(new QFilter("contententryentity.id", "not in", Arrays.asList(11L))));
    }

    @Test
    public void comparisonsAndCombinations() {
        seed();
        assertEquals(1, count(new QFilter("name", "like", "%review%")));
        assertEquals(1, count(new QFilter("startdate", ">=", host.Json.toDate("2026-06-01"))));
        assertEquals(2, count(new QFilter("evaltaskstatus", "=", "C").or(new QFilter("id", "=", 2))));
        assertEquals(0, count(new QFilter("evaltaskstatus", "=", "C").and("id", "=", "2")));
        assertEquals(1, count(new QFilter("evaltaskstatus", "!=", "C"), new QFilter("id", ">", 1)));
        assertEquals(2, count(QFilter.isNotNull("name")));
    }
}
