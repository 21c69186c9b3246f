// Stand-in for the Tencent live SDK's TXLiveBaseListener.
package com.tencent.rtmp;

public abstract class TXLiveBaseListener {
    public void onLicenceLoaded(int result, String reason) {}
}
