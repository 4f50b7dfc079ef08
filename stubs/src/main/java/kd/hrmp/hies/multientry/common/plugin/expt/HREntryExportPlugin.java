// Stand-in for the multi-entry export framework's plugin: the hooks it calls on the header and on the rows
// before they are written.
package kd.hrmp.hies.multientry.common.plugin.expt;

public interface HREntryExportPlugin {
    default void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
    }

    default void beforeWriteData(BeforeWriteDataEventArgs args) {
    }
}
