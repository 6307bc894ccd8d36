package standin.usb;

import android.hardware.usb.UsbEndpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * A tuner stand-in that speaks the AF9035/IT9300 framing (OmegaTuner, It9300Tuner): command frames
 * [L][cmdH][cmdL][seq][payload][ckH][ckL] on bulk OUT 0x02, one reply [L][seq][status][data][ckH][ckL]
 * waiting for bulk IN 0x81, TS on bulk IN 0x84. A frame with a wrong checksum is answered with
 * status 1; a well-formed one goes to answer(). PID filter slots map onto the TS PID table.
 */
abstract class FramedTuner extends UsbTuner {
	byte[] reply;
	final Map<Integer, Integer> pidSlots = new HashMap<Integer, Integer>();

	FramedTuner(int vid, int pid, String product, UsbEndpoint... endpoints) {
		super(vid, pid, product, endpoints);
	}

	@Override
	public int bulkTransfer(UsbEndpoint ep, byte[] buf, int offset, int length, int timeout) {
		if (!attached)
			return -1;
		if (ep.getAddress() == 0x84)
			return readTs(buf, offset, length, timeout);
		synchronized (this) {
			if (ep.getAddress() == 0x02)
				return command(buf, offset, length);
			if (reply == null)
				return -1;
			int n = Math.min(length, reply.length);
			System.arraycopy(reply, 0, buf, offset, n);
			reply = null;
			return n;
		}
	}

	int command(byte[] buf, int off, int length) {
		byte[] f = new byte[length];
		System.arraycopy(buf, off, f, 0, length);
		if (length < 6 || (f[0] & 0xFF) != length - 1)
			return -1;
		int ck = ((f[length - 2] & 0xFF) << 8) | (f[length - 1] & 0xFF);
		if (ck != checksum(f, 1, length - 2)) {
			reply = frame(f[3], 0x01, new byte[0]);
			return length;
		}
		return answer(f);
	}

	/** Carries out a well-formed command frame f, sets reply if it has one, and returns f.length. */
	abstract int answer(byte[] f);

	void syncPids() {
		synchronized (pidTable) {
			pidTable.clear();
			pidTable.addAll(pidSlots.values());
		}
	}

	static int checksum(byte[] b, int from, int to) {
		long sum = 0;
		for (int i = from; i < to; i += 2)
			sum += ((b[i] & 0xFF) << 8) | (i + 1 < to ? b[i + 1] & 0xFF : 0);
		return (int) (~sum & 0xFFFF);
	}

	static byte[] frame(byte seq, int status, byte[] data) {
		byte[] r = new byte[data.length + 5];
		r[0] = (byte) (r.length - 1);
		r[1] = seq;
		r[2] = (byte) status;
		System.arraycopy(data, 0, r, 3, data.length);
		int ck = checksum(r, 1, r.length - 2);
		r[r.length - 2] = (byte) (ck >> 8);
		r[r.length - 1] = (byte) ck;
		return r;
	}
}
