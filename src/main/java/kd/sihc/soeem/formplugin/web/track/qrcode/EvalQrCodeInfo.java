/*
 * Serializable holder that pairs a QR code URL with an optional message; setters can replace
 * either field, and toString prints both.
 */
package kd.sihc.soeem.formplugin.web.track.qrcode;

import java.io.Serializable;

public class EvalQrCodeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String qrCodeUrl;

    private String qrCodeMsg;

    /**
     * With this constructor qrCodeMsg stays null until setQrCodeMsg is called, so toString prints
     * qrCodeMsg='null'.
     */
    public EvalQrCodeInfo(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public EvalQrCodeInfo(String qrCodeUrl, String qrCodeMsg) {
        this.qrCodeUrl = qrCodeUrl;
        this.qrCodeMsg = qrCodeMsg;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getQrCodeMsg() {
        return qrCodeMsg;
    }

    public void setQrCodeMsg(String qrCodeMsg) {
        this.qrCodeMsg = qrCodeMsg;
    }

    @Override
    public String toString() {
        return "EvalQrCodeInfo{" +
                "qrCodeUrl='" + qrCodeUrl + '\'' +
                ", qrCodeMsg='" + qrCodeMsg + '\'' +
                '}';
    }

}
