// Stand-in for the platform's tab page container: its caption is printed.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class TabPage extends Control {
    public void setText(LocaleString text) {
        show("text", text);
    }
}
