// Stand-in for the platform's multi-language string: one text, the same in every locale.
package kd.bos.dataentity.entity;

public class LocaleString implements java.io.Serializable {
    private String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
