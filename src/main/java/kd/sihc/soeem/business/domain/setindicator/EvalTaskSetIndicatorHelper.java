/*
 * Reads the content row of the task page by its entry id for the evaluated object dialogs
 * (EvalObjectSetPlugin, EvalTrackObjectSetPlugin).
 */
package kd.sihc.soeem.business.domain.setindicator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public final class EvalTaskSetIndicatorHelper {

    private EvalTaskSetIndicatorHelper() {
    }

    /**
     * 页面模型中 contententryentity 里该id的行（就是模型里的那一行，改它即改页面），没有时返回null
     */
    public static DynamicObject getContentEntryRowEntity(IFormView view, long contentId) {
        for (DynamicObject row : view.getModel().getEntryEntity("contententryentity")) {
            if (row.getLong("id") == contentId) {
                return row;
            }
        }
        return null;
    }
}
