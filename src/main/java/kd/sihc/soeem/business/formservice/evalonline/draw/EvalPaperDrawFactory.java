/*
 * Holds one EvalPaperDraw per questionnaire page; used by EvalPaperDrawEdit.
 */
package kd.sihc.soeem.business.formservice.evalonline.draw;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.FormShowParameter;

public final class EvalPaperDrawFactory {

    /**
     * Keyed by page id, so each open page reuses one EvalPaperDraw; the concurrent map's
     * computeIfAbsent builds an instance at most once per key, even under parallel calls.
     */
    private static final Map<String, EvalPaperDraw> CACHE = new ConcurrentHashMap<>();

    private EvalPaperDrawFactory() {
    }

    /**
     * Without this call a page's entry stays in the static map for as long as the class is loaded.
     */
    public static void removeCache(FormShowParameter showParameter) {
        CACHE.remove(showParameter.getPageId());
    }

    public static EvalPaperDraw getEvalPaperDrawInstance(FormShowParameter showParameter) {
        return CACHE.computeIfAbsent(showParameter.getPageId(), k -> new EvalPaperDraw(showParameter));
    }
}
