package com.dorvalia.main;

import android.os.Bundle;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dorvalia.base.BackPressHandler;
import com.dorvalia.comment.model.Message;
import com.dorvalia.me.Counter;
import com.dorvalia.me.Placeholder;
import com.dorvalia.mytv.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.QBadgeView;

/**
 * Hosts the three main tabs in a ViewPager driven by a bottom navigation bar, with a badge on the
 * "me" item.
 */
public class CarouselFragment extends Fragment {
    private final static String TAG = "CarouselFragment";

    private MainViewPagerAdapter adapter;
    private QBadgeView badgeView;
    protected ViewPager pager;
    private BottomNavigationView tabbedNavigation;

    private void initBadge() {
        // Any failure while counting is swallowed, leaving the badge as it was.
        try {
            int count = Message.countUnread();
            // Any positive unread count becomes -1, so the badge shows a plain dot rather than a
            // number; zero or negative hides or keeps the value as returned.
            if (count > 0) count = -1;
            badgeView.setBadgeNumber(count);
        } catch (Exception e) {}
    }

    public int getCurrentTabIndex() {
        return pager.getCurrentItem();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Child fragment manager, so tab fragments live and are restored with this fragment rather
        // than the activity.
        adapter = new MainViewPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        tabbedNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Menu ids map to pager positions 0, 1, 2, which must match the order in
                // MainViewPagerAdapter.getItem.
                switch (item.getItemId()) {
                    case R.id.navigation_live_tv:
                        pager.setCurrentItem(0);
                        return true;
                    case R.id.navigation_comment:
                        pager.setCurrentItem(1);
                        return true;
                    case R.id.navigation_me:
                        pager.setCurrentItem(2);
                        return true;
                    default:
                        return false;
                }
            }
        });

        // init badge
        initBadge();
    }

    /**
     * Delegates back handling to the visible tab; returns false when that tab has not been
     * instantiated yet. The cast assumes every tab fragment implements BackPressHandler.
     */
    public boolean onBackPressed() {
        BackPressHandler fragment = (BackPressHandler)adapter.getRegisteredFragment(pager.getCurrentItem());
        if (fragment != null)
            return fragment.onBackPressed();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_bottom_navigation, container, false);
        pager = (ViewPager) view.findViewById(R.id.main_viewpager);
        tabbedNavigation = (BottomNavigationView) view.findViewById(R.id.navigation);

        // Hides the comment tab when the locale language ends in "es"; its pager page still exists
        // and can be reached by swiping.
        if (getResources().getConfiguration().locale.getLanguage().endsWith("es")) {
            BottomNavigationItemView commentItemView = (BottomNavigationItemView)tabbedNavigation.findViewById(R.id.navigation_comment);
            commentItemView.setVisibility(View.GONE);
        }

        // add badge to the "me" item
        BottomNavigationItemView itemView = (BottomNavigationItemView)tabbedNavigation.findViewById(R.id.navigation_me);
        // Badge starts at 0 (hidden) and is attached to the "me" item, then refreshed in
        // onActivityCreated.
        badgeView = (QBadgeView) new QBadgeView(getActivity()).bindTarget(itemView).setGravityOffset(48f, 8f, true).setBadgeNumber(0);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + position);
                // Tab changes are broadcast so other components can react to the newly shown
                // position.
                PageSelectedEvent event = new PageSelectedEvent(position);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    /**
     * Delivered on the main thread because it touches the badge view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Counter counter) {
        initBadge();
    }

    /**
     * Clears the badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Placeholder placeholder) {
        badgeView.setBadgeNumber(0);
    }

    /**
     * Subscribed only between onStart and onStop, so badge events posted while stopped are not
     * received here; the badge is recounted on every start instead (messages may have been read
     * meanwhile).
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        initBadge();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Selecting the item fires the navigation listener, which moves the pager back to position 0.
     */
    public void restoreTabSelected() {
        tabbedNavigation.setSelectedItemId(R.id.navigation_live_tv);
    }
}
