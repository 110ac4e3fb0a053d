package com.leon.channel.helper;

import android.content.Context;

/**
 * Stand-in for the channel reader library (not served from a package registry). The original
 * reads the channel written into the signed APK; no channel is written in this build, so there
 * is none to read and it returns null, as the library does for an APK without a channel.
 */
public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        return null;
    }
}
