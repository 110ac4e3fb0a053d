package com.prinotec.cnframework;

import android.app.Application;
import android.content.Context;

/**
 * Base application: keeps the application context in a static field for code that has no
 * context at hand. Read as {@code HBApplication.context} or {@code HBApplication.getContext()}.
 */
public class HBApplication extends Application {

    public static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }
}
