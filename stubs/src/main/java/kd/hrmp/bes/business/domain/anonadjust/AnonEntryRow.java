// Stand-in for the evaluation module's row of an anonymous adjustment: one evaluator of the adjusted task,
// an employee of the evaluator scope ("1") or an outsider row ("2").
package kd.hrmp.bes.business.domain.anonadjust;

import kd.bos.dataentity.entity.DynamicObject;

public class AnonEntryRow {
    private final String source;
    private final DynamicObject row;

    public AnonEntryRow(String source, DynamicObject row) {
        this.source = source;
        this.row = row;
    }

}
