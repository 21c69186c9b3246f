// Stand-in for the Tencent live SDK's live pusher, which sends the camera to a streaming server.
package com.tencent.rtmp;

import android.util.Log;

public class TXLivePusher {
    public void stop() {
        Log.i("TXLivePusher", "stop");
    }
}
