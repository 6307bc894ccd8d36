package com.dorvalia.channel;

/**
 * EventBus message posted when the no-signal icon is tapped; the player starts a channel scan.
 */
public class ScanRequestEvent {}
