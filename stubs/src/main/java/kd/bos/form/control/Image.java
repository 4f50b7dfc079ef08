// Stand-in for the platform's image control: its URL is printed.
package kd.bos.form.control;

public class Image extends Control {
    public void setUrl(String url) {
        show("url", url);
    }
}
