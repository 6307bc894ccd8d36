/*
 * Contract shared by the file, device and repository sources: emit the channel list as one List.
 */
package com.dorvalia.api2;

import com.dorvalia.channel2.Channel;

import java.util.List;

import rx.Observable;

public interface ChannelSource {
    Observable<List<Channel>> loadChannels();
}
