// Stand-in for the platform's operation message: a row's error text.
package kd.bos.entity.operate.result;

public class OperateInfo implements IOperateInfo {
    private String message;
    private Object pkValue;
    private String title;

    public OperateInfo() {
    }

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

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return message;
    }
}
