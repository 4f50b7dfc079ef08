package kd.sihc.soeem.formplugin.web.common;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * <p>列表批量操作前校验选中行数：未选择数据时提示并取消操作</p>
 */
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
