// Stand-in for the platform's list grid control: whether the rows show selection checkboxes is printed.
package kd.bos.list;

import kd.bos.form.control.Control;

public class ListGridView extends Control {
    public void setShowSelCheckbox(boolean show) {
        show("showSelCheckbox", show);
    }
}
