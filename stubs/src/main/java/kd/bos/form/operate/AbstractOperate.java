// Stand-in for the platform's operation: its key, type, the view it runs on and its options.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;

public abstract class AbstractOperate {
    private final String operateKey;
    private final String operateType;
    private final IFormView view;
    private OperateOption option = OperateOption.create();

    protected AbstractOperate(String operateKey, String operateType, IFormView view) {
        this.operateKey = operateKey;
        this.operateType = operateType;
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }
}
