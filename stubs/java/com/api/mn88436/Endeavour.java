package com.api.mn88436;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.api.Bridge;
import com.api.Error;

/**
 * Stand-in for the IT9300 + MN88436 (ATSC) tuner SDK, which is not served. It is a build of the
 * ATBM78xx SDK for another front-end, so the members keep the ATBM78X_MXL608 names. The members
 * the receiver calls are done over the USB bridge (see com.api.Bridge); USB errors are 0x0700000x.
 */
public class Endeavour {
	public static final int FRONT_END_ID = 0x8436;
	public static final long Error_USB_DEVICE_NOT_FOUND = 0x07000001L;
	public static final long Error_USB_PID_VID_WRONG = 0x07000002L;

	static Bridge bridge;
	Bridge m_bridge = new Bridge();

	public long open(UsbManager manager, Context context, int xmlRes) {
		long err = Bridge.open(m_bridge, manager, context, xmlRes, Error_USB_DEVICE_NOT_FOUND, Error_USB_PID_VID_WRONG);
		if (err == 0)
			bridge = m_bridge;
		return err;
	}

	/** 0 when the bridge answers and its front-end is an MN88436. */
	public long init() {
		int fe = m_bridge.frontEnd();
		if (fe < 0)
			return Error.Error_USB_READ_FAIL;
		return fe == FRONT_END_ID ? 0 : Error.Error_INVALID_DEV_TYPE;
	}

	public long set_Antenna(int antenna) {
		return m_bridge.antenna(antenna);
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

	/** Tunes an ATSC channel; the lock is read later with getStatus. */
	public long ATBM78X_MXL608_setChannel(int freqKHz, int bwKHz) {
		boolean[] locked = new boolean[1];
		return m_bridge.tune(Bridge.SYSTEM_ATSC, freqKHz, bwKHz, locked);
	}

	/**
	 * Status for the receiver: lock, strength dBm, quality 0-100, signal level in bars 0-5, CNR
	 * (dB), SNR x1000.
	 */
	public long ATBM78X_MXL608_getStatus(boolean[] locked, int[] strength, int[] quality, int[] level, double[] cnr,
			int[] snr) {
		long err = m_bridge.status();
		if (err != 0)
			return err;
		locked[0] = m_bridge.locked;
		strength[0] = m_bridge.strength;
		quality[0] = m_bridge.quality;
		level[0] = m_bridge.locked ? m_bridge.level : 0;
		cnr[0] = m_bridge.snrX1000 / 1000.0;
		snr[0] = m_bridge.snrX1000;
		return 0;
	}
}
