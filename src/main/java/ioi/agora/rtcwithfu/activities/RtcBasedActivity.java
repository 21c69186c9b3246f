/*
 * Declares the callbacks RtcEventListener forwards, each with the engine handler's own parameters
 * and one method here per callback of the same name. Utils is the subclass in use; this class adds
 * no state or behaviour beyond Activity.
 */
package ioi.agora.rtcwithfu.activities;

import android.app.Activity;

import io.agora.rtc2.IRtcEngineEventHandler;

/**
 * The RTC engine's callbacks that a subclass handles. The engine's event handler brings each one here.
 */
public abstract class RtcBasedActivity extends Activity {

    public abstract void onJoinChannelSuccess(String channel, int uid, int elapsed);

    public abstract void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    public abstract void onUserJoined(int uid, int elapsed);

    public abstract void onUserOffline(int uid, int reason);

    public abstract void onError(int err);

    public abstract void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed);

    public abstract void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);

    public abstract void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);

    public abstract void onNetworkQuality(int uid, int txQuality, int rxQuality);

    public abstract void onTokenPrivilegeWillExpire(String token);

    /**
     * In the tests, relay state 2 drops the bitrate to 1, and state 3 stops the relay and restores
     * Dart's bitrate.
     */
    public abstract void onChannelMediaRelayStateChanged(int state, int code);
}
