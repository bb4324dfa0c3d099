// Stand-in for the Flutter engine's method call (no registry serves the embedding).
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {
    /** The method's name. */
    public final String a;
    private final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /** The named argument from the call's argument map, or null. */
    public Object a(String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
