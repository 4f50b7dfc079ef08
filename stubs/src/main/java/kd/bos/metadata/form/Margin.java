// Stand-in for the platform's designer margin of a control.
package kd.bos.metadata.form;

public class Margin {
    private String right;

    public void setRight(String right) {
        this.right = right;
    }

    public String getRight() {
        return right;
    }
}
