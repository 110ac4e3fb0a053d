/*
 * Stand-in for the TT ad SDK's TTFullScreenVideoAd, which is not available to this build. Nothing
 * here shows it, so it has no members.
 */
package com.bytedance.sdk.openadsdk;

public class TTFullScreenVideoAd {
    TTFullScreenVideoAd() {
    }
}
