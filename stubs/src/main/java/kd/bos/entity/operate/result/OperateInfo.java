// Stand-in for the platform's operation message: a row's error text.
package kd.bos.entity.operate.result;

public class OperateInfo implements IOperateInfo {
    private String message;
    private Object pkValue;

    public OperateInfo(String message, Object pkValue) {
        this.message = message;
        this.pkValue = pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String toString() {
        return message;
    }
}
