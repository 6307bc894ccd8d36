/*
 * Groups the channel screen's presenter and view interfaces. The presenter loads channels,
 * optionally forced, and loads EPG data for a channel. The view shows channels, the loading state,
 * errors, the empty state and a channel's EPG.
 */
package com.dorvalia.channel;

import java.util.List;

import com.dorvalia.base.BasePresenter;
import com.dorvalia.base.MvpView;
import com.dorvalia.channel2.Channel;

public class ChannelContract {

    interface ChannelPresenter extends BasePresenter {
        void loadEpgList(Channel channel);
        void loadChannels(boolean forceUpdate);
    }

    interface ChannelView extends MvpView<ChannelPresenter> {
        void setLoadingIndicator(boolean active);

        void showChannels(List<Channel> channels);

        void showEpgList(Channel channel);

        void showLoadingChannelsError();

        void showNoChannels();
    }
}
