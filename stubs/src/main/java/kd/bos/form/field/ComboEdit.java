// Stand-in for the platform's combo field editor: the items it offers are printed.
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) {
        show("items", items);
    }
}
