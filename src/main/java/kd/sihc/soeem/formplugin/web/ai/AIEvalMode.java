/*
 * Maps a combination of evaluation-content traits to one of twelve render-mode codes. The class is
 * a value object whose equals and hashCode cover all four flags, so a freshly built instance can
 * serve as a key into the fixed table built in the static block. getMode(Long, Long) loads the
 * evaluation task, finds the content entry, derives the flags and then delegates to the table
 * lookup.
 */
package kd.sihc.soeem.formplugin.web.ai;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 评价任务渲染模式
 */
public class AIEvalMode implements EvalAiModeConstants {

    /**
     * 缓存
     */
    private static final Map<AIEvalMode, String> CACHES;

    /**
     * A single repository for the evaluation task entity, shared by all calls.
     */
    private static final HRBaseServiceHelper REPOSITORY_EVAL_TASK = HRBaseServiceHelper.create("bes_evalTask");

    static {
        // Scoring combinations are keyed with a null fourth flag. This matches getMode(Long,
        // Long), which passes null whenever isScore is true; non-scoring keys use all four flags.
        Map<AIEvalMode, String> tempMap = new HashMap<>(16);
        tempMap.put(new AIEvalMode(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, null), MODE_ONE);
        tempMap.put(new AIEvalMode(Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, null), MODE_TWO);
        tempMap.put(new AIEvalMode(Boolean.TRUE, Boolean.FALSE, Boolean.TRUE, null), MODE_THREE);
        tempMap.put(new AIEvalMode(Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, null), MODE_FOUR);
        tempMap.put(new AIEvalMode(Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE), MODE_FIVE);
        tempMap.put(new AIEvalMode(Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE), MODE_SIX);
        tempMap.put(new AIEvalMode(Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.TRUE), MODE_SEVEN);
        tempMap.put(new AIEvalMode(Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE), MODE_EIGHT);
        tempMap.put(new AIEvalMode(Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE), MODE_NINE);
        tempMap.put(new AIEvalMode(Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE), MODE_TEN);
        tempMap.put(new AIEvalMode(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE), MODE_ELEVEN);
        tempMap.put(new AIEvalMode(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE), MODE_TWELVE);
        // The table is wrapped as unmodifiable, so it cannot change after class initialisation.
        CACHES = Collections.unmodifiableMap(tempMap);
    }

    /**
     * 是否评分任务 true是 false否
     */
    private final Boolean isScore;
    /**
     * 评价主体 true员工 false部门
     */
    private final Boolean haveEvalBody;
    /**
     * 评价分组 true有 false没有
     */
    private final Boolean haveGroup;
    /**
     * 有无总分 true有 false否
     */
    private final Boolean haveTotalEval;

    /**
     * The fields are Boolean objects, so null is a distinct value in equals and in lookups.
     */
    public AIEvalMode(Boolean isScore, Boolean haveEvalBody, Boolean haveGroup, Boolean haveTotalEval) {
        this.isScore = isScore;
        this.haveEvalBody = haveEvalBody;
        this.haveGroup = haveGroup;
        this.haveTotalEval = haveTotalEval;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AIEvalMode)) return false;
        AIEvalMode that = (AIEvalMode) o;
        // Objects.equals treats two nulls as equal, which lets the null fourth flag of a scoring
        // key match the table entry.
        return Objects.equals(isScore, that.isScore) &&
                Objects.equals(haveEvalBody, that.haveEvalBody) &&
                Objects.equals(haveGroup, that.haveGroup) &&
                Objects.equals(haveTotalEval, that.haveTotalEval);
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals, because instances are used as HashMap keys.
        return Objects.hash(isScore, haveEvalBody, haveGroup, haveTotalEval);
    }

    /**
     * 根据评价任务和评价内容获取渲染模式
     */
    public static String getMode(Long evalTaskId, Long evalContentId) {
        // 评价任务
        DynamicObject evalTaskDO = REPOSITORY_EVAL_TASK.queryOne(evalTaskId);
        // Throws NullPointerException if the query returns no task for the id.
        Objects.requireNonNull(evalTaskDO);
        // 评价内容
        DynamicObject evalContentDO = evalTaskDO
                .getDynamicObjectCollection("contententryentity")
                .stream()
                .filter(dy -> Objects.equals(evalContentId, dy.getLong("id"))).findFirst().orElse(null);
        // The content entry is matched by id among the task's content entries. If none matches, a
        // NullPointerException is thrown.
        Objects.requireNonNull(evalContentDO);
        // Any evaluation type other than "10", including null, counts as scoring.
        boolean isScore = !HRStringUtils.equals(
                evalContentDO.getString("indicatorevaltype"),
                "10");
        // Example: non-scoring content with main body "10", at least one sub-entry whose group is
        // non-zero, and needtotal "1" gives (false, true, true, true), which maps to MODE_FIVE.
        // With no sub-entries, the group flag is false.
        AIEvalMode mode = new AIEvalMode(
                isScore,
                HRStringUtils.equals(evalContentDO.getString("evalmainbody"), "10"),
                evalContentDO.getDynamicObjectCollection("indicatorsubentry")
                        .stream()
                        .anyMatch(dy -> dy.getInt("group") != 0),
                isScore ? null : HRStringUtils.equals(evalContentDO.getString("needtotal"), "1"));
        return AIEvalMode.getMode(mode);
    }

    public static String getMode(AIEvalMode mode) {
        // Returns null for a combination that is not in the table, e.g. a scoring key with a
        // non-null fourth flag.
        return CACHES.get(mode);
    }

}
