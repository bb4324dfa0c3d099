// Stand-in for the Flutter engine's activity-aware plugin type (no registry serves the embedding).
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    /** Attached to an activity. */
    void onAttachedToActivity(ActivityPluginBinding binding);

    /** Detached from the activity for a configuration change. */
    void onDetachedFromActivityForConfigChanges();

    /** Attached again after a configuration change. */
    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    /** Detached from the activity. */
    void onDetachedFromActivity();
}
