// Stand-in for the multi-entry import framework's event after the rows were written into the entry.
package kd.hrmp.hies.multientry.common.plugin.impt;

import kd.bos.form.IFormView;

public class AfterBackFillDataEventArgs {
    private final IFormView formView;

    public AfterBackFillDataEventArgs(IFormView formView) {
        this.formView = formView;
    }

    public IFormView getFormView() {
        return formView;
    }
}
