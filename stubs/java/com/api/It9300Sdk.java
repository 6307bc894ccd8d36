package com.api;

import android.content.Context;
import android.hardware.usb.UsbManager;

/**
 * Stand-in for the part that every IT9300-bridge tuner SDK (not served) shares: opening the bridge, checking its
 * front-end and the simple PID filter, done over the USB bridge (see Bridge). Each SDK's Endeavour extends it.
 */
public abstract class It9300Sdk {
	private final int frontEndId;
	private final long notFound, wrongIds;
	protected final Bridge m_bridge = new Bridge();

	protected It9300Sdk(int frontEndId, long notFound, long wrongIds) {
		this.frontEndId = frontEndId;
		this.notFound = notFound;
		this.wrongIds = wrongIds;
	}

	/** Called once the bridge is open: the SDK's Bus reads TS from it from then on. */
	protected abstract void opened();

	public long open(UsbManager manager, Context context, int xmlRes) {
		long err = Bridge.open(m_bridge, manager, context, xmlRes, notFound, wrongIds);
		if (err == 0)
			opened();
		return err;
	}

	/** 0 when the bridge answers and its front-end is the one this SDK drives. */
	public long init() {
		int fe = m_bridge.frontEnd();
		if (fe < 0)
			return Error.Error_USB_READ_FAIL;
		return fe == frontEndId ? 0 : Error.Error_INVALID_DEV_TYPE;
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
}
