/*
 * Holds one plugin instance's shared values as plain fields behind getters and setters, with no
 * logic of its own. PlayerPlugin builds it once on attach. Utils, RtcHelper, RelayHelper and
 * VideoHelper all read and write this same instance, so a value one of them stores, such as the
 * role, the PK uids or a view, is what the others see on their next call. The engine and the views
 * start null. initKit, startPreview and the PK calls fill them in, and replace them when those run
 * again, so callers fetch them through the getters each time instead of keeping them.
 */
package com.example.flutter_plugin_player;

import android.os.Handler;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePusher;

import io.agora.rtc2.RtcEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * Everything one plugin instance keeps between Dart's calls: the channel to Dart, the main-looper
 * handler, the root layout that Flutter shows, the engine, the views and the values that Utils and
 * its helpers share.
 */
public class EngineState {
    /**
     * Carries Dart's calls in, with PlayerPlugin as its handler, and carries the plugin's own
     * calls out to Dart, such as onJoinSuccess.
     */
    private final MethodChannel channel;
    /**
     * Bound to the main looper, so work posted through it runs on the UI thread. Delayed posts
     * wait until the looper's clock passes them, and the tests advance that clock with idleFor.
     */
    private final Handler handler;
    /**
     * Every platform view of the plugin shows this one layout. The local and remote containers go
     * inside it, and leaveChannel leaves it with no children.
     */
    private final FrameLayout rootLayout;
    /**
     * The listener the engine is created with; pause and resume flip its paused flag.
     */
    private final RtcEventListener eventListener;
    private final TXLivePlayer livePlayer;
    private final RtcHelper rtcHelper;
    private final RelayHelper relayHelper;
    private final VideoHelper videoHelper;

    /**
     * Null until initKit creates the engine, and replaced by a new one when initKit runs again, so
     * in the tests a second initKit starts a fresh record of calls. Calls that need the engine
     * fail before initKit; setVideoBitrate then replies with an error.
     */
    private RtcEngine rtcEngine;
    /** 0 audience, 1 host, 2 co-host. The plugin sets it from initKit's arguments. */
    private int role;
    /** The room's layout, from initKit's openType. Above 0 a PK can show split. */
    private int layoutType;
    private int isUser;
    private int isAgora;
    private int licenceState;
    private int previewState;
    /**
     * The encoder's size and rate from initKit, 720x1280 at 15 in the tests.
     * RtcHelper.updateBitrate reads all three each time it rebuilds the encoder configuration.
     */
    private int videoWidth;
    private int videoHeight;
    private int fps;
    /**
     * The bitrate Dart last set, e.g. 800. RtcHelper.onRelayFailed puts the encoder back to it
     * after the relay fails.
     */
    private int videoBitrate;
    private boolean videoEnabled;
    /** The engine starts on the front camera. */
    private boolean frontCamera = true;
    /**
     * 0 while local video is on and 2 after setVideo turns it off, as the tests observe.
     */
    private int captureState;
    /**
     * 1 after the remote video stops, and back to 0 once it starts again.
     */
    private int remoteVideoState;
    /** 2 shows the whole frame, anything else fills the view. */
    private int renderType;
    private boolean localMain;
    /** The screen size in px. */
    private int fullWidth;
    /**
     * initKit derives both from screenW and screenH. The fraction is dropped first, then the dp
     * value is scaled by the density and rounded: 851.9 at density 1.5 gives 851 × 1.5 = 1276.5,
     * so 1277.
     */
    private int fullHeight;
    /** The PK area's size in px, sent with the PK call. */
    private int pkWidth;
    private int pkHeight;
    /** Above 0 while a PK links two users, srcUid and dstUid. */
    private int isPk;
    /**
     * An audience member who joins the channel named after srcUid sees srcUid in the local view
     * and dstUid in the remote view. Joining any other channel shows only that channel's user.
     */
    private int srcUid;
    private int dstUid;
    /** 1 while the PK split shows, 0 for the single view with the small rounded window. */
    private int pkLayout;
    /**
     * updateNameBanner replaces this view rather than reusing it. The new view is INVISIBLE and in
     * no container, and the engine's local canvas is cleared.
     */
    private TextureView localView;
    /**
     * Their width shows the split: 180 for a 360 px PK area, against 1082 when no split shows on a
     * 1080 px screen.
     */
    private FrameLayout.LayoutParams localParams;
    /**
     * Holds the local video and the name banner's text.
     */
    private FrameLayout localContainer;
    /**
     * Bound to the remote uid when its video starts, and only hidden when it stops. initPkView
     * leaves it null when no split shows.
     */
    private TextureView remoteView;
    private FrameLayout.LayoutParams remoteParams;
    /**
     * Holds the remote video and the avatar; outside a split it is the small window.
     */
    private FrameLayout remoteContainer;
    private ImageView bannerImage;
    private TextView bannerText;
    private ImageView avatarImage;
    private TextView avatarText;
    /** A pusher that the larger app started; setupPkView stops it to move the host onto the RTC channel. */
    private TXLivePusher pusher;
    private int playerType;
    private String playUrl;
    /** Sizes in px. */
    private final int bannerImageWidth = 300;
    private final int bannerImageHeight = 300;
    /**
     * Each offset is half its size: 150 of 300 here, and 60 of 120 below.
     */
    private final int bannerImageOffset = 150;
    private final int bannerTextSize = 42;
    private final int avatarWidth = 120;
    private final int avatarHeight = 120;
    private final int avatarOffset = 60;
    private final int avatarTextSize = 36;
    /**
     * With a 1080 px screen, the small window's left margin is 1080 − 360 − 24 = 696, which keeps
     * smallRightMargin to the right edge.
     */
    private final int smallWidth = 360;
    private final int smallHeight = 640;
    private final int smallRightMargin = 24;
    private final int smallTopMargin = 150;

