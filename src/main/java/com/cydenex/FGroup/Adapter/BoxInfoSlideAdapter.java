/*
 * Supplies the three pages of a box detail pager: page 0 shows box details and page 1 the box's
 * animal list, both built from the box id, while page 2 is built from the charity id.
 */
package com.cydenex.FGroup.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.cydenex.FGroup.Fragment.RYAnimalListFragment;
import com.cydenex.FGroup.Fragment.RYBoxDetailInfoFragment;
import com.cydenex.FGroup.Fragment.RYBoxMaFragment;

public class BoxInfoSlideAdapter extends FragmentStateAdapter {
    private Integer boxid;
    private Integer charityid;
    private int pagenums = 3;

    public BoxInfoSlideAdapter(FragmentActivity activity, Integer boxid, Integer charityid) {
        super(activity);
        this.boxid = boxid;
        this.charityid = charityid;
    }

    @Override
    public Fragment createFragment(int position) {
        // Both ids must be non-null because toString is called on them; any position above 1 gets
        // the third page.
        if (position == 0) {
            return RYBoxDetailInfoFragment.newInstance(boxid.toString());
        } else if (position == 1) {
            return RYAnimalListFragment.newInstance(boxid.toString());
        }  else  {
            return RYBoxMaFragment.newInstance(charityid.toString());
        }
    }

    @Override
    public int getItemCount() {
        return pagenums;
    }
}
