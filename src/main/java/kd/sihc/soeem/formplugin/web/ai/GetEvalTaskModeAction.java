/*
 * Answers the "getMode" GPT action with the render-mode code, the AI input content and the names
 * of the evaluated objects for one evaluation task content. Parameters are first checked and
 * filled through EvalTaskGptCommon; the mode, content and object info are then derived from them
 * in that order. Every failure path, including exceptions, returns a map whose mode is MODE_ERROR.
 */
package kd.sihc.soeem.formplugin.web.ai;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.evaltask.aiInfoHelper.EvalAIServiceHelper;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalAIDataInputDTO;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @desc   获取评价任务渲染模式
 */
public class GetEvalTaskModeAction implements IGPTAction, EvalTaskGptCommon, EvalAiModeConstants {

    private static final Log LOG = LogFactory.getLog(GetEvalTaskModeAction.class);

    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> params) {
        // 仅处理 getMode 动作
        if (!HRStringUtils.equals(action, "getMode")) {
             // Other actions get the error mode without an errorMsg entry.
             return Collections.singletonMap(MODE_KEY, MODE_ERROR);
        }
        try {
            // 校验和初始化参数
            Pair<Boolean, String> checkResult = checkAndInitParam(params);
            // Stops here on a failed check, because every later step reads keys that
            // checkAndInitParam writes.
            if (!checkResult.getLeft()) {
                LOG.warn("EVAL_AI_GetEvalTaskModeAction param check error:{}", checkResult.getRight());
                // 校验失败
                return ImmutableMap.of(MODE_KEY, MODE_ERROR, "errorMsg", checkResult.getRight());
            }
            // 获取模式
            String modeVal = getModeVal(params);
            LOG.info("EVAL_AI_GetEvalTaskModeAction.modeValResult:{}", modeVal);
            // 获取json信息
            List<EvalAIDataInputDTO> evalAIDataInputDTOS = new EvalAIServiceHelper().evalResultDataForAI(
                    getEvalTaskId(params),
                    Collections.singletonList(Collections.singletonMap(getEvalContentId(params), isScore(params))));
            // The request passes a single map from the content id to its scoring flag. An empty
            // result is reported as an error instead of indexing into it.
            if (CollectionUtils.isEmpty(evalAIDataInputDTOS)) {
                LOG.warn("EVAL_AI_GetEvalTaskModeAction.getContent is null");
                return ImmutableMap.of(MODE_KEY, MODE_ERROR, "errorMsg", "getContent is null");
            }
            // Only the first returned entry's input text is used.
            String content = evalAIDataInputDTOS.get(0).getInputInfoStr();
            // 评价对象信息
            String evalObjInfo = getEvalObjInfo(params);
            LOG.info("EVAL_AI_GetEvalTaskModeAction.evalObjInfoResult:{}", evalObjInfo);
            // ImmutableMap.of rejects null values, so a null mode or null content makes this
            // throw. The exception is then caught below and returned as an error map.
            return ImmutableMap.of(MODE_KEY, modeVal, KEY_CONTENT, content, KEY_EVAL_OBJ_INFO, evalObjInfo);
        } catch (Exception exception) {
            LOG.error("EVAL_AI_GetEvalTaskModeAction error: ", exception);
            return ImmutableMap.of(MODE_KEY, MODE_ERROR, "errorMsg", exception.toString());
        }
    }


}
