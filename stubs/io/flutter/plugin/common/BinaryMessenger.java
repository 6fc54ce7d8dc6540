// Stand-in for Flutter's BinaryMessenger: the Flutter engine can't be fetched here. It only keeps
// the method-call handler of each channel.
package io.flutter.plugin.common;

/**
 * Where method channels register their handlers, by channel name.
 */
public interface BinaryMessenger {
    /** Registers the handler of the named channel; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
