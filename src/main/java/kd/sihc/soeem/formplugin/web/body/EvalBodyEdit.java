/*
 * Makes the edit form read-only after data binding whenever the bound record is flagged as system
 * preset (issyspreset). Non-preset records keep the status the form was opened with.
 */
package kd.sihc.soeem.formplugin.web.body;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class EvalBodyEdit extends HRDataBaseEdit {
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean issyspreset = dataEntity.getBoolean("issyspreset");
        FormShowParameter form = this.getView().getFormShowParameter();

        // 系统预置数据只允许查看
        if (issyspreset) {
            // Both the show parameter status and the bill view's own status are switched. The cast
            // requires the view to be an IBillView, otherwise it throws ClassCastException.
            form.setStatus(OperationStatus.VIEW);
            ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
        }

    }
}
