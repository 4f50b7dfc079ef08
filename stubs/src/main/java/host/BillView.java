// Host machinery: an open bill form (IBillView) with its bill status.
package host;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.form.FormShowParameter;

public class BillView extends FormView implements IBillView {
    private BillOperationStatus billStatus;

    BillView(FormShowParameter parameter, JSONObject meta, FormView parent) {
        super(parameter, meta, parent);
        billStatus = BillOperationStatus.valueOf(parameter.getStatus().name());
    }

    @Override
    public void setBillStatus(BillOperationStatus status) {
        billStatus = status;
        print("bill status " + status);
    }
}
