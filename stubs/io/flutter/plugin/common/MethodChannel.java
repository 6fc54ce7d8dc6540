// Stand-in for Flutter's MethodChannel: the Flutter engine can't be fetched here. It registers its
// handler with the messenger under its name; there is no codec and no Dart side.
package io.flutter.plugin.common;

/**
 * A named channel whose calls from the Dart side reach one handler.
 */
public class MethodChannel {
    /** The reply to one method call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** Answers the calls that arrive on a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler with the messenger under this channel's name. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }
}
