/*
 * A serializable record of one channel, shared by the full channel list and the stored favorites.
 * The string fields start as "" or "0", so the getters return non-null values until a setter
 * passes null. isMobileTV matches the provider name ignoring case, and it throws
 * NullPointerException if the provider name was set to null.
 */
package melrarix.hyperplayer;

import java.io.Serializable;

public class ChannelBean  implements Serializable
{

	private String channelId = "";// 频道ID
	private String channelName = "";// 频道名称
	private String providerName = "";
	private String isFavorites = "0";// 是否是收藏0,1
	private String time;
	/**
	 * ChannelsActivity sets this to the channel's index in MediaPlayerActivity.m_channels, or -1
	 * when a stored favorite has no matching channel.
	 */
	private int id;
	/**
	 * ChannelsActivity stores the resolved encryption state here as a string.
	 */
	private String dvd_mode = "0";

	public String getChannelId()
	{
		return channelId;
	}

	public String getChannelName()
	{
		return channelName;
	}

	public String getDvd_mode()
	{
		return dvd_mode;
	}

	public int getId()
	{
		return id;
	}

	public String getIsFavorites()
	{
		return isFavorites;
	}
	
	public String getProviderName() {
		return providerName;
	}

	public String getTime()
	{
		return time;
	}
	
	public boolean isMobileTV() {
		if (providerName.equalsIgnoreCase("Forever Group"))
			return true;
		return false;
	}

	public void setChannelId(String channelId)
	{
		this.channelId = channelId;
	}

	public void setChannelName(String channelName)
	{
		this.channelName = channelName;
	}

	public void setDvd_mode(String dvd_mode)
	{
		this.dvd_mode = dvd_mode;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setIsFavorites(String isFavorites)
	{
		this.isFavorites = isFavorites;
	}
	
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public void setTime(String time)
	{
		this.time = time;
	}
}
