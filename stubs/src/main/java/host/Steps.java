// Host machinery: the runner's steps that come with later parts (gpt, print, import, export); a step no
// part knows is refused by the runner.
package host;

import com.alibaba.fastjson.JSONObject;

final class Steps {
    private Steps() {
    }

    static boolean run(Runner runner, String verb, JSONObject step) {
        return false;
    }
}
