/*
 * Declares an empty public class with no fields or behavior.
 */
package com.dorvalia.channel;

public class ChannelPlaceholderD {}
