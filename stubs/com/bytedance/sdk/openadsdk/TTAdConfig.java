/*
 * Stand-in for the TT ad SDK's TTAdConfig, which is not available to this build. The stand-in
 * SDK has no use for the app id.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    TTAdConfig() {
    }

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