    /**
     * The helpers receive this before the constructor returns and only store it, so every field
     * they read is set before any of their methods can run. Utils comes from PlayerPlugin, so the
     * helpers, the listener and the plugin share one instance.
     */
    EngineState(MethodChannel channel, Handler handler, FrameLayout rootLayout,
                RtcEventListener eventListener, Utils utils) {
        this.channel = channel;
        this.handler = handler;
        this.rootLayout = rootLayout;
        this.eventListener = eventListener;
        this.livePlayer = new TXLivePlayer();
        this.rtcHelper = new RtcHelper(this, utils);
        this.relayHelper = new RelayHelper(this);
        this.videoHelper = new VideoHelper(this, utils);
    }

    public MethodChannel getChannel() {
        return channel;
    }

    public Handler getHandler() {
        return handler;
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    public RtcEventListener getEventListener() {
        return eventListener;
    }

    public TXLivePlayer getLivePlayer() {
        return livePlayer;
    }

    public RtcHelper getRtcHelper() {
        return rtcHelper;
    }

    public RelayHelper getRelayHelper() {
        return relayHelper;
    }

    public VideoHelper getVideoHelper() {
        return videoHelper;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public void setRtcEngine(RtcEngine rtcEngine) {
        this.rtcEngine = rtcEngine;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setIsUser(int isUser) {
        this.isUser = isUser;
    }

    public void setIsAgora(int isAgora) {
        this.isAgora = isAgora;
    }

    public int getLicenceState() {
        return licenceState;
    }

    public void setLicenceState(int licenceState) {
        this.licenceState = licenceState;
    }

    public void setPreviewState(int previewState) {
        this.previewState = previewState;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public int getCaptureState() {
        return captureState;
    }

    public void setCaptureState(int captureState) {
        this.captureState = captureState;
    }

    public int getRemoteVideoState() {
        return remoteVideoState;
    }

    public void setRemoteVideoState(int remoteVideoState) {
        this.remoteVideoState = remoteVideoState;
    }

    public int getRenderType() {
        return renderType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public boolean isLocalMain() {
        return localMain;
    }

    public int getFullWidth() {
        return fullWidth;
    }

    public void setFullWidth(int fullWidth) {
        this.fullWidth = fullWidth;
    }

    public int getFullHeight() {
        return fullHeight;
    }

    public void setFullHeight(int fullHeight) {
        this.fullHeight = fullHeight;
    }

    public int getPkWidth() {
        return pkWidth;
    }

    public void setPkWidth(int pkWidth) {
        this.pkWidth = pkWidth;
    }

    public int getPkHeight() {
        return pkHeight;
    }

    public void setPkHeight(int pkHeight) {
        this.pkHeight = pkHeight;
    }

    public int getIsPk() {
        return isPk;
    }

    public void setIsPk(int isPk) {
        this.isPk = isPk;
    }

    public int getSrcUid() {
        return srcUid;
    }

    public void setSrcUid(int srcUid) {
        this.srcUid = srcUid;
    }

    public int getDstUid() {
        return dstUid;
    }

    public void setDstUid(int dstUid) {
        this.dstUid = dstUid;
    }

    public int getPkLayout() {
        return pkLayout;
    }

    public void setPkLayout(int pkLayout) {
        this.pkLayout = pkLayout;
    }

    public TextureView getLocalView() {
        return localView;
    }

    public void setLocalView(TextureView localView) {
        this.localView = localView;
    }

    public FrameLayout.LayoutParams getLocalParams() {
        return localParams;
    }

    public void setLocalParams(FrameLayout.LayoutParams localParams) {
        this.localParams = localParams;
    }

    public FrameLayout getLocalContainer() {
        return localContainer;
    }

    public void setLocalContainer(FrameLayout localContainer) {
        this.localContainer = localContainer;
    }

    public TextureView getRemoteView() {
        return remoteView;
    }

    public void setRemoteView(TextureView remoteView) {
        this.remoteView = remoteView;
    }

    public FrameLayout.LayoutParams getRemoteParams() {
        return remoteParams;
    }

    public void setRemoteParams(FrameLayout.LayoutParams remoteParams) {
        this.remoteParams = remoteParams;
    }

    public FrameLayout getRemoteContainer() {
        return remoteContainer;
    }

    public void setRemoteContainer(FrameLayout remoteContainer) {
        this.remoteContainer = remoteContainer;
    }

    public ImageView getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(ImageView bannerImage) {
        this.bannerImage = bannerImage;
    }

    public TextView getBannerText() {
        return bannerText;
    }

    public void setBannerText(TextView bannerText) {
        this.bannerText = bannerText;
    }

    public ImageView getAvatarImage() {
        return avatarImage;
    }

    public void setAvatarImage(ImageView avatarImage) {
        this.avatarImage = avatarImage;
    }

    public TextView getAvatarText() {
        return avatarText;
    }

    public void setAvatarText(TextView avatarText) {
        this.avatarText = avatarText;
    }

    public TXLivePusher getPusher() {
        return pusher;
    }

    public void setPusher(TXLivePusher pusher) {
        this.pusher = pusher;
    }

    public int getPlayerType() {
        return playerType;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getBannerImageWidth() {
        return bannerImageWidth;
    }

    public int getBannerImageHeight() {
        return bannerImageHeight;
    }

    public int getBannerImageOffset() {
        return bannerImageOffset;
    }

    public int getBannerTextSize() {
        return bannerTextSize;
    }

    public int getAvatarWidth() {
        return avatarWidth;
    }

    public int getAvatarHeight() {
        return avatarHeight;
    }

    public int getAvatarOffset() {
        return avatarOffset;
    }

    public int getAvatarTextSize() {
        return avatarTextSize;
    }

    public int getSmallWidth() {
        return smallWidth;
    }

    public int getSmallHeight() {
        return smallHeight;
    }

    public int getSmallRightMargin() {
        return smallRightMargin;
    }

    public int getSmallTopMargin() {
        return smallTopMargin;
    }
}
