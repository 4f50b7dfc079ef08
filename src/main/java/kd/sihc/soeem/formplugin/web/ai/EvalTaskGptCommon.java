/*
 * Provides default methods for GPT actions on evaluation tasks, all working on one mutable
 * String-to-String parameter map. checkAndInitParam must run first. It reads a JSON payload from
 * the calling form's show parameters, resolves the content's evaluation type, and writes
 * evalTaskId, evalContentId, evalObjIdList, evaledobjtype and indicatorevaltype back into the map.
 * The other methods only read those keys, so calling them earlier yields 0L, null or parse
 * failures. getEvalObjInfo and getModeVal turn the stored values into object names and a
 * render-mode code.
 */
package kd.sihc.soeem.formplugin.web.ai;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.tuple.Pair;

public interface EvalTaskGptCommon {

    /**
     * Returns (false, reason) when PAGE_ID or the JSON payload is empty, and (true, "") after
     * filling the map. A missing task or content entry throws instead of returning false.
     */
    default Pair<Boolean, String> checkAndInitParam(Map<String, String> params) {
        // PAGE_ID
        String pageId = params.get("PAGE_ID");
        if (HRStringUtils.isEmpty(pageId)) {
            return Pair.of(Boolean.FALSE, "PAGE_ID is empty");
        }
        // FormView
        IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
        // FormShowParameter.param
        FormShowParameter showParameter = view.getFormShowParameter();
        // The view is fetched without plugins only to read its show parameter. The
        // "aiGaiSoeemJson" key must hold a JSON object string with the ids and the object type.
        String param = (String) showParameter.getCustomParam("aiGaiSoeemJson");
        if (HRStringUtils.isNotEmpty(param)) {
            JSONObject parse = JSONObject.parseObject(param);
            // 评价任务ID
            String evalTaskId = parse.getString("evalTaskId");
            // 评价任务内容ID
            String evalContentId = parse.getString("evalContentId");
            // 评价对象类型 10-员工，20-部门
            String evaledobjtype = parse.getString("evaledobjtype");
            // 评价对象信息ID
            List<String> evalObjIdList = parse.getJSONArray("evalObjIdList").toJavaList(String.class);
            // 指标评价方式
            HRBaseServiceHelper evalTaskRepository = HRBaseServiceHelper.create("bes_evalTask");
            // Only the content entries' evaluation type is loaded, which is all the lookup below
            // needs. The task id string must parse as a long.
            DynamicObject evalTaskDO = evalTaskRepository.queryOne(
                    "contententryentity.indicatorevaltype",
                    Long.parseLong(evalTaskId));
            Objects.requireNonNull(evalTaskDO);
            // The content id string is parsed as a long for each entry compared, so a non-numeric
            // id throws NumberFormatException.
            DynamicObject evalContentDO = evalTaskDO
                    .getDynamicObjectCollection("contententryentity")
                    .stream()
                    .filter(dy -> Objects.equals(Long.parseLong(evalContentId), dy.getLong("id"))).findFirst().orElse(null);
            Objects.requireNonNull(evalContentDO);
            // 指标评价方式
            String indicatorevaltype = evalContentDO.getString("indicatorevaltype");
            // Values are written back as strings, with the id list re-serialized as a JSON array,
            // so later getters can parse them from the same map. The map passed in must therefore
            // be mutable.
            params.put("evalTaskId", evalTaskId);
            params.put("evalContentId", evalContentId);
            params.put("evalObjIdList", JSON.toJSONString(evalObjIdList));
            params.put("evaledobjtype", evaledobjtype);
            params.put("indicatorevaltype", indicatorevaltype);
            return Pair.of(Boolean.TRUE, "");
        }
        return Pair.of(Boolean.FALSE, "FormShowParameter.aiGaiSoeemJson is empty");
    }

