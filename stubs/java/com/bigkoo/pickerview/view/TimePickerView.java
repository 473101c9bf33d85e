/*
 * Stand-in for the Android-PickerView library, which no registry here serves: Android's
 * DatePicker (and TimePicker when hours or minutes are asked for) in a dialog; "确定" hands
 * the chosen date to the listener.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener listener;
    private final DatePicker datePicker;
    private TimePicker timePicker;

    public TimePickerView(TimePickerBuilder builder) {
        super(builder.context, "");
        listener = builder.listener;
        datePicker = new DatePicker(builder.context);
        wheels.addView(datePicker);
        if (builder.type[3] || builder.type[4]) {
            timePicker = new TimePicker(builder.context);
            timePicker.setIs24HourView(true);
            wheels.addView(timePicker);
        }
    }

    @Override
    void onConfirm(View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }
        listener.onTimeSelect(calendar.getTime(), v);
    }
}
