/*
 * Stand-in for the TT ad SDK's TTAdSdk, which is not available to this build: init makes the ad
 * manager, which is null before.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager adManager;

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        adManager = new TTAdManager();
        return adManager;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
