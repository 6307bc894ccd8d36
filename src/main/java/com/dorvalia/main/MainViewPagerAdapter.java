/*
 * Supplies a view pager with three fixed pages and tracks which fragment is live at each position.
 * Other code can then reach the page object the pager actually shows rather than a fresh instance.
 */
package com.dorvalia.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dorvalia.base.RootFragment;
import com.dorvalia.channel.ChannelFragment;
import com.dorvalia.comment.MainFragment;
import com.dorvalia.me.MeFragment;

public class MainViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Holds a position only from instantiateItem until destroyItem. A position without an entry
     * yields null from getRegisteredFragment.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 match no case and return null. getCount keeps the pager within
        // that range.
        RootFragment fragment = null;

        switch (position) {
            case 0:fragment = ChannelFragment.newInstance();break;
            case 1:fragment = MainFragment.newInstance();break;
            case 2:fragment = MeFragment.newInstance();break;
        }
        return fragment;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment the manager already holds instead of calling
        // getItem, so registering here covers both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }
}
