/*
 * Stand-in for the GDT (QQ) ad SDK's SplashADListener, which is not available to this build.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError adError);

    void onADPresent();

    void onADClicked();
}
