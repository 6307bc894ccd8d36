/*
 * Keeps one shared DVB channel list, fills it by scanning with native calls, and saves it to and
 * loads it from a config file through object streams. Scans run on a new thread, and tunes run one
 * at a time on a single executor thread. Both post their progress as messages to a handler on a
 * HandlerThread, which passes them to the registered DvbListener. channelList, hiddenChannels,
 * lastIndex and lastChannel are shared by these threads. The handler calls the listener without a
 * null check, so setOnPlayListener must come before any scan or tune.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorvalia.channel2.Channel;
import com.dorvalia.comment.log.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DVB player interface implementation
 * 
 */
public class DvbPlayerManager {

	/**
	 * Also names the HandlerThread that delivers listener callbacks.
	 */
	private static final String TAG = "DvbPlayerManager";
	/**
	 * Created on first use by getInstance.
	 */
	private static DvbPlayerManager instance;
	/**
	 * Channels that are shown; lastIndex is a position in this list, and getAll returns this list
	 * itself, not a copy.
	 */
	private List<Channel> channelList= new ArrayList<Channel>(); 
	// Encrypted channels that loadChannelFromFile hides; saveChannelToFile writes them back.
	private List<Channel> hiddenChannels = new ArrayList<Channel>();
	public PlayerRef mediaPlayer;
	private DvbListener listener;
	/**
	 * Stays -1 until the first tune, is set to the tune time by doTune, and is set to 0 by close;
	 * saveLog checks it against these values.
	 */
	private long startTimePlayed = -1;
	public int currentVideoWidth = 0;
	public int currentVideoHeight = 0;
	/**
	 * Result of open(); doTune refuses to tune while it is -1.
	 */
	private int deviceStatus;
	private Channel lastChannel;
	/**
	 * Position in channelList of the current channel; it is the first int written to the config
	 * file.
	 */
	private int lastIndex = 0;
	/**
	 * Volatile because endScan writes it from another thread while the scan loops read it.
	 */
	private volatile int isScanStopped = 0;
	private String recordingFile;
	private long recordingFileLength;

	// handler
	public static final int HANDLER_PREPARE = 0;
	public static final int HANDLER_RELEASE = 2;

	public static final int HANDLER_ON_SCAN = 3;
	public static final int HANDLER_BEFORE_SCAN = 4;
	public static final int HANDLER_AFTER_SCAN = 5;

	public static final int HANDLER_ON_TUNE = 6;
	public static final int HANDLER_BEFORE_TUNE = 7;
	public static final int HANDLER_AFTER_TUNE = 8;

	/**
	 * The last three ints of the config file; onResume overwrites them from default preferences.
	 */
	static int displayMode = 0, audioMode = 0, subtitleMode = 0;

	/**
	 * Messages are handled on this thread, so listener callbacks run here and not on the thread
	 * that posted them.
	 */
	HandlerThread mMediaHandlerThread = new HandlerThread(TAG);
	MessageHandler mMediaHandler;
	/**
	 * Tunes run in submission order, and a tune starts only after the one before it has finished.
	 */
	private final ExecutorService tuneExecutor = Executors.newSingleThreadExecutor();

	private DvbPlayerManager() {
		// The thread must be started before its looper is passed to the handler; getLooper waits
		// until the looper exists.
		mMediaHandlerThread.start();
		mMediaHandler = new MessageHandler(mMediaHandlerThread.getLooper(), this);
		// Placeholder, so getLastChannel returns a non-null value before any scan or load.
		lastChannel = new Channel();
	}

	public static DvbPlayerManager getInstance() {
		// Locks on the class, so two first callers cannot build two managers.
		synchronized (DvbPlayerManager.class) {
			if (instance == null) {
				instance = new DvbPlayerManager();
			}
		}
		return instance;
	}

	public static long getRecordedFileLength(String path) {
		return Native.get_file_time(path);
	}

