package standin.usb;

import java.util.List;

/**
 * Stand-in for an IT9300 bridge board (VID/PID 1165/37638) with one demodulator front-end, as
 * driven by the com.api SDK stand-ins (see com.api.Bridge for the mailbox commands).
 * Interface 0: 0x02 bulk OUT commands, 0x81 bulk IN replies, 0x84 bulk IN TS.
 * The front-end decides what it receives: MN88553 ISDB-T; ATBM78xx DVB-T and DVB-T2; EW100
 * DVB-T, DVB-T2 and ISDB-T; MN88436 ATSC. A DVB-T2 multiplex carries one PLP per service PLP id
 * in the air file; while a PLP is selected only its services are sent.
 */
public class It9300Tuner extends FramedTuner {
	public static final int VID = 1165, PID = 37638;

	public enum FrontEnd {
		MN88553(0x8553, "isdbt"), ATBM78XX(0x7800, "dvbt", "dvbt2"), EW100(0x0100, "dvbt", "dvbt2", "isdbt"),
		MN88436(0x8436, "atsc");

		final int id;
		final String[] systems;

		FrontEnd(int id, String... systems) {
			this.id = id;
			this.systems = systems;
		}
	}

	static final String[] SYSTEMS = { null, "dvbt", "dvbt2", "isdbt", "atsc" };

	public final FrontEnd frontEnd;
	int system;
	int plp = -1;
	public int antenna;

	public It9300Tuner(FrontEnd frontEnd) {
		super(VID, PID, "IT9300 " + frontEnd, bulk(0x02), bulk(0x81), bulk(0x84));
		this.frontEnd = frontEnd;
	}

	@Override
	int answer(byte[] f) {
		int length = f.length;
		int cmd = ((f[1] & 0xFF) << 8) | (f[2] & 0xFF);
		byte[] p = new byte[length - 6];
		System.arraycopy(f, 4, p, 0, p.length);
		byte[] data = new byte[0];
		int status = 0;
		switch (cmd) {
		case 0x0022:
			data = new byte[] { (byte) 0x93, 0x06, (byte) (frontEnd.id >> 8), (byte) frontEnd.id };
			break;
		case 0x0100: {
			system = p[0];
			int freq = ((p[1] & 0xFF) << 24) | ((p[2] & 0xFF) << 16) | ((p[3] & 0xFF) << 8) | (p[4] & 0xFF);
			String[] want = frontEnd.systems;
			if (system != 0) {
				want = new String[] { "-" };
				for (String s : frontEnd.systems)
					if (s.equals(SYSTEMS[system]))
						want = new String[] { s };
			}
			plp = -1;
			boolean locked = tune(freq, want);
			if (locked && system == 0)
				system = java.util.Arrays.asList(SYSTEMS).indexOf(tuned.get(0).system);
			data = new byte[] { (byte) (locked ? 1 : 0) };
			break;
		}
		case 0x0101: {
			List<Air.Service> s = tuned;
			List<Integer> plps = new java.util.ArrayList<Integer>();
			if (s != null && "dvbt2".equals(s.get(0).system))
				for (Air.Service x : s)
					if (!plps.contains(x.plp))
						plps.add(x.plp);
			data = new byte[14 + plps.size()];
			int lvl = level();
			int snr = s == null ? 0 : 5000 + lvl * 4000;
			long ber = s == null ? 0 : (5 - lvl) * 200L;
			data[0] = (byte) (s != null ? 1 : 0);
			data[1] = (byte) (s != null ? system : 0);
			data[2] = (byte) lvl;
			data[3] = (byte) (lvl * 20);
			data[4] = (byte) (s == null ? 0 : 100 - 75 + lvl * 5); // dBm + 100
			data[5] = (byte) (snr >> 24);
			data[6] = (byte) (snr >> 16);
			data[7] = (byte) (snr >> 8);
			data[8] = (byte) snr;
			data[9] = (byte) (ber >> 24);
			data[10] = (byte) (ber >> 16);
			data[11] = (byte) (ber >> 8);
			data[12] = (byte) ber;
			data[13] = (byte) plps.size();
			for (int i = 0; i < plps.size(); i++)
				data[14 + i] = (byte) (int) plps.get(i);
			break;
		}
		case 0x0103: {
			List<Air.Service> s = tuned;
			List<Air.Service> sel = new java.util.ArrayList<Air.Service>();
			if (s != null)
				for (Air.Service x : Air.at(tunedFreq, TOLERANCE, "dvbt2"))
					if (x.plp == (p[0] & 0xFF))
						sel.add(x);
			if (sel.isEmpty()) {
				status = 0x30;
			} else {
				plp = p[0] & 0xFF;
				tuned = sel;
				mux = new TsMux(sel, sel.get(0).freq / 1000);
			}
			break;
		}
		case 0x0110:
			pidSlots.clear();
			syncPids();
			break;
		case 0x0111:
			pidSlots.put(p[0] & 0xFF, ((p[1] & 0xFF) << 8) | (p[2] & 0xFF));
			syncPids();
			break;
		case 0x0112:
			pidSlots.remove(p[0] & 0xFF);
			syncPids();
			break;
		case 0x0113:
			pidFilterOn = p[0] != 0;
			break;
		case 0x0120:
			antenna = p[0];
			break;
		default:
			status = 0x05;
		}
		reply = frame(f[3], status, data);
		return length;
	}
}
