// Stand-in for the multi-entry import framework's sheet row: its row number in the sheet and its data, the
// cells under the entry key they go to.
package kd.hrmp.hies.multientry.common.dto;

import com.alibaba.fastjson.JSONObject;

public class EntryImptBillData {
    private final int rowNum;
    private final JSONObject data;

    public EntryImptBillData(int rowNum, JSONObject data) {
        this.rowNum = rowNum;
        this.data = data;
    }

    public int getRowNum() {
        return rowNum;
    }

    public JSONObject getData() {
        return data;
    }
}
