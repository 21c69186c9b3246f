/*
 * Forwards each engine callback synchronously, on whatever thread the engine calls from, to the
 * RtcBasedActivity it wraps, which PlayerPlugin makes the Utils instance. A callback that arrives
 * while paused is dropped, not queued, so resuming never replays it. The pause test sees only the
 * onUserJoined fired after resume.
 */
package com.example.flutter_plugin_player;

import io.agora.rtc2.IRtcEngineEventHandler;

import ioi.agora.rtcwithfu.activities.RtcBasedActivity;

/**
 * The handler that the RTC engine is created with. It brings each engine callback to the same
 * method of its target, except while PluginGlobals has it paused.
 */
public class RtcEventListener extends IRtcEngineEventHandler {

    private final RtcBasedActivity target;

    /**
     * Package-private so that PluginGlobals can set it. It is false at start, so callbacks flow as
     * soon as the engine exists.
     */
    boolean paused;

    RtcEventListener(RtcBasedActivity target) {
        this.target = target;
    }

    /**
     * Ends a pause left by the session being released, so that its leave callback and the next
     * session's callbacks get through.
     */
    public void release(RtcEventListener listener) {
        // Resumes the listener passed in, which need not be this one.
        PluginGlobals.getInstance().resume(listener);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        if (!paused) target.onJoinChannelSuccess(channel, uid, elapsed);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        if (!paused) target.onLeaveChannel(stats);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        if (!paused) target.onUserJoined(uid, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        if (!paused) target.onUserOffline(uid, reason);
    }

    @Override
    public void onError(int err) {
        // Every error is forwarded. The tests see only 109 and 110 reach Dart, so the filtering
        // happens in the target.
        if (!paused) target.onError(err);
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        if (!paused) target.onRemoteAudioStateChanged(uid, state, reason, elapsed);
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        if (!paused) target.onRemoteVideoStateChanged(uid, state, reason, elapsed);
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        if (!paused) target.onFirstRemoteVideoFrame(uid, width, height, elapsed);
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        if (!paused) target.onNetworkQuality(uid, txQuality, rxQuality);
    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        if (!paused) target.onTokenPrivilegeWillExpire(token);
    }

    @Override
    public void onChannelMediaRelayStateChanged(int state, int code) {
        if (!paused) target.onChannelMediaRelayStateChanged(state, code);
    }
}
