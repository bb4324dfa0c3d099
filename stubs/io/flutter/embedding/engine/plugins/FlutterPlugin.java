// Stand-in for the Flutter engine's plugin type (no registry serves the embedding): only the
// members that EcrPlugin calls.
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    /** Attaches the plugin to the engine. */
    void onAttachedToEngine(FlutterPluginBinding binding);

    /** Detaches the plugin from the engine. */
    void onDetachedFromEngine(FlutterPluginBinding binding);

    /** What the engine hands a plugin on attach. */
    class FlutterPluginBinding {
        private final BinaryMessenger messenger;

        public FlutterPluginBinding(BinaryMessenger messenger) {
            this.messenger = messenger;
        }

        /** The engine's messenger. */
        public BinaryMessenger getBinaryMessenger() {
            return messenger;
        }
    }
}
