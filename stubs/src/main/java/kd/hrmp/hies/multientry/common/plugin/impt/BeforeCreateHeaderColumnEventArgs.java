// Stand-in for the multi-entry import framework's template event: the template's columns by entry key.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.form.IFormView;
import kd.hr.hies.common.dto.KeyValue;

public class BeforeCreateHeaderColumnEventArgs {
    private final IFormView formView;
    private final LinkedHashMap<String, List<KeyValue>> headerWriterFormats;

    public BeforeCreateHeaderColumnEventArgs(IFormView formView, LinkedHashMap<String, List<KeyValue>> headerWriterFormats) {
        this.formView = formView;
        this.headerWriterFormats = headerWriterFormats;
    }

    public IFormView getFormView() {
        return formView;
    }

    public LinkedHashMap<String, List<KeyValue>> getHeaderWriterFormats() {
        return headerWriterFormats;
    }
}
