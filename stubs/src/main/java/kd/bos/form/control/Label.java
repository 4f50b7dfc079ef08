// Stand-in for the platform's label control: its text is printed.
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        show("text", text);
    }
}