    default Long getEvalTaskId(Map<String, String> params) {
        String evalTaskId = params.get("evalTaskId");
        if (HRStringUtils.isNotEmpty(evalTaskId)) {
            // A missing or empty id yields 0L rather than null.
            return Long.parseLong(evalTaskId);
        }
        return 0L;
    }

    default Long getEvalContentId(Map<String, String> params) {
        String evalContentId = params.get("evalContentId");
        if (HRStringUtils.isNotEmpty(evalContentId)) {
           // Same rule as getEvalTaskId: an empty value gives 0L.
           return Long.parseLong(evalContentId);
        }
        return 0L;
    }

    default String getEvalObjType(Map<String, String> params) {
        return params.get("evaledobjtype");
    }

    default List<Long> getEvalObjIdList(Map<String, String> params) {
        String evalObjIdListStr = params.get("evalObjIdList");
        // Parses the JSON array written by checkAndInitParam, converting string elements such as
        // "101" to Long.
        return JSON.parseArray(evalObjIdListStr, Long.class);
    }

    default boolean isScore(Map<String, String> params) {
        String indicatorevaltype = params.get("indicatorevaltype");
        // Any type other than "10", including a missing one, counts as scoring, the same rule
        // AIEvalMode applies.
        return !HRStringUtils.equals(indicatorevaltype, "10");
    }

    /**
     * 获取评价对象信息
     */
    default String getEvalObjInfo(Map<String, String> params) {
        // 评价对象信息ID
        List<Long> evalObjIdList = getEvalObjIdList(params);
        // Duplicate ids are removed before the empty check, and an empty list returns "" without
        // any query.
        evalObjIdList = evalObjIdList.stream().distinct().collect(Collectors.toList());
        if (CollectionUtils.isEmpty(evalObjIdList)) {
            return "";
        }
        String evalObjType = getEvalObjType(params);
        String evalObjInfo = "";
        // Type "10" queries person records and "20" queries organization records; any other type
        // returns "". Both queries filter by task, content and the listed entry ids.
        if (HRStringUtils.equals(evalObjType, "10")) {
            HRBaseServiceHelper evalObjPerRepository = HRBaseServiceHelper.create("bes_trackevalobjper");
            DynamicObject[] dynamicObjects = evalObjPerRepository.query(
                    "pername",
                    new QFilter[] {
                            new QFilter("evaltask", "=", getEvalTaskId(params)),
                            new QFilter("taskcontentid", "=", getEvalContentId(params)),
                            new QFilter("objinfoperentryid", "in", evalObjIdList)
                    });
            // Names are ordered by record id, not by input order, and joined with commas. For
            // example, records with id 3 named A and id 7 named B give "A,B".
            evalObjInfo = Arrays.stream(dynamicObjects)
                    .sorted(Comparator.comparing(item -> item.getLong("id")))
                    .map(dy -> dy.getString("pername")).collect(Collectors.joining(","));
        }
        if (HRStringUtils.equals(evalObjType, "20")) {
            HRBaseServiceHelper evalObjOrgRepository = HRBaseServiceHelper.create("bes_trackevalobjorg");
            DynamicObject[] dynamicObjects = evalObjOrgRepository.query(
                    "orgname",
                    new QFilter[]{
                            new QFilter("evaltask", "=", getEvalTaskId(params)),
                            new QFilter("taskcontentid", "=", getEvalContentId(params)),
                            new QFilter("objinfoorgentryid", "in", evalObjIdList)
                    });
            // Same ordering and joining as the person branch.
            evalObjInfo = Arrays.stream(dynamicObjects)
                    .sorted(Comparator.comparing(item -> item.getLong("id")))
                    .map(dy -> dy.getString("orgname")).collect(Collectors.joining(","));
        }
        return evalObjInfo;
    }

    /**
     * 获取渲染模式
     */
    default String getModeVal(Map<String, String> params) {
        // Reloads the task through AIEvalMode instead of using the indicatorevaltype already
        // stored in the map.
        return AIEvalMode.getMode(getEvalTaskId(params), getEvalContentId(params));
    }

}
