/*
 * Stand-in for the Android-PickerView library, which no registry here serves: the dialog both
 * pickers show, with a "取消" / title / "确定" bar above the wheels.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BasePickerView {
    private final Dialog dialog;
    private final LinearLayout container;
    protected final LinearLayout wheels;

    /**
     * Always shows as a Dialog, so getDialog is never null here; the library's picker attaches to
     * the decor view instead unless built with isDialog(true).
     */
    BasePickerView(Context context, String title) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.addView(button(context, "取消", 0), new LinearLayout.LayoutParams(-2, -2));
        bar.addView(button(context, title, 1), new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(button(context, "确定", 2), new LinearLayout.LayoutParams(-2, -2));
        container.addView(bar);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        container.addView(wheels);
        dialog.setContentView(container);
    }

    private TextView button(Context context, String text, final int kind) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        if (kind != 1) {
            view.setTextColor(kind == 2 ? Color.rgb(0x05, 0x7d, 0xff) : Color.GRAY);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (kind == 2) {
                        onConfirm(v);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            view.setTextColor(Color.BLACK);
        }
        return view;
    }

    abstract void onConfirm(View v);

    public void show() {
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }
}
