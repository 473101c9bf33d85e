/*
 * Flattens a set of sections into one RecyclerView list, where each section is a title row
 * followed by its item rows. Subclasses supply the section and item counts, titles, item view
 * types, holders and binding. getItemCount and getItemViewType walk the sections on every call to
 * map a flat position to a section. Title rows use view type 0 and a holder built here, so
 * viewTypeInSection must not return 0, or onBindViewHolder would cast an item holder to the title
 * holder.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.R;

public abstract class SectionBaseAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Reserved view type for title rows; both onCreateViewHolder and onBindViewHolder branch on
     * it.
     */
    private static final int TitleType = 0;

    public abstract int sectionCount();

    public abstract int itemCountInSection(int section);

    @NonNull
    public abstract String sectionTitle(int section);

    public abstract int viewTypeInSection(int section);

    @NonNull
    public abstract RecyclerView.ViewHolder viewHolderForType(int viewType);

    /**
     * Receives only the holder and its view type, not the position or section, so item binding has
     * just the view type to go on.
     */
    public abstract void bindHolder(RecyclerView.ViewHolder holder, int resViewType);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TitleType) {
            // The context is stored only when a title holder is created; item holders come from
            // viewHolderForType, which is not given the parent.
            context = parent.getContext();
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            return new PublishTitleViewHolder(linearLayout);
        } else {
            return viewHolderForType(viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Title rows are bound here; item rows are handed to bindHolder with their view type.
        if (getItemViewType(position) == TitleType) {
            ((PublishTitleViewHolder) holder).textView.setText(sectionTitle(sectionIndexForPosition(position)));
        } else {
            bindHolder(holder, getItemViewType(position));
        }
    }

    @Override
    public int getItemCount() {
        int result = 0;
        int sectionCount = sectionCount();

        if (sectionCount <= 0) {
            return 0;
        }

        // Each section adds one title row plus its items, so sections with 2 and 3 items give 3 +
        // 4 = 7 rows. A section with zero items still shows its title.
        for (int i = 0; i < sectionCount; i++) {
            int itemCountInSection = itemCountInSection(i);
            result += itemCountInSection + 1;
        }


        return result;
    }


    @Override
    public int getItemViewType(int position) {

        int sectionStart = 0;

        int numSections = sectionCount();

        // Section i covers positions sectionStart to sectionStart plus its item count, with the
        // first of these being its title. With 2- and 3-item sections, position 5 fails section 0
        // (5 > 2), the start moves to 3, and 5 <= 6 gives section 1's type.
        for (int i = 0; i < numSections; i++) {
            if (position == sectionStart) {
                return TitleType;//ViewType为0是表头View
            } else if (position <= sectionStart + itemCountInSection(i)) {
                return viewTypeInSection(i);
            }
            sectionStart = sectionStart + itemCountInSection(i) + 1;
        }
        // Positions past the last section, and every position when there are no sections, yield
        // -1.
        return -1;
    }

    /**
     * Returns the first section whose start is at or after the position. This is that section's
     * own index only for title positions, and onBindViewHolder calls it only for those. Position 3
     * in the example passes over section 0 (3 > 0) and matches section 1.
     */
    private int sectionIndexForPosition(int position) {
        int sectionStart = 0;

        int numSections = sectionCount();

        for (int i = 0; i < numSections; i++) {
            if (position <= sectionStart) {
                return i;
            }
            sectionStart = sectionStart + itemCountInSection(i) + 1;
        }
        return -1;
    }

    private class PublishTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private View separatorView;

        /**
         * Builds a vertical stack of the title text, a 1-pixel separator and a 20-pixel separator,
         * with both separators filled with the separator colour.
         */
        public PublishTitleViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            textView = new TextView(context);
            LinearLayout linearLayout = (LinearLayout) itemView;
            linearLayout.addView(textView);

            View separator1 = new View(itemView.getContext());
            linearLayout.addView(separator1);
            separator1.setBackgroundResource(R.color.colorSeparator);

            separatorView = new View(itemView.getContext());
            linearLayout.addView(separatorView);
            separatorView.setBackgroundResource(R.color.colorSeparator);

            LinearLayout.LayoutParams layoutParams = new
                    LinearLayout.LayoutParams(textView.getLayoutParams());
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(16, 10, 16, 10);
            textView.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams1 = new
                    LinearLayout.LayoutParams(textView.getLayoutParams());
            layoutParams1.height = 1;
            layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
            separator1.setLayoutParams(layoutParams1);

            LinearLayout.LayoutParams layoutParams2 = new
                    LinearLayout.LayoutParams(textView.getLayoutParams());
            layoutParams2.height = 20;
            layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
            separatorView.setLayoutParams(layoutParams2);
        }
    }
}
