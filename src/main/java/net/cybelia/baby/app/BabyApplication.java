package net.cybelia.baby.app;

import android.app.Application;

import org.litepal.LitePal;

/**
 * The app's Application: the start-up that every screen relies on.
 */
public class BabyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}
