/*
 * Hosts the settings screen: a title bar with a back button over a container that SettingsFragment
 * fills.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import net.cybelia.baby.R;
import net.cybelia.baby.fragment.SettingsFragment;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mBtnBack;
    private TextView mTextTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.settings);
        // The fragment is put into the content container on each create; replace removes anything
        // already there.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.content, new SettingsFragment());
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    /**
     * Starts the screen without extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }
}
