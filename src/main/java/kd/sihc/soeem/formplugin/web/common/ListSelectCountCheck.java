/*
 * Checks before a batch operation of a list that rows are selected: with none, shows a tip and cancels;
 * called by the task, template and body lists.
 */
package kd.sihc.soeem.formplugin.web.common;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public interface ListSelectCountCheck {

    default boolean listSelectCountCheck(IFormView view, BeforeDoOperationEventArgs args, ListSelectedRowCollection selectedRows) {
        if (selectedRows == null || selectedRows.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "ListSelectCountCheck_0", "sihc-soeem-formplugin"));
            args.setCancel(true);
            return true;
        }
        return false;
    }
}
