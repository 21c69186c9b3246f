// Stand-in for the Agora RTC engine, which drives the camera, the microphone and Agora's servers and
// cannot load off a device. It keeps what it is told (the handler, the canvases, the encoder
// settings, and every call with its arguments in calls, which it also logs) and answers a join and a
// leave with the engine's callbacks, posted later on the main looper as the real engine answers
// later from its own thread.
package io.agora.rtc2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    private static final String TAG = "RtcEngine";
    private static RtcEngine engine;

    public final IRtcEngineEventHandler handler;
    public final List<String> calls = new ArrayList<>();
    public VideoCanvas localCanvas;
    public final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    public VideoEncoderConfiguration encoderConfiguration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long joinedAt;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Context is unused and creation never fails; each call replaces the kept instance, whereas
     * Agora's create loads native libraries and declares Exception.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        engine = new RtcEngine(handler);
        engine.call("create", appId);
        return engine;
    }

    public static synchronized void destroy() {
        if (engine != null) {
            engine.call("destroy");
            engine = null;
        }
    }

    /**
     * Always returns 0, so every engine method here reports success; Agora's methods return
     * negative codes on failure.
     */
    private int call(String method, Object... args) {
        String line = args.length == 0 ? method : method + " " + Arrays.toString(args);
        calls.add(line);
        Log.i(TAG, line);
        return 0;
    }

    public int joinChannel(String token, String channelId, String optionalInfo, int uid) {
        joinedAt = SystemClock.elapsedRealtime();
        // Joining always succeeds, and the uid is passed back as given even when it is 0, where
        // Agora assigns one; no remote user ever joins, so onUserJoined and the other callbacks
        // never fire.
        mainHandler.post(() -> handler.onJoinChannelSuccess(channelId, uid, 0));
        return call("joinChannel", token, channelId, optionalInfo, uid);
    }

    public int leaveChannel() {
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        mainHandler.post(() -> handler.onLeaveChannel(stats));
        return call("leaveChannel");
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return call("setupLocalVideo", canvas);
    }

    /** A null canvas stops every remote view. */
    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            remoteCanvases.clear();
        } else {
            remoteCanvases.put(canvas.uid, canvas);
        }
        return call("setupRemoteVideo", canvas);
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        encoderConfiguration = configuration;
        return call("setVideoEncoderConfiguration", configuration);
    }

    public int setClientRole(int role) {
        return call("setClientRole", role);
    }

    public int setClientRole(int role, ClientRoleOptions options) {
        return call("setClientRole", role, "audienceLatencyLevel=" + options.audienceLatencyLevel);
    }

    public int setParameters(String parameters) {
        return call("setParameters", parameters);
    }

    public int enableVideo() {
        return call("enableVideo");
    }

    public int startPreview() {
        return call("startPreview");
    }

    public int stopPreview() {
        return call("stopPreview");
    }

    public int switchCamera() {
        return call("switchCamera");
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean speakerphone) {
        return call("setDefaultAudioRoutetoSpeakerphone", speakerphone);
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return call("setEnableSpeakerphone", enabled);
    }

    public int enableLocalVideo(boolean enabled) {
        return call("enableLocalVideo", enabled);
    }

    public int enableLocalAudio(boolean enabled) {
        return call("enableLocalAudio", enabled);
    }

    public int muteLocalVideoStream(boolean muted) {
        return call("muteLocalVideoStream", muted);
    }

    public int muteLocalAudioStream(boolean muted) {
        return call("muteLocalAudioStream", muted);
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return call("muteAllRemoteVideoStreams", muted);
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return call("muteAllRemoteAudioStreams", muted);
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return call("muteRemoteAudioStream", uid, muted);
    }

    public int adjustRecordingSignalVolume(int volume) {
        return call("adjustRecordingSignalVolume", volume);
    }

    public int setLocalVideoMirrorMode(int mode) {
        return call("setLocalVideoMirrorMode", mode);
    }

    public int startRtmpStreamWithoutTranscoding(String url) {
        return call("startRtmpStreamWithoutTranscoding", url);
    }

    public int stopChannelMediaRelay() {
        return call("stopChannelMediaRelay");
    }
}
