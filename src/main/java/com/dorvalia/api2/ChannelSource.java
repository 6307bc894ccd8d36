package com.dorvalia.api2;

import com.dorvalia.channel2.Channel;

import java.util.List;

import rx.b_2;

public interface ChannelSource {
    b_2<List<Channel>> loadChannels();
}
