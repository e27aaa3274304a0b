package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.baby.R;
import net.cybelia.baby.util.NormalUtils;

/**
 * 关于: 应用名称和版本, 服务协议与隐私政策, 个人信息和第三方清单, 备案号
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mBtnBack;
    private TextView mTextVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.about);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextVersion = (TextView) findViewById(R.id.textVersion);
        mBtnBack.setOnClickListener(this);
        // 点击版本号进入开发者选项
        mTextVersion.setOnClickListener(this);

        // The version label fills the app_version format with the installed version name.
        mTextVersion.setText(getString(R.string.app_version, NormalUtils.getAppVersionName(this)));
        // These link helpers are inherited, since this class does not define them; each takes its
        // text view and its format resource.
        addPrivacyServicesLinks((TextView) findViewById(R.id.textPrivacyServices), R.string.about_privacy_services_format);
        addPersonThirdListLinks((TextView) findViewById(R.id.textPersonThirdList), R.string.about_person_third_list_format);
        addAppIcpLinks((TextView) findViewById(R.id.textAppIcp));
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mTextVersion) {
            DeveloperOptionsActivity.open(this);
        }
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so callers pass an Activity context.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }
}
