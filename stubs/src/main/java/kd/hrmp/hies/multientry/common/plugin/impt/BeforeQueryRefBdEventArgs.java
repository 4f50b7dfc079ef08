// Stand-in for the multi-entry import framework's basedata lookup event: the column and the filters its
// cells are looked up with.
package kd.hrmp.hies.multientry.common.plugin.impt;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs {
    private final IFormView formView;
    private final String fieldId;
    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(IFormView formView, String fieldId, QFilter[] filters) {
        this.formView = formView;
        this.fieldId = fieldId;
        this.filters = filters;
    }

    public IFormView getFormView() {
        return formView;
    }

    public String getFieldId() {
        return fieldId;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
