// Stand-in for the evaluation module's preview cache: after a content is left, the page cache keeps how
// many of its required questions still have no answer ("mustfill_<contentId>").
package kd.hrmp.bes.business.domain.evalpreview;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class EvalViewCacheService {

    public void updateCacheByMustFillInfo(IFormView view, Long contentId, String unused) {
        for (DynamicObject content : view.getModel().getEntryEntity("contententryentity")) {
            if (content.getLong("contentId") != contentId) {
                continue;
            }
            List<JSONObject> indicators = JSON.parseArray(content.getString("indicatorinfo"), JSONObject.class);
            int missing = 0;
            for (DynamicObject result : content.getDynamicObjectCollection("resultsubentryentity")) {
                for (JSONObject indicator : indicators) {
                    if ("true".equals(indicator.getString("isRequired"))
                            && indicator.getLongValue("indicatorId") == result.getLong("evalindicatorentryid")
                            && result.get("singlechoice") == null && result.get("multiplechoice") == null
                            && result.get("numerical") == null && result.get("shortanswer") == null) {
                        missing++;
                    }
                }
            }
            view.getPageCache().put("mustfill_" + contentId, String.valueOf(missing));
        }
    }
}
