// Stand-in for the evaluation module's details of an evaluated object, read from the map it was handed.
package kd.hrmp.bes.common.dto.evalrel;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class EvalObjectInfo {
    private final Map<String, Object> values;

    public EvalObjectInfo(Map<String, Object> values) {
        this.values = values == null ? Collections.emptyMap() : values;
    }

    private String text(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public String getName() {
        return text("name");
    }

    public String getNumber() {
        return text("number");
    }

    public String getPhone() {
        return text("phone");
    }

    public String getEmail() {
        return text("email");
    }

    public String getHeadPicture() {
        return text("headPicture");
    }

    public String getGender() {
        return text("gender");
    }

    public Date getBirthday() {
        return (Date) values.get("birthday");
    }

    public Object getAge() {
        return values.get("age");
    }

    public String getCompany() {
        return text("company");
    }

    public String getDepartment() {
        return text("department");
    }

    public String getPosition() {
        return text("position");
    }

    public String getJob() {
        return text("job");
    }

    public String getCadreCategory() {
        return text("cadreCategory");
    }
}
