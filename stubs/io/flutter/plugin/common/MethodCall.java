// Stand-in for the Flutter engine's method call (no registry serves the embedding).
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {
    /** The method's name. */
    public final String method;
    private final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument from the call's argument map, or null. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