	/**
	 * Loads channels from the bundled channels.txt asset: each channel takes three
	 * non-empty lines (frequency in MHz, channel id, name).
	 */
	private void loadFakeData() {
		onBeforeScan();
		try {
			InputStreamReader streamReader = new InputStreamReader(MyApplication.getInstance().getAssets().open("channels.txt"));
			BufferedReader reader = new BufferedReader(streamReader);
			channelList.clear();
			hiddenChannels.clear();
			int lineIndex = 0;
			int frequency = 473;
			int channelNumber = 0;
			int amount = 0;
			while (true) {
				String line = reader.readLine();
				if (line == null || isScanStopped != 0) {
					break;
				}
				if (line.length() > 0) {
					lineIndex++;
					if (lineIndex == 1) {
						// Turns MHz into the stored value, for example a line of 474 gives 474143.
						frequency = Integer.parseInt(line) * 1000 + 143;
						continue;
					}
					if (lineIndex == 2) {
						channelNumber = Integer.parseInt(line);
						continue;
					}
					Channel channel = new Channel();
					channel.serviceId = frequency;
					channel.number = channelNumber;
					channel.name = line;
					channel.sortKey = 0;
					channel.type = 6000;
					// Marks channel 533 with channelId 1, and loadChannelFromFile hides channels
					// whose channelId is greater than 0.
					channel.channelId = channelNumber == 533 ? 1 : 0;
					Logger.logInfo(TAG, "loading channel: freq=" + channel.serviceId + " channel id=" + channel.number
							+ " name=" + channel.name);
					channelList.add(channel);
					Bundle bundle = new Bundle();
					bundle.putInt("frequence", frequency);
					bundle.putInt("amount", amount);
					bundle.putInt("progress", 0);
					onScan(bundle);
					// Pauses 200 ms per channel, which sets the pace of the scan events.
					Thread.sleep(200L);
					amount++;
					// Resets the count, so the next non-empty line starts a new group of three
					// lines.
					lineIndex = 0;
				}
			}
			lastIndex = 0;
			// With an empty list this throws, so the catch skips the save, and onAfterScan is
			// still sent.
			lastChannel = channelList.get(lastIndex);
			saveChannelToFile();
		} catch (Exception e) {
			Logger.logInfo(TAG, "loading channel error: " + e.toString());
		}
		onAfterScan();
	}

