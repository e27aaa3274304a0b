// Stand-in for the date picker library's com.jzxiang.pickerview.TimePickerDialog: a DialogFragment over
// android.widget.DatePicker, set up through the Builder form the app calls.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    private String mTitleString;
    private long mMinMilliseconds;
    private long mMaxMilliseconds;
    private long mCurrentMilliseconds;
    private OnDateSetListener mCallBack;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker datePicker = new DatePicker(getActivity());
        datePicker.setMinDate(mMinMilliseconds);
        datePicker.setMaxDate(mMaxMilliseconds);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCurrentMilliseconds);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitleString)
                .setView(datePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked day keeps the current date's time of day, held within min..max;
                        // reopening shows the last pick.
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        mCurrentMilliseconds = Math.min(Math.max(calendar.getTimeInMillis(), mMinMilliseconds),
                                mMaxMilliseconds);
                        mCallBack.onDateSet(TimePickerDialog.this, mCurrentMilliseconds);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static class Builder {

        private final TimePickerDialog mDialog = new TimePickerDialog();

        /** The dialog takes its context from the activity that shows it. */
        public Builder(Context context) {
        }

        public Builder setTitleString(String title) {
            mDialog.mTitleString = title;
            return this;
        }

        /** DatePicker shows year, month and day, the only type there is. */
        public Builder setType(Type type) {
            return this;
        }

        /** DatePicker's fields never wrap round. */
        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setMinMilliseconds(long millseconds) {
            mDialog.mMinMilliseconds = millseconds;
            return this;
        }

        public Builder setMaxMilliseconds(long millseconds) {
            mDialog.mMaxMilliseconds = millseconds;
            return this;
        }

        public Builder setCurrentMilliseconds(long millseconds) {
            mDialog.mCurrentMilliseconds = millseconds;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            mDialog.mCallBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            return mDialog;
        }
    }
}
