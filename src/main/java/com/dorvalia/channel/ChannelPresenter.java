/*
 * Loads the channel list into a view and reports loading, empty and error states back to it. The
 * constructor registers this presenter with the view. subscribe() starts the first load. Each load
 * subscribes to the repository's channel stream on the IO scheduler and delivers results to the
 * view on the main scheduler. The first load invalidates the repository before fetching, and later
 * loads do so only when forced. The composite holds the single active load, which unsubscribe()
 * cancels, and EPG requests are passed straight to the view.
 */
package com.dorvalia.channel;

import static com.google.common.base.Preconditions.checkNotNull;

import android.util.Log;

import com.dorvalia.api2.ChannelRepository;
import com.dorvalia.channel2.Channel;
import com.dorvalia.repository.SchedulerProvider;

import melrarix.hyperplayer.CacheCleaner;
import melrarix.hyperplayer.MyApplication;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class ChannelPresenter implements ChannelContract.ChannelPresenter{
    private CompositeSubscription subscriptions;
    private ChannelRepository channelRepository;
    private ChannelContract.ChannelView view;
    private final SchedulerProvider schedulerProvider;
    /**
     * True until the first loadChannels call, which forces invalidation because of it; cleared
     * right after that call.
     */
    private boolean firstLoad = true;
    private final CacheCleaner playerManager;

    public ChannelPresenter(ChannelRepository channelRepository, ChannelContract.ChannelView view, SchedulerProvider
            schedulerProvider) {
        Log.e("ChannelPresenter", "ChannelPresenter: created");
        this.channelRepository = checkNotNull(channelRepository, "ChannelsRepository cannot be null");
        this.view = checkNotNull(view, "ChannelContract.View cannot be null!");
        this.schedulerProvider = checkNotNull(schedulerProvider, "schedulerProvider cannot be null");
        this.subscriptions = new CompositeSubscription();
        this.view.setPresenter(this);
        this.playerManager = CacheCleaner.getInstance(MyApplication.getInstance().getApplicationContext());

    }

    /*
       Load channels from the data source into view
    * */
    private void fetchChannels(boolean forceUpdate, boolean showLoadingUI) {
        // The loading indicator is only turned on for forced loads. Because loadChannels always
        // passes showLoadingUI as true, it shows on the first load and on every forced refresh.
        if (forceUpdate) {
            Log.e("ChannelPresenter", "loadChannel: forceUpdate");
            channelRepository.invalidate();
            if (showLoadingUI) this.view.setLoadingIndicator(true);
        }

        Subscriber<List<Channel>> channelSubscriber = new Subscriber<List<Channel>>() {
            @Override
            public void onError(Throwable e) {
                // The indicator is turned off on both error and completion, so a failed load does
                // not leave it spinning.
                view.setLoadingIndicator(false);
                view.showLoadingChannelsError();
            }

            @Override
            public void onNext(List<Channel> channels) {
                // An empty list switches the view to its no-channels state instead of showing an
                // empty list.
                if (channels.isEmpty())
                    view.showNoChannels();
                else
                    view.showChannels(channels);
            }

            @Override
            public void onCompleted() {
                view.setLoadingIndicator(false);
            }
        };

        subscriptions.clear(); // drop the previous subscription before starting a new one
        // Work runs on the IO scheduler while the view callbacks run on the main scheduler, so the
        // subscriber may touch UI directly.
        Subscription
                subscription = channelRepository
                .loadChannels()
                .subscribeOn(schedulerProvider.getIoScheduler())
                .observeOn(schedulerProvider.getMainScheduler())
                .subscribe(channelSubscriber);
        subscriptions.add(subscription);
    }

    @Override
    public void subscribe() {
        loadChannels(false);
    }

    /*
       Load epgList from channel into view
    * */
    @Override
    public void loadEpgList(Channel channel) {
        checkNotNull(channel, "channel cannot be null!");
        view.showEpgList(channel);
    }

    @Override
    public void loadChannels(boolean forceUpdate) {
        // the first load always forces a refresh
        fetchChannels(forceUpdate || firstLoad, true);
        // Once cleared, later calls honor forceUpdate: the first call invalidates even with false,
        // and a second loadChannels(false) does not.
        firstLoad = false;
    }

    @Override
    public void unsubscribe() {
        Log.d("ChannelPresenter", "unsubscribe");
        // clear() unsubscribes the pending load but leaves the composite usable, so a later
        // subscribe() can start a new load.
        subscriptions.clear();
    }
}
