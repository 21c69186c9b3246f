/*
 * Bridges Flutter method-channel calls to an Agora RtcEngine and a Tencent live player, and sends
 * engine events back to Dart through invokeMethod. All state is kept in one engineState holder,
 * which most methods read, so setEngineState must run before them. Views are built and reused
 * lazily: a local and a remote TextureView, each inside its own FrameLayout container on the
 * shared root layout, with the banner and avatar views placed in those same containers. The usual
 * call order is initKit, then startPreview or a join through onJoinChannel or setupPkView, and
 * finally leaveChannel or release. Engine callbacks reach the UI through runOnUiThread or the
 * state's handler.
 */
package com.example.flutter_plugin_player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveBaseListener;
import com.tencent.rtmp.TXPlayerGlobalSetting;

import io.agora.rtc2.ClientRoleOptions;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ioi.agora.rtcwithfu.activities.RtcBasedActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Extends RtcBasedActivity so the engine callbacks below arrive as overrides. runOnUiThread is
 * inherited from that base and is used to move view work off the callback thread.
 */
public class Utils extends RtcBasedActivity {

    /**
     * The tag comes from PlayerPlugin's class name, so log lines from this class share that
     * plugin's tag.
     */
    private static final String LOG_TAG = PlayerPlugin.class.getName();

    /**
     * This is the shared holder for the engine, helpers, views, sizes and flags. It stays null
     * until setEngineState is called, and any method that reads it before then throws a
     * NullPointerException.
     */
    public EngineState engineState;

    /**
     * Only requestAudioFocus assigns this field, so it stays null until that method has run.
     */
    private AudioManager audioManager;

    /**
     * onJoinChannelSuccess sets this to false and onFirstRemoteVideoFrame sets it to true. The
     * 2000 ms check posted after a join reads it.
     */
    private boolean firstRemoteFrameReceived;//是否已收到远端首帧

    /**
     * A value of -1 means no remote video has started yet. onRemoteStart records the uid here, and
     * resetRemoteUid sets it back to -1 when a user goes offline. It decides whether changeCamera
     * sends a mirror call and whether a started remote video counts as a first start or a restart.
     */
    private int remoteUid = -1;

    /**
     * Package-private constructor that leaves engineState null until setEngineState is called.
     */
    Utils() {}

    public void setEngineState(EngineState engineState) {
        this.engineState = engineState;
    }

    /**
     * initKit and release(1) reset this sentinel to -999. Because of that, the next setupPkView
     * sees a changed isPk and resets the relay helper, unless isPk is itself -999.
     */
    private int pkMode = -999;//pk模式
    /**
     * Scales dp by the display density from the plugin's global context and rounds to the nearest
     * pixel. For example, 100 dp at density 2.75 gives 275 px, and 10 dp at density 2.75 gives
     * 27.5, which Math.round turns into 28. The global context must be set before this is called.
     */
    public static int dpToPx(float dp) {
        float density = PluginGlobals
                .getInstance()
                .getContext()
                .getResources()
                .getDisplayMetrics()
                .density;
        return Math.round(dp * density);
    }
    //更新视频view
    public void updateVideoView(TextureView  videoView  ,int show){
        // A null view makes this a no-op. startPreview relies on that before applyLayout has
        // created the local view. show is passed straight to setVisibility, such as View.VISIBLE
        // or View.INVISIBLE.
        if (videoView  != null){
            videoView .setVisibility(show);
        }
    }

