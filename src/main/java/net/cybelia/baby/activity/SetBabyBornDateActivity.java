/*
 * Lets the user pick either an expected birth date or a last menstruation date, derives the other
 * by 280 days, and saves both. onCreate loads both times from mConfig or defaults them, builds the
 * two date pickers seeded with them, and shows them. onDateSet recomputes the partner date,
 * rebuilds the other picker and refreshes the labels. The save button writes both times to
 * mConfig, broadcasts an update action and closes. Both pickers share this activity as their
 * callback, so onDateSet tells them apart by reference.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

import net.cybelia.baby.R;

/**
 * 预产期
 */
public class SetBabyBornDateActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {

    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private TextView mTextYouBabyBornDate;//您的宝宝预产期：xxx
    private Button mBtnBabyBornDate, mBtnLastMenstruationDate, mBtnSave;
    /**
     * Epoch milliseconds of the expected birth date; onDateSet keeps it 280 days after
     * mLastMenstruationTime, while values read from mConfig are used as stored.
     */
    private long mBabyBornTime = 0;
    private long mLastMenstruationTime = 0;
    /**
     * Both dialogs report to onDateSet; each is rebuilt whenever the other's date changes so that
     * it opens on the current value.
     */
    private TimePickerDialog mBabyBornTimePickerDialog, mLastMenstruationTimePickerDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_baby_born_date);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBabyBornDate = (Button) findViewById(R.id.btnBabyBornDate);
        mBtnLastMenstruationDate = (Button) findViewById(R.id.btnLastMenstruationDate);
        mTextYouBabyBornDate = (TextView) findViewById(R.id.textYouBabyBornDate);
        mBtnSave = (Button) findViewById(R.id.btnSave);
        mBtnBack.setOnClickListener(this);
        mBtnBabyBornDate.setOnClickListener(this);
        mBtnLastMenstruationDate.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mTextTitle.setText(R.string.set_baby_born_date);
        mBabyBornTime = mConfig.getBabyBornTime();
        mLastMenstruationTime = mConfig.getLastMenstruationTime();
        // A non-positive value in either slot counts as unset, and both are then replaced together
        // so they stay consistent: last menstruation becomes now, and the birth date becomes now
        // plus 280 days (40 weeks).
        if (mBabyBornTime <= 0 || mLastMenstruationTime <= 0) {
            mLastMenstruationTime = System.currentTimeMillis();
            mBabyBornTime = getTimeAddDay(mLastMenstruationTime, 280);
        }
        // The pickers must be built after the times are settled, since each captures its field as
        // the date it opens on.
        initBabyBornTimePickerDialog();
        initLastMenstruationTimePickerDialog();
        displayTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnBabyBornDate) {
            if (mBabyBornTimePickerDialog != null) {
                mBabyBornTimePickerDialog.show(mFragmentManager, "year_month_day");
            }
        } else if (v == mBtnLastMenstruationDate) {
            if (mLastMenstruationTimePickerDialog != null) {
                mLastMenstruationTimePickerDialog.show(mFragmentManager, "year_month_day");
            }
        } else if (v == mBtnSave) {
            // Only positive times are written; otherwise nothing is saved and the activity stays
            // open.
            if (mBabyBornTime > 0 && mLastMenstruationTime > 0) {
                mConfig.setBabyBornTime(mBabyBornTime);
                mConfig.setLastMenstruationTime(mLastMenstruationTime);
                toast(R.string.save_success);
                // Receivers of this action are notified only after both values are stored.
                sendBroadcast(new Intent("net.cybelia.baby.ACTION_UPDATE_BABY_BORN"));
                finish();
            } else {
                toast(R.string.save_failure);
            }
        }
    }

    /**
     * Builds the birth-date picker over a fixed window, from 00:00:00 on January 1 four years
     * before the current year to 23:59:59 on December 31 four years after it, opening on
     * mBabyBornTime.
     */
    private void initBabyBornTimePickerDialog() {
        long currentTime = System.currentTimeMillis();
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeInMillis(currentTime);
        minCalendar.add(Calendar.YEAR, -4);
        minCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        minCalendar.set(Calendar.DAY_OF_MONTH, 1);
        minCalendar.set(Calendar.HOUR_OF_DAY, 0);
        minCalendar.set(Calendar.MINUTE, 0);
        minCalendar.set(Calendar.SECOND, 0);
        long minTime = minCalendar.getTimeInMillis();

        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTimeInMillis(currentTime);
        maxCalendar.add(Calendar.YEAR, 4);
        maxCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
        maxCalendar.set(Calendar.DAY_OF_MONTH, 31);
        maxCalendar.set(Calendar.HOUR_OF_DAY, 23);
        maxCalendar.set(Calendar.MINUTE, 59);
        maxCalendar.set(Calendar.SECOND, 59);
        long maxTime = maxCalendar.getTimeInMillis();

        mBabyBornTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
                .setTitleString(getString(R.string.picker_date_title))
                .setType(Type.YEAR_MONTH_DAY)
                .setCyclic(false)
                .setMinMilliseconds(minTime)
                .setMaxMilliseconds(maxTime)
                .setCurrentMilliseconds(mBabyBornTime)
                .setCallBack(this)
                .build();
    }

    /**
     * Uses the same window as the birth-date picker but opens on mLastMenstruationTime; onDateSet
     * calls it again to reseed the dialog.
     */
    private void initLastMenstruationTimePickerDialog() {
        long currentTime = System.currentTimeMillis();
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeInMillis(currentTime);
        minCalendar.add(Calendar.YEAR, -4);
        minCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        minCalendar.set(Calendar.DAY_OF_MONTH, 1);
        minCalendar.set(Calendar.HOUR_OF_DAY, 0);
        minCalendar.set(Calendar.MINUTE, 0);
        minCalendar.set(Calendar.SECOND, 0);
        long minTime = minCalendar.getTimeInMillis();

        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTimeInMillis(currentTime);
        maxCalendar.add(Calendar.YEAR, 4);
        maxCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
        maxCalendar.set(Calendar.DAY_OF_MONTH, 31);
        maxCalendar.set(Calendar.HOUR_OF_DAY, 23);
        maxCalendar.set(Calendar.MINUTE, 59);
        maxCalendar.set(Calendar.SECOND, 59);
        long maxTime = maxCalendar.getTimeInMillis();

        mLastMenstruationTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
                .setTitleString(getString(R.string.picker_date_title))
                .setType(Type.YEAR_MONTH_DAY)
                .setCyclic(false)
                .setMinMilliseconds(minTime)
                .setMaxMilliseconds(maxTime)
                .setCurrentMilliseconds(mLastMenstruationTime)
                .setCallBack(this)
                .build();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Reduces the picked instant to year, month and day. The month is made 1-based here and
        // getTime turns it back, so the resulting time keeps the current time of day rather than
        // the picker's.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millseconds);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        if (mBabyBornTimePickerDialog == timePickerView) {
            mBabyBornTime = getTime(year, month, day);
            // Example: a birth date on day 300 of a year gives day 20 of the same year here;
            // Calendar.add rolls across month and year boundaries as needed.
            mLastMenstruationTime = getTimeAddDay(mBabyBornTime, -280);
            // The other picker opens on the derived date.
            initLastMenstruationTimePickerDialog();
            displayTime();
        } else if (mLastMenstruationTimePickerDialog == timePickerView) {
            mLastMenstruationTime = getTime(year, month, day);
            mBabyBornTime = getTimeAddDay(mLastMenstruationTime, 280);
            initBabyBornTimePickerDialog();
            displayTime();
        }
    }

    /**
     * Writes the same formatted birth date into both the button and the summary sentence, so the
     * two always agree; the summary is a resource format with one argument.
     */
    private void displayTime() {
        CharSequence babyBornDate = getDate(mBabyBornTime);
        mBtnBabyBornDate.setText(babyBornDate);
        CharSequence lastMenstruationDate = getDate(mLastMenstruationTime);
        mBtnLastMenstruationDate.setText(lastMenstruationDate);
        String youBabyBornDate = getString(R.string.you_baby_born_date_format, babyBornDate);
        mTextYouBabyBornDate.setText(youBabyBornDate);
    }

    /**
     * Formats with a pattern taken from resources through the platform DateFormat, in the device's
     * default time zone.
     */
    private CharSequence getDate(long millseconds) {
        return DateFormat.format(getString(R.string.yyyy_MM_dd_english_date_format), millseconds);
    }

    /**
     * Takes a 1-based month and converts it to Calendar's 0-based field; hour, minute, second and
     * millisecond come from the moment of the call.
     */
    private long getTime(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTimeInMillis();
    } 

    /**
     * Shifts by whole calendar days; a negative count moves backwards, as with -280 in onDateSet.
     */
    private long getTimeAddDay(long oldTime, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(oldTime);
        calendar.add(Calendar.DATE, day);
        return calendar.getTimeInMillis();
    }

    /**
     * No extras are passed; everything the screen shows is read from mConfig in onCreate.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, SetBabyBornDateActivity.class);
        context.startActivity(intent);
    }
}
