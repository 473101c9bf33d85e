package com.cydenex.FGroup.Util;

import android.view.View;
import android.view.ViewParent;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.cydenex.FGroup.Adapter.CardAdapter;

/**
 * Lifts the centred card of a card pager: its elevation goes from the adapter's base elevation
 * (a page or more away) up to MAX_ELEVATION_FACTOR times that (centred), and with scaling
 * enabled the centred card is also drawn 10% larger.
 */
public class ShadowTransformer implements ViewPager.PageTransformer {

    private final ViewPager viewPager;
    private final CardAdapter adapter;
    private boolean scalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        this.viewPager = viewPager;
        this.adapter = adapter;
    }

    public void enableScaling(boolean enable) {
        scalingEnabled = enable;
    }

    @Override
    public void transformPage(View page, float position) {
        // ViewPager measures position from its left padding, so with padding (neighbours showing)
        // the centred page is not at 0.
        int clientWidth = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        if (clientWidth > 0) {
            position -= (float) viewPager.getPaddingLeft() / clientWidth;
        }
        float closeness = 1 - Math.min(Math.abs(position), 1f);
        if (scalingEnabled) {
            page.setScaleX(1 + 0.1f * closeness);
            page.setScaleY(1 + 0.1f * closeness);
        }
        CardView card = cardOf(page);
        if (card != null) {
            float base = adapter.getBaseElevation();
            card.setCardElevation(base + base * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * closeness);
        }
    }

    /**
     * The adapter's card that lies inside page, or null.
     */
    private CardView cardOf(View page) {
        for (int i = 0; i < adapter.getCount(); i++) {
            CardView card = adapter.getCardViewAt(i);
            for (ViewParent v = card; v != null; v = v.getParent()) {
                if (v == page) {
                    return card;
                }
            }
        }
        return null;
    }
}
