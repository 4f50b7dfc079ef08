// Stand-in for the multi-entry import framework's row validator: the framework hands it the sheet rows and
// leaves out of the import every row it reports an error for.
package kd.hrmp.hies.multientry.common.validator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public abstract class AbstractEntryValidator {
    private final Map<Integer, List<String>> errors = new LinkedHashMap<>();

    public abstract void validate(List<EntryImptBillData> rows);

    public void addErrorMsg(EntryImptBillData row, String message) {
        errors.computeIfAbsent(row.getRowNum(), k -> new ArrayList<>()).add(message);
    }

    /** Error texts by sheet row number. */
    public Map<Integer, List<String>> getErrors() {
        return errors;
    }
}
