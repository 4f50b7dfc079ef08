// Stand-in for the multi-entry export framework's header event: the exported columns by entry key.
package kd.hrmp.hies.multientry.common.plugin.expt;

import java.util.List;
import java.util.Map;

import kd.hr.hies.common.dto.KeyValue;

public class BeforeCreateHeaderColumnEventArgs {
    private final Map<String, List<KeyValue>> fieldCaptions;

    public BeforeCreateHeaderColumnEventArgs(Map<String, List<KeyValue>> fieldCaptions) {
        this.fieldCaptions = fieldCaptions;
    }

    public Map<String, List<KeyValue>> getFieldCaptions() {
        return fieldCaptions;
    }
}
