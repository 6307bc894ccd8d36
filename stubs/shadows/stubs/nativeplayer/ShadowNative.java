/*
 * Stand-in for libMain's exports Java_melrarix_hyperplayer_Native_* (the native methods of melrarix.hyperplayer.Native),
 * as a Robolectric shadow: Robolectric instruments Native (listed in robolectric.properties) and sends each native call
 * here, which hands it to the libMain stand-in, LibMain.
 */
package stubs.nativeplayer;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each native method of Native that Robolectric routes to this shadow passes its arguments
 * unchanged to the LibMain method of the same name and returns that method's result, so no call
 * here loads or reaches a native library.
 */
@Implements(className = "melrarix.hyperplayer.Native")
public class ShadowNative {

	@Implementation
	protected static long get_file_time(String file) {
		return LibMain.get_file_time(file);
	}

	@Implementation
	protected static long seek(long pos) {
		return LibMain.seek(pos);
	}

	@Implementation
	protected static int wait_ready() {
		return LibMain.wait_ready();
	}

	@Implementation
	protected static int snapshot(String file) {
		return LibMain.snapshot(file);
	}

	@Implementation
	protected static int redraw() {
		return LibMain.redraw();
	}

	@Implementation
	protected static long record(String file) {
		return LibMain.record(file);
	}

	@Implementation
	protected static int set_audio_scale(float scale) {
		return LibMain.set_audio_scale(scale);
	}

	@Implementation
	protected static int set_reset_buffer_size(int size) {
		return LibMain.set_reset_buffer_size(size);
	}

	@Implementation
	protected static void set_lock(int oneTs) {
		LibMain.set_lock(oneTs);
	}

	@Implementation
	protected static int set_audio_mode(int mode) {
		return LibMain.set_audio_mode(mode);
	}

	@Implementation
	protected static void set_hw_decoder(int hw) {
		LibMain.set_hw_decoder(hw);
	}

	@Implementation
	protected static int set_display_mode(int mode) {
		return LibMain.set_display_mode(mode);
	}

	@Implementation
	protected static int set_subtitle_enable(boolean e) {
		return LibMain.set_subtitle_enable(e);
	}

	@Implementation
	protected static int get_h264_decoding_param(byte[] data) {
		return LibMain.get_h264_decoding_param(data);
	}

	@Implementation
	protected static int dvb_statistics(int type) {
		return LibMain.dvb_statistics(type);
	}

	@Implementation
	protected static int channel_info(int index, @ClassName("melrarix.hyperplayer.HYPERDVB_ChannelInfo") Object info,
			short[] name, short[] provider, int[] probe) {
		return LibMain.channel_info(index, info, name, provider, probe);
	}

	@Implementation
	protected static int epg_info(int serviceId, int idx, @ClassName("melrarix.hyperplayer.HYPERDVB_EPGInfo") Object info,
			short[] name, short[] description) {
		return LibMain.epg_info(serviceId, idx, info, name, description);
	}

	@Implementation
	protected static int open_file(String file) {
		return LibMain.open_file(file);
	}

	@Implementation
	protected static int open_device(int dvbMode) {
		return LibMain.open_device(dvbMode);
	}

	@Implementation
	protected static int close_file() {
		return LibMain.close_file();
	}

	@Implementation
	protected static int close_device() {
		return LibMain.close_device();
	}

	@Implementation
	protected static int play_pause(int pause) {
		return LibMain.play_pause(pause);
	}

	@Implementation
	protected static int scan_dvb(int dvbMode, int freq, int bandwidth) {
		return LibMain.scan_dvb(dvbMode, freq, bandwidth);
	}

	@Implementation
	protected static int tune_dvb(int dvbMode, int freq, int bandwidth, int schannel, int channelId, int[] probe) {
		return LibMain.tune_dvb(dvbMode, freq, bandwidth, schannel, channelId, probe);
	}
}
