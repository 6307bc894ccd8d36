package com.dorvalia.comment.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dorvalia.comment.adapter.CommentFragmentPagerAdapter;
import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.fragment.BaseFragment;
import com.dorvalia.comment.fragment.HotListFragment;
import com.dorvalia.comment.fragment.ListViewFragment;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.model.Hot;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment panel: a pager holding the hot topics of the live channel, the wall of a hot topic
 * once one is opened, and the live channel's own wall. The wall ids come from the comment server
 * ("channel/") for the live id set on CommentManager.
 */
public class CommentView extends FrameLayout implements BaseFragment.OnFragmentChangeListener {
    private static final String TAG = "CommentView";

    private ViewPager mPager;
    private CommentFragmentPagerAdapter mAdapter;
    private final List<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    private HotListFragment mHotListFragment;
    private ListViewFragment mLiveFragment;
    private ListViewFragment mHotWallFragment;

    public CommentView(Context context) {
        super(context);
        init();
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPager = new ViewPager(getContext());
        mPager.setId(generateViewId());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the pages in the given FragmentManager (a fragment host passes its child manager).
     * Without this call the hosting FragmentActivity's manager is used once the view is attached.
     */
    public void setup(FragmentManager fm) {
        if (mAdapter != null) {
            return;
        }
        mHotListFragment = new HotListFragment();
        mHotListFragment.setOnFragmentChangeListener(this);
        mLiveFragment = ListViewFragment.newInstance(1);
        mLiveFragment.setOnFragmentChangeListener(this);
        mFragments.add(mHotListFragment);
        mFragments.add(mLiveFragment);
        mAdapter = new CommentFragmentPagerAdapter(fm, mFragments);
        mPager.setAdapter(mAdapter);
        loadLiveWall();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdapter == null) {
            setup(((FragmentActivity) getActivity()).getSupportFragmentManager());
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /** Asks the server for the wall id of the live channel and shows that wall on the live page. */
    private void loadLiveWall() {
        final ListViewFragment live = mLiveFragment;
        CommentManager.getInstance(getContext()).loadChannel(getContext(), new CommentManager.ChannelCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    live.setWallId(result.getString("channel_id"));
                } catch (JSONException e) {
                    Logger.logError(TAG, "channel reply without channel_id");
                }
            }

            @Override
            public void onError(int errorCode) {
                Logger.logError(TAG, "live wall unavailable: " + errorCode);
            }
        });
    }

    /** Shows the live wall again for the live id now set on CommentManager (e.g. a new channel). */
    public void resetToLive() {
        if (mAdapter == null) {
            return;
        }
        removeHotWall();
        mPager.setCurrentItem(mFragments.indexOf(mLiveFragment));
        if (mHotListFragment.getView() != null) {
            mHotListFragment.update();
        }
        mLiveFragment.update();
        loadLiveWall();
    }

    /** Lets every page react to a login or logout. */
    public void checkCurrentUser() {
        for (BaseFragment fragment : mFragments) {
            if (fragment.getView() != null) {
                fragment.checkUser(getContext());
            }
        }
    }

    private void removeHotWall() {
        if (mHotWallFragment != null) {
            mFragments.remove(mHotWallFragment);
            mHotWallFragment = null;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentChanged(int listSize) {
        // No hot topics (or the hot list gave up): the live wall is what there is to see.
        if (listSize == 0 && mAdapter != null) {
            mPager.setCurrentItem(mFragments.indexOf(mLiveFragment));
        }
    }

    @Override
    public void onFragmentChanged(int fragmentType, String hotId) {
        if (fragmentType != BaseFragment.HOT_FRAGMENT || mAdapter == null) {
            return;
        }
        removeHotWall();
        mHotWallFragment = ListViewFragment.newInstance(2);
        mHotWallFragment.setOnFragmentChangeListener(this);
        mHotWallFragment.setWallId(hotId);
        Hot hot = mHotListFragment.getHot(hotId);
        if (hot != null) {
            mHotWallFragment.setHeaderView(new HotTopView(getActivity(), hot));
        }
        mFragments.add(1, mHotWallFragment);
        mAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(1);
    }
}
