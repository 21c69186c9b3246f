// Stand-in for the Tencent live SDK's TXPlayerGlobalSetting.
package com.tencent.rtmp;

public class TXPlayerGlobalSetting {
    public static boolean licenseFlexibleValid;

    public static void setLicenseFlexibleValid(boolean valid) {
        licenseFlexibleValid = valid;
    }
}
