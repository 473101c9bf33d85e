/*
 * Fills in a navigation bar already inflated in an activity or view layout. The factory methods
 * wrap a Builder that finds the bar, the left and right containers and the title by fixed ids.
 * Each setter changes those views at once and returns the Builder for chaining, so there is no
 * final build step.
 */
package com.cydenex.FGroup.View;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydenex.FGroup.R;

public class NavigationBar {

    public static Builder Builder(Activity activity) {
        return new Builder(activity);
    }

    public static Builder Builder(View view) {
        return new Builder(view);
    }

    public static class Builder {

        private TextView textView;
        private View navigationBar;
        private LinearLayout leftLayout, rightLayout;

        /**
         * The layout must contain all four ids; a missing one leaves its field null, and the
         * matching setter then fails.
         */
        public Builder(Activity activity) {
            navigationBar = activity.findViewById(R.id.layout_nav_bar);
            leftLayout = activity.findViewById(R.id.layout_nav_left);
            rightLayout = activity.findViewById(R.id.layout_nav_right);
            textView = activity.findViewById(R.id.tv_nav_title);
        }

        public Builder(View view) {
            navigationBar = view.findViewById(R.id.layout_nav_bar);
            leftLayout = view.findViewById(R.id.layout_nav_left);
            rightLayout = view.findViewById(R.id.layout_nav_right);
            textView = view.findViewById(R.id.tv_nav_title);
        }

        /**
         * Replaces the item's layout params with wrap-content width and full height; items stack
         * in call order.
         */
        public Builder addLeftItem(View view) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
            view.setLayoutParams(layoutParams);
            leftLayout.addView(view);
            return this;
        }

        public Builder addRightItem(View view) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
            view.setLayoutParams(layoutParams);
            rightLayout.addView(view);
            return this;
        }

        public Builder setText(String text) {
            textView.setText(text);
            // Every title set also forces a 16sp size, overriding any size from the layout.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            return this;
        }

        public Builder setTextColor(int color) {
            textView.setTextColor(color);
            return this;
        }

        /**
         * Takes a drawable or color resource id, not a color value.
         */
        public Builder setBackground(int res) {
            navigationBar.setBackgroundResource(res);
            return this;
        }
    }
}
