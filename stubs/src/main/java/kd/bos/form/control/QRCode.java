// Stand-in for the platform's QR code control: its URL is printed.
package kd.bos.form.control;

public class QRCode extends Control {
    private String url;

    public void setUrl(String url) {
        this.url = url;
        show("url", url);
    }
}
