package com.api;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in for the IT9300 USB bridge layer of the vendor tuner SDKs (com.api, com.api.atbm78x,
 * com.api.ew100, com.api.mn88436), which are not served. Each SDK's Endeavour opens one Bridge; its
 * Bus.Datagram reads TS through it.
 *
 * USB: interface 0, the first bulk OUT endpoint takes commands, the first bulk IN endpoint gives
 * replies, the second bulk IN endpoint gives TS (188-byte packets).
 * Mailbox framing as the other ITE chips (see com.jallalin.bus.Cmd):
 *   command  [L][cmdH][cmdL][seq][payload...][ckH][ckL]   L = total length - 1
 *   reply    [L][seq][status][data...][ckH][ckL]
 *   checksum = ~(sum of big-endian 16-bit words over bytes 1..n-3, odd last byte as high byte)
 * Commands (payload -> reply data):
 *   QUERYINFO  0x0022  -                         -> bridge id (2, 0x9306), front-end id (2)
 *   TUNE       0x0100  system, freq kHz (4), bw kHz (2) -> locked (1)
 *   STATUS     0x0101  -                         -> locked, system, level 0-5, quality 0-100,
 *                                                   strength dBm + 100, snr x1000 (4), ber x1e9 (4),
 *                                                   plp count, plp ids...
 *   PLP        0x0103  plp id                    -> -
 *   PID_RESET  0x0110, PID_ADD 0x0111 index, pid (2), PID_REMOVE 0x0112 index, PID_MODE 0x0113 on
 *   ANTENNA    0x0120  antenna
 * A non-zero status byte is an error; system: 0 any, 1 DVB-T, 2 DVB-T2, 3 ISDB-T, 4 ATSC.
 */
public class Bridge {
	static final String TAG = "Bridge";
	static final int TIMEOUT = 500;

	public static final int CMD_QUERYINFO = 0x0022;
	public static final int CMD_TUNE = 0x0100;
	public static final int CMD_STATUS = 0x0101;
	public static final int CMD_PLP = 0x0103;
	public static final int CMD_PID_RESET = 0x0110;
	public static final int CMD_PID_ADD = 0x0111;
	public static final int CMD_PID_REMOVE = 0x0112;
	public static final int CMD_PID_MODE = 0x0113;
	public static final int CMD_ANTENNA = 0x0120;

	public static final int SYSTEM_ANY = 0;
	public static final int SYSTEM_DVBT = 1;
	public static final int SYSTEM_DVBT2 = 2;
	public static final int SYSTEM_ISDBT = 3;
	public static final int SYSTEM_ATSC = 4;

	public static final int BRIDGE_ID = 0x9306;

	UsbDeviceConnection connection;
	UsbInterface usbInterface;
	UsbEndpoint epCommand, epReply, epTs;
	int sequence;

	/** Last STATUS reply. */
	public boolean locked;
	public int system, level, quality, strength, snrX1000, plpCount;
	public long berX1e9;
	public int[] plpIds = new int[0];