    /**
     * Asks for transient focus on the music stream with a null listener, so focus changes are
     * never reported back. The AudioManager is fetched again and cached on every call.
     */
    public void requestAudioFocus() {
        audioManager = (AudioManager) PluginGlobals.getInstance().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        );
    }
    //初始化SDK引擎
    private int initEngine( String appKey,
                            int width,
                            int height,
                            int fps
    ) {
        // Destroys any existing engine before creating a new one, so calling initKit again does
        // not leave two engines alive. The stale reference stays in engineState until the create
        // call below replaces it.
        if (engineState.getRtcEngine() != null) {
            RtcEngine.destroy();
        }
        try {
            // A failure inside create is rethrown unchecked. In that case initKit propagates the
            // exception and never sends a result to Dart.
            engineState.setRtcEngine(RtcEngine.create(PluginGlobals.getInstance().getContext(),
                    appKey,
                    PluginGlobals.getInstance().getEventHandler()
                    )
            );
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Returns 0 when create gave null and 1 once setup has run. initKit forwards this value to
        // Dart as its result.
        if (engineState.getRtcEngine() == null) return  0;
        engineState.getRtcEngine().setParameters("{\"che.video.android_texture.copy_enable\": false}");

        // 初始化视频编码
        engineState.getRtcEngine().enableVideo();
        // The size and frame rate are stored before applyVideoConfig runs. They are not passed to
        // it as arguments, so any use it makes of them goes through the shared state.
        engineState.setVideoWidth(width); //设置视频宽
        engineState.setVideoHeight(height); //设置视频高
        engineState.setFps(fps); //设置帧率

        // 设置视频分辨率
        engineState.getRtcHelper().applyVideoConfig();
        // Makes the speakerphone the default audio route for this engine.
        engineState.getRtcEngine().setDefaultAudioRoutetoSpeakerphone( true);
        // Only role 1 with a non-front camera takes this path. The flag is flipped inside the same
        // runnable that calls switchCamera, so isFrontCamera changes together with the 350 ms
        // delayed toggle on the main looper.
        if(!engineState.isFrontCamera() && engineState.getRole() == 1){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    engineState.setFrontCamera(true);
                    engineState.getRtcEngine().switchCamera();
                }
            }, 350); //延迟切换
        }
        // Reached whenever create returned an engine. The delayed camera switch may still be
        // pending at this point.
        return 1;
    }
    /**
     * Maps 15, 24 and 30 to their encoder constants. Any other value falls back to 15 fps, for
     * example 25 or 60.
     */
    public VideoEncoderConfiguration.FRAME_RATE toFrameRate(int fps) {
        switch (fps) {
            case 15:
                return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
            case 24:
                return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24;
            case 30:
                return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30;
            default:
                return VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
        }
    }
    /**
     * Reads the Flutter argument map with unboxing casts, so a missing key throws a
     * NullPointerException and a wrong type throws a ClassCastException. Layout type, user flag,
     * licence, Agora flag, preview state and full-screen size are all stored before initEngine
     * runs, because initEngine reads the role and camera flag from the same state. Dart receives
     * initEngine's 0 or 1.
     */
    public void initKit( MethodCall call, MethodChannel.Result result) {
        Log.i(LOG_TAG, "---- initKit ----");
        //初始化一下变量
        pkMode = -999;
        HashMap<String, Object> dicc = (HashMap<String, Object>) call.arguments;
        String appkey = (String) dicc.get("appkey");
        int width = (int) dicc.get("width");
        int height = (int) dicc.get("height");
        int fps = (int) dicc.get("fps");
        int isAgora = (int) dicc.get("isAgora");
        int openType = (int) dicc.get("openType");
        // openType becomes layoutType. applyLayout uses it to pick sizes, and setupPkView uses it
        // to decide whether a PK layout is allowed.
        engineState.setLayoutType(openType);
        engineState.setIsUser((int) dicc.get("isUser"));
        String playerKey = (String) dicc.get("playerKey");
        // Starts at 1 on every call. Only the licence listener below can set it to 0, so without a
        // usable playerKey it stays 1.
        engineState.setLicenceState(1);
        if (playerKey != null) {
            // split takes a regex, so the bar is escaped to split on a literal bar. For example,
            // "u|k" gives URL u and key k. Extra segments are ignored, and fewer than two segments
            // skips licence setup entirely.
            String[] playerKeyArr = playerKey.split("\\|");
            if (playerKeyArr.length >= 2) {
                String playerLicenceUrl = playerKeyArr[0];
                String playerLicenceKey = playerKeyArr[1];
                TXPlayerGlobalSetting.setLicenseFlexibleValid(true);
                TXLiveBase.getInstance().setLicence(
                        PluginGlobals.getInstance().getContext(),
                        playerLicenceUrl,
                        playerLicenceKey);
                // Once the licence loads with result 0, a player of type 2 starts on the stored
                // play URL, so playback waits for a valid licence. Any other result sets
                // licenceState to 0.
                TXLiveBase.getInstance().setListener(new TXLiveBaseListener() {
                    @Override
                    public void onLicenceLoaded(int result, String Reason) {
                        Log.i(LOG_TAG, "onLicenceLoaded: result:" + result + ", reason:" + Reason);
                        if(result == 0){
                            if ((engineState.getPlayerType())== 2) {
                                engineState.getLivePlayer().startPlay((engineState.getPlayUrl()));
                            }
                            engineState.setLicenceState (1);
                        }else{
                            engineState.setLicenceState (0);
                        }
                    }
                });
            }
        }
        engineState.setIsAgora(isAgora);
        // Role 1 is marked as previewing from the start. In this class, onJoinChannelSuccess's
        // delayed check and leaveChannel are what set it back to 0.
        if(engineState.getRole() == 1){
            engineState.setPreviewState(1);
        }
        // screenW and screenH arrive as Double dp values and are truncated before scaling. For
        // example, 392.7 becomes 392, and at density 2.75 that gives 1078 px. The banner and
        // layout methods read these full sizes, so they must be set before those methods run.
        engineState.setFullWidth(dpToPx(((Double) dicc.get("screenW")).intValue()));
        engineState.setFullHeight(dpToPx(((Double) dicc.get("screenH")).intValue()));
        // Sends initEngine's 0 or 1 to Dart. An exception thrown during setup escapes instead of
        // producing a result.
        result.success(initEngine(appkey, width, height, fps));
    }
    /**
     * Builds the banner image and label on first use and repositions them on every call. The image
     * is centred horizontally and lifted above the vertical middle by the stored offset. For
     * example, full width 1080 with image width 300 gives a left margin of 390, and full height
     * 2000 with offset 200 gives a top margin of 800.
     */
    void showBanner(String text, String imgpath) {
        if (engineState.getBannerImage() == null) {
            engineState.setBannerImage(new ImageView(PluginGlobals.getInstance().getContext()));
        }
        FrameLayout.LayoutParams imgLayout = new FrameLayout.LayoutParams(engineState.getBannerImageWidth(), engineState.getBannerImageHeight());
        imgLayout.leftMargin = (engineState.getFullWidth() - engineState.getBannerImageWidth()) / 2;
        imgLayout.topMargin = engineState.getFullHeight() / 2 - engineState.getBannerImageOffset();
        engineState.getBannerImage().setLayoutParams(imgLayout);
        // Load the images using Glide
        if (!Objects.equals(imgpath, "") && imgpath != null) {
            File imgFile = new File(imgpath);
            Glide.with(PluginGlobals.getInstance().getContext())
                    .load(imgFile)
                    .apply(RequestOptions.circleCropTransform())
                    .into(engineState.getBannerImage());  // 加载到头像ImageView
        }
        // Draws an oval ring with a 10 px semi-transparent white stroke. The matching 10 px
        // padding keeps the circle-cropped image inside the ring instead of covering it.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.TRANSPARENT);
        shape.setStroke(10, Color.argb(90, 255, 255, 255));  // 半透明边框
        engineState.getBannerImage().setBackground(shape);
        engineState.getBannerImage().setPadding(10, 10, 10, 10);  // 调整图像边距以显示透明边框
        // 设置名称标签
        if (engineState.getBannerText() == null) {
            engineState.setBannerText(new TextView(PluginGlobals.getInstance().getContext()));
        }
        FrameLayout.LayoutParams labelLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        labelLayout.gravity = Gravity.CENTER_HORIZONTAL;
        // Places the label 10 dp below the image. For example, a top of 800 plus an image height
        // of 300 plus dpToPx(10), which is 28 at density 2.75, gives 1128.
        labelLayout.topMargin = imgLayout.topMargin + engineState.getBannerImageHeight() + dpToPx(10);  // 标签位于头像下方居中
        engineState.getBannerText().setLayoutParams(labelLayout);
        // The stored banner text size is applied in raw pixels, not sp.
        engineState.getBannerText().setTextSize(TypedValue.COMPLEX_UNIT_PX, engineState.getBannerTextSize());
        engineState.getBannerText().setTextColor(Color.WHITE);
        engineState.getBannerText().setText(text);
        // 如果尚未设置，设置图像和名称标签
        if (engineState.getLocalContainer() == null) {
            engineState.setLocalContainer(new FrameLayout(PluginGlobals.getInstance().getContext()));
        }
        // The parent checks stop a second call from adding a child that already has a parent,
        // which would throw IllegalStateException. Repeated calls therefore reuse the same views
        // in place.
        if (engineState.getBannerImage().getParent() == null) {
            engineState.getLocalContainer().addView(engineState.getBannerImage());
        }
        if (engineState.getBannerText().getParent() == null) {
            engineState.getLocalContainer().addView(engineState.getBannerText());
        }

        // 创建渐变背景
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        android.graphics.Color.parseColor("#5c74cc"), // 起始颜色
                        android.graphics.Color.parseColor("#6c6aca"), // 中间颜色
                        android.graphics.Color.parseColor("#8160cc")  // 结束颜色
                }
        );
        // A fresh three-stop left-to-right gradient replaces the container's background on every
        // call.
        engineState.getLocalContainer().setBackground(gradient);
    }
    /**
     * Sizes the local TextureView and its container and attaches both once. displayType 1 means
     * full screen, or the PK size when layoutType is 0, and 2 means the PK left area. Any other
     * value keeps the previous width and height and only resets the margins.
     */
    void applyLayout(int displayType) {
        try {
            if (engineState.getLocalView() == null) {
                engineState.setLocalView(new TextureView(PluginGlobals.getInstance().getContext()));
            }
            if (engineState.getLocalParams() == null) {
                engineState.setLocalParams(new FrameLayout.LayoutParams(engineState.getFullWidth(), engineState.getFullHeight()));
            }

            if (displayType == 1) {
                // 根据显示类型设置本地视频显示为全屏
                int screenWidth = engineState.getFullWidth();
                int screenHeight = engineState.getFullHeight();

                // With layoutType 0 the view takes the PK size plus 2 px; for example, 1080 x 810
                // becomes 1082 x 812. Other layout types use the full screen size plus 2 px.
                if (engineState.getLayoutType() == 0) {
                    engineState.getLocalParams().width = engineState.getPkWidth() + 2;
                    engineState.getLocalParams().height = engineState.getPkHeight() + 2;
                } else {
                    engineState.getLocalParams().height = screenHeight + 2;
                    engineState.getLocalParams().width = screenWidth + 2;
                }
            } else if (displayType == 2) {
                // 设置本地视频在最左侧占据一半宽度的小区域
                if (engineState.getLayoutType() == 1) {
                    // Layout type 1 shares the PK width with the remote view, for example 1080
                    // becomes 540. Other types give the local view the whole PK width.
                    engineState.getLocalParams().width = engineState.getPkWidth() / 2;
                } else {
                    engineState.getLocalParams().width = engineState.getPkWidth();
                }
                engineState.getLocalParams().height = engineState.getPkHeight();
            }
            // The view is always pinned to the top-left corner of its container.
            engineState.getLocalParams().topMargin = 0; // 顶部对齐
            engineState.getLocalParams().leftMargin = 0;

            engineState.getLocalView().setLayoutParams(engineState.getLocalParams());
            engineState.getLocalView().requestLayout();

            // The container is created here if showBanner has not already created it. Its size is
            // copied from the local params, so it always matches the video view.
            if (engineState.getLocalContainer() == null) {
                engineState.setLocalContainer(new FrameLayout(PluginGlobals.getInstance().getContext())); // 创建全屏布局
            }
            // 设置容器的大小和位置
            FrameLayout.LayoutParams containerLayout = new FrameLayout.LayoutParams(
                    engineState.getLocalParams().width, engineState.getLocalParams().height);
            containerLayout.topMargin = 0; // 顶部对齐到视频视图
            containerLayout.leftMargin = 0;
            engineState.getLocalContainer().setLayoutParams(containerLayout);

            // 将本地视频视图添加到容器中
            if (engineState.getLocalView().getParent() == null) {
                // The view is added once and after any banner children. A FrameLayout draws later
                // children on top, so the video covers the banner when both are present.
                engineState.getLocalContainer().addView(engineState.getLocalView());
            }
            // 将容器添加到视图层级中
            if (engineState.getLocalContainer().getParent() == null) {
                // Attached only once. The root layout must already be set, otherwise the resulting
                // NullPointerException is wrapped by the catch below.
                engineState.getRootLayout().addView(engineState
                .getLocalContainer());
            }
        } catch (Exception e) {
            // Every failure in layout is rethrown unchecked and propagates to the caller.
            throw new RuntimeException(e);
        }
    }
    /**
     * Applies a PK change from Dart. It resets the relay only when isPk changes, may switch from
     * the pusher to an Agora channel, stores the PK sizes and uids, and then shows or hides the
     * remote view. The map values go through unboxing casts, so any missing integer key throws.
     */
    public void setupPkView(MethodCall call) {
        Log.i(LOG_TAG, "---- initPkView ----");

        HashMap<String, Object> dicc = (HashMap<String, Object>) call.arguments;
        int isPk = (int) dicc.get("isPk");
        // Compared with the last isPk seen. Sending the same isPk twice does not reset the relay a
        // second time.
        if (pkMode != isPk) {
            // 只有当 isPk 发生变化时才执行初始化
            pkMode = isPk;
            engineState.getRelayHelper().reset();

        }
        int scrId = (int) dicc.get("scrId");
        int dstId = (int) dicc.get("dstId");
        int isAgora = (int) dicc.get("isAgora");
        String token = (String) dicc.get("token");
        String channelId = (String) dicc.get("channelId");
        String rtmpUrl = (String) dicc.get("rtmpUrl");
        int uid = (int) dicc.get("uid");
        // The pusher is stopped and dropped before joining, so the join happens only once per
        // pusher. "".equals(token) is false for a null token, so a null token still passes this
        // test.
        if (engineState.getPusher() != null  && isAgora == 1 && isPk != 0 && !"".equals(token)) {
            engineState.getPusher().stop();
            engineState.setPusher(null);
            joinChannel(channelId, token, uid, rtmpUrl);
        }
        // Optional sizes that, like the screen size, arrive as dp Doubles truncated before
        // scaling. When a key is absent, the previous PK size stays in place.
        if (dicc.get("srcWidth") != null) {
            engineState.setPkWidth(dpToPx(((Double) dicc.get("srcWidth")).intValue()));
        }
        if (dicc.get("srcHeight") != null) {
            engineState.setPkHeight(dpToPx(((Double) dicc.get("srcHeight")).intValue()));
        }
        // The uids and PK flag are stored before updatePkView, because the layout and binding code
        // it reaches reads them from the state.
        engineState.setIsPk(isPk);
        engineState.setSrcUid(scrId);
        engineState.setDstUid(dstId);
        engineState.setIsAgora(isAgora);

        // pkLayout becomes 1 only when layoutType is positive and isPk is positive. Every other
        // case uses pkLayout 0 and hides the remote view.
        if (engineState.getLayoutType() > 0) {
            if (isPk > 0) {
                engineState.setPkLayout (1);
                updatePkView(true, dstId);
            } else {
                engineState.setPkLayout (0);
                updatePkView(false, dstId);
            }
        } else {
            engineState.setPkLayout (0);
            updatePkView(false, dstId);
        }
    }
    /**
     * Builds the avatar image centred inside the small-window size and lifted by the avatar
     * offset. For example, small width 360 with avatar width 120 gives a left margin of 120, and
     * small height 480 with offset 60 gives a top margin of 180.
     */
    void showAvatarPanel(String text, String imgpath) {
        if (engineState.getAvatarImage() == null) {
            engineState.setAvatarImage(new ImageView(PluginGlobals.getInstance().getContext()));
        }
        FrameLayout.LayoutParams remoteLayout = new FrameLayout.LayoutParams(engineState.getAvatarWidth(), engineState.getAvatarHeight());
        remoteLayout.leftMargin = (engineState.getSmallWidth() - engineState.getAvatarWidth()) / 2;
        remoteLayout.topMargin = engineState.getSmallHeight() / 2 - engineState.getAvatarOffset();
        engineState.getAvatarImage().setLayoutParams(remoteLayout);
        // Load the images using Glide
        if (!Objects.equals(imgpath, "") && imgpath != null) {
            File imgFile = new File(imgpath);
            Glide.with(PluginGlobals.getInstance().getContext())
                    .load(imgFile)
                    .apply(RequestOptions.circleCropTransform())
                    .into(engineState.getAvatarImage());  // 加载到头像ImageView
        }
        // The label and its centred layout params are created once. Its text, size and colour are
        // refreshed on every call.
        if (engineState.getAvatarText() == null) {
            engineState.setAvatarText(new TextView(PluginGlobals.getInstance().getContext()));
            // 为 TextView 设置布局参数
            FrameLayout.LayoutParams textViewLayout = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
            );
            textViewLayout.gravity = Gravity.CENTER;
            engineState.getAvatarText().setLayoutParams(textViewLayout);
        }
        // 设置名称标签
        engineState.getAvatarText().setText(text);
        engineState.getAvatarText().setTextSize(TypedValue.COMPLEX_UNIT_PX, engineState.getAvatarTextSize());
        engineState.getAvatarText().setTextColor(Color.WHITE);
        // Set invisible on every call, reused label included.
        engineState.getAvatarText().setVisibility(View.INVISIBLE); // 初始状态为隐藏

        // 如果尚未设置，设置图像和名称标签
        if (engineState.getRemoteContainer() == null) {
            // Created here if missing but not attached; layoutRemoteView attaches it to the root.
            engineState.setRemoteContainer(new FrameLayout(PluginGlobals.getInstance().getContext()));
        }
        if (engineState.getAvatarImage().getParent() == null) {
            engineState.getRemoteContainer().addView(engineState.getAvatarImage());
        }
        if (engineState.getAvatarText().getParent() == null) {
            engineState.getRemoteContainer().addView(engineState.getAvatarText());
        }
        // 创建圆角背景
        GradientDrawable shape = new GradientDrawable();
        // A black rectangle with 15 px corners, which replaces the container background on every
        // call.
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(15); // 设置圆角
        shape.setColor(Color.BLACK); // 设置背景颜色为黑色

        engineState.getRemoteContainer().setBackground(shape);
    }
    /**
     * displayType 3 tears the remote view and container down. Types 1, 2 and 4 position them, and
     * any other type keeps the current size with zero margins. Every failure is rethrown
     * unchecked.
     */
    void layoutRemoteView(int displayType) {
        try {
            // The teardown only runs if a remote view exists; otherwise type 3 does nothing.
            if (displayType == 3) {
                // 隐藏远端视图
                if (engineState.getRemoteView() != null) {
                    // Remote params are created together with the remote view in the branch below,
                    // so they are present whenever the view is.
                    engineState.getRemoteParams().width = 0;
                    engineState.getRemoteParams().height = 0;
                    if (engineState.getRemoteView().getParent() != null) {
                        engineState.getRemoteContainer().removeView(engineState.getRemoteView());
                    }
                    // The engine's remote canvas is cleared before the view is dropped, so it no
                    // longer renders into a view that is being discarded.
                    engineState.getRtcEngine().setupRemoteVideo(null);
                    engineState.getRemoteView().setLayoutParams(engineState.getRemoteParams());
                    engineState.getRemoteView().requestLayout();
                    // Once the view and container are both nulled, the next non-3 call builds
                    // fresh ones.
                    engineState.setRemoteView (null);
                    engineState.getRootLayout().removeView(engineState.getRemoteContainer());
                    // The avatar views leave with the container, so the next one can take them.
                    if (engineState.getRemoteContainer() != null) {
                        engineState.getRemoteContainer().removeAllViews();
                    }
                    engineState.setRemoteContainer (null);
                }
            } else {
                // Created lazily. Together with the reset in type 3, a hidden remote always comes
                // back as a new view.
                if (engineState.getRemoteView() == null) {
                    engineState.setRemoteView (new TextureView(PluginGlobals.getInstance().getContext()));
                }
                if (engineState.getRemoteParams() == null) {
                    engineState.setRemoteParams (new FrameLayout.LayoutParams(engineState.getFullWidth(), engineState.getFullHeight()));
                }

                int leftMargin = 0;
                int topMargin = 0;

                // Type 1 keeps the current height and moves the container to start exactly at the
                // right screen edge. For example, width 1080 gives a left margin of 1080, which
                // places it just off screen.
                if (displayType == 1) {
                    // 远端视图宽度为全屏，位于屏幕右侧
                    int screenWidth = engineState.getFullWidth();

                    engineState.getRemoteParams().width = screenWidth;
                    leftMargin = (screenWidth);
                } else if (displayType == 2) {
                    // 设置远端视图在右侧两分之一
                    if (engineState.getPkLayout() == 0) {
                        return;
                    }
                    // Takes the right half of the PK area. For example, PK width 1080 gives width
                    // 540 at margin 540.
                    engineState.getRemoteParams().width = engineState.getPkWidth() / 2;
                    leftMargin = (engineState.getPkWidth()) / 2;
                    engineState.getRemoteParams().height = engineState.getPkHeight();
                } else if (displayType == 4) {
                    // 设置远端视图为右上角小窗
                    engineState.getRemoteParams().width = engineState.getSmallWidth();
                    // A small window in the top-right corner. For example, full width 1080, small
                    // width 360 and right margin 30 give a left margin of 690.
                    engineState.getRemoteParams().height = engineState.getSmallHeight();
                    int screenWidth = engineState.getFullWidth();
                    leftMargin = (screenWidth - engineState.getSmallWidth() - engineState.getSmallRightMargin());
                    topMargin = (engineState.getSmallTopMargin());
                }

                engineState.getRemoteView().setLayoutParams(engineState.getRemoteParams());
                engineState.getRemoteView().requestLayout();


                if (engineState.getRemoteContainer() == null) {
                    engineState.setRemoteContainer (new FrameLayout(PluginGlobals.getInstance().getContext()));
                }
                // 设置容器的大小和位置
                FrameLayout.LayoutParams containerLayout = new FrameLayout.LayoutParams(
                        engineState.getRemoteParams().width, engineState.getRemoteParams().height);
                containerLayout.topMargin = topMargin; // 顶部对齐到视频视图
                containerLayout.leftMargin = leftMargin;
                engineState.getRemoteContainer().setLayoutParams(containerLayout);

                // 将远端视频视图添加到容器中
                if (engineState.getRemoteView().getParent() == null) {
                    // On first attach the view is wrapped in a transparent CardView, which gets 15
                    // px corners only when pkLayout is 0. After this the view's parent is the
                    // card, not the container.
                    CardView cardView = new CardView(PluginGlobals.getInstance().getContext());
                    cardView.setCardBackgroundColor(Color.TRANSPARENT);
                    cardView
                            .setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    if (engineState.getPkLayout() == 0) {
                        cardView.setRadius(15);
                    }
                    cardView.addView(engineState.getRemoteView());
                    engineState.getRemoteContainer().addView(cardView);
                }
                // 将容器添加到视图层级中
                if (engineState.getRemoteContainer().getParent() == null) {
                    // Attached once. In startPreview the local container is added first, so this
                    // container draws above it when both are attached in that order.
                    engineState.getRootLayout().addView(engineState.getRemoteContainer());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For role 0, channelId must parse as an int, otherwise a NumberFormatException is thrown. If
     * that id matches neither PK uid, isPk is cleared before the remote view is laid out. The
     * return value is whatever the RTC helper's join returns.
     */
    private boolean joinChannel(
            final String channelId,
            final String token,
            final int uid,
            final String rtmpUrl
    ) {
        if (engineState.getRole() == 0) {
            int channelid = Integer.parseInt(channelId);
            if ((engineState.getSrcUid()) != channelid &&
                    (engineState.getDstUid()) != channelid
            ) {
                engineState.setIsPk(0);
            }
            // This goes through updatePkView to layoutSingleRemote, which reads the isPk value
            // that may have just been cleared.
            startRemoteView(Integer.parseInt(channelId));
        }
        Log.i(LOG_TAG, "---- onMethodCall =========join");
        return (engineState.getRtcHelper().joinChannel(token, channelId, uid, rtmpUrl));
    }

    /**
     * Dart gets 0 when the join returned true and 1 otherwise, which is the opposite of initKit's
     * 1 for success.
     */
    public void onJoinChannel( MethodCall call, final MethodChannel.Result result) {
        HashMap<String, Object> dicc = (HashMap<String, Object>) call.arguments;
        String token = (String) dicc.get("token");
        String channelId = (String) dicc.get("channelId");
        int uid = (int) dicc.get("uid");
        String rtmpUrl = (String) dicc.get("rtmpUrl");
        boolean joined = joinChannel(channelId, token, uid, rtmpUrl);
        result.success(joined?0:1);
    }

        /**
         * For role 1 with a remote video started, the helper is told to mirror using the camera
         * value after the switch, computed before the flag flips. The flag and the engine camera
         * then toggle together.
         */
        public void changeCamera() {
        if (engineState.getRole() == 1  && remoteUid != -1) {
            MethodCall call = new MethodCall("setMirror", !(engineState.isFrontCamera()));
            engineState.getRtcHelper().handleMethodCall(call);
        }
        engineState.setFrontCamera(!(engineState.isFrontCamera()));
        engineState.getRtcEngine().switchCamera();
        Log.i(LOG_TAG, "---- onMethodCall --changeCamera1--" + this.remoteUid);
    }

    /**
     * Always shows the view; the branching on role happens inside updatePkView.
     */
    public void startRemoteView(int uid) {
        updatePkView(true, uid);
    }

    /**
     * Sets the uid back to -1 so that the next remote video in state 1 goes to onRemoteStart
     * rather than onRemoteRestart.
     */
    private void resetRemoteUid() {
        this.remoteUid = -1;
        removeRemoteView();
    }
    private void removeRemoteView() {
        // Only the non-PK layout removes the remote container and restores the local view to full
        // screen. In a PK layout the views stay as they are.
        if (engineState.getPkLayout() == 0) {
            engineState.getRootLayout().removeView(engineState.getRemoteContainer());
            applyLayout(1);
        }
    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        runOnUiThread(this::resetRemoteUid);
        Log.d(
                LOG_TAG,
                "用户离线: " + uid
        );
        engineState.getHandler().post(() ->
                notifyUserOffline(uid));
    }

    /**
     * Used for role 0. In PK mode the local view renders srcUid and the remote view renders
     * dstUid, both bound as remote streams after their views have been laid out. Otherwise the
     * local view goes full screen, the remote view is hidden, and the given uid is bound to the
     * local view.
     */
    private void layoutSingleRemote( int uid) {
        if (engineState.getIsPk() > 0) {
            // 设置播放器和远程视图
            try{
                applyLayout(2);
                engineState.getRtcEngine().setupRemoteVideo(
                        new VideoCanvas(
                                engineState.getLocalView(),
                                getRenderMode(),
                                (engineState.getSrcUid())
                        ));
                layoutRemoteView(2);
                engineState.getRtcEngine().setupRemoteVideo(
                        new VideoCanvas(
                                engineState.getRemoteView(),
                                getRenderMode(),
                                (engineState.getDstUid())
                        ));
            }catch(Exception e){
                throw new RuntimeException(e);
            }
        } else {
            // 应用播放器和远程布局设置
            applyLayout(1);
            // The remote view is hidden first so that its setupRemoteVideo(null) call comes before
            // the uid is bound to the local view.
            layoutRemoteView(3);
            engineState.getRtcEngine().setupRemoteVideo(
                    new VideoCanvas(
                            engineState.getLocalView(),
                            getRenderMode(),
                            uid
                    ));
    }
}

    /**
     * Render type 2 selects fit mode, and any other value selects hidden mode.
     */
    int getRenderMode() {
        final int renderMode;
        if (engineState.getRenderType() != 2) {
            renderMode = VideoCanvas.RENDER_MODE_HIDDEN;
        } else {
            renderMode = VideoCanvas.RENDER_MODE_FIT;
        }
        return renderMode;
    }

    /**
     * The value must be an Integer. It is stored in the state and also passed to the helper.
     */
    public void setVideoBitrate(
            final MethodCall call
    ) {
        Log.i(LOG_TAG, "---- setVideoBitrate ----");
        int bitrate = (int) call.arguments;
        engineState.setVideoBitrate(bitrate);
        engineState.getRtcHelper().updateBitrate(bitrate);
    }

    /**
     * Changes only the engine's client role; the role kept in engineState, which other methods
     * read, is left as it was.
     */
    public void setClientRole(final MethodCall call
    ) {
        Log.i(LOG_TAG, "---- setRole ----");
        boolean isHost = (boolean) call.arguments;
        if (isHost) {
            // 1: 主播
            engineState.getRtcEngine().setClientRole(1);
        } else {
            ClientRoleOptions opt =
                    new ClientRoleOptions();
            // 1: 低延时
            opt.audienceLatencyLevel = 1;
            // 2: 观众
            engineState.getRtcEngine().setClientRole(2, opt);
        }
    }
    /**
     * Prepares the banner and avatar with empty text and no image, lays out the local view full
     * screen and the remote view as a small window, binds uid 0 to the local view, starts the
     * preview, and then posts firstFrame 0 to Dart.
     */
    public void startPreview(final MethodCall call) {
        engineState.setPreviewState(1);
        // On the first call the local view does not exist yet, so this is a no-op. applyLayout
        // creates the view just below.
        updateVideoView(engineState.getLocalView(), View.VISIBLE);
        // The banner is built before applyLayout adds the local view to the same container, so the
        // video is drawn on top of the banner.
        showBanner("", "");
        showAvatarPanel("", "");
        applyLayout(1);
        layoutRemoteView(4);
        VideoCanvas localCanvas = new VideoCanvas(
                engineState.getLocalView(),
                getRenderMode(),
                0
        );
        engineState.getRtcEngine().setupLocalVideo(localCanvas);


        // 开启本地预览
        engineState.getRtcEngine().enableVideo();
        engineState.getRtcEngine().startPreview();

        // Only role 1 unmutes its outgoing audio and video here.
        if (engineState.getRole() == 1) {
            // 取消本地音视频静音
            engineState.getRtcEngine().muteLocalVideoStream(false);
            engineState.getRtcEngine().muteLocalAudioStream(false);
        }
        engineState.getHandler().post(() -> {
            engineState.getChannel().invokeMethod("firstFrame", 0);
        });
    }

    public void updateNameBanner( MethodCall call) {
        HashMap<String, Object> dicc = (HashMap<String, Object>) call.arguments;
        String name = (String) dicc.get("name");
        String url = (String) dicc.get("url");
        // Replaces the local TextureView with a fresh, unattached one and clears the engine's
        // local canvas. The local container must exist whenever a local view does. The new view is
        // then hidden.
        if (engineState.getLocalView() !=null ) {
            engineState.getLocalContainer().removeView(engineState.getLocalView());
            engineState.setLocalView(null);
            TextureView videoView = new TextureView(PluginGlobals.getInstance().getContext());
            engineState.setLocalView(videoView);
            engineState.getRtcEngine().setupLocalVideo(null);
        }
        // The fresh local view is not attached yet, so after this the container shows the updated
        // banner and gradient.
        showBanner(name, url);
        updateVideoView(engineState.getLocalView(), View.INVISIBLE);
    }

        /**
         * The argument must be a Boolean. It switches the engine's speakerphone routing.
         */
        public void setSpeakerphone( MethodCall call) {
            Log.i(LOG_TAG, "---- setOpenSpeaker ----");
            boolean enabled = (boolean) call.arguments;
            Log.d(LOG_TAG, "是否开启外放:"+enabled);
            engineState.getRtcEngine().setEnableSpeakerphone(enabled);
    }

    /**
     * Turns microphone capture on or off, which is separate from muting the outgoing audio stream
     * in muteLocalAudio.
     */
    public void enableLocalAudio( MethodCall call) {
            boolean enabled = (boolean) call.arguments;
            Log.d(LOG_TAG, "是否开启音频采集:"+enabled);
            engineState.getRtcEngine().enableLocalAudio(enabled);
    }public void muteLocalAudio( MethodCall call) {
        // When audioOn is false, the stream is muted and the recording volume set to 0. When it is
        // true, the stream is unmuted and the volume set to 100.
        boolean audioOn = (boolean) call.arguments;
        engineState.getRtcEngine().muteLocalAudioStream(!audioOn);
        if(!audioOn){
            engineState.getRtcEngine().adjustRecordingSignalVolume(0);
        }else{
            engineState.getRtcEngine().adjustRecordingSignalVolume(100);
        }
    }

    /**
     * mute is unboxed when passed to the engine, so a missing or null value throws a
     * NullPointerException.
     */
    public void muteRemoteAudio(final MethodCall call) {
        HashMap<String, Object> dicc = (HashMap<String, Object>) call.arguments;
        Boolean mute = (Boolean) dicc.get("mute");
        int uid = (int) dicc.get("uid");
        engineState.getRtcEngine().muteRemoteAudioStream(uid, mute);
    }

    public void pauseKit() {
        // Passes the state's event listener to the plugin globals.
        PluginGlobals.getInstance().pause(engineState.getEventListener());
    }

    public void resumeKit() {
        PluginGlobals.getInstance().resume(engineState.getEventListener());
    }

    /**
     * Leaves the channel through the helper, mutes remote streams for non-host roles, stops the
     * preview and player, and cancels pending handler work. It then drops the views and containers
     * so the next layout builds new ones, and clears the root layout. The live player must be
     * non-null.
     */
    public void leaveChannel() {
        engineState.getRtcHelper().leaveChannel();
        if (engineState.getRtcEngine() != null) {
            Log.i(LOG_TAG, "---- onMethodCall ====222222=======leavechannel");
            if (engineState.getRole() != 1){
                engineState.getRtcEngine().muteAllRemoteVideoStreams(true);
                engineState.getRtcEngine().muteAllRemoteAudioStreams(true);
            }
            engineState.getRtcEngine().stopPreview();
        }
        engineState.getLivePlayer().stopPlay();
        // Clears every pending post on this handler, including the 2000 ms first-frame check and
        // queued Dart notifications.
        if(engineState.getHandler()  != null) {
            engineState.getHandler().removeCallbacksAndMessages(null);
        }
        engineState.setLocalView(null);
        engineState.setLocalParams(null);
        engineState.setRemoteView (null);
        engineState.setRemoteParams (null);
        // The banner and avatar views are kept, so they leave the old containers first.
        if (engineState.getLocalContainer() != null) {
            engineState.getLocalContainer().removeAllViews();
        }
        if (engineState.getRemoteContainer() != null) {
            engineState.getRemoteContainer().removeAllViews();
        }
        engineState.setLocalContainer(null);
        engineState.setRemoteContainer (null);
        // Marks preview as off once the views and containers have been dropped.
        engineState.setPreviewState(0);
        engineState.getRootLayout() .removeAllViews();
        // Runs last, after the views and handler posts have been cleared.
        engineState.getEventListener().release (engineState.getEventListener());
    }
    //释放资源
    public void release( int type) {
        // The relay is reset for every type. Only type 1 also clears the PK sentinel and performs
        // the full leaveChannel teardown.
        engineState.getRelayHelper().reset();
        if (type == 1) {
            pkMode = -999;
            leaveChannel();
        }
        Log.i(LOG_TAG, "---- onMethodCall --release--");
    }

    /**
     * enabled is unboxed, so null throws. For role 1, turning video off hides one view right away
     * on the calling thread and sets captureState to 2. Turning it on shows the view again through
     * runOnUiThread and returns captureState from 2 to 0. Other captureState values stay
     * unchanged.
     */
    public void enableLocalVideo( MethodCall call) {
        Log.i(LOG_TAG, "---- setVideo ----");
        Boolean enabled = (Boolean) call.arguments;
        Log.d(LOG_TAG, "是否开启视频采集:"+enabled);
        engineState.getRtcEngine().muteLocalVideoStream(!enabled);
        engineState.getRtcEngine().enableLocalVideo(enabled);
        engineState.setVideoEnabled(enabled);
        if(engineState.getRole() == 1){
            if(!enabled){
                // When the local side is main this hides the remote view, and otherwise the local
                // view, exactly as written here.
                if (engineState.isLocalMain()) {
                    if (engineState.getRemoteView() != null) {
                        engineState.getRemoteView().setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (engineState.getLocalView() != null) {
                        engineState.getLocalView().setVisibility(View.INVISIBLE);
                    }
                }
                engineState.setCaptureState(2);
            }
            else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (engineState.isLocalMain()) {
                            if (engineState.getRemoteView() != null) {
                                engineState.getRemoteView().setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (engineState.getLocalView() != null) {
                                engineState.getLocalView().setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                if(engineState.getCaptureState() == 2){
                    engineState.setCaptureState(0);
                }
            }
        }
    }

    /**
     * Width and height arrive as Doubles and are truncated, while fps goes through toFrameRate.
     * For example, 720.0 x 1280.0 at fps 25 becomes 720x1280 at 15 fps. The sizes stored in
     * engineState are not updated here.
     */
    public void setVideoConfig(MethodCall methodCall) {
        Log.i(LOG_TAG, "---- setVideoConfig ----");
        Map arguments = (Map) methodCall.arguments;
        int width = ((Double) arguments.get("width")).intValue();
        int height = ((Double) arguments.get("height")).intValue();
        int fps = (int) arguments.get("fps");
        //设置视频编码质量 width height ratecoe frameratecoe
        VideoEncoderConfiguration vec =
                new VideoEncoderConfiguration(
                        new VideoEncoderConfiguration.VideoDimensions(width, height),
                        toFrameRate(fps),
                        VideoEncoderConfiguration.STANDARD_BITRATE,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE
                );
                engineState.getRtcEngine().setVideoEncoderConfiguration(vec);
    }

    /**
     * When showing, role 1 delegates to the video helper, role 0 uses layoutSingleRemote, and role
     * 2 lays out by pkLayout and binds uid 0 locally and the given uid remotely. Any other role
     * does nothing. When hiding, the local view goes full screen and the remote view is torn down.
     */
    public void updatePkView(final boolean show, final int uid) {
        try {
            if (show) {
                switch (engineState.getRole()) {
                    case 1:
                        engineState.getVideoHelper().showRemote(uid);
                        break;
                    case 0:
                        layoutSingleRemote(uid);
                        break;
                    case 2:
                        applyLocalLayout();
                        if (engineState.getLocalView() != null) {
                            engineState.getRtcEngine().setupLocalVideo(
                                    new VideoCanvas(
                                            engineState.getLocalView(), getRenderMode(), 0
                                    ));
                        }
                        if (engineState.getRemoteView() != null) {
                            engineState.getRtcEngine().setupRemoteVideo(
                                    new VideoCanvas(
                                            engineState.getRemoteView(),
                                            getRenderMode(), uid
                                    ));
                        }
                        break;
                }
            } else {
                applyLayout(1);
                layoutRemoteView(3);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void applyLocalLayout() {
        try {
            // With pkLayout 0 the local view goes full screen and the remote view is hidden.
            // Otherwise the two are placed side by side in the PK area.
            if (engineState.getPkLayout() == 0) {
                applyLayout(1);
                layoutRemoteView(3);
            } else {
                applyLayout(2);
                layoutRemoteView(2);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void onRemoteStart(int uid) {
        // The uid is recorded before the role check. Even for role 0 or below, later state-1
        // events then go to onRemoteRestart instead.
        remoteUid = uid;
        if (engineState.getRole() <= 0) return;
        updateVideoView(engineState.getLocalView(), View.VISIBLE);
        startRemoteView(uid);
        engineState.setRemoteVideoState(0);
        MethodChannel channel = engineState.getChannel();
        channel.invokeMethod("startTarVideo", uid);
    }

    private void onRemoteStop(int uid) {
        // Hides the local view when the local side is main, and otherwise the remote view. It then
        // tells Dart and sets remoteVideoState to 1.
        if (engineState.isLocalMain()) {
            updateVideoView(engineState.getLocalView(), View.INVISIBLE);
        } else {
            updateVideoView(engineState.getRemoteView(), View.INVISIBLE);
        }
        MethodChannel channel = engineState.getChannel();
        channel.invokeMethod("stopTarVideo", uid);
        engineState.setRemoteVideoState(1);
    }
        private void onRemoteRestart(int uid) {
        // Roles 0 and below are ignored. For other roles this shows the same view onRemoteStop
        // hid, clears state 1 back to 0, and sends startTarVideo again.
        if (engineState.getRole() <= 0) return;
        if (engineState.isLocalMain()) {
            updateVideoView(engineState.getLocalView(), View.VISIBLE);
        } else {
            updateVideoView(engineState.getRemoteView(), View.VISIBLE);
        }
        if(engineState.getRemoteVideoState() == 1){
            engineState.setRemoteVideoState(0);
        }
        MethodChannel channel = engineState.getChannel();
        channel.invokeMethod("startTarVideo", uid);
    }

    @Override//当一个新的远程用户加入频道时
    public void onUserJoined(final int uid, int elapsed) {
        // Masking with 0xFFFFFFFFL logs the uid as unsigned; for example, -1 logs as 4294967295.
        // Roles 0 and below get no Dart notice.
        Log.i(LOG_TAG, "用户加入 " + (uid & 0xFFFFFFFFL));
        if (engineState.getRole() <= 0) return;
        engineState.getHandler().post(new Runnable() {
            @Override
            public void run() {
                MethodChannel channel = engineState.getChannel();
                channel.invokeMethod("onUserJoined", uid);
            }
        });
    }

        @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        Log.d(LOG_TAG, "用户离开: " + stats.totalDuration);
        // Dart always receives onLeaveSuccess with 0, whatever the stats contain.
        engineState.getHandler().post(new Runnable() {
            @Override
            public void run() {
                MethodChannel channel = engineState.getChannel();
                channel.invokeMethod("onLeaveSuccess", 0);
            }
        });
    }
        @Override
    public void onRemoteAudioStateChanged(final int uid, int state, int reason, int elapsed) {
        // Only states 0 and 1 are forwarded. Every other audio state is ignored.
        if (state == 0) {//stopped
            engineState.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MethodChannel channel = engineState.getChannel();
                    channel.invokeMethod("stopAudio", uid);
                }
            });
        } else if (state == 1) {//starting
            engineState.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MethodChannel channel = engineState.getChannel();
                    channel.invokeMethod("startAudio", uid);
                }
            });
        }
    }
        @Override
    public void onError(int err) {
        // Only errors 109 and 110 reach Dart, as errToken; all others are dropped.
        if (err == 109 || err == 110) {
            engineState.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MethodChannel channel = engineState.getChannel();
                    channel.invokeMethod("errToken", 0);
                }
            });
        }
    }

    /**
     * Called on the state's handler from onUserOffline.
     */
    private void notifyUserOffline(final int uid) {
        MethodChannel channel = engineState.getChannel();
        channel.invokeMethod("onUserOffline", uid);
    }
        @Override
    public void onFirstRemoteVideoFrame(final int uid, int width, int height, int elapsed) {
        Log.i(LOG_TAG, "onMethodCall Channel media relay state changed, State: " + elapsed);
        // The flag is set right away, while the Dart firstFrame notice waits 100 ms on the
        // handler.
        firstRemoteFrameReceived = true;
        engineState.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MethodChannel channel = engineState.getChannel();
                channel.invokeMethod("firstFrame", uid);
            }
        }, 100);
    }
        @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        // The map is built before the role check. Posting through a new main-looper Handler means
        // leaveChannel's removeCallbacksAndMessages on the state's handler cannot cancel this
        // post.
        HashMap<String, Object> dicc = new HashMap<>();
        dicc.put("uid", uid);
        dicc.put("txQuality", txQuality);
        dicc.put("rxQuality", rxQuality);
        if (engineState.getRole() <= 0) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MethodChannel channel = engineState.getChannel();
                channel.invokeMethod("onNetworkQualityChanged", dicc);
            }
        });
    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        // Dart always gets onRewToken with 0, so Dart is expected to supply the new token.
        engineState.getHandler().post(new Runnable() {
            @Override
            public void run() {
                MethodChannel channel = engineState.getChannel();
                channel.invokeMethod("onRewToken", 0);
            }
        });
    }
        @Override
    public void onChannelMediaRelayStateChanged(int state, int code) {
        Log.i(LOG_TAG, "onMethodCall Channel media relay state changed, State: " + state + ", Code: " + code);
        // Relay state 2 calls updateBitrate(1) on the helper and state 3 calls onRelayFailed.
        // Other states are only logged.
        if (state == 2) {
            engineState.getRtcHelper().updateBitrate(1);
        } else if (state == 3) {
            engineState.getRtcHelper().onRelayFailed();
        }
    }
            @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        // Checked in order: state 1 with no remote yet starts, state 0 stops only for role 1, and
        // state 1 with a known remote restarts. For example, the first state 1 runs onRemoteStart,
        // the next state 1 runs onRemoteRestart, and after onUserOffline a state 1 starts again.
        // Other states are ignored.
        Log.i(LOG_TAG, "onRemote视频状态变化: " + (uid & 0xFFFFFFFFL) + " 状态: " + state + " 原因: " + reason);
        if (remoteUid == -1 && state == 1) {
            runOnUiThread(() -> onRemoteStart(uid));
        } else if (state == 0 && engineState.getRole() == 1) {
            runOnUiThread(() -> onRemoteStop(uid));
        } else if (state == 1) {
            runOnUiThread(() -> onRemoteRestart(uid));
        }
    }
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Log.i(LOG_TAG, "加入房间 " + channel + " " + (uid & 0xFFFFFFFFL));
        // Cleared here, before the post, so a first remote frame that arrives before the
        // runnable runs still counts for the 2000 ms check.
        firstRemoteFrameReceived = false;
        // Dart gets onJoinSuccess for every role. The delayed check is posted from inside this
        // runnable, so its 2000 ms count starts when the runnable runs, not when the callback
        // fired.
        engineState.getHandler().post(new Runnable() {
            @Override
            public void run() {
                MethodChannel channel = engineState.getChannel();
                channel.invokeMethod("onJoinSuccess", uid);
                    if(engineState.getRole() == 1){
                        // If onFirstRemoteVideoFrame does not set firstRemoteFrameReceived
                        // within 2000 ms, Dart gets stopTarVideo with 0. previewState drops to 0 in either case.
                        // 2秒内未收到远端首帧则通知停止
                        engineState.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!firstRemoteFrameReceived){
                                    engineState.getChannel().invokeMethod("stopTarVideo", 0);
                                }
                                engineState.setPreviewState(0);
                            }
                        }, 2000);
                    }
            }
        });
    }
}
