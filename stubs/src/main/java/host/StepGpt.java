// Host machinery: the runner's "gpt" step plays the platform's AI dispatcher: it creates the action class
// ("gpt"), calls invokeAction with the step's action and params (PAGE_ID, the page the assistant runs on,
// defaults to the current view's) and prints the returned map on one line (line breaks as \n).
package host;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.gpt.IGPTAction;

public class StepGpt implements Steps {
    @Override
    public void run(Runner runner, JSONObject step) {
        Map<String, String> params = new HashMap<>();
        if (runner.current() != null) {
            params.put("PAGE_ID", runner.current().getPageId());
        }
        JSONObject given = Metadata.optional(step, "params");
        for (String key : given.keySet()) {
            params.put(key, given.getString(key));
        }
        try {
            IGPTAction action = (IGPTAction) Class.forName(step.getString("gpt")).getDeclaredConstructor().newInstance();
            Map<String, String> result = action.invokeAction(step.getString("action"), params);
            Host.get().print("gpt", step.getString("action") + " " + Json.text(result).replace("\n", "\\n"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("gpt action " + step.getString("gpt"), e);
        }
    }
}
