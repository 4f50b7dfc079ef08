// Stand-in for the platform's list show parameter: the entity listed and the filters it lists with.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean multiSelect = true;
    private boolean lookUp;
    private boolean showUsed;
    private boolean showApproved;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /** The filters a list shows its rows with. */
    public static class ListFilterParameter implements java.io.Serializable {
        private List<QFilter> qFilters = new ArrayList<>();
        private String orderBy;

        public List<QFilter> getQFilters() {
            return qFilters;
        }

        public void setFilter(QFilter filter) {
            qFilters.add(filter);
        }

        public String getOrderBy() {
            return orderBy;
        }
    }
}
