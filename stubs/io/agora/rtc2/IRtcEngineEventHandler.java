// Stand-in for the Agora RTC engine's IRtcEngineEventHandler: the engine's callbacks, which the
// RtcEngine stand-in calls on the main looper.
package io.agora.rtc2;

public abstract class IRtcEngineEventHandler {
    /**
     * Holds only totalDuration; Agora's RtcStats also carries many traffic and quality counters.
     */
    public static class RtcStats {
        /** Seconds in the channel. */
        public int totalDuration;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}

    public void onLeaveChannel(RtcStats stats) {}

    public void onUserJoined(int uid, int elapsed) {}

    public void onUserOffline(int uid, int reason) {}

    public void onError(int err) {}

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {}

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {}

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {}

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {}

    public void onTokenPrivilegeWillExpire(String token) {}

    public void onChannelMediaRelayStateChanged(int state, int code) {}
}
