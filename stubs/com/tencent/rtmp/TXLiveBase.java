// Stand-in for the Tencent live SDK's TXLiveBase and its licence server, which cannot be reached
// here. The server always refuses: after setLicence, the listener set by then later gets a nonzero
// result on the main looper. No key passes it.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TXLiveBase {
    private static final TXLiveBase INSTANCE = new TXLiveBase();

    private TXLiveBaseListener listener;

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    /**
     * Context and key go unused and url is only logged; the real SDK fetches the licence from url
     * and checks key.
     */
    public void setLicence(Context context, String url, String key) {
        Log.i("TXLiveBase", "setLicence " + url);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLicenceLoaded(-1, "licence refused");
            }
        });
    }

    public void setListener(TXLiveBaseListener listener) {
        this.listener = listener;
    }
}
