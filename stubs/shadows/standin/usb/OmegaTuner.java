package standin.usb;

import com.jallalin.tuner.Samba;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an AF9035-class DVB-T/ISDB-T stick with the integrated "Samba" tuner (chip id
 * 0x9175 rev 1, firmware running), as driven by com.jallalin (OmegaReceiver).
 * Interface 0: [0] bulk IN replies, [1] bulk OUT commands, [2] bulk IN TS.
 * Command [L][cmdH][cmdL][seq][payload][ckH][ckL], cmdH = (block << 4) | (cmd >> 8), block 0 LINK,
 * 8 OFDM; reply [L][seq][status][data][ckH][ckL]; checksum = ~sum of big-endian words over
 * bytes 1..n-3. Commands: 0x00 register read (len, width, addr32 -> len bytes), 0x01 register
 * write (len, width, addr32, data), 0x22 QUERYINFO (-> firmware version 4 bytes), 0x23/0x24/
 * 0x25/0x29 boot and firmware download (ACK), 0x21 firmware frames (no reply).
 * Registers keep what is written, except: chip id/revision, PLL and tuner-ready flags; the
 * lock model (a write of 0 to OFDM 0x0000 starts acquisition: the frequency comes from the Samba
 * LO code in OFDM 0x015E/0x015F, and 0x0047 turns 1 = signal or 2 = no signal, with TPS lock
 * 0xF5A9, MPEG lock 0xF9F1, present/locked 0x003C/0x003D, quality 0x0049, strength 0x013E); the
 * PID filter (0xF992 reset, 0xF993 on, 0xF996/7 PID, 0xF994 + 0xF995 index = store).
 */
public class OmegaTuner extends FramedTuner {
	public static final int VID = 1165, PID = 37173;

	final Map<Integer, Integer> regs = new HashMap<Integer, Integer>();
	int loCode = -1;

	public OmegaTuner() {
		super(VID, PID, "DVB-T stick", bulk(0x81), bulk(0x02), bulk(0x84));
		set(0, 0x1222, 1);
		set(0, 0x1223, 0x75);
		set(0, 0x1224, 0x91);
		set(8, 0xED03, 3);
	}

	void set(int block, int addr, int v) {
		regs.put((block << 16) | addr, v & 0xFF);
	}

	int reg(int block, int addr) {
		int key = (block << 16) | addr;
		if (block == 8) {
			switch (addr) {
			case 0xED23: return 0x40;
			case 0xED24: return 0x1F;
			case 0xEC82: return 1;
			case 0xF5A9: case 0xF9F1: case 0x003D: return isLocked() ? 1 : 0;
			case 0x003C: return isLocked() ? 1 : 0;
			case 0x0049: return isLocked() ? level() * 20 : 0;
			case 0x013E: return isLocked() ? 50 + level() * 10 : 0;
			}
		}
		Integer v = regs.get(key);
		return v == null ? 0 : v;
	}

	void write(int block, int addr, int v) {
		set(block, addr, v);
		if (block != 8)
			return;
		switch (addr) {
		case 0x015E:
			loCode = (loCode & 0xFF00) | (v & 0xFF);
			break;
		case 0x015F:
			loCode = (loCode & 0x00FF) | ((v & 0xFF) << 8);
			break;
		case 0x0000:
			if (v == 0)
				acquire();
			break;
		case 0xF992:
			if ((v & 1) != 0) {
				pidSlots.clear();
				syncPids();
			}
			break;
		case 0xF993:
			pidFilterOn = (v & 1) != 0;
			break;
		case 0xF995:
			if ((reg(8, 0xF994) & 1) != 0) {
				pidSlots.put(v, reg(8, 0xF996) | (reg(8, 0xF997) << 8));
				syncPids();
			}
			break;
		}
	}

	/** The frequency whose Samba LO code was written last. */
	void acquire() {
		int freq = -1;
		for (int f : Air.frequencies()) {
			try {
				if ((Samba.samba_get_lo_freq(f) & 0xFFFF) == loCode) {
					freq = f;
					break;
				}
			} catch (RuntimeException e) {
				// outside the tuner's range (or the tuner not initialised)
			}
		}
		boolean locked = freq > 0 && tune(freq, "dvbt", "isdbt");
		set(8, 0x0047, locked ? 1 : 2);
	}

	@Override
	int answer(byte[] f) {
		int length = f.length;
		int block = (f[1] & 0xF0) >> 4;
		int cmd = ((f[1] & 0x0F) << 8) | (f[2] & 0xFF);
		byte[] data = new byte[0];
		switch (cmd) {
		case 0x00: {
			int len = f[4] & 0xFF;
			int addr = ((f[8] & 0xFF) << 8) | (f[9] & 0xFF);
			data = new byte[len];
			for (int i = 0; i < len; i++)
				data[i] = (byte) reg(block, addr + i);
			break;
		}
		case 0x01: {
			int len = f[4] & 0xFF;
			int addr = ((f[8] & 0xFF) << 8) | (f[9] & 0xFF);
			for (int i = 0; i < len; i++)
				write(block, addr + i, f[10 + i]);
			break;
		}
		case 0x22:
			data = new byte[] { 1, 2, 3, 4 };
			break;
		case 0x21:
			return length; // firmware frame: no reply
		case 0x23: case 0x24: case 0x25: case 0x29:
			break;
		default:
			reply = frame(f[3], 0x05, data);
			return length;
		}
		reply = frame(f[3], 0, data);
		return length;
	}
}
