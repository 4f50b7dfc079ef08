/*
 * Guards a fixed set of batch list operations (delete, submit, unsubmit, audit, unaudit, disable,
 * enable) by running the shared ListSelectCountCheck before they execute. The check receives the
 * view, the operation's event arguments and the currently selected rows.
 */
package kd.sihc.soeem.formplugin.web.body;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sihc.soeem.formplugin.web.common.ListSelectCountCheck;

public final class EvalBodyListPlugin  extends HRDataBaseList implements ListSelectCountCheck {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate)args.getSource();
        // Only these operate keys trigger the selection-count check. Any other operation, such as
        // a save or a custom key, passes through with only the parent handling applied.
        if (HRStringUtils.equals(source.getOperateKey(), "delete")
                ||HRStringUtils.equals(source.getOperateKey(), "submit")
                ||HRStringUtils.equals(source.getOperateKey(), "unsubmit")
                ||HRStringUtils.equals(source.getOperateKey(), "audit")
                ||HRStringUtils.equals(source.getOperateKey(), "unaudit")
                ||HRStringUtils.equals(source.getOperateKey(), "disable")
                ||HRStringUtils.equals(source.getOperateKey(), "enable"))
        {
            this.listSelectCountCheck(this.getView(),args,this.getSelectedRows());

        }
    }
}
