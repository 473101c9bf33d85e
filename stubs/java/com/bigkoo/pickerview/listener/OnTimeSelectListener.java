/*
 * Stand-in for the Android-PickerView library, which no registry here serves: receives the
 * date chosen in a time picker.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
