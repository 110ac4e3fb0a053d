/*
 * Part of the stand-in for the GDT (QQ) ad SDK, which is not available to this build: the plain
 * placeholder view that its ads show.
 */
package com.qq.e.comm.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public final class StandInAdView {

    private StandInAdView() {
    }

    public static TextView create(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF00796B);
        return view;
    }

    /** Puts the view over the whole screen of the activity, as a full-screen ad. */
    public static void showFullScreen(Activity activity, View view) {
        ((ViewGroup) activity.findViewById(android.R.id.content))
                .addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static void remove(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
