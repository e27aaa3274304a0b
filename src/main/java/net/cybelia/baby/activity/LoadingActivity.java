package net.cybelia.baby.activity;

import android.os.Bundle;

/**
 * 启动页: 记录首次启动的时间, 打开主界面
 */
public class LoadingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The start time is saved first. finish() keeps Back from returning here.
        saveStartAppTime();
        MainActivity.open(this);
        finish();
    }
}