	public void loadChannelFromDevice() {
		Log.d(TAG, "loadChannelFromDevice: ");
		// Sets deviceStatus, which doTune checks later.
		open();
		onBeforeScan();
		
		int countryIndex = CountryIndex.getCachedIndex();
		Logger.logInfo(TAG, "CountryIndex:" + countryIndex);
		// first entry is the dvb mode, followed by (bandwidth, frequency) pairs
		int[] scanTable = CountryData.countries[countryIndex].scanTable;
		int dvbMode = scanTable[0];
		// Returning here still sends onAfterScan, so listeners that saw the before-scan event
		// also get the after-scan event.
		if (PlayerNative.openDevice(dvbMode) < 0) {
			Logger.logError(TAG, "Failed To Find Device");
			onAfterScan();
			return;
		}
		int tableLength = scanTable.length;
		HashMap channelMap = new HashMap<>();
		HashMap signalMap = new HashMap<>();
		int amount = 0;
		// Steps over (bandwidth, frequency) pairs; endScan takes effect before the next pair.
		for (int index = 1; index < tableLength && isScanStopped == 0; index += 2) {
			int bandwidth = scanTable[index] * 1000;
			int frequency = scanTable[index + 1];
			// Multiplication happens first: with 21 table entries index 19 gives 1900 / 21 = 90.
			int progress = 100 * index / tableLength;
			int count = PlayerNative.scanDvb(dvbMode, frequency, bandwidth);
			// Stays -1 for frequencies with no channels, because the level is read only when the
			// scan found at least one.
			int signal = -1;
			if (count > 0) {
				signal = Native.getSignalLevel();
			}
			for (int channelIndex = 0; channelIndex < count; channelIndex++) {
				HYPERDVB_ChannelInfo info = new HYPERDVB_ChannelInfo();
				info.dvb_mode = scanTable[0];
				info.bandw = bandwidth;
				info.freq = frequency;
				PlayerNative.fetchChannelInfo(channelIndex, info);
				String key;
				// Names that start with "CH" lose their first five characters: "CH21 News" gives
				// the key "News", so one service heard on several frequencies ends up as one
				// entry.
				if (info.channel_name.substring(0, 2).contains("CH")) {
					key = info.channel_name.substring(5);
				} else {
					key = info.channel_name;
				}
				if (!channelMap.containsKey(key)) {
					channelMap.put(key, info);
					// Signal levels are stored per frequency, since every channel found on one
					// frequency shares the level read there.
					signalMap.put(frequency, signal);
					// Counts unique keys, not channels received.
					amount++;
				} else {
					// keep the copy received with the stronger signal
					HYPERDVB_ChannelInfo existing = (HYPERDVB_ChannelInfo) channelMap.get(key);
					// Looks up the stored copy's level through its current frequency; on a tie the
					// first copy is kept.
					if (signal > ((Integer) signalMap.get(existing.freq)).intValue()) {
						existing.freq = frequency;
						signalMap.put(frequency, signal);
						existing.channel_id = info.channel_id;
						existing.encrypted = info.encrypted;
						channelMap.put(key, existing);
					}
				}
				// One event per channel received, carrying the number of unique keys so far and
				// the progress for this pair.
				Bundle bundle = new Bundle();
				bundle.putInt("frequency", frequency);
				bundle.putInt("amount", amount);
				bundle.putInt("progress", progress);
				onScan(bundle);
			}
		}
		if (DigitScanByCountryActivity.isDebugMode) {
			DigitScanByCountryActivity.open(DeviceUtil.mytvPath + "log_channel.txt");
			for (HYPERDVB_ChannelInfo info : (Collection<HYPERDVB_ChannelInfo>) channelMap.values()) {
				DigitScanByCountryActivity.save(info.channel_name, info.channel_id);
			}
			DigitScanByCountryActivity.close();
		}
		channelList.clear();
		hiddenChannels.clear();
		// HashMap values come in no set order, which is why the list is sorted by name afterwards.
		for (HYPERDVB_ChannelInfo info : (Collection<HYPERDVB_ChannelInfo>) channelMap.values()) {
			Channel channel = new Channel();
			// Maps fields as type for bandwidth, serviceId for frequency, channelId for the
			// encrypted flag, number for the channel id and sortKey for the dvb mode; doTune and
			// syncChannelsToPlayer rely on this mapping.
			channel.type = info.bandw;
			channel.serviceId = info.freq;
			channel.group = info.provider_name;
			channel.name = info.channel_name;
			channel.channelId = info.encrypted;
			channel.number = info.channel_id;
			channel.sortKey = info.dvb_mode;
			channelList.add(channel);
		}
		// Orders by String.compareTo, so the sort is case-sensitive: "Zed" comes before "abc".
		Collections.sort(channelList, new Comparator() {

			public int compareByName(Channel channel, Channel channel1) {
				return channel.name.compareTo(channel1.name);
			}

			@Override
			public int compare(Object o, Object o1) {
				return compareByName((Channel) o, (Channel) o1);
			}
		});
		PlayerNative.getDefaultValue();
		// hiddenChannels was just cleared, so the file holds only this scan's channels; it is
		// written before lastIndex is reset.
		saveChannelToFile();
		lastIndex = 0;
		// If the scan found nothing, the previous last channel is kept.
		if (!channelList.isEmpty()) {
			lastChannel = channelList.get(lastIndex);
		}
		onAfterScan();
	}
	
	
	/**
	 * Reads the layout written by saveChannelToFile, field for field in the same order. If the
	 * file cannot be opened, the lists stay untouched. If it ends early, the channels read so far
	 * are kept, and the display, audio and subtitle modes keep their old values.
	 */
	public void loadChannelFromFile() {
		Log.d(TAG, "loadChannelFromFile: ");
		FileInputStream fis = null;
		try {
			ObjectInputStream ois = null;
			// Hiding encrypted channels is on unless the preference turns it off.
			boolean hideEncryptProgram = DeviceUtil.getBoolPref(MyApplication.instance, "HIDE_ENCRYPT_PROGRAM", true);
		    String name = MyApplication.getInstance().getConfigPath();
			fis = new FileInputStream(name);
			ois = new ObjectInputStream(fis);
			lastIndex = ois.readInt();
		
			int amount = ois.readInt();
			Logger.logInfo(TAG, "loading channel, size = " + amount);
			
			channelList.clear();
			hiddenChannels.clear();
			Channel channel = null;
			int position = 0;
			for (int i = 0; i < amount; ++i) {
				channel = new Channel();
				// The logo path holds the channel's position in the file, counting hidden channels
				// too.
				channel.setLogoPath("" + i);
				channel.sortKey = ois.readInt();
				channel.serviceId = ois.readInt();
				channel.type = ois.readInt();
				channel.group = ois.readUTF();
				channel.name = ois.readUTF();
				channel.number = ois.readInt();
				channel.channelId = ois.readInt();
				channel.region = ois.readInt();
				channel.hdLevel = ois.readInt();
				channel.order = ois.readInt();
				channel.frequency = ois.readInt();
				// Length prefix written by saveChannelToFile, used to size the array.
				int length = ois.readInt();
				channel.frequencies = new int[length];
				for (int j = 0; j < length; ++j) {
					channel.frequencies[j] = ois.readInt();
				}
				// Encrypted channels (channelId > 0) are set aside after all their fields are read,
				// so the stream stays aligned for the next channel.
				if ( hideEncryptProgram && channel.channelId > 0 && !channel.isForeverGroup()) {
					// hidden encrypted channel
					hiddenChannels.add(channel);
					continue;
				}
				Logger.logInfo(
						TAG,
						"loading channel: id="+channel.getLogoPath() +" name=" + channel.name + " position;" + position +  " freq=" + channel.serviceId + " channel id=" + channel.number
						+ " provider=" + channel.group);
				// Counts only the channels that are shown.
				position++;
				channelList.add(channel);
			}
			displayMode = ois.readInt();
			audioMode = ois.readInt();
			subtitleMode = ois.readInt();
			ois.close();
		} catch (Exception e) {
			Logger.logInfo(TAG, "loading channel error: " + e.toString());
		} finally {
			DeviceUtil.closeQuietly(fis);
		}
	}

