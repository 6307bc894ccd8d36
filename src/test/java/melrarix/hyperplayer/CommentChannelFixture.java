package melrarix.hyperplayer;

/** Test fixture for the comment tests: makes one channel the one playing (HYPERDVB_ChannelInfo is package-private). */
public class CommentChannelFixture {
	public static void play(int freq, int channelId, String name) {
		HYPERDVB_ChannelInfo channel = new HYPERDVB_ChannelInfo();
		channel.freq = freq;
		channel.channel_id = channelId;
		channel.channel_name = name;
		MediaPlayerActivity.m_channels.clear();
		MediaPlayerActivity.m_channels.add(channel);
		MediaPlayerActivity.m_current_channel = 0;
	}
}
