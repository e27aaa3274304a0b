package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import net.cybelia.baby.R;
import net.cybelia.baby.fragment.PlayListFragment;

/**
 * 播放列表: hosts PlayListFragment, which closes this screen once a track is chosen.
 */
public class PlayListActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack;
    private TextView mTextTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.play_list);
        // replace rather than add: on recreation the fragment manager restores the old list.
        // replace removes it from the container, so only one list is shown.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.content, new PlayListFragment());
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, PlayListActivity.class));
    }
}
