// Stand-in for Flutter's DartExecutor: the Flutter engine can't be fetched here. It keeps each
// channel's handler in a map, and its invokeMethod plays the Dart side of a channel.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * The messenger of an engine: channel name to handler.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }

    /**
     * Plays the Dart side: hands the call to the channel's handler, or answers notImplemented when
     * the channel has none. Runs on the calling thread.
     */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (handlers) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            result.notImplemented();
        } else {
            // An exception thrown by the handler reaches the caller here; Flutter's channel
            // catches it and replies with an error.
            handler.onMethodCall(call, result);
        }
    }
}
