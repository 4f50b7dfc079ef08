/*
 * Builds scenarios from examples/evalonline.json by overwriting the user, the permitted orgs and
 * the steps. It then runs them through Scenarios.run and returns what that returns.
 */
package kd.sihc.soeem.formplugin.web.evalonline;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import host.Scenarios;

/** The data of examples/evalonline.json with other steps (and user). */
public final class OnlineScenario {
    private OnlineScenario() {
    }

    public static List<String> run(long user, String steps) {
        // By default the user is granted org 100 only.
        return run(user, "[100]", steps);
    }

    public static List<String> run(long user, String orgs, String steps) {
        try {
            // OrderedField keeps the file's key order when the object is written back to a string.
            JSONObject scenario = JSON.parseObject(new String(Files.readAllBytes(Paths.get("examples/evalonline.json")),
                    StandardCharsets.UTF_8), Feature.OrderedField);
            scenario.put("user", user);
            scenario.getJSONObject("perms").put("orgs", JSON.parseArray(orgs));
            // The steps array is wrapped as the value of key s so it can be parsed with
            // OrderedField and keep its order.
            scenario.put("steps", JSON.parseObject("{\"s\": " + steps + "}", Feature.OrderedField).getJSONArray("s"));
            return Scenarios.run(scenario.toJSONString());
        } catch (IOException e) {
            // An unreadable example file fails the calling test with an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
