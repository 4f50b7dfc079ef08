/*
 * Finds the content row of an evaluation task by its entry id; used by the evaluator page
 * (EvaluatorRealImportPlugin, EvaluatorRealCommonPlugin, SetInAndOutEvaluator) and EvalTrackObjectSetPlugin.
 */
package kd.sihc.soeem.business.domain.evalindicator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;

public final class TaskAddevalIndicatorHelper {

    private TaskAddevalIndicatorHelper() {
    }

    /**
     * 内容行在父页面 contententryentity 中的行号（传入的是子页面），没有时返回-1
     */
    public static int getContentIndex(DynamicObject contentRow, IFormView view) {
        DynamicObjectCollection contentRows = view.getParentView().getModel().getEntryEntity("contententryentity");
        for (int i = 0; i < contentRows.size(); i++) {
            if (contentRows.get(i).getLong("id") == contentRow.getLong("id")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 内容分录中该id的行，没有时返回null
     */
    public static DynamicObject getContentDy(DynamicObjectCollection contentRows, Long contentId) {
        for (DynamicObject row : contentRows) {
            if (contentId != null && row.getLong("id") == contentId) {
                return row;
            }
        }
        return null;
    }
}
