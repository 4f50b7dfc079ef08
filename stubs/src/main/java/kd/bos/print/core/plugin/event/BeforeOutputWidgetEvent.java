// Stand-in for the print engine's widget event: the widget's key and the value it outputs.
package kd.bos.print.core.plugin.event;

import kd.bos.print.core.data.field.Field;

public class BeforeOutputWidgetEvent {
    private final String widgetKey;
    private Field outputValue;

    public BeforeOutputWidgetEvent(String widgetKey) {
        this.widgetKey = widgetKey;
    }

    public String getWidgetKey() {
        return widgetKey;
    }

    public Field getOutputValue() {
        return outputValue;
    }

    public void setOutputValue(Field outputValue) {
        this.outputValue = outputValue;
    }
}
