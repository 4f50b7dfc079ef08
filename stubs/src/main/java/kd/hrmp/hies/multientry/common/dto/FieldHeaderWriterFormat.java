// Stand-in for the multi-entry import framework's template column format: required, dropdown choices, the
// basedata entity a cell is looked up in, and the heading's comment.
package kd.hrmp.hies.multientry.common.dto;

import java.util.List;

public class FieldHeaderWriterFormat {
    private boolean mustInput;
    private List<String> dropdownValues;
    private String bdEntityName;
    private String comment;

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public List<String> getDropdownValues() {
        return dropdownValues;
    }

    public void setDropdownValues(List<String> dropdownValues) {
        this.dropdownValues = dropdownValues;
    }

    public String getBdEntityName() {
        return bdEntityName;
    }

    public void setBdEntityName(String bdEntityName) {
        this.bdEntityName = bdEntityName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
