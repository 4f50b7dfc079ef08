// Stand-in for the multi-entry export framework's event before the rows are written: the exported form's
// model and the rows, each {"cells": {key: {"val": value}}}.
package kd.hrmp.hies.multientry.common.plugin.expt;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public class BeforeWriteDataEventArgs {
    private final IDataModel dataModel;
    private final List<Map<String, Object>> rows;

    public BeforeWriteDataEventArgs(IDataModel dataModel, List<Map<String, Object>> rows) {
        this.dataModel = dataModel;
        this.rows = rows;
    }

    public IDataModel getDataModel() {
        return dataModel;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
