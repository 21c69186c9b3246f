// Stand-in for the Flutter engine's BinaryMessenger: joins the plugin's channels to the Dart side,
// which the host that loads the plugin plays here. It passes the calls on as they are, without
// encoding them.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Consumer<MethodCall> dart;

    /** dart receives every call that the plugin invokes on Dart. */
    public BinaryMessenger(Consumer<MethodCall> dart) {
        this.dart = dart;
    }

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void toDart(MethodCall call) {
        dart.accept(call);
    }

    /** A call from Dart. As in Flutter, a handler that throws is answered with an error reply. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        try {
            // A channel with no handler throws here and gets an error reply, whereas in Flutter
            // Dart gets MissingPluginException.
            handlers.get(channel).onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }
}
