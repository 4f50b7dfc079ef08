// Stand-in for the multi-entry import framework's template check event: the sheet's column keys by entry
// and the error that refuses the sheet.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.Collection;
import java.util.Map;

import kd.bos.form.IFormView;

public class AfterTemplateValidateEventArgs {
    private final IFormView formView;
    private final Map<String, Collection<String>> entryFields;
    private String errorMsg;

    public AfterTemplateValidateEventArgs(IFormView formView, Map<String, Collection<String>> entryFields) {
        this.formView = formView;
        this.entryFields = entryFields;
    }

    public IFormView getFormView() {
        return formView;
    }

    public Map<String, Collection<String>> getEntryFields() {
        return entryFields;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
