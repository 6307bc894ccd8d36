package com.api.mn88436;


import com.api.Bridge;
import com.api.It9300Sdk;

/**
 * Stand-in for the IT9300 + MN88436 (ATSC) tuner SDK, which is not served. It is a build of the
 * ATBM78xx SDK for another front-end, so the members keep the ATBM78X_MXL608 names. The members
 * the receiver calls are done over the USB bridge (see com.api.Bridge); USB errors are 0x0700000x.
 */
public class Endeavour extends It9300Sdk {
	public static final int FRONT_END_ID = 0x8436;
	public static final long Error_USB_DEVICE_NOT_FOUND = 0x07000001L;
	public static final long Error_USB_PID_VID_WRONG = 0x07000002L;

	static Bridge bridge;

	public Endeavour() {
		super(FRONT_END_ID, Error_USB_DEVICE_NOT_FOUND, Error_USB_PID_VID_WRONG);
	}

	@Override
	protected void opened() {
		bridge = m_bridge;
	}

	public long set_Antenna(int antenna) {
		return m_bridge.antenna(antenna);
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