	/**
	 * Opens the first attached device listed in the xml filter and claims interface 0. Returns 0,
	 * notFound when no USB device is attached, or wrongId when none matches or opens.
	 */
	public static long open(Bridge bridge, UsbManager manager, Context context, int xmlRes, long notFound, long wrongId) {
		ArrayList<int[]> ids = new ArrayList<int[]>();
		try {
			XmlResourceParser parser = context.getResources().getXml(xmlRes);
			for (parser.next(); parser.getEventType() != XmlPullParser.END_DOCUMENT; parser.next()) {
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("usb-device")) {
					AttributeSet attrs = Xml.asAttributeSet(parser);
					ids.add(new int[] { Integer.parseInt(attrs.getAttributeValue(null, "vendor-id")),
							Integer.parseInt(attrs.getAttributeValue(null, "product-id")) });
				}
			}
		} catch (Exception e) {
			Log.v(TAG, e.toString());
		}
		Iterator<UsbDevice> it = manager.getDeviceList().values().iterator();
		if (!it.hasNext())
			return notFound;
		while (it.hasNext()) {
			UsbDevice device = it.next();
			for (int[] id : ids) {
				if (device.getVendorId() != id[0] || device.getProductId() != id[1])
					continue;
				UsbInterface intf = device.getInterface(0);
				UsbEndpoint out = null, in = null, ts = null;
				for (int i = 0; i < intf.getEndpointCount(); i++) {
					UsbEndpoint ep = intf.getEndpoint(i);
					if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
						continue;
					if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
						if (out == null)
							out = ep;
					} else if (in == null) {
						in = ep;
					} else if (ts == null) {
						ts = ep;
					}
				}
				if (out == null || in == null || ts == null)
					continue;
				UsbDeviceConnection conn = manager.openDevice(device);
				if (conn != null && conn.claimInterface(intf, true)) {
					bridge.connection = conn;
					bridge.usbInterface = intf;
					bridge.epCommand = out;
					bridge.epReply = in;
					bridge.epTs = ts;
					return 0;
				}
			}
		}
		return wrongId;
	}

	public void close() {
		if (connection != null) {
			connection.releaseInterface(usbInterface);
			connection.close();
			connection = null;
		}
	}

	static int checksum(byte[] b, int from, int to) {
		long sum = 0;
		for (int i = from; i < to; i += 2) {
			int hi = b[i] & 0xFF;
			int lo = i + 1 < to ? b[i + 1] & 0xFF : 0;
			sum += (hi << 8) | lo;
		}
		return (int) (~sum & 0xFFFF);
	}

	/** Sends one command; reply data goes to out (may be null). Returns 0 or an error code. */
	public synchronized long command(int cmd, byte[] payload, byte[] out) {
		if (connection == null)
			return Error.Error_USB_INVALID_HANDLE;
		int plen = payload == null ? 0 : payload.length;
		byte[] frame = new byte[plen + 6];
		frame[0] = (byte) (frame.length - 1);
		frame[1] = (byte) (cmd >> 8);
		frame[2] = (byte) cmd;
		frame[3] = (byte) (sequence++);
		if (plen > 0)
			System.arraycopy(payload, 0, frame, 4, plen);
		int ck = checksum(frame, 1, frame.length - 2);
		frame[frame.length - 2] = (byte) (ck >> 8);
		frame[frame.length - 1] = (byte) ck;
		if (connection.bulkTransfer(epCommand, frame, frame.length, TIMEOUT) != frame.length)
			return Error.Error_USB_WRITE_FAIL;

		byte[] reply = new byte[256];
		int n = connection.bulkTransfer(epReply, reply, reply.length, TIMEOUT);
		if (n < 5 || (reply[0] & 0xFF) != n - 1)
			return Error.Error_USB_READ_FAIL;
		ck = ((reply[n - 2] & 0xFF) << 8) | (reply[n - 1] & 0xFF);
		if (ck != checksum(reply, 1, n - 2))
			return Error.Error_WRONG_CHECKSUM;
		if (reply[2] != 0)
			return 0x01000000L | (reply[2] & 0xFF);
		if (out != null)
			System.arraycopy(reply, 3, out, 0, Math.min(out.length, n - 5));
		return 0;
	}

	/** Returns the front-end id, or -1 when the bridge does not answer as an IT9300. */
	public int frontEnd() {
		byte[] info = new byte[4];
		if (command(CMD_QUERYINFO, null, info) != 0)
			return -1;
		if ((((info[0] & 0xFF) << 8) | (info[1] & 0xFF)) != BRIDGE_ID)
			return -1;
		return ((info[2] & 0xFF) << 8) | (info[3] & 0xFF);
	}

	/** Tunes; locked[0] tells whether the demodulator locked. */
	public long tune(int system, int freqKHz, int bwKHz, boolean[] locked) {
		byte[] out = new byte[1];
		long err = command(CMD_TUNE, new byte[] { (byte) system, (byte) (freqKHz >> 24), (byte) (freqKHz >> 16),
				(byte) (freqKHz >> 8), (byte) freqKHz, (byte) (bwKHz >> 8), (byte) bwKHz }, out);
		locked[0] = err == 0 && out[0] != 0;
		return err;
	}

	/** Reads the demodulator status into the public fields. */
	public long status() {
		byte[] s = new byte[256];
		long err = command(CMD_STATUS, null, s);
		if (err != 0)
			return err;
		locked = s[0] != 0;
		system = s[1];
		level = s[2];
		quality = s[3] & 0xFF;
		strength = (s[4] & 0xFF) - 100;
		snrX1000 = ((s[5] & 0xFF) << 24) | ((s[6] & 0xFF) << 16) | ((s[7] & 0xFF) << 8) | (s[8] & 0xFF);
		berX1e9 = (((s[9] & 0xFFL) << 24) | ((s[10] & 0xFF) << 16) | ((s[11] & 0xFF) << 8) | (s[12] & 0xFF));
		plpCount = s[13] & 0xFF;
		plpIds = new int[plpCount];
		for (int i = 0; i < plpCount; i++)
			plpIds[i] = s[14 + i] & 0xFF;
		return 0;
	}

	public long selectPlp(int plpId) {
		return command(CMD_PLP, new byte[] { (byte) plpId }, null);
	}

	public long addPid(int pid, int index) {
		return command(CMD_PID_ADD, new byte[] { (byte) index, (byte) (pid >> 8), (byte) pid }, null);
	}

	public long removePid(int index) {
		return command(CMD_PID_REMOVE, new byte[] { (byte) index }, null);
	}

	public long resetPids() {
		return command(CMD_PID_RESET, null, null);
	}

	public long pidMode(int on) {
		return command(CMD_PID_MODE, new byte[] { (byte) on }, null);
	}

	public long antenna(int n) {
		return command(CMD_ANTENNA, new byte[] { (byte) n }, null);
	}

	/**
	 * Reads TS from the TS endpoint into buf (whole 188-byte packets); len[0] = bytes read. false
	 * after a short wait when no device is open or no data came.
	 */
	public static boolean readTs(Bridge bridge, byte[] buf, int[] len) {
		UsbDeviceConnection conn = bridge == null ? null : bridge.connection;
		int n = conn == null ? -1 : conn.bulkTransfer(bridge.epTs, buf, buf.length / 188 * 188, 100);
		if (n <= 0) {
			len[0] = 0;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			return false;
		}
		len[0] = n;
		return true;
	}
}
