/*
 * Attaches the plugin through its own onAttachedToEngine, with one messenger that carries calls
 * into the plugin and records in toDart what the plugin sends back. The factory's view becomes an
 * Activity's content, so the root layout is attached and laid out as a shown platform view. call
 * sends one Dart call and drains the main looper before returning the reply, while state and
 * engine read the plugin's live fields.
 */
package com.example.flutter_plugin_player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.agora.rtc2.RtcEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Plays Flutter's part for the tests and the example: attaches PlayerPlugin as Flutter does, shows
 * the view of its registered factory in an Activity, sends Dart's calls and keeps what reaches Dart.
 */
class FlutterHost {

    final List<MethodCall> toDart = new ArrayList<>();

    final PlayerPlugin plugin = new PlayerPlugin();

    /**
     * The plugin's calls to Dart land in toDart in the order sent.
     */
    private final BinaryMessenger messenger = new BinaryMessenger(toDart::add);

    FlutterHost() {
        PlatformViewRegistry registry = new PlatformViewRegistry();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(
                RuntimeEnvironment.getApplication(), messenger, registry));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must follow onAttachedToEngine, which registers the factory under PlayerPlugin.NAME.
        activity.setContentView(registry.getFactory(PlayerPlugin.NAME).create(activity, 0, null).getView());
    }

    /** Sends a call from Dart, runs the main looper and returns the reply. */
    Object call(String method, Object arguments) {
        // A one-slot array, because the anonymous Result can only write to a final local. It stays
        // null for success(null) or when nothing replied.
        Object[] reply = new Object[1];
        messenger.send(PlayerPlugin.NAME, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // A string, so tests can match an error by its prefix.
                reply[0] = "error " + errorCode + ": " + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        idle();
        return reply[0];
    }

    static void idle() {
        // Runs only tasks already due; delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    EngineState state() {
        return plugin.engineState;
    }

    RtcEngine engine() {
        // The engine from the latest initKit, or null before one.
        return plugin.engineState.getRtcEngine();
    }

    /** The arguments of each call of this method that reached Dart. */
    List<Object> dart(String method) {
        return toDart.stream().filter(c -> c.method.equals(method)).map(c -> c.arguments).collect(Collectors.toList());
    }
}
