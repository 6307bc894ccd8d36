package com.dorvalia.channel;

/**
 * EventBus message posted once the player has tuned a channel: its key (first digits of the
 * frequency + "_" + channel id) and its index in the channel file.
 */
public class ChannelSelectedEvent {
    private final String channelId;
    private final int id;

    public ChannelSelectedEvent(String channelId, int id) {
        this.channelId = channelId;
        this.id = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getId() {
        return id;
    }
}
