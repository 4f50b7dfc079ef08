// Stand-in for the sibling app's form change helper: the listed fields of the data are marked as holding
// no business change (kept in the data under "bizunchanged"), so closing does not count them as edits.
package kd.sihc.soebs.common.util;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;

public final class FormBizChangeUtils {
    private FormBizChangeUtils() {
    }

    public static void setBizChanged(DynamicObject data, String[] fields) {
        data.set("bizunchanged", String.join(",", Arrays.asList(fields)));
    }
}
