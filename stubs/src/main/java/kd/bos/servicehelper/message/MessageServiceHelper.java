// Stand-in for the platform's message service (system messages, SMS): prints each message it is asked to
// send, with its channel, recipient, title and text.
package kd.bos.servicehelper.message;

public final class MessageServiceHelper {
    public static void sendMessage(String channel, String receiver, String title, String content) {
        host.Host.get().print("message", channel + " to " + receiver + ": " + title + ": " + content);
    }
}
