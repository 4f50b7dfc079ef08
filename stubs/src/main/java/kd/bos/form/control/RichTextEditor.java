// Stand-in for the platform's rich text editor control: the text set on it is printed and read back.
package kd.bos.form.control;

public class RichTextEditor extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        show("text", text);
    }

    public String getText() {
        return text;
    }
}
