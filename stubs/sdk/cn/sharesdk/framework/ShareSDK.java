/*
 * Stand-in for the ShareSDK social sharing SDK (cn.sharesdk.framework.ShareSDK), which no package
 * registry serves. Holds only the member the app calls; sharing itself goes through Android's share
 * chooser (see cn.sharesdk.onekeyshare.OnekeyShare).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context sContext;

    /**
     * Initialises the SDK with the application context.
     */
    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }
}
