// Stand-in for the sibling app's form change helper: it records the listed fields of the data under
// "bizunchanged"; nothing in the host reads that key.
package kd.sihc.soebs.common.util;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;

public final class FormBizChangeUtils {
    public static void setBizChanged(DynamicObject data, String[] fields) {
        data.set("bizunchanged", String.join(",", Arrays.asList(fields)));
    }
}