	/**
	 * Replaces the config file with lastIndex, the channel count, each channel's fields, and then
	 * displayMode, audioMode and subtitleMode. Any exception is logged and not passed on to the
	 * caller.
	 */
	private void saveChannelToFile(){
		try {
			ObjectOutputStream str = null;
	        String name = MyApplication.getInstance().getConfigPath();
			str = new ObjectOutputStream(new FileOutputStream(name));
			str.writeInt(lastIndex);
		
			// The hidden channels follow the shown ones, so lastIndex still counts the shown list.
			List<Channel> channels = new ArrayList<Channel>(channelList);
			channels.addAll(hiddenChannels);
			str.writeInt(channels.size());
			Logger.logInfo(TAG, "saving channel, size = " + channels.size());
			for (Channel channel : channels) {
				Logger.logInfo(TAG, "saving channel: freq=" + channel.serviceId + " channel id=" + channel.number
						+ " name="+ channel.name + " provider=" + channel.group);
				str.writeInt(channel.sortKey);
				str.writeInt(channel.serviceId);
				str.writeInt(channel.type);
				str.writeUTF(channel.group);
				str.writeUTF(channel.name);
				str.writeInt(channel.number);
				str.writeInt(channel.channelId);
				str.writeInt(channel.region);
				str.writeInt(channel.hdLevel);
				str.writeInt(channel.order);
				str.writeInt(channel.frequency);
				// The length comes first so the reader knows how many ints follow.
				str.writeInt(channel.frequencies.length);
				for (int i = 0; i < channel.frequencies.length; ++i) {
					str.writeInt(channel.frequencies[i]);
				}
			}
			
			str.writeInt(displayMode);
			str.writeInt(audioMode);
			str.writeInt(subtitleMode);
		
			str.close();
		} 
		catch (Exception e) {
			Logger.logInfo(TAG, "saving channel error: " + e.toString());
		}
	}

	/**
	 * Records how long the last channel was played.
	 */
	private void saveLog() {
		// Before the first tune, startTimePlayed is -1, so the duration is about the current epoch
		// time in ms, well past 12 hours, and nothing is recorded.
		long duration = System.currentTimeMillis() - startTimePlayed;
		//skip zero/tiny channel
		if (startTimePlayed != 0 && duration > 15 * 1000 && channelList.size() > 0 && duration < 12 * 60 * 60 * 1000) {
			DeviceUtil.recordPlayback(lastChannel.serviceId, lastChannel.number, startTimePlayed, duration);
		}
	}
	

