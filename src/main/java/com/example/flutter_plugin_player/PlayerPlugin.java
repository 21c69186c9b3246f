/*
 * Builds the plugin's objects in dependency order when Flutter attaches it, then routes each Dart
 * call by name to Utils. Utils comes first because the listener, the state and the helpers all
 * hold it. The state is handed to Utils before the channel gets its handler, so no call reaches
 * Utils without it. Most calls are answered here with success(null) once Utils returns. initKit
 * and joinChannel answer through the result they are passed, and an unknown name gets
 * notImplemented.
 */
package com.example.flutter_plugin_player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * The plugin's start: Flutter creates and attaches it. It sets up Utils with its EngineState,
 * brings the RTC engine's callbacks to Utils, shows the root layout as the platform view
 * "flutter_plugin_player", and hands Dart's calls on the channel of the same name to Utils.
 */
public class PlayerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    static final String NAME = "flutter_plugin_player";

    /**
     * Package-private; FlutterHost reads it directly.
     */
    EngineState engineState;

    private Utils utils;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        Context context = binding.getApplicationContext();
        utils = new Utils();
        RtcEventListener eventListener = new RtcEventListener(utils);
        // Overwrites the app-wide context and handler on each attach, so engines created
        // afterwards report to this plugin's listener.
        PluginGlobals.getInstance().init(context, eventListener);
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        engineState = new EngineState(channel, new Handler(Looper.getMainLooper()),
                new FrameLayout(context), eventListener, utils);
        utils.setEngineState(engineState);
        channel.setMethodCallHandler(this);
        binding.getPlatformViewRegistry().registerViewFactory(NAME, new PlatformViewFactory() {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                // Every view id gets the same root layout, so all views this factory makes show
                // one FrameLayout.
                return engineState::getRootLayout;
            }
        });
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "initKit":
                // Stored before initKit runs so that Utils sees the role. The arguments must be a
                // map with an integer role; any other shape throws, and that comes back to Dart as
                // an error reply.
                engineState.setRole((int) ((Map<?, ?>) call.arguments).get("role"));
                // Returns without success(null) because Utils replies itself, with 1 in the tests.
                utils.initKit(call, result);
                return;
            case "joinChannel":
                utils.onJoinChannel(call, result);
                return;
            case "startPreview":
                utils.startPreview(call);
                break;
            case "initPkView":
                utils.setupPkView(call);
                break;
            case "updateNameBanner":
                utils.updateNameBanner(call);
                break;
            case "changeCamera":
                utils.changeCamera();
                break;
            case "setVideoBitrate":
                utils.setVideoBitrate(call);
                break;
            case "setVideoConfig":
                utils.setVideoConfig(call);
                break;
            case "setRole":
                utils.setClientRole(call);
                break;
            case "setOpenSpeaker":
                utils.setSpeakerphone(call);
                break;
            case "enableLocalAudio":
                utils.enableLocalAudio(call);
                break;
            case "muteLocalAudio":
                utils.muteLocalAudio(call);
                break;
            case "muteRemoteAudio":
                utils.muteRemoteAudio(call);
                break;
            case "setVideo":
                utils.enableLocalVideo(call);
                break;
            case "pause":
                utils.pauseKit();
                break;
            case "resume":
                utils.resumeKit();
                break;
            case "leaveChannel":
                utils.leaveChannel();
                break;
            case "release":
                // The argument is a bare integer. In the tests, 1 also leaves the channel and 0
                // only stops the relay.
                utils.release((int) call.arguments);
                break;
            case "requestAudioFocus":
                utils.requestAudioFocus();
                break;
            default:
                result.notImplemented();
                return;
        }
        // Skipped when the Utils call throws, so a failing call gets the error reply alone.
        result.success(null);
    }
}
