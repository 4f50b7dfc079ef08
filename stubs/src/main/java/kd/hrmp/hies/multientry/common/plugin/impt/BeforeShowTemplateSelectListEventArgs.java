// Stand-in for the multi-entry import framework's template choice event (no member is called).
package kd.hrmp.hies.multientry.common.plugin.impt;

public class BeforeShowTemplateSelectListEventArgs {
}
