/*
 * Describes card sources that give a count, a base elevation and a card view by position.
 */
package com.cydenex.FGroup.Adapter;

import androidx.cardview.widget.CardView;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    int getCount();

    float getBaseElevation();

    CardView getCardViewAt(int position);
}
