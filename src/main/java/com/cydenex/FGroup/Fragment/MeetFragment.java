/*
 * Hosts two tabbed pages in a ViewPager: the Meet2Fragment screen and an adopt-task screen.
 * setUpFragments must fill the class list before the adapter is built, because the adapter reads
 * its page count and page classes from that list.
 */
package com.cydenex.FGroup.Fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydenex.FGroup.R;

import java.util.ArrayList;
import java.util.List;

public class MeetFragment extends FGBaseFragment implements View.OnClickListener {

    /**
     * Tab titles are matched to fragmentNames by index, so both must keep the same order and
     * length.
     */
    private String[]titles = {"我的动物","领养守护"};
    private List<Class>fragmentNames;


    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_meet;
    }

    @Override
    protected void prepareUI(View view) {

        TabLayout tabLayout = view.findViewById(R.id.tab_meet);
        ViewPager viewPager = view.findViewById(R.id.vp_meet);
        setUpFragments();
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void afterUI() {

    }

    @Override
    public void onClick(View v) {

    }
    class MyAdapter extends FragmentStatePagerAdapter{

        MyAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {

            // Builds a new instance by reflection, which needs an accessible no-argument
            // constructor; if either exception is thrown, the page gets null.
            try {
                return (Fragment) fragmentNames.get(position).newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public int getCount() {
            return fragmentNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private void setUpFragments(){
        if(fragmentNames==null){
            fragmentNames = new ArrayList<>();
        }
        // Clearing first keeps the list at exactly two entries if prepareUI runs again on a new
        // view.
        fragmentNames.clear();
        fragmentNames.add(Meet2Fragment.class);
        fragmentNames.add(RYAdoptTaskFragment.class);
    }
}
