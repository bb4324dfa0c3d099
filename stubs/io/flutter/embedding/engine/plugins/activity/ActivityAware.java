// Stand-in for the Flutter engine's activity-aware plugin type (no registry serves the embedding).
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    /** Attached to an activity. */
    void c(ActivityPluginBinding binding);

    /** Detached from the activity for a configuration change. */
    void i();

    /** Attached again after a configuration change. */
    void g(ActivityPluginBinding binding);

    /** Detached from the activity. */
    void e();
}
