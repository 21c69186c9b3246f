/*
 * Drives the plugin only as Flutter and the engine would: Dart calls through FlutterHost, and
 * callbacks fired on the handler the engine was created with. Each test gets a fresh host, so a
 * new plugin, state and root layout. It then checks three places: the engine's record of calls as
 * "method [args]" strings with its canvases and encoder configuration, what reached Dart, and the
 * views in EngineState. A second initKit creates a new engine, so calls() then starts from empty.
 * Timed behaviour is checked by advancing the main looper's clock with idleFor.
 */
package com.example.flutter_plugin_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.rtmp.TXLivePusher;

import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration.FRAME_RATE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerPluginTest {

    private FlutterHost host;

    @Before
    public void attach() {
        host = new FlutterHost();
    }

    /**
     * Pairs each key with the value after it, as Flutter's codec delivers a Dart map; an odd count
     * throws.
     */
    private static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Sends a 720x1280 encoder at 15 fps and a screen size in dp, and returns the reply, which is
     * 1 in these tests.
     */
    private Object initKit(int role, int openType, String playerKey, double screenW, double screenH) {
        return host.call("initKit", map("appkey", "app", "width", 720, "height", 1280, "fps", 15, "isAgora", 1,
                "openType", openType, "isUser", 0, "playerKey", playerKey, "role", role,
                "screenW", screenW, "screenH", screenH));
    }

    private void initKit(int role, int openType) {
        // At the default density, 1080x1920 dp is 1080x1920 px, and the margin numbers below rely
        // on that.
        initKit(role, openType, null, 1080.0, 1920.0);
    }

    private Object join(String channelId, String rtmpUrl) {
        // The uid is always 9, so replies and onJoinSuccess carry 9.
        return host.call("joinChannel", map("token", "tok", "channelId", channelId, "uid", 9, "rtmpUrl", rtmpUrl));
    }

    private void initPkView(int isPk, int isAgora) {
        initPkView(isPk, isAgora, "tok");
    }

    private void initPkView(int isPk, int isAgora, String token) {
        // The PK users are 5 (sent under scrId) and 6, and the PK area is 360 by 320.
        host.call("initPkView", map("isPk", isPk, "scrId", 5, "dstId", 6, "isAgora", isAgora, "token", token,
                "channelId", "room", "rtmpUrl", "", "uid", 9, "srcWidth", 360.0, "srcHeight", 320.0));
    }

    private List<String> calls() {
        // The current engine's calls in order; a new initKit starts a new list.
        return host.engine().calls;
    }

    private long count(String call) {
        return calls().stream().filter(call::equals).count();
    }

    private static void idleFor(long millis) {
        // Moves the clock forward, running delayed posts that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private FrameLayout.LayoutParams params(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void initKitCreatesTheEngineAndTurnsAHostToTheFrontCamera() {
        assertEquals(1, initKit(1, 1, null, 1080.0, 1920.0));
        // The engine is created first, with the app key and with the listener from PluginGlobals.
        // The encoder's standard bitrate reads as 0.
        assertEquals("create [app]", calls().get(0));
        assertSame(PluginGlobals.getInstance().getEventHandler(), host.engine().handler);
        assertEquals("720x1280 FRAME_RATE_FPS_15 bitrate=0 ORIENTATION_MODE_ADAPTIVE",
                host.engine().encoderConfiguration.toString());
        assertTrue(calls().contains("setDefaultAudioRoutetoSpeakerphone [true]"));
        // After changeCamera, initKit runs again, and the fresh engine's switchCamera comes only
        // once the clock passes 350 ms.
        host.call("changeCamera", null);
        initKit(1, 1);
        assertEquals(0, count("switchCamera"));
        idleFor(350);
        assertEquals(1, count("switchCamera"));
    }

    @Test
    public void startPreviewShowsTheLocalVideoAndTheSmallWindow() {
        initKit(1, 1);
        assertNull(host.call("startPreview", null));
        EngineState state = host.state();
        assertSame(state.getLocalView(), host.engine().localCanvas.view);
        assertTrue(calls().containsAll(Arrays.asList("startPreview", "muteLocalVideoStream [false]", "muteLocalAudioStream [false]")));
        // There are two children, the local and remote containers. With a 1080 px screen, the 360
        // px small window starts at 1080 − 360 − 24 = 696.
        assertEquals(2, state.getRootLayout().getChildCount());
        assertEquals(1082, params(state.getLocalContainer()).width);
        assertEquals(696, params(state.getRemoteContainer()).leftMargin);
        assertEquals(360, params(state.getRemoteContainer()).width);
        // startPreview reports the local first frame to Dart with uid 0.
        assertEquals(List.of(0), host.dart("firstFrame"));
    }

    @Test
    public void joinChannelJoinsAndAHostPushesToItsRtmpUrl() {
        initKit(1, 1);
        // Reply 0 means the engine took the join. As a host with an RTMP URL, it also starts
        // pushing.
        assertEquals(0, join("room", "rtmp://live/stream"));
        assertTrue(calls().containsAll(Arrays.asList("joinChannel [tok, room, , 9]",
                "startRtmpStreamWithoutTranscoding [rtmp://live/stream]")));
        assertEquals(List.of(9), host.dart("onJoinSuccess"));
    }

    @Test
    public void initPkViewMovesAPushingCoHostOntoTheChannelAndSplitsThePkArea() {
        initKit(2, 1);
        // A co-host holding a pusher; the first call's token is empty, and the test expects no
        // join from it.
        host.state().setPusher(new TXLivePusher());
        initPkView(1, 1, new String("")); // an empty token, decoded as Flutter's codec does
        EngineState state = host.state();
        assertFalse(calls().contains("joinChannel [, room, , 9]"));
        // With a token, the pusher is dropped and the co-host joins. The 360 px area splits into
        // halves: local 180 wide, and remote starting at 180, also 180 wide, with user 6 bound to
        // the remote view.
        initPkView(1, 1);
        assertNull(state.getPusher());
        assertTrue(calls().contains("joinChannel [tok, room, , 9]"));
        assertEquals(180, state.getLocalParams().width);
        assertEquals(180, params(state.getRemoteContainer()).leftMargin);
        assertEquals(180, params(state.getRemoteContainer()).width);
        assertSame(state.getLocalView(), host.engine().localCanvas.view);
        assertSame(state.getRemoteView(), host.engine().remoteCanvases.get(6).view);
    }

    @Test
    public void pkShowsSplitOnlyWithALayoutTypeAndIsPk() {
        initKit(2, 1);
        host.call("startPreview", null);
        // layoutType 1 with isPk 0 gives no split: a full-width local view and no remote view. The
        // next startPreview puts the avatar in the remote container.
        initPkView(0, 0);
        assertEquals(1082, host.state().getLocalParams().width);
        assertNull(host.state().getRemoteView());
        host.call("startPreview", null);
        assertSame(host.state().getRemoteContainer(), host.state().getAvatarImage().getParent());
        // layoutType 0 with isPk 1 still gives no split and no remote view, though the local width
        // changes to 362.
        initKit(2, 0);
        initPkView(1, 0);
        assertEquals(362, host.state().getLocalParams().width);
        assertNull(host.state().getRemoteView());
    }

    @Test
    public void anAudienceJoiningNeitherPkUserSeesOnlyThatChannel() {
        initKit(0, 1);
        // A PK between 5 and 6; joining channel "5" shows 5 locally and 6 in the remote view.
        initPkView(1, 0);
        join("5", "");
        EngineState state = host.state();
        assertSame(state.getLocalView(), host.engine().remoteCanvases.get(5).view);
        assertSame(state.getRemoteView(), host.engine().remoteCanvases.get(6).view);
        // Channel "7" belongs to neither PK user, so only uid 7 is bound, to the local view, which
        // goes back to full width.
        join("7", "");
        assertEquals(1, host.engine().remoteCanvases.size());
        assertSame(state.getLocalView(), host.engine().remoteCanvases.get(7).view);
        assertNull(state.getRemoteView());
        assertEquals(1082, state.getLocalParams().width);
    }

    @Test
    public void updateNameBannerNamesTheBannerOverAFreshHiddenLocalView() {
        initKit(1, 1);
        host.call("startPreview", null);
        View previous = host.state().getLocalView();
        // The banner text takes the name, while the local view is swapped for a fresh hidden one
        // that is not yet placed or bound.
        host.call("updateNameBanner", map("name", "Ann", "url", "/none/ann.png"));
        EngineState state = host.state();
        assertEquals("Ann", state.getBannerText().getText().toString());
        assertNotSame(previous, state.getLocalView());
        assertNull(state.getLocalView().getParent());
        assertEquals(View.INVISIBLE, state.getLocalView().getVisibility());
        assertNull(host.engine().localCanvas);
    }

    @Test
    public void changeCameraSwitchesAndMirrorsOnceTheRemoteShows() {
        initKit(1, 1);
        // Before any remote video, a switch sets no mirror. Once the remote video starts, a switch
        // also sets mirror mode 1, and only then.
        host.call("changeCamera", null);
        host.engine().handler.onRemoteVideoStateChanged(7, 1, 0, 0);
        FlutterHost.idle();
        host.call("changeCamera", null);
        assertEquals(2, count("switchCamera"));
        assertEquals(1, calls().stream().filter(c -> c.startsWith("setLocalVideoMirrorMode")).count());
        assertTrue(calls().contains("setLocalVideoMirrorMode [1]"));
    }

    @Test
    public void setVideoBitrateReachesTheEncoder() {
        initKit(2, 1);
        // A bare integer argument; the encoder keeps 720x1280 at 15 and takes bitrate 800.
        host.call("setVideoBitrate", 800);
        assertEquals("720x1280 FRAME_RATE_FPS_15 bitrate=800 ORIENTATION_MODE_ADAPTIVE",
                host.engine().encoderConfiguration.toString());
    }

    @Test
    public void setVideoConfigMapsOnly15And24And30ToTheirOwnRate() {
        initKit(2, 1);
        int[] fps = {15, 24, 30, 25};
        FRAME_RATE[] rates = {FRAME_RATE.FRAME_RATE_FPS_15, FRAME_RATE.FRAME_RATE_FPS_24,
                FRAME_RATE.FRAME_RATE_FPS_30, FRAME_RATE.FRAME_RATE_FPS_15};
        for (int i = 0; i < fps.length; i++) {
            // Width and height come as doubles and reach the encoder as ints. 25 is not a rate of
            // its own and falls back to 15.
            host.call("setVideoConfig", map("width", 640.0, "height", 360.0, "fps", fps[i]));
            assertEquals(rates[i], host.engine().encoderConfiguration.frameRate);
        }
        assertEquals(640, host.engine().encoderConfiguration.dimensions.width);
    }

    @Test
    public void roleSpeakerAndAudioCallsReachTheEngine() {
        initKit(2, 1);
        // true makes the client a host (1); false makes it an audience member (2) at latency level
        // 1.
        host.call("setRole", true);
        host.call("setRole", false);
        host.call("setOpenSpeaker", true);
        host.call("enableLocalAudio", false);
        host.call("muteRemoteAudio", map("uid", 7, "mute", true));
        assertTrue(calls().containsAll(Arrays.asList("setClientRole [1]", "setClientRole [2, audienceLatencyLevel=1]",
                "setEnableSpeakerphone [true]", "enableLocalAudio [false]", "muteRemoteAudioStream [7, true]")));
    }

    @Test
    public void muteLocalAudioSilencesRecordingAndUnmuteRestoresIt() {
        initKit(2, 1);
        // false mutes the stream and sets recording volume 0; true unmutes and sets 100, each time
        // in that order.
        host.call("muteLocalAudio", false);
        assertEquals(List.of("muteLocalAudioStream [true]", "adjustRecordingSignalVolume [0]"),
                calls().subList(calls().size() - 2, calls().size()));
        host.call("muteLocalAudio", true);
        assertEquals(List.of("muteLocalAudioStream [false]", "adjustRecordingSignalVolume [100]"),
                calls().subList(calls().size() - 2, calls().size()));
    }

    @Test
    public void setVideoOffHidesAHostsLocalViewAndOnShowsIt() {
        initKit(1, 1);
        host.call("startPreview", null);
        // Turning video off mutes and disables it, sets captureState 2 and hides the local view.
        // Turning it on sets 0 and shows the view.
        host.call("setVideo", false);
        assertTrue(calls().containsAll(Arrays.asList("muteLocalVideoStream [true]", "enableLocalVideo [false]")));
        assertEquals(2, host.state().getCaptureState());
        assertEquals(View.INVISIBLE, host.state().getLocalView().getVisibility());
        host.call("setVideo", true);
        assertEquals(0, host.state().getCaptureState());
        assertEquals(View.VISIBLE, host.state().getLocalView().getVisibility());
    }

    @Test
    public void pauseHoldsBackEngineCallbacksUntilResume() {
        initKit(1, 1);
        host.call("pause", null);
        // Fired while paused, so dropped; after resume, only the second onUserJoined reaches Dart.
        host.engine().handler.onUserJoined(42, 0);
        FlutterHost.idle();
        assertTrue(host.dart("onUserJoined").isEmpty());
        host.call("resume", null);
        host.engine().handler.onUserJoined(42, 0);
        FlutterHost.idle();
        assertEquals(List.of(42), host.dart("onUserJoined"));
    }

    @Test
    public void leaveChannelLeavesClearsTheViewsAndStillReportsTheLeave() {
        initKit(1, 1);
        host.call("startPreview", null);
        join("room", "");
        // Paused before leaving, yet onLeaveSuccess still reaches Dart with 0, and the next
        // session's join is reported too.
        host.call("pause", null);
        host.call("leaveChannel", null);
        assertTrue(calls().containsAll(Arrays.asList("leaveChannel", "stopPreview")));
        // Leaving empties the root layout. The next startPreview puts the banner back in the local
        // container and the avatar in the remote one.
        assertEquals(0, host.state().getRootLayout().getChildCount());
        assertEquals(List.of(0), host.dart("onLeaveSuccess"));
        initKit(1, 1);
        join("room", "");
        assertEquals(List.of(9, 9), host.dart("onJoinSuccess"));
        host.call("startPreview", null);
        assertSame(host.state().getLocalContainer(), host.state().getBannerText().getParent());
        assertSame(host.state().getRemoteContainer(), host.state().getAvatarText().getParent());
    }

    @Test
    public void releaseResetsTheRelayAndOnlyType1Leaves() {
        initKit(2, 1);
        // Both types stop the relay; only type 1 leaves the channel.
        host.call("release", 0);
        assertEquals(1, count("stopChannelMediaRelay"));
        assertFalse(calls().contains("leaveChannel"));
        host.call("release", 1);
        assertEquals(2, count("stopChannelMediaRelay"));
        assertTrue(calls().contains("leaveChannel"));
    }

    @Test
    public void requestAudioFocusAsksForTransientFocus() {
        // Needs no initKit; the request is for transient focus.
        host.call("requestAudioFocus", null);
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audioManager).getLastAudioFocusRequest().durationHint);
    }

    @Test
    public void unknownMethodsAreNotImplementedAndFailuresReplyWithAnError() {
        assertEquals("notImplemented", host.call("unknown", null));
        // Before initKit there is no engine, so the call throws and Dart gets an error whose code
        // is "error".
        assertTrue(((String) host.call("setVideoBitrate", 800)).startsWith("error error"));
    }

    @Test
    public void engineCallbacksReachDart() {
        initKit(1, 1);
        RtcEngine engine = host.engine();
        // Audio state 1 maps to startAudio and 0 to stopAudio. Token expiry maps to onRewToken
        // with 0, and network quality to a map of uid and both qualities.
        engine.handler.onUserJoined(42, 0);
        engine.handler.onRemoteAudioStateChanged(42, 1, 0, 0);
        engine.handler.onRemoteAudioStateChanged(42, 0, 0, 0);
        engine.handler.onTokenPrivilegeWillExpire("tok");
        engine.handler.onNetworkQuality(42, 1, 2);
        engine.handler.onUserOffline(42, 0);
        engine.handler.onFirstRemoteVideoFrame(42, 640, 360, 0);
        // Moving the clock 100 ms also runs posts delayed up to that long.
        idleFor(100);
        assertEquals(List.of(42), host.dart("onUserJoined"));
        assertEquals(List.of(42), host.dart("startAudio"));
        assertEquals(List.of(42), host.dart("stopAudio"));
        assertEquals(List.of(0), host.dart("onRewToken"));
        assertEquals(List.of(map("uid", 42, "txQuality", 1, "rxQuality", 2)), host.dart("onNetworkQualityChanged"));
        assertEquals(List.of(42), host.dart("onUserOffline"));
        assertEquals(List.of(42), host.dart("firstFrame"));
    }

    @Test
    public void onlyErrors109And110ReachDart() {
        initKit(1, 1);
        // Four errors are fired; only 109 and 110 send errToken, each with 0.
        for (int err : new int[]{108, 109, 110, 111}) {
            host.engine().handler.onError(err);
        }
        FlutterHost.idle();
        assertEquals(List.of(0, 0), host.dart("errToken"));
    }

    @Test
    public void theRelayResetsOnlyWhenIsPkChangesAndItsStateSetsTheBitrate() {
        initKit(2, 1);
        host.call("setVideoBitrate", 800);
        // The first PK call changes isPk and stops the relay. Repeating the same value does not,
        // and going back to 0 stops it again.
        initPkView(1, 0);
        initPkView(1, 0);
        assertEquals(1, count("stopChannelMediaRelay"));
        initPkView(0, 0);
        assertEquals(2, count("stopChannelMediaRelay"));
        // Relay state 2 drops the bitrate to 1; state 3 stops the relay and restores Dart's 800.
        host.engine().handler.onChannelMediaRelayStateChanged(2, 0);
        assertEquals(1, host.engine().encoderConfiguration.bitrate);
        host.engine().handler.onChannelMediaRelayStateChanged(3, 0);
        assertEquals(3, count("stopChannelMediaRelay"));
        assertEquals(800, host.engine().encoderConfiguration.bitrate);
    }

    @Test
    public void onlyRenderType2ShowsTheWholeFrame() {
        initKit(1, 1);
        host.call("startPreview", null);
        assertEquals(VideoCanvas.RENDER_MODE_HIDDEN, host.engine().localCanvas.renderMode);
        // renderType 2 takes effect at the next startPreview: fit instead of hidden.
        host.state().setRenderType(2);
        host.call("startPreview", null);
        assertEquals(VideoCanvas.RENDER_MODE_FIT, host.engine().localCanvas.renderMode);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void screenSizeDropsTheFractionThenRoundsToPixels() {
        // At hdpi, density 1.5, 392.7 becomes 392 × 1.5 = 588, and 851.9 becomes 851 × 1.5 =
        // 1276.5, rounded to 1277.
        initKit(2, 1, null, 392.7, 851.9);
        assertEquals(588, host.state().getFullWidth());
        assertEquals(1277, host.state().getFullHeight());
    }

    @Test
    public void remoteVideoStartsStopsForAHostAndRestarts() {
        initKit(1, 1);
        EngineState state = host.state();
        // For a host, state 1 reports startTarVideo and binds uid 7 to the remote view.
        host.engine().handler.onRemoteVideoStateChanged(7, 1, 0, 0);
        FlutterHost.idle();
        assertEquals(List.of(7), host.dart("startTarVideo"));
        assertSame(state.getRemoteView(), host.engine().remoteCanvases.get(7).view);
        // State 0 reports stopTarVideo, hides the remote view and sets remoteVideoState 1. State 1
        // again shows the view and sets 0.
        host.engine().handler.onRemoteVideoStateChanged(7, 0, 0, 0);
        FlutterHost.idle();
        assertEquals(List.of(7), host.dart("stopTarVideo"));
        assertEquals(View.INVISIBLE, state.getRemoteView().getVisibility());
        assertEquals(1, state.getRemoteVideoState());
        host.engine().handler.onRemoteVideoStateChanged(7, 1, 0, 0);
        FlutterHost.idle();
        assertEquals(List.of(7, 7), host.dart("startTarVideo"));
        assertEquals(View.VISIBLE, state.getRemoteView().getVisibility());
        assertEquals(0, state.getRemoteVideoState());
    }

    @Test
    public void aHostWithoutARemoteFirstFrameWithin2sGetsStopTarVideo() {
        initKit(1, 1);
        join("room", "");
        // A host whose join sees no remote first frame within 2000 ms gets stopTarVideo with 0.
        idleFor(2000);
        assertEquals(List.of(0), host.dart("stopTarVideo"));
        join("room", "");
        // This time a first frame arrives, so no second stopTarVideo follows.
        host.engine().handler.onFirstRemoteVideoFrame(7, 640, 360, 0);
        idleFor(2000);
        assertEquals(List.of(0), host.dart("stopTarVideo"));
    }

    @Test
    public void onlyAPlayerKeyWithABarSetsTheLicenceWhichIsRefused() {
        // A key without a bar leaves licenceState 1; one with a bar gives 0 here.
        initKit(2, 1, "nobar", 1080.0, 1920.0);
        assertEquals(1, host.state().getLicenceState());
        initKit(2, 1, "https://licence/key|secret", 1080.0, 1920.0);
        assertEquals(0, host.state().getLicenceState());
    }
}
