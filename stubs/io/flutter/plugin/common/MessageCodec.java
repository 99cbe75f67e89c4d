// Stand-in for the Flutter embedding (not served by any registry): messages stay objects in this
// process, so a codec only names the message type.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
