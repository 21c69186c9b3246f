// Stand-in for the Tencent live SDK's live player, which plays a stream from a URL. It keeps the URL
// it plays and logs each call.
package com.tencent.rtmp;

import android.util.Log;

public class TXLivePlayer {
    public String playingUrl;

    /**
     * Only the url is recorded; nothing is fetched or drawn, unlike the SDK.
     */
    public void startPlay(String url) {
        Log.i("TXLivePlayer", "startPlay " + url);
        playingUrl = url;
    }

    public void stopPlay() {
        Log.i("TXLivePlayer", "stopPlay");
        playingUrl = null;
    }
}
