// Stand-in for the Flutter engine's messenger (no registry serves the embedding): keeps each
// channel's handler under the channel's name, where whoever plays the Dart side finds it.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds handlers as objects; Flutter's messenger passes encoded bytes.
 */
public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    /** Sets the handler of a channel; null removes it. */
    public void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The handler of a channel, or null. */
    public Object handler(String channel) {
        return handlers.get(channel);
    }
}
