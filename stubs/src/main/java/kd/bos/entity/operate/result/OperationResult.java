// Stand-in for the platform's operation result: success pks and error messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> allErrorInfo = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> ids) {
        successPkIds.clear();
        successPkIds.addAll(ids);
    }

    public List<IOperateInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    /**
     * Returns only the errors added through addErrorInfo, while the platform's result also adds
     * its validation messages here.
     */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorInfo;
    }

    public void addErrorInfo(IOperateInfo info) {
        allErrorInfo.add(info);
        success = false;
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", successPkIds=" + successPkIds
                + (allErrorInfo.isEmpty() ? "" : ", errors=" + allErrorInfo) + "}";
    }

    private boolean showMessage = true;

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
