// Stand-in for the Flutter embedding (not served by any registry): messages stay in this
// process as objects, without codec bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Sends a message to the handler on the other side of the channel; its answer comes to callback. */
    void send(String channel, Object message, BinaryReply callback);

    /** Receives what the other side sends on the channel; null stops receiving. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