	/**
	 * Runs on the tune executor. The before-tune event is sent even when the method returns -1
	 * early, but the on-tune and after-tune events are not. Returns the native tune result.
	 */
	private int doTune(int index) {
		onBeforeTune();
		if (deviceStatus == -1){
			return -1;
		}
		
		// Resumes playback through play_pause(1) if the player reports it is not playing.
		if (PlayerNative.getPlayerStatus().playing == 0){
			Logger.logInfo(TAG, "pause to play------");
			//Pause
			Native.play_pause(1);
		}
		// With an empty list every index fails here; this check comes after the resume above.
		if (index < 0 || index >= channelList.size()) return -1;

		onTune();
		// The log runs before startTimePlayed and lastChannel change, so it records the channel
		// that is being left.
		saveLog();
		startTimePlayed = System.currentTimeMillis();
		// Saved before lastIndex changes, so the file stores the index of the channel that is
		// being left.
		saveChannelToFile();

		lastIndex = index;
		Channel channel = channelList.get(lastIndex);
		lastChannel = channel;
		// The arguments follow the field mapping set by the device scan: dvb mode, frequency,
		// bandwidth and channel id.
		int i = Native.tune_dvb(channel.sortKey, channel.serviceId, channel.type, 0, channel.number, null);
		Log.d(TAG, "tune: "+channel.getName());
		onAfterTune();
		return i;
	}

	private void onBeforeScan() {
		// Each event is posted to the handler thread and delivered in the order posted.
		Message message = Message.obtain();
		message.what = DvbPlayerManager.HANDLER_BEFORE_SCAN;
		mMediaHandler.sendMessage(message);
	}

	private void onScan(Bundle bundle) {
		Message message = Message.obtain();
		message.what = DvbPlayerManager.HANDLER_ON_SCAN;
		message.obj = bundle;
		mMediaHandler.sendMessage(message);
	}

	private void onAfterScan() {
		Message message = Message.obtain();
		message.what = DvbPlayerManager.HANDLER_AFTER_SCAN;
		mMediaHandler.sendMessage(message);
	}

	private void onBeforeTune() {
		Message message = Message.obtain();
		message.what = DvbPlayerManager.HANDLER_BEFORE_TUNE;
		mMediaHandler.sendMessage(message);
	}

	private void onTune() {
		Message message = Message.obtain();
		message.what = DvbPlayerManager.HANDLER_ON_TUNE;
		mMediaHandler.sendMessage(message);
	}

	private void onAfterTune() {
		Message message = Message.obtain();
		message.what = DvbPlayerManager.HANDLER_AFTER_TUNE;
		mMediaHandler.sendMessage(message);
	}
	
	public void close() {
		// The log comes first; setting startTimePlayed to 0 afterwards makes later saveLog calls
		// record nothing.
		saveLog();
		startTimePlayed = 0;
		PlayerNative.closePlayer();
		Native.close_device();
	}
	
	public void endScan() {
		// Read by both scan loops; scan() sets it back to 0.
		isScanStopped = 1;
	}

	public List<Channel> getAll() {
		return channelList;
	}

	public List<Channel> getAllFavorite(Context context) {
		List<Channel> channels = new ArrayList<Channel>();
		List<ChannelBean> beens =  DbHelper.getInstance(context).findAll(ChannelBean.class);
		if (!beens.isEmpty()) {
			for (ChannelBean bean : beens) {
				// Favourite ids look like "474_3", a frequency in MHz and a channel id. Country 6
				// gives serviceId 474143, other countries give 474000, and number is 3.
				String[] values = bean.getChannelId().split("_");
				Channel channel = new Channel();
				channel.setLogoPath("" + bean.getId());
				channel.group = bean.getProviderName();
				channel.name = bean.getChannelName();
				if(CountryIndex.getSelectedCountryId() == 6){
	        	  channel.serviceId = Integer.valueOf(values[0]) * 1000 + 143;
				}
				  else{
	        	    channel.serviceId = Integer.valueOf(values[0]) * 1000;
				  }
				channel.number = Integer.valueOf(values[1]);
				channel.sortKey = "1".equals(bean.getDvd_mode()) ? 1:0;
				channels.add(channel);
			}
		}
		return channels;
	}

	public int getAudioMode() {
		// Reads the value kept by MediaPlayerActivity, not the static audioMode field of this
		// class.
		return MediaPlayerActivity.audioMode;
	}
	
	public Channel getChannelById(String channelId)
	{
		Log.d(TAG, "getChannelById: channel amount = " + channelList.size());
		for (Channel c : channelList) {
			if (c.buildKey().equals(channelId)) {
				Log.d(TAG, "getChannelById: " + channelId);
				return c;
			}
		}
		return null;
	}

	public Channel getLastChannel() {
		return lastChannel;
	}

	public String getRecordingFile() {
		return recordingFile;
	}

