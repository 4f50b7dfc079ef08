/*
 * Keeps the custom evaluated objects to add and to delete (by type and name) in the popup's page cache;
 * used by AnonAdjustPopEvalObjPlugin.
 */
package kd.sihc.soeem.formplugin.web.track.anonadjust;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.hrmp.bes.common.dto.evalrel.EvalObjectDto;

public class AnonAdjustCustomEvalObjHelper {

    /**
     * Type 1 and name Sales give 1#Sales; a null type or name becomes the text null in the key.
     */
    private static final String KEY_SEPARATOR = "#";

    private final IFormView view;

    public AnonAdjustCustomEvalObjHelper(IFormView view) {
        this.view = view;
    }

    /**
     * Reads the cached JSON array into an insertion-ordered set, empty when absent; repeated keys
     * collapse to one.
     */
    private Set<String> getCache(String cacheKey) {
        String cache = view.getPageCache().get(cacheKey);
        return cache == null ? new LinkedHashSet<>() : new LinkedHashSet<>(JSON.parseArray(cache, String.class));
    }

    /**
     * Writes the whole set back as a JSON array, replacing the previous value.
     */
    private void putCache(String cacheKey, Set<String> keys) {
        view.getPageCache().put(cacheKey, JSON.toJSONString(new ArrayList<>(keys)));
    }

    /**
     * 弹出框分录行（datasources、name）加入缓存
     */
    public void addDynamicObjCollCache(String cacheKey, List<DynamicObject> rows) {
        // Each call reads, changes and rewrites the cached set, so the cache is the only state and
        // the helper keeps none besides the view.
        Set<String> keys = getCache(cacheKey);
        rows.forEach(row -> keys.add(getUniqueKeyByDynObj(row, "datasources", "name")));
        putCache(cacheKey, keys);
    }

    /**
     * Keys that are not cached are skipped, but the cache is still rewritten.
     */
    public void removeCacheIfNeed(String cacheKey, List<DynamicObject> rows) {
        Set<String> keys = getCache(cacheKey);
        rows.forEach(row -> keys.remove(getUniqueKeyByDynObj(row, "datasources", "name")));
        putCache(cacheKey, keys);
    }

    /**
     * Uses the same type#name form as rows, so a DTO and a row for the same object meet on one
     * key.
     */
    public void addEvalObjDtoListCache(String cacheKey, List<EvalObjectDto> evalObjectDtoList) {
        Set<String> keys = getCache(cacheKey);
        keys.addAll(getEvalObjUniqueKeyByDtoList(evalObjectDtoList));
        putCache(cacheKey, keys);
    }

    public void removeEvalObjDtoCacheIfNeed(String cacheKey, List<EvalObjectDto> evalObjectDtoList) {
        Set<String> keys = getCache(cacheKey);
        keys.removeAll(getEvalObjUniqueKeyByDtoList(evalObjectDtoList));
        putCache(cacheKey, keys);
    }

    public Set<String> getEvalObjUniqueKeyByDtoList(List<EvalObjectDto> evalObjectDtoList) {
        // Collected into an unordered set; addAll and removeAll do not need order.
        return evalObjectDtoList.stream().map(this::getUniqueKeyByDto).collect(Collectors.toSet());
    }

    /**
     * Callers name the type and name fields, so rows of other entries can be keyed the same way.
     */
    public Set<String> getEvalObjUniqueKeyByDynColl(DynamicObjectCollection rows, String typeField, String nameField) {
        return rows.stream().map(row -> getUniqueKeyByDynObj(row, typeField, nameField)).collect(Collectors.toSet());
    }

    public String getUniqueKeyByDynObj(DynamicObject row, String typeField, String nameField) {
        return row.getString(typeField) + KEY_SEPARATOR + row.getString(nameField);
    }

    public String getUniqueKeyByDto(EvalObjectDto evalObjectDto) {
        return evalObjectDto.getEvalObjType() + KEY_SEPARATOR + evalObjectDto.getEvalObjectInfo().getName();
    }
}
