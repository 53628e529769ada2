package com.velritia.eraser.tool.help;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over the given help fragments; getItem returns the stored instances, which HelpActivity
 * drives directly. The descriptions and page type are not needed for paging.
 */
public class HelpViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public HelpViewPagerAdapter(FragmentManager fm, String[] description, int typeOfViewPager, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same stored instance each time. FragmentPagerAdapter caches pages by
        // position, so the list must not be reordered once paging starts.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
