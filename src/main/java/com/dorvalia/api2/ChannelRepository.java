/*
 * A singleton ChannelSource that holds a primary and a fallback source and delegates loadChannels
 * to the fallback.
 */
package com.dorvalia.api2;

import com.dorvalia.channel2.Channel;

import java.util.List;

import rx.Observable;

public class ChannelRepository implements ChannelSource {
    private static ChannelRepository instance;

    private final ChannelSource primarySource;
    private final ChannelSource fallbackSource;

    boolean stale = false;

    private ChannelRepository(ChannelSource primarySource, ChannelSource fallbackSource) {
        this.fallbackSource = fallbackSource;
        this.primarySource = primarySource;
    }

    /**
     * Only the first call's sources are kept; arguments passed on later calls are ignored.
     */
    public static ChannelRepository getInstance(ChannelSource primarySource, ChannelSource fallbackSource) {
        if (instance == null) {
            instance = new ChannelRepository(primarySource, fallbackSource);
        }

        return instance;
    }

    @Override
    public Observable<List<Channel>> loadChannels() {
        // Channels are always served by the fallback source.
        return fallbackSource.loadChannels();
    }

    public void invalidate() {
        stale = true;
    }
}
