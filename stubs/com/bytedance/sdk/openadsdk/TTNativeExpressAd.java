/*
 * Stand-in for the TT ad SDK's TTNativeExpressAd, which is not available to this build: render
 * makes a plain placeholder view (posted to the main looper); the view reports itself shown when
 * it is attached to a window and clicked when tapped. As an interaction ad it covers the
 * activity's screen and is dismissed right after (posted).
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private ExpressAdInteractionListener listener;
    private TextView view;

    TTNativeExpressAd(Context context) {
        this.context = context;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        handler.post(() -> {
            view = StandInAdView.create(context, "广告");
            view.setOnClickListener(v -> listener.onAdClicked(v, 1));
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    listener.onAdShow(v, 1);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            listener.onRenderSuccess(view, 0, 0);
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        StandInAdView.showFullScreen(activity, view);
        handler.post(() -> {
            StandInAdView.remove(view);
            ((AdInteractionListener) listener).onAdDismiss();
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (view != null) {
            StandInAdView.remove(view);
        }
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
