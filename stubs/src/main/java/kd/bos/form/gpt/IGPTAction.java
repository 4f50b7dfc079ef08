// Stand-in for the platform's AI assistant action: the dispatcher calls it with an action name and the
// page's parameters, and hands the returned map to the assistant.
package kd.bos.form.gpt;

import java.util.Map;

public interface IGPTAction {
    Map<String, String> invokeAction(String action, Map<String, String> params);
}
