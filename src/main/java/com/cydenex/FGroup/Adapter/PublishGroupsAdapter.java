/*
 * Lets the user sort groups into two sections, synced and not synced, each shown under its own
 * title row. All groups start in the unselected list, and a tap moves a group to the front of the
 * other list and redraws everything. Positions follow from the two list sizes, with S as the
 * selected count: position 0 is the first title, positions 1 to S are selected groups, position
 * S+1 is the second title, and the rest are unselected groups. getSelectedIndexArray gives the
 * caller the live selected list.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.ViewHolder.SectionTitleHolder;

import java.util.ArrayList;
import java.util.List;

public class PublishGroupsAdapter extends RecyclerView.Adapter {
    private static final int TitleType = 1;
    private static final int CircleType = 2;

    private Context context;
    private List<GroupBean> circles;

    /**
     * These lists hold the GroupBean objects themselves, despite their names; moving a group
     * between them uses remove, which matches by equals.
     */
    private ArrayList<GroupBean> selectedIndexArray = new ArrayList<>();
    private ArrayList<GroupBean> unselectedIndexArray = new ArrayList<>();

    public PublishGroupsAdapter(Context context, List<GroupBean> circles) {
        this.context = context;
        this.circles = circles;

        // A null or empty list leaves both sections empty, so only the two title rows are shown.
        if (this.circles != null) {
            if (this.circles.size() > 0) {
                for (GroupBean circle : this.circles) {
                    unselectedIndexArray.add(circle);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so it also reflects taps made after the call.
     */
    public ArrayList<GroupBean> getSelectedIndexArray() {
        return selectedIndexArray;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // A title row gets a bare horizontal LinearLayout wrapped in SectionTitleHolder; any other
        // view type returns null, although getItemViewType only yields these two.
        if (i == TitleType) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            return new SectionTitleHolder(linearLayout);
        } else if (i == CircleType) {
            View view = View.inflate(context, R.layout.adapter_group_select, null);
            return new PublishCircleViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (i == 0) {
            SectionTitleHolder titleHolder = (SectionTitleHolder) viewHolder;
            titleHolder.setText("同步的圈");
            // A title's separator shows only when its section is empty.
            titleHolder.showSeparator(selectedIndexArray.size() > 0 ? false : true);
        } else if (i == selectedIndexArray.size() + 1) {
            SectionTitleHolder titleHolder = (SectionTitleHolder) viewHolder;
            titleHolder.setText("不同步的圈");
            titleHolder.showSeparator(unselectedIndexArray.size() > 0 ? false : true);
        } else {
            PublishCircleViewHolder circleHolder = (PublishCircleViewHolder) viewHolder;

            // With 2 selected and 3 unselected: positions 1 and 2 read selected indexes 0 and 1,
            // position 3 is the second title, and positions 4 to 6 read unselected indexes 0 to 2
            // through i - 2 - 2.
            if (i <= selectedIndexArray.size()) {
                final GroupBean circle = selectedIndexArray.get(i - 1);
                circleHolder.circleTextView.setText(circle.getStoryname());
                circleHolder.selectImageView.setVisibility(View.VISIBLE);
                // Storytype 0 shows the flag and 1 hides it; any other value keeps the recycled
                // holder's flag state.
                switch (circle.getStorytype()) {
                    case 0:
                        circleHolder.img_flag.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        circleHolder.img_flag.setVisibility(View.INVISIBLE);
                        break;
                }

                circleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped group goes to the top of the other section; the full
                        // notifyDataSetChanged is used because every position after the change
                        // shifts.
                        selectedIndexArray.remove(circle);
                        unselectedIndexArray.add(0, circle);

                        notifyDataSetChanged();
                    }
                });
                // Only the last row of each section shows its separator.
                if (i == selectedIndexArray.size()) {
                    circleHolder.separatorView.setVisibility(View.VISIBLE);
                } else {
                    circleHolder.separatorView.setVisibility(View.GONE);
                }
            } else {
                final GroupBean circle = unselectedIndexArray.get(i - selectedIndexArray.size() - 2);
                circleHolder.circleTextView.setText(circle.getStoryname());
                circleHolder.selectImageView.setVisibility(View.INVISIBLE);
                switch (circle.getStorytype()) {
                    case 0:
                        circleHolder.img_flag.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        circleHolder.img_flag.setVisibility(View.INVISIBLE);
                        break;
                }

                circleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unselectedIndexArray.remove(circle);
                        selectedIndexArray.add(0, circle);

                        notifyDataSetChanged();
                    }
                });
                if (i == selectedIndexArray.size() + unselectedIndexArray.size() + 1) {
                    circleHolder.separatorView.setVisibility(View.VISIBLE);
                } else {
                    circleHolder.separatorView.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // The two extra items are the section titles, which are present even when both lists are
        // empty.
        return selectedIndexArray.size() + unselectedIndexArray.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 || position == selectedIndexArray.size() + 1 ? TitleType : CircleType;
    }

    private class PublishCircleViewHolder extends RecyclerView.ViewHolder {
        private TextView circleTextView;
        private ImageView selectImageView;
        private ImageView img_flag;
        private View separatorView;

        public PublishCircleViewHolder(View itemView) {
            super(itemView);

            circleTextView = itemView.findViewById(R.id.tv_chat_name);
            selectImageView = itemView.findViewById(R.id.iv_select);
            img_flag = itemView.findViewById(R.id.img_flag);
            separatorView = itemView.findViewById(R.id.view_separator);
        }
    }
}
