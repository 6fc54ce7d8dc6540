// Stand-in for Flutter's MethodCall: the Flutter engine can't be fetched here. It holds a method
// name and its arguments as given, without decoding.
package io.flutter.plugin.common;

import java.util.Map;

/**
 * One call from the Dart side: a method name and its arguments.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key when the arguments are a Map, else null. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // Other non-null arguments give null here; Flutter's reads a JSONObject, else throws
        // ClassCastException.
        return null;
    }
}
