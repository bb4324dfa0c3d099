// Stand-in for the Flutter engine's event channel (no registry serves the embedding).
package io.flutter.plugin.common;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Hands the handler to the messenger under the channel's name; null removes it. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setHandler(name, handler);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** Where the events go to the Dart side. */
    public interface EventSink {
        void success(Object event);
    }
}
