package standin.usb;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Makes the MPEG transport stream a tuner stand-in sends while locked: 188-byte packets with PAT
 * (PID 0), one PMT per service (PID 0x1000 + n), SDT (PID 0x11: service and provider names), and
 * per service a video PES (H.264 access unit delimiter, SPS with the service's picture size, PPS,
 * IDR slice) and an audio PES (ADTS AAC frame of silence), filled up with null packets (PID 0x1FFF).
 * A PID filter, when set, turns every other PID into null packets.
 */
public class TsMux {
	public static final int PACKET = 188;

	final List<Air.Service> services;
	final int tsId;
	final Map<Integer, Integer> cc = new HashMap<Integer, Integer>();
	long pts = 90000;
	/** When the last chunk was made (ms, monotonic); none before the first. */
	long lastChunkMs = Long.MIN_VALUE;

	public TsMux(List<Air.Service> services, int tsId) {
		this.services = new ArrayList<Air.Service>(services);
		this.tsId = tsId;
	}

	/** Next chunk of count packets; filter = PIDs to pass, or null for all. */
	public synchronized byte[] chunk(int count, Set<Integer> filter) {
		// the stream clock (PTS / PCR, 90 kHz) runs with the real time between chunks, as the tuner paces them
		long now = System.nanoTime() / 1000000L;
		if (lastChunkMs != Long.MIN_VALUE)
			pts += Math.max(1, now - lastChunkMs) * 90;
		lastChunkMs = now;
		List<byte[]> pkts = new ArrayList<byte[]>();
		pkts.addAll(section(0x0000, pat()));
		for (int i = 0; i < services.size(); i++)
			pkts.addAll(section(0x1000 + i, pmt(services.get(i))));
		pkts.addAll(section(0x0011, sdt()));
		for (Air.Service s : services) {
			if (s.videoPid != 0)
				pkts.addAll(pes(s.videoPid, 0xE0, video(s), true));
			if (s.audioPid != 0)
				pkts.addAll(pes(s.audioPid, 0xC0, audio(), s.videoPid == 0));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(count * PACKET);
		for (int i = 0; i < count; i++) {
			byte[] p = i < pkts.size() ? pkts.get(i) : null;
			if (p != null && filter != null && !filter.contains(pid(p)))
				p = null;
			if (p == null)
				p = nullPacket();
			out.write(p, 0, PACKET);
		}
		return out.toByteArray();
	}

	static int pid(byte[] p) {
		return ((p[1] & 0x1F) << 8) | (p[2] & 0xFF);
	}

	static byte[] nullPacket() {
		byte[] p = new byte[PACKET];
		p[0] = 0x47;
		p[1] = 0x1F;
		p[2] = (byte) 0xFF;
		p[3] = 0x10;
		for (int i = 4; i < PACKET; i++)
			p[i] = (byte) 0xFF;
		return p;
	}

	int nextCc(int pid) {
		Integer c = cc.get(pid);
		int n = c == null ? 0 : (c + 1) & 0x0F;
		cc.put(pid, n);
		return n;
	}

	/** Packets carrying data with payload_unit_start on the first; the last is stuffed. */
	List<byte[]> packets(int pid, byte[] data, boolean pointer, int pcrPts) {
		List<byte[]> list = new ArrayList<byte[]>();
		int pos = 0;
		boolean first = true;
		while (first || pos < data.length) {
			byte[] p = new byte[PACKET];
			p[0] = 0x47;
			p[1] = (byte) ((first ? 0x40 : 0) | (pid >> 8));
			p[2] = (byte) pid;
			int off = 4;
			int room = PACKET - 4 - (first && pointer ? 1 : 0);
			boolean pcr = first && pcrPts >= 0;
			int adapt = pcr ? 8 : 0;
			int left = data.length - pos;
			if (left < room - adapt)
				adapt = Math.max(adapt, room - left);
			if (pointer) {
				// sections: stuff after the data with 0xFF, no adaptation field
				adapt = 0;
			}
			p[3] = (byte) ((adapt > 0 ? 0x30 : 0x10) | nextCc(pid));
			if (adapt > 0) {
				p[off] = (byte) (adapt - 1);
				if (adapt > 1) {
					p[off + 1] = (byte) (pcr ? 0x10 : 0);
					for (int i = off + 2; i < off + adapt; i++)
						p[i] = (byte) 0xFF;
					if (pcr) {
						long base = pts - 9000;
						p[off + 2] = (byte) (base >> 25);
						p[off + 3] = (byte) (base >> 17);
						p[off + 4] = (byte) (base >> 9);
						p[off + 5] = (byte) (base >> 1);
						p[off + 6] = (byte) (((base & 1) << 7) | 0x7E);
						p[off + 7] = 0;
					}
				}
				off += adapt;
			}
			if (first && pointer)
				p[off++] = 0;
			int n = Math.min(PACKET - off, data.length - pos);
			System.arraycopy(data, pos, p, off, n);
			for (int i = off + n; i < PACKET; i++)
				p[i] = (byte) 0xFF;
			pos += n;
			first = false;
			list.add(p);
		}
		return list;
	}

	List<byte[]> section(int pid, byte[] sec) {
		return packets(pid, sec, true, -1);
	}

	/** Finishes a section: length field and CRC32. */
	static byte[] finish(ByteArrayOutputStream b) {
		byte[] s = b.toByteArray();
		int len = s.length - 3 + 4;
		s[1] = (byte) ((s[1] & 0xF0) | ((len >> 8) & 0x0F));
		s[2] = (byte) len;
		int crc = crc32(s, s.length);
		byte[] out = new byte[s.length + 4];
		System.arraycopy(s, 0, out, 0, s.length);
		out[s.length] = (byte) (crc >> 24);
		out[s.length + 1] = (byte) (crc >> 16);
		out[s.length + 2] = (byte) (crc >> 8);
		out[s.length + 3] = (byte) crc;
		return out;
	}

	public static int crc32(byte[] d, int n) {
		int crc = 0xFFFFFFFF;
		for (int i = 0; i < n; i++) {
			crc ^= (d[i] & 0xFF) << 24;
			for (int k = 0; k < 8; k++)
				crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
		}
		return crc;
	}

	static void w16(ByteArrayOutputStream b, int v) {
		b.write(v >> 8);
		b.write(v);
	}

	byte[] pat() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0x00);
		w16(b, 0xB000);
		w16(b, tsId);
		b.write(0xC1);
		b.write(0);
		b.write(0);
		for (int i = 0; i < services.size(); i++) {
			w16(b, services.get(i).serviceId);
			w16(b, 0xE000 | (0x1000 + i));
		}
		return finish(b);
	}

	byte[] pmt(Air.Service s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0x02);
		w16(b, 0xB000);
		w16(b, s.serviceId);
		b.write(0xC1);
		b.write(0);
		b.write(0);
		w16(b, 0xE000 | (s.videoPid != 0 ? s.videoPid : s.audioPid));
		if (s.scrambled) {
			// CA descriptor: CA system 0x0B00, ECM PID 0x1FF0
			w16(b, 0xF000 | 6);
			b.write(0x09);
			b.write(4);
			w16(b, 0x0B00);
			w16(b, 0xE000 | 0x1FF0);
		} else {
			w16(b, 0xF000);
		}
		if (s.videoPid != 0) {
			b.write(0x1B);
			w16(b, 0xE000 | s.videoPid);
			w16(b, 0xF000);
		}
		if (s.audioPid != 0) {
			b.write(0x0F);
			w16(b, 0xE000 | s.audioPid);
			w16(b, 0xF000);
		}
		return finish(b);
	}

	byte[] sdt() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0x42);
		w16(b, 0xF000);
		w16(b, tsId);
		b.write(0xC1);
		b.write(0);
		b.write(0);
		w16(b, 1); // original_network_id
		b.write(0xFF);
		for (Air.Service s : services) {
			byte[] prov = s.provider.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			byte[] name = s.name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			// 0x15 selects UTF-8 in the DVB text encoding
			int dlen = 5 + prov.length + name.length;
			w16(b, s.serviceId);
			b.write(0xFC);
			w16(b, (4 << 13) | (s.scrambled ? 0x1000 : 0) | (dlen + 2));
			b.write(0x48);
			b.write(dlen);
			b.write(s.videoPid != 0 ? 0x01 : 0x02);
			b.write(prov.length + 1);
			b.write(0x15);
			b.write(prov, 0, prov.length);
			b.write(name.length + 1);
			b.write(0x15);
			b.write(name, 0, name.length);
		}
		return finish(b);
	}

	List<byte[]> pes(int pid, int streamId, byte[] es, boolean pcr) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0);
		b.write(0);
		b.write(1);
		b.write(streamId);
		int len = 3 + 5 + es.length;
		w16(b, streamId == 0xE0 ? 0 : len);
		b.write(0x80);
		b.write(0x80);
		b.write(5);
		b.write((int) (0x21 | ((pts >> 29) & 0x0E)));
		w16(b, (int) (((pts >> 14) & 0xFFFE) | 1));
		w16(b, (int) (((pts << 1) & 0xFFFE) | 1));
		b.write(es, 0, es.length);
		return packets(pid, b.toByteArray(), false, pcr ? 1 : -1);
	}

	static byte[] video(Air.Service s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		nal(b, new byte[] { 0x09, (byte) 0xF0 });
		nal(b, sps(s.width, s.height));
		nal(b, pps());
		nal(b, new byte[] { 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33, (byte) 0xFF, (byte) 0x80 });
		return b.toByteArray();
	}

	static void nal(ByteArrayOutputStream b, byte[] n) {
		b.write(0);
		b.write(0);
		b.write(0);
		b.write(1);
		int zeros = 0;
		for (int i = 0; i < n.length; i++) {
			int v = n[i] & 0xFF;
			if (i > 0 && zeros >= 2 && v <= 3) {
				b.write(3);
				zeros = 0;
			}
			b.write(v);
			zeros = v == 0 ? zeros + 1 : 0;
		}
	}

	/** Baseline SPS (level 3.0) of the given picture size, with cropping where it is not a multiple of 16. */
	public static byte[] sps(int width, int height) {
		Bits w = new Bits();
		w.u(8, 0x67);
		w.u(8, 66);
		w.u(8, 0xC0);
		w.u(8, 30);
		w.ue(0); // sps id
		w.ue(0); // log2_max_frame_num - 4
		w.ue(2); // pic_order_cnt_type
		w.ue(1); // max_num_ref_frames
		w.u(1, 0);
		int mbw = (width + 15) / 16, mbh = (height + 15) / 16;
		w.ue(mbw - 1);
		w.ue(mbh - 1);
		w.u(1, 1); // frame_mbs_only
		w.u(1, 1); // direct_8x8_inference
		boolean crop = mbw * 16 != width || mbh * 16 != height;
		w.u(1, crop ? 1 : 0);
		if (crop) {
			w.ue(0);
			w.ue((mbw * 16 - width) / 2);
			w.ue(0);
			w.ue((mbh * 16 - height) / 2);
		}
		w.u(1, 0); // vui
		w.trailing();
		return w.bytes();
	}

	static byte[] pps() {
		Bits w = new Bits();
		w.u(8, 0x68);
		w.ue(0);
		w.ue(0);
		w.u(1, 0);
		w.u(1, 0);
		w.ue(0);
		w.ue(0);
		w.ue(0);
		w.u(1, 0);
		w.u(2, 0);
		w.se(0);
		w.se(0);
		w.se(0);
		w.u(1, 1);
		w.u(1, 0);
		w.u(1, 0);
		w.trailing();
		return w.bytes();
	}

	static byte[] audio() {
		// one ADTS frame: AAC LC, 48 kHz, stereo, a silent raw block
		byte[] raw = { 0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C };
		int len = 7 + raw.length;
		byte[] f = new byte[len];
		f[0] = (byte) 0xFF;
		f[1] = (byte) 0xF1;
		f[2] = (byte) ((1 << 6) | (3 << 2) | 0);
		f[3] = (byte) ((2 << 6) | ((len >> 11) & 3));
		f[4] = (byte) (len >> 3);
		f[5] = (byte) (((len & 7) << 5) | 0x1F);
		f[6] = (byte) 0xFC;
		System.arraycopy(raw, 0, f, 7, raw.length);
		return f;
	}

	static class Bits {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int cur, n;

		void u(int bits, int v) {
			for (int i = bits - 1; i >= 0; i--) {
				cur = (cur << 1) | ((v >> i) & 1);
				if (++n == 8) {
					out.write(cur);
					cur = 0;
					n = 0;
				}
			}
		}

		void ue(int v) {
			int x = v + 1, len = 32 - Integer.numberOfLeadingZeros(x);
			u(len - 1, 0);
			u(len, x);
		}

		void se(int v) {
			ue(v <= 0 ? -2 * v : 2 * v - 1);
		}

		void trailing() {
			u(1, 1);
			while (n != 0)
				u(1, 0);
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}
}
