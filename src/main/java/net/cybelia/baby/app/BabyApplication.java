package net.cybelia.baby.app;

import android.app.Application;

import cn.bmob.v3.Bmob;
import net.cybelia.baby.util.NormalUtils;

import org.litepal.LitePal;

/**
 * The app's Application: the start-up that every screen relies on.
 */
public class BabyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity, so the database and the cloud client are ready before any
        // screen uses them.
        LitePal.initialize(this);
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        // 播放器通知栏的按钮, 要在MainActivity创建通知之前
        NormalUtils.initXmNotificationCreator(this);
    }
}
