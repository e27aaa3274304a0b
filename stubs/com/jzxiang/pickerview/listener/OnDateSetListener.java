package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

// Stand-in for the date picker library's com.jzxiang.pickerview.listener.OnDateSetListener.
public interface OnDateSetListener {

    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
