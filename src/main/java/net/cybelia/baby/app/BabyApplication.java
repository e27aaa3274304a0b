package net.cybelia.baby.app;

import android.app.Application;

import cn.bmob.v3.Bmob;
import org.litepal.LitePal;

/**
 * The app's Application: the start-up that every screen relies on.
 */
public class BabyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
    }
}
