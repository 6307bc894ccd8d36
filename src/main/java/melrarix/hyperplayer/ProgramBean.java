package melrarix.hyperplayer;

import java.io.Serializable;

/**
 * One cached EPG program (a DbHelper/CacheCleaner row). channelId is the channel key
 * "<freq/1000>_<number>", startTime is in milliseconds, duration in milliseconds, isAlarmed 0 or 1.
 */
public class ProgramBean implements Serializable
{
	private int id;
	private String channelId;
	private long startTime;
	private int duration;
	private String title;
	private int isAlarmed;

	public int getId()
	{
		return id;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public void setChannelId(String channelId)
	{
		this.channelId = channelId;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getIsAlarmed()
	{
		return isAlarmed;
	}

	public void setIsAlarmed(int isAlarmed)
	{
		this.isAlarmed = isAlarmed;
	}
}
