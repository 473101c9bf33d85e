/*
 * Builds a section header row in code rather than from a layout file. The constructor appends
 * three children to the given LinearLayout in a fixed order: a title TextView, a thin divider
 * line, and a spacer view. The caller then sets the title with setText and shows or hides the
 * spacer with showSeparator. Margins are turned from dp into pixels through UnitChanger.
 */
package com.cydenex.FGroup.ViewHolder;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.UnitChanger;

public class SectionTitleHolder extends RecyclerView.ViewHolder {
    private TextView textView;
    private View separatorView;

    /**
     * The children are stacked in the order they are added, so the title sits above the divider
     * and the divider sits above the spacer.
     */
    public SectionTitleHolder(LinearLayout itemView) {
        super(itemView);

        textView = new TextView(itemView.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Left 15 dp, top and bottom 10 dp, and no right margin.
        layoutParams.setMargins(UnitChanger.dp2px(15), UnitChanger.dp2px(10), 0, UnitChanger.dp2px(10));
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        itemView.addView(textView);

        View sep = new View(itemView.getContext());//分割线
        // The height of 1 is in raw pixels, not dp, so the line stays one pixel thick on every
        // screen density.
        LinearLayout.LayoutParams sepLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        sepLayoutParams.setMargins(UnitChanger.dp2px(10), 0, UnitChanger.dp2px(10), 0);
        sep.setLayoutParams(sepLayoutParams);
        sep.setBackgroundResource(R.color.colorBackground);
        itemView.addView(sep);

        separatorView = new View(itemView.getContext());// 间隔
        LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        separatorView.setLayoutParams(separatorLayoutParams);
        separatorView.setBackgroundResource(R.color.colorBackground);
        itemView.addView(separatorView);
    }

    public void setText(String text) {
        if (textView != null)
        textView.setText(text);
    }

    /**
     * GONE also takes the spacer out of layout, so the header shrinks; INVISIBLE would keep its
     * space.
     */
    public void showSeparator(boolean showSeparator) {
        separatorView.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
    }
}
