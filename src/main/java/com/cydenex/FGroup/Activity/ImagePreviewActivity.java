/*
 * Shows a swipeable preview of a list of image paths passed in the launching intent, one page per
 * path, opening on a requested page. prepareUI finds the pager. afterUI reads the paths and the
 * start index from the intent and attaches an adapter. The inner adapter builds its fragments from
 * the activity's imagePaths field, so the paths must be read before the adapter is constructed.
 */
package com.cydenex.FGroup.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cydenex.FGroup.Fragment.ImagePreviewFragment;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.View.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends FGBaseActivity {

    public final static String IMAGE_PREVIEW_ARRAY_KEY = "ImagePreviewArray";

    public final static String IMAGE_PREVIEW_INDEX_KEY = "ImagePreviewIndex";

    /**
     * Null when the intent carries no path list; the adapter then reports zero pages.
     */
    private List<String> imagePaths;

    private PhotoViewPager viewPager;

    int index;

    @Override
    protected void prepareUI() {
        viewPager = findViewById(R.id.vp_image);
    }

    @Override
    protected void afterUI() {
        imagePaths = getIntent().getStringArrayListExtra(IMAGE_PREVIEW_ARRAY_KEY);
        index = getIntent().getIntExtra(IMAGE_PREVIEW_INDEX_KEY, 0);
        ImagePreviewAdapter adapter = new ImagePreviewAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // If the requested index is past the last path, or there are no paths, the pager opens on
        // the first page.
        if (imagePaths != null && index < imagePaths.size()){
            viewPager.setCurrentItem(index);
        }else {
            viewPager.setCurrentItem(0);
        }

    }

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_image_preview;
    }


    private class ImagePreviewAdapter extends FragmentPagerAdapter{

        private List<ImagePreviewFragment> fragments;

        /**
         * Creates one preview fragment per path up front, in path order, so page n shows
         * imagePaths.get(n); with two paths getCount is 2.
         */
        public ImagePreviewAdapter(FragmentManager fm) {
            super(fm);
            if (imagePaths != null){
                List<ImagePreviewFragment> fragments = new ArrayList<>();
                for (String path: imagePaths
                ) {
                    fragments.add(ImagePreviewFragment.newInstance(path));
                }
                this.fragments = fragments;
            }
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments == null) return null;
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Returns zero pages when no path list was supplied, so the pager never asks getItem
            // for a page in that case.
            return fragments == null ? 0 : fragments.size();
        }
    }
}
