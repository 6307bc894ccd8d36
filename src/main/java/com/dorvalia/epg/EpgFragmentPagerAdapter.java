/*
 * Provides one pager page per date label. The page count and titles come from the label list, and
 * each page gets a new EpgFragment for the programs stored under that label. FragmentPagerAdapter
 * keeps the fragments it has made, so getItem runs only when a position has no fragment yet.
 */
package com.dorvalia.epg;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorvalia.channel2.Program;

import java.util.HashMap;
import java.util.List;

public class EpgFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "EpgFragmentPagerAdapter";
    private List<String> titleList;
    private HashMap<String, List<Program>> programList;

    public EpgFragmentPagerAdapter(FragmentManager fm, List<String> titles,
                                   HashMap<String, List<Program>> programs) {
        super(fm);
        this.titleList = titles;
        this.programList = programs;
    }


    @Override
    public int getCount() {
        return titleList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // EpgActivity builds the labels as exactly the map's keys, so every label finds its list.
        return EpgFragment.newInstance(programList.get(titleList.get(position)));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
