/*
 * Tests the print plugin for task 1. The chosen content's options become grid columns that share a
 * width of 600. The option needing a reason fills the text line, and the person list is padded to
 * nine lines.
 */
package kd.sihc.soeem.formplugin.web.evaluation.printf;

import static host.Scenarios.printed;
import static host.Scenarios.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Scenarios;

public class TaskNewPromPrintfTest {
    /**
     * Content 11 has two options, where A1 needs a reason, and one person. Content 12 has three
     * options, where B2 needs a reason, and two persons.
     */
    private static final String DATA = "'data': {'soeem_evaltask': [{'id': 1, 'contententryentity': ["
            + "{'id': 11, 'optsubentry': [{'optname': 'A1', 'isNeedResOpt': true}, {'optname': 'A2', 'isNeedResOpt': false}],"
            + " 'objinfopersubentry': [{'id': 111, 'pername': 'P1'}]},"
            + "{'id': 12, 'optsubentry': [{'optname': 'B1', 'isNeedResOpt': false}, {'optname': 'B2', 'isNeedResOpt': true},"
            + " {'optname': 'B3', 'isNeedResOpt': false}], 'objinfopersubentry': [{'id': 121, 'pername': 'P2'}, {'id': 122, 'pername': 'P3'}]}]}]}";

    private static void print(String params) {
        run("{" + DATA + ", 'steps': [{'print': 'soeem_tasknewpromprintf', 'pk': 1, 'params': " + params + "}]}");
    }

    @Test
    public void printsTheContentsOptionsAsColumnsAndPadsPersons() {
        // Three columns get 200 each. Only content 12 is printed, reduced to its first option row
        // and to person 122, yet nine person lines appear.
        print("{'contentId': 12, 'objPerId': 122}");
        assertTrue(printed("grid DataGrid1: B1 (200) | B2 (200) | B3 (200)"));
        assertTrue(printed("text DataGrid2: 您对新提拔任用的同志表示B2的主要原因是："));
        assertFalse(printed("contententryentity[1]"));
        assertTrue(printed("contententryentity[0].optsubentry[0] {optname=B1"));
        assertFalse(printed("optsubentry[1]"));
        assertTrue(printed("objinfopersubentry[0] {id=122, pername=P3}"));
        assertEquals(9, Scenarios.linesWith("objinfopersubentry[").size());
    }

    @Test
    public void withoutAPersonEveryPersonOfTheContentIsKept() {
        // Two columns get 300 each. Without objPerId, person P1 is kept and the list is still
        // padded to nine lines.
        print("{'contentId': 11}");
        assertTrue(printed("grid DataGrid1: A1 (300) | A2 (300)"));
        assertTrue(printed("表示A1的主要原因是"));
        assertTrue(printed("objinfopersubentry[0] {id=111, pername=P1}"));
        assertEquals(9, Scenarios.linesWith("objinfopersubentry[").size());
    }
}
