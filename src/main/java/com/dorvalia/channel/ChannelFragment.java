/*
 * Shows the channel-list screen and implements the ChannelView callbacks for a presenter built in
 * the constructor, with the adapter rendering whatever showChannels receives. Tapping a row tunes
 * that channel through MediaPlayerActivity. Tapping the EPG button calls the presenter's
 * loadEpgList; showEpgList then loads the EPG on a background thread and passes a StringHolder
 * with the channel key to the eventbus call, and the main-thread StringHolder handler opens an
 * EpgFragment. Further events select and scroll to a channel or force a reload. The presenter is
 * subscribed from onResume until onPause.
 */
package com.dorvalia.channel;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvalia.base.ApiFactory;
import com.dorvalia.base.RootFragment;
import com.dorvalia.channel2.Channel;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.epg.StringHolder;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.DeviceUtil;
import melrarix.hyperplayer.DvbPlayerManager;
import melrarix.hyperplayer.MediaPlayerActivity;
import melrarix.hyperplayer.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelFragment extends RootFragment implements ChannelContract.ChannelView {

    private static final String TAG = "ChannelFragment";

    @BindView(R.id.channel_recycler_view)
    RecyclerView channelListView;

    @BindView(R.id.no_channels)
    LinearLayout noChannelView;

    @BindView(R.id.no_channels_icon)
    ImageView noChannelsIcon;

    @BindView(R.id.no_channels_txt)
    TextView noChannelsText;

    @BindView(R.id.loading_spinner)
    ProgressBar loadingSpinner;

    @BindView(R.id.channel_list_container)
    LinearLayout channelListContainer;

    protected RecyclerView.LayoutManager mLayoutManager;
    private ChannelAdapter mListAdapter;

    private ChannelContract.ChannelPresenter mPresenter;

    /**
     * Set while an EPG load is running, so repeated showEpgList calls are ignored; only the
     * StringHolder handler clears it.
     */
    private boolean isEpgLoading = false;

    Unbinder unbinder;

    public static ChannelFragment newInstance() {
        return new ChannelFragment();
    }

    /**
     * The presenter is built here with this fragment as its view, so it exists before onCreate;
     * setPresenter can replace it later.
     */
    public ChannelFragment() {
        mPresenter = new ChannelPresenter(ApiFactory.createApi(MyApplication.getInstance()), this, ApiFactory.createRepository());
    }

    /**
     * Hides the list and shows the placeholder; showChannels reverses both visibilities.
     */
    private void showNoChannelsViews(String mainText, int iconRes) {
        channelListView.setVisibility(View.GONE);
        noChannelView.setVisibility(View.VISIBLE);

        noChannelsText.setText(mainText);
        noChannelsIcon.setImageDrawable(getResources().getDrawable(iconRes));
    }

    public void moveToPosition(int position){
        // channelListView is null once onDestroyView has cleared the bindings, so a selection
        // event that arrives while there is no view skips the scroll.
        if(channelListView != null){
            channelListView.scrollToPosition(position);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ItemListener mItemListener = new ItemListener() {

            @Override
            public void onChannelClick(Channel channel, int position) {
                Logger.logInfo(TAG, "id:" + channel.getLogoPath() + " name:" + channel.name + "position:" + position);

                MediaPlayerActivity activity = (MediaPlayerActivity) getActivity();
                // The logo path is parsed as an int and passed as the channel number, with the
                // loading text plus "..."; a non-numeric logo path throws NumberFormatException.
                MediaPlayerActivity.tuneChannelProgress(getActivity().getString(R.string.loading) + "...", Integer.parseInt(channel.getLogoPath()));
            }

            @Override
            public void onEpgClick(Channel channel, int position) {
                // Only forwards the request to the presenter; the EPG appears later, through
                // showEpgList and the StringHolder event.
                mPresenter.loadEpgList(channel);
            }
        };

        // The adapter is created here rather than in onCreateView, so it starts empty, keeps its
        // data when the view is recreated, and is filled by showChannels.
        mListAdapter = new ChannelAdapter(new ArrayList<Channel>(0), getActivity(), mItemListener);

        // Paired with the unregister call in onDestroy, which passes the same fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_channel_list, container, false);

        // Bindings must exist before the list view is configured below; unbinder.unbind() in
        // onDestroyView releases them.
        unbinder = ButterKnife.bind(this, viewRoot);

        mLayoutManager = new LinearLayoutManager(getActivity());
        channelListView.setLayoutManager(mLayoutManager);
        channelListView.setAdapter(mListAdapter);

        // Draws the item_decorator drawable beneath every visible row.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.item_decorator));
        channelListView.addItemDecoration(dividerItemDecoration);

        return viewRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView, so the view fields must not be used again
        // until the next onCreateView.
        unbinder.unbind();
    }


    /**
     * 自定义消息事件
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChannelSelectedEvent event) {
        Log.d(TAG, "onMessageEvent: channelId=" + event.getChannelId());

        // Finds the first row whose getLogoPath, parsed as an int, equals event.getId(), then
        // highlights that row and scrolls to it. Example: ids 5, 7 and 9 with event id 7 give pos
        // 1; with no match pos stays -1, which clears the highlight.
        int pos = -1;

        //整个playlist的表
        List<Channel> channelLists = mListAdapter.getChannelList();

        //判断所有的channel是否等于event.getId()
        for(Channel channel : channelLists){
            if(Integer.parseInt(channel.getLogoPath()) == event.getId()){
                pos = channelLists.indexOf(channel);
                break;
            }
        }
        Log.d(TAG, "onMessageEvent: id=" + event.getId() + " channelId=" + event.getChannelId() + " pos=" + pos);
        mListAdapter.setSelected(pos);

        moveToPosition(pos);
    }

    /**
     * 自定义消息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChannelListChangedEvent event) {
        Log.d(TAG, "onMessageEvent: reload");
        // A reload event always passes forceUpdate as true.
        mPresenter.loadChannels(true);
    }

    // EPG data of the channel is ready: show its EPG fragment
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StringHolder event) {
        setLoadingIndicator(false);
        // Clearing the flag lets showEpgList accept the next request; if it stayed set, the EPG
        // button would do nothing.
        isEpgLoading = false;
        EpgFragment epgFragment = EpgFragment.newInstance(event.getValue());
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The new fragment goes into R.id.main_layout through the child fragment manager; its
        // argument is the buildKey value, which EpgFragment resolves back to a Channel.
        ft.addToBackStack((String) null);
        ft.replace(R.id.main_layout, epgFragment).commitAllowingStateLoss();
    }


    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Presenter work is limited to the resumed period: subscribe here and unsubscribe in
        // onPause.
        mPresenter.subscribe();
    }

    public void onToggleFavoriteStatus(Channel channel) {
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        Log.d(TAG, "setLoadingIndicator: " + (active ? "VISIBLE" : "GONE"));
        loadingSpinner.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPresenter(ChannelContract.ChannelPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showChannels(List<Channel> channels) {
        Log.d(TAG, "showChannels: channels.size()=" + channels.size());
        // Replaces every row; the adapter keeps the previous highlight index.
        mListAdapter.replaceData(channels);

        channelListView.setVisibility(View.VISIBLE);
        noChannelView.setVisibility(View.GONE);
    }

    @Override
    public void showEpgList(Channel channel) {
        // A second request during a load returns early without starting another thread.
        if(isEpgLoading){
            return;
        }else{
            setLoadingIndicator(true);
            isEpgLoading = true;
        }

        // The EPG loads off the calling thread; once loadEpg returns, the channel key goes to the
        // eventbus call, and the ThreadMode.MAIN StringHolder handler finishes the UI work.
        new Thread(new Runnable() {

            @Override
            public void run() {
                DvbPlayerManager.EpgLoader epgLoader = new DvbPlayerManager.EpgLoader(getActivity());
                epgLoader.loadEpg(channel);

                EventBus.getDefault().post(new StringHolder(channel.buildKey()));
            }

        }).start();
    }

    public void showError(String error) {
    }

    @Override
    public void showLoadingChannelsError() {
        showNoChannelsViews(
                getResources().getString(R.string.loading_channel_error),
                R.drawable.ic_live_tv_black_24dp
        );
    }

    @Override
    public void showNoChannels() {
        // Without the ONBOARD preference and without a USB device, the message reads
        // dongle_not_found and the icon gets no new listener. Otherwise the no-signal text is
        // shown, and tapping the icon posts a ScanRequestEvent.
        boolean isEncryptMode = DeviceUtil.getBoolPrefFalse(getActivity(), "ONBOARD");
        boolean isUsbAttached = DeviceUtil.hasUsbDevice(getActivity());

        String errorMsg = getResources().getString(R.string.nosignal);

        if(!isEncryptMode && !isUsbAttached){
            errorMsg = getResources().getString(R.string.dongle_not_found);
        }else{
            noChannelsIcon.setOnClickListener(
                    new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new ScanRequestEvent());
                        }
                    }
            );
        }

        showNoChannelsViews(
                errorMsg,
                R.drawable.ic_warning
        );
    }

    /**
     * Row callbacks from ChannelAdapter; position is the adapter index at the time the row was
     * bound.
     */
    public interface ItemListener {
        public abstract void onChannelClick(Channel clickedChannel, int position);
        public abstract void onEpgClick(Channel clickedChannel, int position);
    }
}