	public long getRecordingFileLength(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences("recorded_time", 0);
		// Returns -1 if nothing is stored under that key.
		return preferences.getLong(key, -1);
	}

	public String getVersionPrefix() {
		return "";
	}

	public boolean isEmpty() {
		return channelList.size()<=0;
	}

	public void onResume(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		displayMode = preferences.getInt("display_mode", 0);
		audioMode = preferences.getInt("audio_mode", 0);
		subtitleMode = preferences.getInt("subtitle_mode", 0);
		// Sends the UI language and the modes just read to the native player.
		PlayerNative.queryString(MyApplication.getInstance().getResources().getConfiguration().locale.getLanguage());
		PlayerNative.setAudioMode(audioMode);
		PlayerNative.setSubtitleEnabled(subtitleMode);
		PlayerNative.setDisplayMode(displayMode);
	}

	public int open() {
		deviceStatus = Native.open_device(CountryIndex.getSelectedCountryId());
		Logger.logError(TAG, "open_device ret:" + deviceStatus);
		return deviceStatus;
	}

	/**
	 * The handler resets the video width and height to 0 on its own thread.
	 */
	public void prepare() {
		Message message = new Message();
		message.what = HANDLER_PREPARE;
		mMediaHandler.sendMessage(message);
	}
	
	public void releaseMediaPlayer() {
		Message msg = new Message();
		msg.what = HANDLER_RELEASE;
		mMediaHandler.sendMessage(msg);
	}

	public void removeFavoriteChannel(Channel channel) {
		DbHelper mDbHelper = DbHelper.getInstance(MyApplication.getInstance());
		// Integer division drops the +143 suffix, so 474143 and 474000 both give "474", which
		// matches the key format used by getAllFavorite.
		String channelId = channel.serviceId/1000 +"_"+ channel.getNumber();
		String where = "channelId ='" + channelId + "'";
		mDbHelper.deleteByWhere(ChannelBean.class, where);
	}

	public void scan() {
		// Resets the stop flag, then starts a new thread on each call.
		isScanStopped = 0;
            new Thread(new Runnable() {
			@Override
			public void run() {
				loadChannelFromDevice();
			}
		}).start();
	}

	public void setAudioMode(int i) {
		MediaPlayerActivity.audioMode = i;
		MediaPlayerActivity.save_channels();
		PlayerNative.setAudioMode(i);
	}

	/**
	 * The context is not used; only the native player gets the mode.
	 */
	public void setDisplayMode(Context context, int i) {
		PlayerNative.setDisplayMode(i);

	}

	public void setOnPlayListener(DvbListener l) {
		listener = l;
	}

	public void setRecordingFile(String recordingFile) {
		this.recordingFile = recordingFile;
	}

