/*
 * Supplies one card page per RYAnimalBean to a ViewPager and records each live page's CardView by
 * position, so CardAdapter callers can reach it. instantiateItem builds a page and returns the
 * page's view itself as its key. destroyItem removes the view and clears its slot. A card tap
 * passes that page's row to OnMeetClickListener.
 */
package com.cydenex.FGroup.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.cydenex.FGroup.Bean.RYAnimalBean;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class MeetAdapter extends PagerAdapter implements CardAdapter {

    private List<RYAnimalBean> users;
    private OnMeetClickListener listener;
    /**
     * Holds one slot per row. A slot is null until its page is instantiated and null again after
     * the page is destroyed, so getCardViewAt returns null for pages that are not currently built.
     */
    private List<CardView> views;
    private float baseElevation;

    public MeetAdapter(List<RYAnimalBean> users, OnMeetClickListener listener) {
        this.users = users;
        this.listener = listener;
        views = new ArrayList<>();
        // Pre-fills the slots so that views.set works by index; users must be non-null here
        // because its size is read.
        for (int i = 0; i < users.size(); i++) {
            views.add(null);
        }
    }

    @Override
    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.adapter_meet, container, false);
        container.addView(view);

        TextView txtCharm =  view.findViewById(R.id.txt_charm);
        TextView txtActive = view.findViewById(R.id.txt_active);
        TextView txtName = view.findViewById(R.id.txt_name);
        TextView txtNum = view.findViewById(R.id.txt_num);
        TextView txtTel = view.findViewById(R.id.txt_tel);
        TextView tvTag1 = view.findViewById(R.id.tv_tag1);
        TextView tvTag2 = view.findViewById(R.id.tv_tag2);

        String photo = users.get(position).getPhoto();
        if (photo != null) {
            ImageView imgPhoto = view.findViewById(R.id.img_photo);
            GlideUtil.loadImage(photo, 50, imgPhoto, false);
        }

        txtName.setText(users.get(position).getAnimalManame());
        txtNum.setText("编号：" + users.get(position).getAnimalcode());
        txtTel.setText("联系：" + users.get(position).getCharity_tel());

        CardView cardView = view.findViewById(R.id.vc_meet);
        // The first card's own elevation becomes the base for all pages, and each card's maximum
        // elevation is that base times MAX_ELEVATION_FACTOR; while the base is still 0, it is read
        // again from the next card.
        if (baseElevation == 0) {
            baseElevation = cardView.getCardElevation();
        }
        cardView.setMaxCardElevation(baseElevation * MAX_ELEVATION_FACTOR);
        views.set(position, cardView);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.checkUser(users.get(position));
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        views.set(position, null);
    }

    public interface OnMeetClickListener {
        void checkUser(RYAnimalBean user);
    }
}
