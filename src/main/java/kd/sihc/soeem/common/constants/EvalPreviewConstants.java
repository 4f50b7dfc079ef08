package kd.sihc.soeem.common.constants;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 在线评价预览常量：评价对象卡片的表头字段，及读取页面表头字段值
 */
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
