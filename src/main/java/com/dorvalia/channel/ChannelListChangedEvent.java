package com.dorvalia.channel;

/**
 * EventBus message posted after a scan has saved a new channel list; the channel list reloads.
 */
public class ChannelListChangedEvent {}
