package com.api.ew100;


import com.api.Bridge;
import com.api.Error;
import com.api.It9300Sdk;

/**
 * Stand-in for the IT9300 + EW100 (DVB-T, DVB-T2, ISDB-T) tuner SDK, which is not served: the
 * members the receiver calls, done over the USB bridge (see com.api.Bridge).
 * A set*Frequency call returns 0 only when the demodulator locks in that system, so a caller can
 * try DVB-T and then DVB-T2. A status call returns 0 with the lock flags, or the bridge's error.
 */
public class Endeavour extends It9300Sdk {
	public static final int FRONT_END_ID = 0x0100;
	/** Returned by a set*Frequency call that did not lock. */
	public static final long Error_NOT_LOCKED = Error.Error_WAIT_TPS_TIMEOUT;

	static Bridge bridge;
	int[] m_plps = new int[0];

	public Endeavour() {
		super(FRONT_END_ID, Error.Error_USB_DEVICE_NOT_FOUND, Error.Error_USB_PID_VID_WRONG);
	}

	@Override
	protected void opened() {
		bridge = m_bridge;
	}

	public long set_Antenna(int antenna) {
		return m_bridge.antenna(antenna);
	}

	long tune(int system, int freqKHz, int bwKHz) {
		boolean[] locked = new boolean[1];
		long err = m_bridge.tune(system, freqKHz, bwKHz, locked);
		if (err != 0)
			return err;
		return locked[0] ? 0 : Error_NOT_LOCKED;
	}

	public long EW100_setDvbtFrequency(int freqKHz, int bwKHz) {
		return tune(Bridge.SYSTEM_DVBT, freqKHz, bwKHz);
	}

	public long EW100_setDvbt2Frequency(int freqKHz, int bwKHz) {
		return tune(Bridge.SYSTEM_DVBT2, freqKHz, bwKHz);
	}

	public long EW100_setIsdbtFrequency(int freqKHz, int bwKHz) {
		return tune(Bridge.SYSTEM_ISDBT, freqKHz, bwKHz);
	}

	/** PLP ids of the tuned DVB-T2 signal. */
	public long EW100_monitorDvbt2PLPs(int[] plpIds, int[] count) {
		long err = m_bridge.status();
		if (err != 0)
			return err;
		m_plps = m_bridge.plpIds;
		count[0] = Math.min(m_plps.length, plpIds.length);
		for (int i = 0; i < count[0]; i++)
			plpIds[i] = m_plps[i];
		return 0;
	}

	/** Selects the index-th PLP of the last monitorDvbt2PLPs list. */
	public long EW100_switchDvbt2PLP(int index) {
		if (index < 0 || index >= m_plps.length)
			return Error.Error_INDEX_OUT_OF_RANGE;
		return m_bridge.selectPlp(m_plps[index]);
	}

	/** Common part of the DVB-T/T2 status: quality 0-100, power dBm, SNR x1000, BER. */
	long status(int[] status, boolean[] locked, boolean[] dataLocked, int[] snrX1000, double[] ber, double[] cfr,
			long[] failedPackets, int[] avgPower, int[] avgQuality) {
		long err = m_bridge.status();
		if (err != 0)
			return err;
		status[0] = m_bridge.locked ? 1 : 0;
		locked[0] = m_bridge.locked;
		dataLocked[0] = m_bridge.locked;
		snrX1000[0] = m_bridge.snrX1000;
		ber[0] = m_bridge.berX1e9 / 1e9;
		cfr[0] = 0;
		failedPackets[0] = 0;
		avgPower[0] = m_bridge.strength;
		avgQuality[0] = m_bridge.locked ? m_bridge.quality : 0;
		return 0;
	}

	public long EW100_getDvbt2Status(int[] status, boolean[] locked, boolean[] dataLocked, int[] snrX1000, double[] ber,
			double[] cfr, long[] failedPackets, int[] avgPower, int[] avgQuality) {
		return status(status, locked, dataLocked, snrX1000, ber, cfr, failedPackets, avgPower, avgQuality);
	}

	public long EW100_getDvbtStatus(int[] status, boolean[] locked, boolean[] dataLocked, int[] snrX1000, double[] ber,
			double[] cfr, long[] failedPackets, int[] avgPower, int[] avgQuality, int[] tpsLock, int[] mpeg2Lock,
			int[] inDepthLock, int[] x24, int[] x25, int[] x26) {
		long err = status(status, locked, dataLocked, snrX1000, ber, cfr, failedPackets, avgPower, avgQuality);
		tpsLock[0] = mpeg2Lock[0] = inDepthLock[0] = locked[0] ? 1 : 0;
		return err;
	}

	/** ISDB-T status: status[0] = signal strength in dBm (-75 no signal .. -50 full). */
	public long EW100_getIsdbtStatus(int[] status, boolean[] locked, boolean[] dataLocked, int[] snrX1000, double[] ber,
			double[] x2A, double[] x2B, long[] failedPackets, long[] x2C, long[] x2D) {
		long err = m_bridge.status();
		if (err != 0)
			return err;
		status[0] = m_bridge.locked ? m_bridge.strength : -100;
		locked[0] = m_bridge.locked;
		dataLocked[0] = m_bridge.locked;
		snrX1000[0] = m_bridge.snrX1000;
		ber[0] = m_bridge.berX1e9 / 1e9;
		failedPackets[0] = 0;
		return 0;
	}
}
