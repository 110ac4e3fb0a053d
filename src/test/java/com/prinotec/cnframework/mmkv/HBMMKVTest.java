/*
 * Checks that HBMMKV writes go through to the "HBMMKV" SharedPreferences file, and that reading a
 * missing key gives back the default passed in.
 */
package com.prinotec.cnframework.mmkv;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinotec.cnframework.HBApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HBMMKVTest {

    @Test
    public void keepsValueForANewReader() {
        HBMMKV.INSTANCE.putLong("MMKV_LAST_REQUEST_PERMISSION_TIME", 1234L);
        HBMMKV.INSTANCE.putString("MMKV_USER_LOGIN_TOKEN", "token-1");

        // A reader fetched on its own by file name and mode shows the long was written to
        // SharedPreferences and not only held inside HBMMKV.
        SharedPreferences reader = HBApplication.getContext().getSharedPreferences("HBMMKV", Context.MODE_PRIVATE);
        assertEquals(1234L, reader.getLong("MMKV_LAST_REQUEST_PERMISSION_TIME", 0L));
        assertEquals("token-1", HBMMKV.INSTANCE.getString("MMKV_USER_LOGIN_TOKEN", ""));
        // MMKV_MUSIC_ENABLE is never written in this test, so the default true must come back.
        assertEquals(true, HBMMKV.INSTANCE.getBoolean("MMKV_MUSIC_ENABLE", true));
    }
}
