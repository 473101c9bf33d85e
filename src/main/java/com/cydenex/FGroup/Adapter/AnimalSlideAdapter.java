/*
 * Supplies a fixed set of three pages to a ViewPager2. Position 0 is the basic-info page and
 * position 1 is the growth-record page, and both receive the animal id and the relation id. Every
 * other position falls through to the guidance page, which gets only the animal id as a string.
 */
package com.cydenex.FGroup.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.cydenex.FGroup.Fragment.RYAnimalInfoFragment;
import com.cydenex.FGroup.Fragment.RYAnimalStageFragment;
import com.cydenex.FGroup.Fragment.RYMasterFragment;

public  class AnimalSlideAdapter extends FragmentStateAdapter {

    private Long animalid;
    private Long relid;
    /**
     * Must stay in step with the switch in createFragment: any position of 2 or more lands in the
     * default branch, so raising this count without adding cases would repeat the guidance page.
     */
    private int pagenums = 3;

    public AnimalSlideAdapter(@NonNull FragmentActivity fragmentActivity, Long animalid, Long relid) {
        super(fragmentActivity);
        this.animalid = animalid;
        this.relid = relid;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:// 0=基本信息
                return RYAnimalInfoFragment.newInstance(this.animalid, this.relid);
            case 1:// 1=成长记录
                return RYAnimalStageFragment.newInstance(this.animalid, this.relid);
            default:// 2=大咖指导
                // toString is called directly on animalid here, so this page needs a non-null
                // animal id, while the other two pages take the Long as given.
                return RYMasterFragment.newInstance(animalid.toString());
        }
    }

    @Override
    public int getItemCount() {
        return pagenums;
    }
}
