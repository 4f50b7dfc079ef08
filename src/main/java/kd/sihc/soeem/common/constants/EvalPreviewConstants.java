/*
 * Header fields of the evaluated object cards of online evaluation and a reader of their values; used by
 * EvalOnlineCommonViewEdit and the mobile cards.
 */
package kd.sihc.soeem.common.constants;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public interface EvalPreviewConstants {

    /**
     * 人员卡片表头字段
     */
    String[] HEADPERINFO = {"pername", "pernumber"};

    /**
     * 组织卡片表头字段
     */
    String[] HEADORGINFO = {"orgname", "orgnumber"};

    IDataModel getModel();

    /**
     * 表头字段值的文本，基础资料取其id，无值时为空串
     */
    default String getModelValStr(String key) {
        Object value = getModel().getValue(key);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? "" : String.valueOf(value);
    }
}
