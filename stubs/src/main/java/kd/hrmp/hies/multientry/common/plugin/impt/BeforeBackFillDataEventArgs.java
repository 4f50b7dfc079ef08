// Stand-in for the multi-entry import framework's event before the valid rows are written into the entry.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.List;

import kd.bos.form.IFormView;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public class BeforeBackFillDataEventArgs {
    private final IFormView formView;
    private final List<EntryImptBillData> rowData;

    public BeforeBackFillDataEventArgs(IFormView formView, List<EntryImptBillData> rowData) {
        this.formView = formView;
        this.rowData = rowData;
    }

    public IFormView getFormView() {
        return formView;
    }

    public List<EntryImptBillData> getRowData() {
        return rowData;
    }
}
