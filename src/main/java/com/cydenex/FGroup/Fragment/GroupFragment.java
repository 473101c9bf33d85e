/*
 * Builds a tabbed page with a TabLayout bound to a ViewPager of four child fragments, plus a
 * button that opens RYSearchBoxActivity. prepareUI does all of the wiring, and afterUI does
 * nothing.
 */
package com.cydenex.FGroup.Fragment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydenex.FGroup.Activity.RYSearchBoxActivity;
import com.cydenex.FGroup.R;

//发现页面
public class GroupFragment extends FGBaseFragment {
    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_group;
    }

    @Override
    protected void prepareUI(View view) {
        TabLayout tlExpand = view.findViewById(R.id.tab_expand);
        ViewPager vpFinds = view.findViewById(R.id.vp_finds);

        view.findViewById(R.id.iv_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), RYSearchBoxActivity.class);
                // The extra ANIMAL_TYPE is passed as 1 and is read by the started activity.
                intent.putExtra("ANIMAL_TYPE",1);
                startActivity(intent);
            }
        });

        // items and fragments are parallel arrays: items[i] is the tab title of fragments[i].
        // getCount uses fragments.length while getPageTitle indexes items, so both arrays must
        // keep the same length.
        String[] items = new String[]{"遇见ta", "投放点", "送养中", "守护中"};
        Fragment[] fragments = new Fragment[]{
                RYTinFragment.newInstance(),
                RYBoxInfoFragment.newInstance("0"),
                RYAnimalAdoptFragment.newInstance("1"),
                RYAnimalAdoptFragment.newInstance("3"),
        };
        // The adapter uses the child fragment manager, so the pages belong to this fragment.
        // getItem returns the instances already built above rather than creating new ones.
        FragmentStatePagerAdapter statePagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return items[position];
            }
        };
        vpFinds.setAdapter(statePagerAdapter);
        vpFinds.setCurrentItem(0);
        // With four pages, a limit of 3 on each side keeps every page created whichever tab is
        // selected.
        vpFinds.setOffscreenPageLimit(3);
        // The tabs are built from the adapter's getPageTitle, so this call must come after
        // setAdapter.
        tlExpand.setupWithViewPager(vpFinds);
    }

    @Override
    protected void afterUI() {

    }
}
