// Stand-in for the platform's designer metadata of a label: createControl gives the runtime control
// metadata that a view's updateControlMetadata takes.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Style;

public class LabelAp {
    private String key;
    private LocaleString name;
    private String foreColor;
    private int fontSize;
    private Style style;
    private boolean clickable;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        control.put("key", key);
        control.put("type", "label");
        control.put("text", name);
        control.put("fc", foreColor);
        control.put("fs", fontSize);
        if (style != null && style.getMargin() != null) {
            control.put("mr", style.getMargin().getRight());
        }
        control.put("clickable", clickable);
        return control;
    }
}
