/*
 * Stand-in for ShareSDK (cn.sharesdk, not served): sharing goes through Android's own chooser
 * (see cn.sharesdk.onekeyshare.OnekeyShare), so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
