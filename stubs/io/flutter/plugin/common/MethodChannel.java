// Stand-in for the Flutter engine's MethodChannel: a named channel between the plugin and Dart,
// carried by the BinaryMessenger stand-in.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sends a call to Dart. */
    public void invokeMethod(String method, Object arguments) {
        // The host gets the call at once on the calling thread, whereas Flutter encodes it and
        // delivers it later.
        messenger.toDart(new MethodCall(method, arguments));
    }

    /** Dart's calls on this channel go to the handler. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
