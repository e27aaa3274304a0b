package net.cybelia.baby.app;

import android.app.Application;

/**
 * The app's Application: the start-up that every screen relies on.
 */
public class BabyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
