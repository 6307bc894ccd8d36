/*
 * Shows one channel's program guide as date tabs above a pager. newInstance stores the channel key
 * as the channel-id argument, and onCreate reads it back. onCreateView binds the views and calls
 * loadEpgFragment, which resolves the Channel, queries the cached ProgramBean rows for its key,
 * groups them into Program lists per date label and hands those lists to EpgFragmentPagerAdapter.
 * When there are no rows, the no-data tip is shown instead.
 */
package com.dorvalia.channel;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvalia.base.RootFragment;
import com.dorvalia.channel2.Channel;
import com.dorvalia.channel2.Program;
import com.dorvalia.epg.EpgFragmentPagerAdapter;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.CacheCleaner;
import melrarix.hyperplayer.DvbPlayerManager;
import melrarix.hyperplayer.MyApplication;
import melrarix.hyperplayer.ProgramBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EpgFragment extends RootFragment {

    private static final String TAG = "EpgFragment";

    /**
     * Channel key taken from the arguments; it stays null when the fragment was created without
     * arguments.
     */
    private String mChannelId;

    @BindView(R.id.tab_date_list)
    TabLayout tabDateList;

    @BindView(R.id.epg_view_pager)
    ViewPager epgViewPager;

    @BindView(R.id.epg_list_container)
    LinearLayout epgListContainer;

    @BindView(R.id.no_data_tip)
    LinearLayout noDataTip;

    public static final String ARG_PARAM_CHANNEL_ID = "channel-id";

    Unbinder unbinder;

    public static EpgFragment newInstance(String channelId) {
        EpgFragment fragment = new EpgFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_CHANNEL_ID, channelId);
        fragment.setArguments(args);
        return fragment;
    }

    public EpgFragment(){

    }

    private void loadEpgFragment(String channelId){
        Channel channel = DvbPlayerManager.getInstance().getChannelById(channelId);

        Log.d(TAG, "EpgFragmentPagerAdapter: channelId=" + channel.buildKey() + ", name=" + channel.getName());
        CacheCleaner cacheCleaner = CacheCleaner.getInstance(MyApplication.getInstance());
        String channelKey = channel.buildKey();

        // The filter matches a channelId equal to the channel's buildKey value, and the rows are
        // used in the order the query returns them, which sets both the order within each day and
        // the order of the tabs.
        List<ProgramBean> programBeanList = cacheCleaner.query(ProgramBean.class, "channelId=" + "\'" + channelKey + "\'", "startTime");

        // programs grouped by date label, and the date labels in order of appearance
        HashMap<String, List<Program>> ps = new HashMap<String, List<Program>>();
        List<String> ss = new ArrayList<String>();
        for (ProgramBean programBean : programBeanList){

            Program p = new Program(channel, programBean.getStartTime(), programBean.getDuration(), programBean.getTitle());
            Log.d(TAG, "onResume: " + programBean.getId());
            p.setPosition(programBean.getId());
            // An isAlarmed value of 1 marks the program as notified; any other value, including 0,
            // leaves it false.
            p.notified = programBean.getIsAlarmed() == 1 ? true : false;

            // Example: labels Mon, Mon, Tue give ss [Mon, Tue], with Mon holding two programs and
            // Tue one in ps. The put is needed only for a new label; for a label already present
            // it stores the same list again.
            String s = p.dateLabel;
            List<Program> ls;
            if (!ps.containsKey(s)) {
                ls = new ArrayList<Program>();
            } else {
                ls = ps.get(s);
            }

            ls.add(p);
            ps.put(s, ls);

            if (!ss.contains(s)) {
                ss.add(s);
            }
        }

        // An empty ss means the query returned no rows, so the pager is hidden and the tip is
        // shown.
        if (ss.isEmpty()) {
            epgListContainer.setVisibility(View.GONE);
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            epgListContainer.setVisibility(View.VISIBLE);
            noDataTip.setVisibility(View.GONE);

            EpgFragmentPagerAdapter fadapter = new EpgFragmentPagerAdapter(getChildFragmentManager(), ss, ps);
            epgViewPager.setAdapter(fadapter);

            // The tabs are linked only after the adapter is set, so they take their count and
            // titles from it.
            tabDateList.setupWithViewPager(epgViewPager);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mChannelId = getArguments().getString(ARG_PARAM_CHANNEL_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel_epg, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // Must run after binding, because loadEpgFragment writes to the bound views; the query and
        // grouping run synchronously while the view is being created.
        loadEpgFragment(mChannelId);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
