/*
 * Keys of the questionnaire's dynamic fields: a prefix, the object id, "_" and the indicator id; used by
 * EvalPaperDraw, EvalPaperDrawEdit and PaperPageHelper.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite;

public final class EvalDyFieldKeys {

    public static final String REASON = "reason_";

    /**
     * 指标类型 A 单选、B 多选、C 数值、D 简答 对应的字段前缀
     */
    private static final String[] PREFIXES = {"single_", "multi_", "num_", "text_"};

    /**
     * 指标类型对应的评价结果字段
     */
    private static final String[] RESULT_FIELDS = {"singlechoice", "multiplechoice", "numerical", "shortanswer"};

    private static final String TYPES = "ABCD";

    private EvalDyFieldKeys() {
    }

    public static String key(String indicatorType, long objId, long indicatorId) {
        return PREFIXES[TYPES.indexOf(indicatorType)] + objId + "_" + indicatorId;
    }

    public static String resultField(String indicatorType) {
        return RESULT_FIELDS[TYPES.indexOf(indicatorType)];
    }

    public static boolean isNumericKey(String fieldKey) {
        return fieldKey != null && fieldKey.startsWith(PREFIXES[2]);
    }

    /**
     * 字段对应的结果行唯一标识 objId_indicatorId
     */
    public static String unicode(String fieldKey) {
        return fieldKey.substring(fieldKey.indexOf('_') + 1);
    }

    public static String reasonKey(String fieldKey) {
        return REASON + unicode(fieldKey);
    }
}
