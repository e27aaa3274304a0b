package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.baby.R;

/**
 * 青少年模式: 用家长密码开启, 只有同一密码才能关闭
 */
public class AdolescentModeActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mBtnBack;
    private TextView mTextAdolescentMode;
    private EditText mEditPassword;
    private Button mBtnOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adolescent_mode);
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.adolescent_mode);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextAdolescentMode = (TextView) findViewById(R.id.textAdolescentMode);
        mEditPassword = (EditText) findViewById(R.id.editPassword);
        mBtnOk = (Button) findViewById(R.id.btnOk);
        mBtnBack.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        initView();
    }

    /**
     * Re-reads the stored mode, so the label and button always follow mConfig. It also clears the
     * field, so a used password never stays on screen.
     */
    private void initView() {
        boolean adolescentMode = mConfig.getAdolescentMode();
        mTextAdolescentMode.setText(adolescentMode ? R.string.adolescent_mode_on : R.string.adolescent_mode_off);
        mBtnOk.setText(adolescentMode ? R.string.close_adolescent_mode : R.string.open_adolescent_mode);
        mEditPassword.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnOk) {
            // An empty entry is rejected in both directions. When the mode is off, any non-empty
            // entry becomes the parent password. When it is on, only an exact, case-sensitive
            // match turns it off.
            String password = mEditPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                displayInputError(mEditPassword, R.string.parent_password_empty);
            } else if (!mConfig.getAdolescentMode()) {
                // The password is saved before the mode is switched on.
                mConfig.setAdolescentModeParentPassword(password);
                mConfig.setAdolescentMode(true);
                initView();
            } else if (password.equals(mConfig.getAdolescentModeParentPassword())) {
                // The stored password is kept after turning off; the next opening replaces it.
                mConfig.setAdolescentMode(false);
                initView();
            } else {
                displayInputError(mEditPassword, R.string.parent_password_wrong);
            }
        }
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, AdolescentModeActivity.class));
    }
}
