package com.api;

import android.content.Context;
import android.hardware.usb.UsbManager;

/**
 * Stand-in for the IT9300 + MN88553 (ISDB-T) tuner SDK, which is not served: the members the
 * receivers call, done over the USB bridge (see Bridge).
 */
public class Endeavour {
	public static final int FRONT_END_ID = 0x8553;

	static Bridge bridge;
	Bridge m_bridge = new Bridge();

	public long open(UsbManager manager, Context context, int xmlRes) {
		long err = Bridge.open(m_bridge, manager, context, xmlRes, Error.Error_USB_DEVICE_NOT_FOUND, Error.Error_USB_PID_VID_WRONG);
		if (err == 0)
			bridge = m_bridge;
		return err;
	}

	/** 0 when the bridge answers and its front-end is an MN88553. */
	public long init() {
		int fe = m_bridge.frontEnd();
		if (fe < 0)
			return Error.Error_USB_READ_FAIL;
		return fe == FRONT_END_ID ? 0 : Error.Error_INVALID_DEV_TYPE;
	}

	public long close(Context context) {
		m_bridge.close();
		if (bridge == m_bridge)
			bridge = null;
		return 0;
	}

	public long IT9300_simplePidFilter_AddPid(int chip, int tsSrc, int pid, int index) {
		return m_bridge.addPid(pid, index);
	}

	public long IT9300_simplePidFilter_RemovePid(int chip, int tsSrc, int index) {
		return m_bridge.removePid(index);
	}

	public long IT9300_simplePidFilter_ResetPidTable(int chip, int tsSrc) {
		return m_bridge.resetPids();
	}

	public long IT9300_simplePidFilter_SetMode(int chip, int tsSrc, int mode) {
		return m_bridge.pidMode(mode);
	}

	/** Tunes UHF channel 13..62 (Frequency.Japan, 6 MHz). */
	public long MN88553H_EL_tuning(int channel, boolean[] locked) {
		locked[0] = false;
		if (channel < 13 || channel - 13 >= Frequency.Japan.length)
			return Error.Error_FREQ_OUT_OF_RANGE;
		return m_bridge.tune(Bridge.SYSTEM_ISDBT, Frequency.Japan[channel - 13].frequency, 6000, locked);
	}

	/**
	 * Monitor values: lock, quality 0-100, SNR x1000, pre/post BER, and in the last array the
	 * signal level in bars 0-5 (what both receivers show).
	 */
	public long MN88553H_EL_getMoninfo(int mode, boolean[] locked, int[] quality, int[] snrX1000, float[] preBer,
			float[] postBer, int[] level) {
		long err = m_bridge.status();
		if (err != 0)
			return err;
		locked[0] = m_bridge.locked;
		quality[0] = m_bridge.quality;
		snrX1000[0] = m_bridge.snrX1000;
		preBer[0] = m_bridge.berX1e9 / 1e9f;
		postBer[0] = m_bridge.berX1e9 / 1e9f;
		level[0] = m_bridge.locked ? m_bridge.level : 0;
		return 0;
	}
}