	public void setRecordingFileLength(Context context, String filename, long length) {
		SharedPreferences preferences = context.getSharedPreferences("recorded_time", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(filename, length);
		editor.apply();
		// The length is stored in preferences under the file name and also kept in this field.
		recordingFileLength = length;
	}
	
	public void stop() {
		saveLog();
	}
	
	/**
	 * sync current channel string with player data structure
	 *
	 */
	public void syncChannelsToPlayer(){
	   // Copies the shown channels into the player's structure, using the reverse of the scan's
	   // field mapping; hidden channels are left out.
	   List<HYPERDVB_ChannelInfo> channels = new ArrayList<HYPERDVB_ChannelInfo>();
	   	for (Channel channel : channelList) {
	   		HYPERDVB_ChannelInfo channelInfo = new HYPERDVB_ChannelInfo();
	   		channelInfo.bandw = channel.type;
	   		channelInfo.freq = channel.serviceId;
	   		channelInfo.channel_name = channel.name;
	   		channelInfo.encrypted = channel.channelId;
	   		channelInfo.channel_id = channel.number;
	   		channelInfo.dvb_mode = channel.sortKey;
	        channels.add(channelInfo);
       }
	   MediaPlayerActivity.m_channels = channels;
	}

	public void tune() {
		// Tunes again to the current index.
		tune(lastIndex);
	}

	/**
	 * Tunes run one at a time, in call order, on a single background thread.
	 */
	private void tune(final int index) {
		tuneExecutor.execute(new Runnable() {
			@Override
			public void run() {
				doTune( index);
			}
			
		});
	}

	public void tuneNext() {
		// lastIndex changes at once on the calling thread, before the queued tune runs; with 5
		// channels, 4 wraps to 0.
		lastIndex ++;
		if (lastIndex >= channelList.size()) {
			lastIndex = 0;
		}
		tune(lastIndex);
	}
	
	public void tunePrev() {
		lastIndex --;
		// With an empty list this gives -1, which doTune rejects.
		if (lastIndex < 0) {
			lastIndex = channelList.size() -1;
		}
		tune(lastIndex);
	}
	
	/**
	 * Handles messages on the media HandlerThread and passes each to the manager's listener.
	 */
	private class MessageHandler extends Handler {

		private DvbPlayerManager manager;

		public MessageHandler(Looper looper, DvbPlayerManager sa) {
			super(looper);
			manager = sa;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Clears the stored video size; HANDLER_RELEASE and any unknown code go to default and
			// do nothing.
			case HANDLER_PREPARE:
				try {
					currentVideoWidth = 0;
					currentVideoHeight = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case HANDLER_ON_SCAN:
				manager.listener.onScan2(manager, (Bundle)msg.obj);
				break;
			case HANDLER_AFTER_SCAN:
				manager.listener.onAfterScan2(manager);
				break;
			case HANDLER_BEFORE_SCAN:
				manager.listener.onBeforeScan2(manager);
				break;
			case HANDLER_ON_TUNE:
				manager.listener.onTune2(manager);
				break;
			case HANDLER_BEFORE_TUNE:
				manager.listener.onBeforeTune2(manager);
				break;
			case HANDLER_AFTER_TUNE:
				manager.listener.onAfterTune2(manager);
				break;			
			default:
				break;
			}
		}
	}

	/**
	 * Each callback runs on the media HandlerThread, so implementations that touch UI must switch
	 * threads themselves.
	 */
	public static interface DvbListener {
		void onBeforeScan2(DvbPlayerManager manager);
		void onScan2(DvbPlayerManager manager, Bundle bundleParam);
		void onAfterScan2(DvbPlayerManager manager);
		void onBeforeTune2(DvbPlayerManager manager);
		void onTune2(DvbPlayerManager manager);
		void onAfterTune2(DvbPlayerManager manager);
	}
	
	/**
	 * Stores EPG programs from the native player in the program database, keyed by the channel's
	 * buildKey.
	 */
	public static class EpgLoader {
		private DbHelper programDb;

		public EpgLoader(Context context) {
			programDb = DbHelper.getInstance(context);
		}
		
		/**
		 * Reads the epg of a channel from the player and stores its programs
		 * @param channel 
		 */
		private void saveEpgPrograms(Channel channel)  {
			try {
				// Returns how many EPG entries the player has; each one is then fetched by its
				// index.
				int epgSize = PlayerNative.readEpgInfo(channel.getNumber());
				Log.d("HYPERSIP_API", "channel id=" + channel.getNumber() + ", epg size = " + epgSize);
				for (int i = 0; i < epgSize; i++) {
					HYPERDVB_EPGInfo epg_info = PlayerNative.fetchEpgInfo(channel.getNumber(), i);
					// The long literal makes this a long multiplication; the duration stays int,
					// so 3600 seconds becomes 3600000 ms.
					long startTime = epg_info.time * 1000l;
					int duration = epg_info.duration * 1000;
					ProgramBean pb = new ProgramBean();
					pb.setStartTime(startTime);
					pb.setChannelId(channel.buildKey());
					pb.setIsAlarmed(0);
					pb.setTitle(epg_info.name);
					pb.setDuration(duration);
					programDb.save(pb);
				}
			} catch (Exception e) {
				  Logger.logError("HYPERSIP_API", "cannot load the epg data");
			}
		}

		/**
		 * Does nothing while any future program is stored for the channel. Otherwise it deletes
		 * that channel's programs that started before now and reloads them from the player.
		 */
		public void loadEpg(Channel channel) {
			//update epg for channel
			long time = System.currentTimeMillis();
			String channelId = channel.buildKey();
			List<ProgramBean> beans = programDb.findAllByWhere(ProgramBean.class, "startTime>" + time + " and channelId='" + channelId + "'");
			if (beans != null && beans.size() > 0) {
				return;
			}
			programDb.deleteByWhere(ProgramBean.class, "startTime<" + time+ " and channelId='" + channelId + "'");
			EpgLoader.this.saveEpgPrograms(channel);
		}
	}

	public class PlayerRef {

	}
}
