/*
 * Sizes the remote view through Utils' layout methods and only then binds it to the uid on the
 * engine, so the uid's video renders into the view just placed.
 */
package com.example.flutter_plugin_player;

import io.agora.rtc2.video.VideoCanvas;

/**
 * How a host shows the remote user's video.
 */
public class VideoHelper {

    private final EngineState engineState;

    private final Utils utils;

    VideoHelper(EngineState engineState, Utils utils) {
        this.engineState = engineState;
        this.utils = utils;
    }

    /**
     * The remote user shows in the small rounded window, or with pkLayout 1 in the right half of
     * the PK split beside the local video.
     */
    public void showRemote(int uid) {
        if (engineState.getPkLayout() == 0) {
            utils.layoutRemoteView(4);
        } else {
            utils.applyLayout(2);
            utils.layoutRemoteView(2);
        }
        // Needs the engine and a remote view. The render mode is fit for renderType 2 and hidden
        // otherwise, per the tests.
        engineState.getRtcEngine().setupRemoteVideo(
                new VideoCanvas(engineState.getRemoteView(), utils.getRenderMode(), uid));
    }
}
