// Stand-in for the date picker library's com.jzxiang.pickerview.listener.OnDateSetListener.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {

    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
