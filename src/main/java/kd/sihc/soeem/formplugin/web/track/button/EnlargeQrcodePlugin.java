/*
 * Shows an enlarged QR code: the opener passes the code's URL as the qrcodeurl custom parameter,
 * and beforeBindData sets it on the enlargeqrcode control before the form's data is bound.
 */
package kd.sihc.soeem.formplugin.web.track.button;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.QRCode;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public final class EnlargeQrcodePlugin extends HRDynamicFormBasePlugin {

    /**
     * 在beforeBindData事件中赋值放大界面的二维码URL
     */
    @Override
    public void beforeBindData(EventObject e) {
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final String qrCodeUrl = (String)formShowParameter.getCustomParam("qrcodeurl");
        final QRCode enLargeQrcode = this.getControl("enlargeqrcode");
        enLargeQrcode.setUrl(qrCodeUrl);
    }
}
