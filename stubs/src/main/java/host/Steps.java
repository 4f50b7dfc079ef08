// Host machinery: the runner's steps that come with later parts (gpt, print, import, export). A step
// "<verb>" is the class host.Step<Verb> (a Step); a step no part knows is refused by the runner.
package host;

import com.alibaba.fastjson.JSONObject;

public interface Steps {
    void run(Runner runner, JSONObject step);

    static boolean run(Runner runner, String verb, JSONObject step) {
        try {
            Class<?> type = Class.forName("host.Step" + Character.toUpperCase(verb.charAt(0)) + verb.substring(1));
            ((Steps) type.getDeclaredConstructor().newInstance()).run(runner, step);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
