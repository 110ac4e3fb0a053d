/*
 * Stand-in for the GDT (QQ) ad SDK's GDTADManager, which is not available to this build: the SDK
 * counts as initialised once it has been given an app id.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private boolean initialized;

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        initialized = appId != null && !appId.isEmpty();
        return initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
