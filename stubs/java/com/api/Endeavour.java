package com.api;

import android.content.Context;

/**
 * Stand-in for the IT9300 + MN88553 (ISDB-T) tuner SDK, which is not served: the members the
 * receivers call, done over the USB bridge (see Bridge).
 */
public class Endeavour extends It9300Sdk {
	public static final int FRONT_END_ID = 0x8553;

	static Bridge bridge;

	public Endeavour() {
		super(FRONT_END_ID, Error.Error_USB_DEVICE_NOT_FOUND, Error.Error_USB_PID_VID_WRONG);
	}

	@Override
	protected void opened() {
		bridge = m_bridge;
	}

	public long close(Context context) {
		m_bridge.close();
		if (bridge == m_bridge)
			bridge = null;
		return 0;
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
