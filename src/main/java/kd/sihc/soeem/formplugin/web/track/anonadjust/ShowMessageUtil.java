/*
 * Shows validation messages on a form view: a single message as a tip notification, several joined
 * by CRLF into one message dialog; the String overload wraps its argument in a one-element list,
 * so it always ends up as a tip.
 */
package kd.sihc.soeem.formplugin.web.track.anonadjust;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.form.IFormView;

/**
* 统一提示方法
**/
public class ShowMessageUtil {

    public static void showMessage(List<String> messageList,final IFormView view) {
        if (messageList.size() == 1) {
            view.showTipNotification(messageList.get(0));
        } else {
            view.showMessage(String.join("\r\n", messageList));
        }
    }

    public static void showMessage(String message,final IFormView view) {
        showMessage(Lists.newArrayList(message),view);
    }

}
