/*
 * Stand-in for the Android-PickerView library, which no registry here serves: Android's
 * DatePicker in a dialog; "确定" hands the chosen date to the listener.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener listener;
    private final DatePicker datePicker;

    public TimePickerView(TimePickerBuilder builder) {
        super(builder.context, "");
        listener = builder.listener;
        datePicker = new DatePicker(builder.context);
        wheels.addView(datePicker);
    }

    @Override
    void onConfirm(View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        listener.onTimeSelect(calendar.getTime(), v);
    }
}
