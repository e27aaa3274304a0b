/*
 * Builds a dialog with year, month and day spinners, each filled from an integer resource array
 * whose entries are shown with a unit string appended. The constructor inflates the layout and
 * wires one adapter per spinner. It then builds the dialog and preselects the current time through
 * initDate. On OK, the selected positions are turned back into integers by the adapters and passed
 * to the callback. initDate can be called again before show to preselect another time.
 */
package net.cybelia.baby.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import java.util.Calendar;

import net.cybelia.baby.R;

public class DatePickerDialog {

    /**
     * Receives the integers at the selected positions of the year, month and date arrays, not
     * Calendar fields.
     */
    public static interface Callback {
        void callback(int year, int month, int date);
    }

    private Context mContext;
    private AlertDialog mDialog;
    private Spinner mSpinnerYear;
    private Spinner mSpinnerMonth;
    private Spinner mSpinnerDay;
    /**
     * Kept beyond the constructor because initDate uses its first entry as the base for the year
     * index.
     */
    private int[] mYearValues;
    private Callback mCallback;

    private IntArrayAdapter mYearAdapter;
    private IntArrayAdapter mMonthAdapter;
    private IntArrayAdapter mDayAdapter;

    public DatePickerDialog(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
        View view = LayoutInflater.from(mContext).inflate(R.layout.date_picker_layout, null);
        mSpinnerYear = (Spinner) view.findViewById(R.id.spinnerYear);
        mSpinnerMonth = (Spinner) view.findViewById(R.id.spinnerMonth);
        mSpinnerDay = (Spinner) view.findViewById(R.id.spinnerDay);
        Resources res = mContext.getResources();
        String year = res.getString(R.string.year);
        String month = res.getString(R.string.month);
        String day = res.getString(R.string.day);

        mYearValues = res.getIntArray(R.array.year_values);
        int[] monthValues = res.getIntArray(R.array.month_values);
        int[] dateValues = res.getIntArray(R.array.date_values);
        String[] spinner_years = getArray(mYearValues, year);
        String[] spinner_months = getArray(monthValues, month);
        String[] spinner_days = getArray(dateValues, day);
        mYearAdapter = new IntArrayAdapter(mContext, spinner_years, mYearValues);
        mMonthAdapter = new IntArrayAdapter(mContext, spinner_months, monthValues);
        mDayAdapter = new IntArrayAdapter(mContext, spinner_days, dateValues);
        mSpinnerYear.setAdapter(mYearAdapter);
        mSpinnerMonth.setAdapter(mMonthAdapter);
        mSpinnerDay.setAdapter(mDayAdapter);

        mDialog = new AlertDialog.Builder(mContext)
                .setDialogTitle(R.string.select_date)
                .setDialogView(view)
                .setButton1(R.string.cancel, null)
                .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no callback the click does nothing here, so dismiss is only called
                        // after a callback has received the date.
                        if (null != mCallback) {
                            final int year = mYearAdapter.getValue(mSpinnerYear.getSelectedItemPosition());
                            final int month = mMonthAdapter.getValue(mSpinnerMonth.getSelectedItemPosition());
                            final int date = mDayAdapter.getValue(mSpinnerDay.getSelectedItemPosition());
                            mCallback.callback(year, month, date);
                            dismiss();
                        }
                    }
                }).create();

        initDate(System.currentTimeMillis());
    }

    public void initDate(long timeInMills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMills);
        final int preYear = calendar.get(Calendar.YEAR);
        final int preMonth = calendar.get(Calendar.MONTH) + 1;
        final int preDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The index is an offset from the first year entry, which assumes the array holds
        // consecutive years from there. With a first entry of 2010 and a time in 2015, the year
        // spinner gets index 5. A year before the first entry clamps to 0.
        int selectedYear = preYear - mYearValues[0];
        selectedYear = selectedYear < 0 ? 0 : selectedYear;
        // Calendar.MONTH is zero-based, so preMonth runs 1 to 12 and this index runs back to 0 to
        // 11. For March, MONTH is 2, preMonth is 3 and the index is 2.
        int selectedMonth = preMonth - 1;
        selectedMonth = selectedMonth < 0 ? 0 : selectedMonth;
        // Day of month 1 maps to index 0; the clamp only guards against a negative result.
        int selectedDate = preDay - 1;
        selectedDate = selectedDate < 0 ? 0 : selectedDate;
        mSpinnerYear.setSelection(selectedYear);
        mSpinnerMonth.setSelection(selectedMonth);
        mSpinnerDay.setSelection(selectedDate);
    }

    public void show() {
        if (null != mDialog) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }

    /**
     * Joins each value with the unit by string concatenation, so 3 with unit "d" gives "3d". A
     * null array yields null, and an empty one yields an empty array.
     */
    protected String[] getArray(int[] array, String unit) {
        if (null != array) {
            String[] newArray = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                newArray[i] = "" + array[i] + unit;
            }
            return newArray;
        }
        return null;
    }
}
