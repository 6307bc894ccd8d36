package com.api.atbm78x;


import com.api.Bridge;
import com.api.It9300Sdk;

/**
 * Stand-in for the IT9300 + ATBM78xx demodulator + MxL608 tuner SDK (DVB-T/T2), which is not
 * served: the members the receiver calls, done over the USB bridge (see com.api.Bridge). This
 * build reports USB errors as 0x0700000x.
 */
public class Endeavour extends It9300Sdk {
	public static final int FRONT_END_ID = 0x7800;
	public static final long Error_USB_DEVICE_NOT_FOUND = 0x07000001L;
	public static final long Error_USB_PID_VID_WRONG = 0x07000002L;

	static Bridge bridge;
	boolean autoPlp, plpDecode;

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

	/** Tunes DVB-T or DVB-T2 (whichever is on air); the lock is read later. */
	public long ATBM78X_MXL608_setChannel(int freqKHz, int bwKHz) {
		boolean[] locked = new boolean[1];
		return m_bridge.tune(Bridge.SYSTEM_ANY, freqKHz, bwKHz, locked);
	}

	/**
	 * Status for the receiver: lock, AGC lock, quality 0-100, signal level in bars 0-5, post-Viterbi
	 * BER, SNR x1000.
	 */
	public long ATBM78X_MXL608_getStatus(boolean[] locked, int[] agcLock, int[] quality, int[] level, double[] postVitBer,
			int[] snr) {
		long err = m_bridge.status();
		if (err != 0)
			return err;
		locked[0] = m_bridge.locked;
		agcLock[0] = m_bridge.locked ? 1 : 0;
		quality[0] = m_bridge.quality;
		level[0] = m_bridge.locked ? m_bridge.level : 0;
		postVitBer[0] = m_bridge.berX1e9 / 1e9;
		snr[0] = m_bridge.snrX1000;
		return 0;
	}

	public long ATBM78X_MXL608_ATBM78xSetAutoPLPT2() {
		autoPlp = true;
		return 0;
	}

	public long ATBM78X_MXL608_ATBM78xSetDVBT2DisablePLPDecode() {
		plpDecode = false;
		return 0;
	}

	public long ATBM78X_MXL608_ATBM78xSetDVBT2EnablePLPDecode() {
		plpDecode = true;
		return 0;
	}

	/** lockedFlag[0] = 1 when the signal parameters are locked. */
	public long ATBM78X_MXL608_ATBM78xDVBTxSignalParamsLockCheck(int[] lockedFlag) {
		long err = m_bridge.status();
		lockedFlag[0] = err == 0 && m_bridge.locked ? 1 : 0;
		return err;
	}

	/** mode[0]: 3 = DVB-T2, 1 = DVB-T, 0 = none. */
	public long ATBM78X_MXL608_ATBM78xDVBTxModeDetected(int[] mode) {
		long err = m_bridge.status();
		if (err != 0)
			return err;
		mode[0] = !m_bridge.locked ? 0 : m_bridge.system == Bridge.SYSTEM_DVBT2 ? 3 : 1;
		return 0;
	}

	public long ATBM78X_MXL608_ATBM78xSetPLPForMultiPLPDVBT2(int plpId) {
		return m_bridge.selectPlp(plpId);
	}

	/** L1 parameters of the DVB-T2 signal; only bandwidth, PLP count and PLP ids are known here. */
	public long ATBM78X_MXL608_ATBM78xGetSignalParamsT2(int[] bwMHz, int[] fft, int[] guardIntv, int[] pilotPattern,
			int[] giL1Present, int[] version, int[] baseLitePlp, int[] numDataSym, int[] t2Param0, int[] t2Param1,
			int[] t2Param2, int[] t2Param3, int[] t2Param4, int[] numPlp, int[] plpList, int[] l1Post0, int[] l1Post1,
			int[] l1Post2, int[] l1Post3, int[] l1Post4, int[] l1Post5, int[] l1Post6, int[] l1Post7, int[] l1Post8) {
		long err = m_bridge.status();
		if (err != 0)
			return err;
		numPlp[0] = Math.min(m_bridge.plpCount, plpList.length);
		for (int i = 0; i < numPlp[0]; i++)
			plpList[i] = m_bridge.plpIds[i];
		return 0;
	}
}
