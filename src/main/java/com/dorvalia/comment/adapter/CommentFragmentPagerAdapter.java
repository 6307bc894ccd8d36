/*
 * Serves a caller-held list of BaseFragment pages to a ViewPager, and a null list counts as zero
 * pages. Each page's id comes from its fragment's hashCode, and every position reports
 * POSITION_NONE. So notifyDataSetChanged rebuilds all pages, and a new fragment placed at an old
 * position gets its own id.
 */
package com.dorvalia.comment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorvalia.comment.fragment.BaseFragment;

import java.util.List;

public class CommentFragmentPagerAdapter extends FragmentPagerAdapter {
	
	private List<BaseFragment> mFragList;
	
	public CommentFragmentPagerAdapter(FragmentManager fm,
			List<BaseFragment> fragList) {
		super(fm);
		mFragList = fragList;
	}

	@Override
	public int getCount() {
		return mFragList==null?0:mFragList.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragList.get(position);
	}

	@Override
    public long getItemId(int position) {
        BaseFragment fragment = mFragList.get(position);
        return fragment.hashCode();
    }
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
