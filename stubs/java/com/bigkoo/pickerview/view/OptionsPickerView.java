/*
 * Stand-in for the Android-PickerView library, which no registry here serves: one or two
 * linked NumberPicker wheels in a dialog; "确定" hands the chosen indexes to the listener.
 */
package com.bigkoo.pickerview.view;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker first;
    private final NumberPicker second;
    private List<List<T>> options2;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        super(builder.context, builder.title);
        listener = builder.listener;
        first = wheel(builder);
        second = wheel(builder);
        second.setVisibility(View.GONE);
        first.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond();
            }
        });
    }

    private NumberPicker wheel(OptionsPickerBuilder builder) {
        NumberPicker picker = new NumberPicker(builder.context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Text colour and size take effect only on API 29 and up, where NumberPicker has those
        // setters; the library applies them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            if (builder.textColorCenter != null) {
                picker.setTextColor(builder.textColorCenter);
            }
            if (builder.contentTextSize > 0) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        builder.contentTextSize, builder.context.getResources().getDisplayMetrics()));
            }
        }
        wheels.addView(picker, new LinearLayout.LayoutParams(0, -2, 1));
        return picker;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        this.options2 = options2;
        fill(first, options1);
        second.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        fillSecond();
    }

    public void setSelectOptions(int option1) {
        first.setValue(option1);
        fillSecond();
    }

    private void fillSecond() {
        if (options2 != null) {
            int i = first.getValue();
            fill(second, i < options2.size() ? options2.get(i) : null);
        }
    }

    private static void fill(NumberPicker picker, List<?> items) {
        int n = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(n, 1)];
        texts[0] = "";
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(0);
    }

    @Override
    void onConfirm(View v) {
        // The third index is always 0: this stub has no third wheel, while the library's picker
        // offers three linked levels.
        listener.onOptionsSelect(first.getValue(), options2 == null ? 0 : second.getValue(), 0, v);
    }
}
