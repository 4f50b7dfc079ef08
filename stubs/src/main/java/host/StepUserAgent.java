// Host machinery: runner step "userAgent": the browser the session's later requests come from.
package host;

import com.alibaba.fastjson.JSONObject;

public class StepUserAgent implements Steps {
    @Override
    public void run(Runner runner, JSONObject step) {
        Host.get().setUserAgent(step.getString("userAgent"));
    }
}
