/*
 * Turns values held in EngineState into calls on the current engine. The encoder configuration is
 * rebuilt whole from the stored size and fps plus a bitrate, so changing any one of them means
 * calling applyVideoConfig or updateBitrate again.
 */
package com.example.flutter_plugin_player;

import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.VideoEncoderConfiguration;
import io.flutter.plugin.common.MethodCall;

/**
 * The RTC engine's channel, encoder and mirror settings, taken from engineState.
 */
public class RtcHelper {

    private final EngineState engineState;

    private final Utils utils;

    RtcHelper(EngineState engineState, Utils utils) {
        this.engineState = engineState;
        this.utils = utils;
    }

    /** Sets the encoder to engineState's video size and rate at the standard bitrate. */
    public void applyVideoConfig() {
        updateBitrate(VideoEncoderConfiguration.STANDARD_BITRATE);
    }

    /** Sets the encoder to engineState's video size and rate at the given bitrate. */
    public void updateBitrate(int bitrate) {
        // Needs an engine. utils.toFrameRate keeps 15, 24 and 30 and turns any other fps, such as
        // 25, into 15. With 720x1280, fps 15 and bitrate 800, the tests read the configuration as
        // 720x1280 FRAME_RATE_FPS_15 bitrate=800 ORIENTATION_MODE_ADAPTIVE.
        engineState.getRtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                new VideoEncoderConfiguration.VideoDimensions(engineState.getVideoWidth(), engineState.getVideoHeight()),
                utils.toFrameRate(engineState.getFps()),
                bitrate,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    /** The relay has failed: it is reset and the bitrate that Dart set comes back. */
    public void onRelayFailed() {
        // The relay is stopped before the encoder goes back to the stored bitrate, e.g. from 1 to
        // 800 in the tests.
        engineState.getRelayHelper().reset();
        updateBitrate(engineState.getVideoBitrate());
    }

    /**
     * Returns true when the engine takes the join. A host with an RTMP URL also pushes the
     * channel's stream there, where its pusher pushed before.
     */
    public boolean joinChannel(String token, String channelId, int uid, String rtmpUrl) {
        RtcEngine engine = engineState.getRtcEngine();
        // 0 means the engine took the join. The empty string is the optional info, and uid goes
        // through unchanged.
        boolean joined = engine.joinChannel(token, channelId, "", uid) == 0;
        // Only role 1 pushes. A co-host or audience member joins without pushing, and a null or
        // empty URL skips it.
        if (joined && engineState.getRole() == 1 && rtmpUrl != null && !rtmpUrl.isEmpty()) {
            engine.startRtmpStreamWithoutTranscoding(rtmpUrl);
        }
        return joined;
    }

    /** "setMirror" with true mirrors the local video (mode 1), with false it does not (mode 2). */
    public void handleMethodCall(MethodCall call) {
        if ("setMirror".equals(call.method)) {
            engineState.getRtcEngine().setLocalVideoMirrorMode((boolean) call.arguments ? 1 : 2);
        }
    }

    /** Leaves the channel, when there is an engine. */
    public void leaveChannel() {
        if (engineState.getRtcEngine() != null) {
            engineState.getRtcEngine().leaveChannel();
        }
    }
}
