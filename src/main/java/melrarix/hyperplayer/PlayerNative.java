/*
 * Static front end over the Native methods; it loads the Main library when the class is first
 * used. It gives Native's multi-purpose calls named meanings. play_pause(-1) reads the play state,
 * record("") stops recording, and seek(-2) and seek(-1) are stored as position and duration.
 * getVideoHeight pulls the stream's SPS from Native and sizes the view through H264SpsParser.
 */
package melrarix.hyperplayer;

import android.util.Log;

import java.util.Arrays;

public class PlayerNative {

	/**
	 * Set to the current time when startRecording begins a recording.
	 */
	static long recordStart;

	static {
		System.loadLibrary("Main");
	}

	/**
	 * When play_pause(-1) reports 0, play_pause(1) is called before close_file; the result is
	 * always 0.
	 */
	static int closePlayer() {
		int playing = Native.play_pause(-1);
		Log.d("", "CloseFile---playing:" + playing);
		if (playing == 0)
			Native.play_pause(1);

		Native.close_file();
		return 0;
	}

	public static int setDisplayMode(int displayMode) {
		return Native.set_display_mode(displayMode);
	}

	static int scanDvb(int freq, int freqStep, int maxStepCount) {
		return Native.scan_dvb(freq, freqStep, maxStepCount);
	}

	static int queryString(String type) {
		return Native.ignoreString(type);
	}

	static HYPERDVB_EPGInfo fetchEpgInfo(int chn, int startOrEnd) {

		HYPERDVB_EPGInfo epgInfo = new HYPERDVB_EPGInfo();
		Native.getEpgInfo(chn, startOrEnd, epgInfo);
		return epgInfo;
	}

	static void fetchChannelInfo(int chn, HYPERDVB_ChannelInfo ChannelInfo) {
		Native.getChannelInfo(chn, ChannelInfo);
	}

	static int getDefaultValue() {
		return 0;
	}

	static int setAudioMode(int audioMode) {
		return Native.set_audio_mode(audioMode);
	}

	/**
	 * The decoder mode comes from the VDEC_IS_HARDWARE preference, false by default. It is read on
	 * every open and set before open_file is called.
	 */
	public static int openFile(String filePath) {
		boolean hwDecodeState = DeviceUtil.getBoolPref(
				MediaPlayerActivity.This, "VDEC_IS_HARDWARE", false);
		if (hwDecodeState)
			Native.set_hw_decoder(1);
		else
			Native.set_hw_decoder(0);
		return Native.open_file(filePath);
	}

	/**
	 * Reads the state, then passes 0 if it was non-zero and 1 otherwise, returning Native's
	 * result.
	 */
	static int togglePlayPause() {
		int playing = Native.play_pause(-1);
		return Native.play_pause(playing != 0 ? 0 : 1);
	}

	static int setSubtitleEnabled(int state) {
		return Native.set_subtitle_enable(state != 0);
	}

	static long startRecording(String fileName) {
		recordStart = DeviceUtil.nowMillis();
		return Native.record(fileName);
	}

	static int openDevice(int channelIndex) {
		return Native.open_device(channelIndex);
	}

	static int takeSnapshot(String fileName) {
		int r = Native.snapshot(fileName);
		return r;
	}

	static long stopRecording() {
		return Native.record("");
	}

	static int readEpgInfo(int chn) {
		return Native.getEpgInfo(chn, -1, new HYPERDVB_EPGInfo());
	}

	static long getFileTime(String path) {
		long alltime = Native.get_file_time(path);
		return alltime;
	}

	/**
	 * playing is 1 only when play_pause(-1) returns exactly 1. recording is 1 when record("/")
	 * returns non-zero. recordedTime is the current time minus that return value, so it only means
	 * something while recording.
	 */
	static PlayerStatus getPlayerStatus() {
		PlayerStatus playerState = new PlayerStatus();
		int r = Native.play_pause(-1);
		if (r == 1)
			playerState.playing = 1;
		else
			playerState.playing = 0;

		long record = Native.record("/");
		if (record != 0)
			playerState.recording = 1;
		else
			playerState.recording = 0;
		playerState.position = Native.seek(-2);
		playerState.duration = Native.seek(-1);
		playerState.recordedTime = DeviceUtil.nowMillis() - record;
		playerState.status = Native.getSignalLevel();
		return playerState;
	}

	/**
	 * Truncates Native.seek's long result to int.
	 */
	static int seekTo(int offset) {
		return (int) Native.seek(offset);

	}

	/**
	 * Returns the view height that keeps the video's aspect ratio at the given view width. With at
	 * least 10 bytes of decoding parameters, bytes 5 up to info-5 are parsed as an SPS. For
	 * example, an SPS of 1920x1080 and a width of 1280 give ratio 1.5 and height 720. Otherwise it
	 * falls back to 16:9, so 1280 again gives 720. The SPS size comes from parseSpsDimensions, so
	 * it is at least 320 by 180.
	 */
	public static int getVideoHeight(int width) {
		byte[] h264_info = new byte[256];
		int info = Native.get_h264_decoding_param(h264_info);
		int height = 0;
		if (info >= 10) {
			byte[] spsbuffer = Arrays
					.copyOfRange(h264_info, 5, info - 5 - 0);
			H264SpsParser.parseSpsDimensions(spsbuffer);
			int hisi_width = H264SpsParser.getWidth();
			int hisi_height = H264SpsParser.getHeight();
			float ratio = (float) hisi_width / width;
			height = (int) (hisi_height / ratio);
		} else {
			height = width * 9 / 16;
		}
		return height;
	}
}
