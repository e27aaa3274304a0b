/*
 * Shows one pregnancy week's details from a week number and a serialized PregnancyInfo placed in
 * the launching intent by open. onCreate fills four text sections, sets the title from the week
 * and loads a native ad. onDestroy destroys that ad. Body text size is a percentage, taken from a
 * resource array by the stored index, applied to a base dimension. The right button opens the
 * text-size dialog, whose callback re-applies the size.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cybelia.baby.R;
import net.cybelia.baby.bmob.PregnancyInfo;

public class PregnancyDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView mTextTitle;
	private TextView mTextMainPoint;
	private TextView mTextBabyChanged;
	private TextView mTextMotherChanged;
	private TextView mTextRequiredReading;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private LinearLayout mGroupPregnancyDetails;
	
	private int[] mContentTextSizeValues;
	
	/**
	 * Passed to the text-size dialog so a new choice is applied at once to the visible text.
	 */
	private Callback mCallback = new Callback() {
		
		@Override
		public void callback() {
			initContentTextSize();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnancy_details);
		
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mGroupPregnancyDetails = (LinearLayout) findViewById(R.id.groupPregnancyDetails);
		mTextMainPoint = (TextView) findViewById(R.id.textMainPoint);
		mTextBabyChanged = (TextView) findViewById(R.id.textBabyChanged);
		mTextMotherChanged = (TextView) findViewById(R.id.textMotherChanged);
		mTextRequiredReading = (TextView) findViewById(R.id.textRequiredReading);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);
		
		mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
		mBtnRight.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnRight.setVisibility(View.VISIBLE);
		
		// Must be loaded before initContentTextSize, which indexes into it.
		mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
		
		initContentTextSize();
		
		Intent intent = this.getIntent();
		if (intent != null) {
			// Defaults to 0 when the extra is absent.
			int week = intent.getIntExtra(EXTRA_WEEK, 0);
			String title = getString(R.string.pregnancy_week, String.valueOf(week));
			PregnancyInfo info = (PregnancyInfo) intent.getSerializableExtra(EXTRA_PREGNANCY);
			// Without a PregnancyInfo, the title, the content and the ad are all left unset.
			if (info != null) {
				mTextTitle.setText(title);
				loadData(info);
				loadNativeAD();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			this.finish();
		} else if (v == mBtnRight) {
			displayContentTextSizeOptionsDialog(mCallback);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyNativeAD();
	}
	
	private void initContentTextSize() {
		int index = mConfig.getContentTextSizeIndex();
		// The stored index must lie within the array, or this lookup throws.
		int percent = mContentTextSizeValues[index];
		// Multiplying before dividing keeps integer precision: a 40 px base at 120 percent gives
		// 48 px.
		int size = getResources().getDimensionPixelSize(R.dimen.story_text_size) * percent / 100;
		// Only direct TextView children of the group are resized; views nested deeper keep their
		// size.
		for (int i = 0; i < mGroupPregnancyDetails.getChildCount(); i++) {
			View child = mGroupPregnancyDetails.getChildAt(i);
			if (child != null && child instanceof TextView) {
				((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
	}
	
	private void loadData(PregnancyInfo info) {
		mTextMainPoint.setText(info.getMainPoint());
		mTextBabyChanged.setText(info.getBabyChanged());
		mTextMotherChanged.setText(info.getMotherChanged());
		mTextRequiredReading.setText(info.getRequiredReading());
	}
	
	
	private static final String EXTRA_WEEK = "extra_week";
	private static final String EXTRA_PREGNANCY = "extra_pregnancy";
	
	public static final void open(Context context, int week, PregnancyInfo info) {
		Intent intent = new Intent(context, PregnancyDetailsActivity.class);
		intent.putExtra(EXTRA_WEEK, week);
		intent.putExtra(EXTRA_PREGNANCY, info);
		context.startActivity(intent);
	}

}
