// Stand-in for the platform's show-form helper: a list picker over the form id's entity.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public final class ShowFormHelper {
    public static ListShowParameter createShowListForm(String formId, boolean multiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(formId);
        parameter.setMultiSelect(multiSelect);
        parameter.setLookUp(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }

    public static ListShowParameter createShowListForm(String formId, boolean multiSelect, int showApproved) {
        ListShowParameter parameter = createShowListForm(formId, multiSelect);
        parameter.setShowApproved(showApproved != 0);
        return parameter;
    }
}
