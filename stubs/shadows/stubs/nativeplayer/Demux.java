/*
 * Part of the libMain stand-in (see LibMain): its transport-stream demultiplexer. It reads what the receiver delivers
 * (188-byte MPEG-TS packets) and keeps what the player needs from it: the PAT (services and their PMT PIDs), each PMT
 * (video / audio PIDs, CA descriptor), the SDT (service and provider names, free_CA_mode, service type), the H.264 SPS
 * of each video PID, and the PCR.
 */
package stubs.nativeplayer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Demux {

	static final int PACKET = 188;

	/** One service of the multiplex, as PAT, PMT and SDT describe it. */
	static final class Service {
		final int id;
		int pmtPid = -1;
		boolean pmtSeen, sdtSeen;
		int videoPid, audioPid, pcrPid;
		boolean caDescriptor, freeCaMode;
		int serviceType;
		String name = "", provider = "";

		Service(int id) {
			this.id = id;
		}

		boolean encrypted() {
			return caDescriptor || freeCaMode;
		}

		boolean audioOnly() {
			return pmtSeen ? videoPid == 0 : serviceType == 0x02;
		}
	}

	final Map<Integer, Service> services = new LinkedHashMap<>();
	final Map<Integer, byte[]> sps = new HashMap<>();
	boolean patSeen;
	long pcr = -1;
	long packets;
	private final Map<Integer, ByteArrayOutputStream> sections = new HashMap<>();

	/** Feeds delivered bytes (whole packets). */
	synchronized void feed(byte[] b, int off, int len) {
		for (int p = off; p + PACKET <= off + len; p += PACKET) {
			if ((b[p] & 0xFF) != 0x47)
				continue;
			packets++;
			int pid = ((b[p + 1] & 0x1F) << 8) | (b[p + 2] & 0xFF);
			boolean start = (b[p + 1] & 0x40) != 0;
			int afc = (b[p + 3] >> 4) & 3;
			int pos = p + 4;
			if ((afc & 2) != 0) {
				long c = pcr(b, p);
				if (c >= 0)
					pcr = c;
				pos += 1 + (b[p + 4] & 0xFF);
			}
			if ((afc & 1) == 0 || pos >= p + PACKET || pid == 0x1FFF)
				continue;
			if (pid == 0 || pid == 0x11 || isPmt(pid))
				section(pid, start, b, pos, p + PACKET);
			else if (start && isVideo(pid))
				findSps(pid, b, pos, p + PACKET);
		}
	}

	/** The SPS last seen on a video PID, or null. */
	synchronized byte[] spsOf(int pid) {
		return sps.get(pid);
	}

	/** True once PAT, every PMT and the SDT entry of every service have come in. */
	synchronized boolean complete() {
		if (!patSeen)
			return false;
		for (Service s : services.values())
			if (!s.pmtSeen || !s.sdtSeen)
				return false;
		return true;
	}

	synchronized int[] psiPids() {
		int[] pids = new int[2 + services.size()];
		pids[0] = 0;
		pids[1] = 0x11;
		int i = 2;
		for (Service s : services.values())
			pids[i++] = s.pmtPid;
		return pids;
	}

	private boolean isPmt(int pid) {
		for (Service s : services.values())
			if (s.pmtPid == pid)
				return true;
		return false;
	}

	private boolean isVideo(int pid) {
		for (Service s : services.values())
			if (s.videoPid == pid && pid != 0)
				return true;
		return false;
	}

	private void section(int pid, boolean start, byte[] b, int pos, int end) {
		ByteArrayOutputStream buf = sections.get(pid);
		if (start) {
			int pointer = b[pos] & 0xFF;
			pos++;
			if (buf != null && pos + pointer <= end)
				buf.write(b, pos, pointer);
			if (buf != null)
				drain(pid, buf);
			pos += pointer;
			buf = new ByteArrayOutputStream();
			sections.put(pid, buf);
		}
		if (buf == null || pos >= end)
			return;
		buf.write(b, pos, end - pos);
		drain(pid, buf);
	}

	/** Parses every complete section at the head of the PID's buffer. */
	private void drain(int pid, ByteArrayOutputStream buf) {
		byte[] d = buf.toByteArray();
		int at = 0;
		while (d.length - at >= 3 && (d[at] & 0xFF) != 0xFF) {
			int len = ((d[at + 1] & 0x0F) << 8) | (d[at + 2] & 0xFF);
			if (d.length - at < 3 + len)
				break;
			byte[] sec = Arrays.copyOfRange(d, at, at + 3 + len);
			if (crc32(sec) == 0)
				table(pid, sec);
			at += 3 + len;
		}
		if (at > 0 || (d.length > 0 && (d[0] & 0xFF) == 0xFF)) {
			buf.reset();
			if (d.length - at >= 3 && (d[at] & 0xFF) != 0xFF)
				buf.write(d, at, d.length - at);
		}
	}

	private void table(int pid, byte[] s) {
		int tableId = s[0] & 0xFF;
		int ext = ((s[3] & 0xFF) << 8) | (s[4] & 0xFF);
		int end = s.length - 4;
		if (pid == 0 && tableId == 0x00) {
			for (int i = 8; i + 4 <= end; i += 4) {
				int program = ((s[i] & 0xFF) << 8) | (s[i + 1] & 0xFF);
				int pmt = ((s[i + 2] & 0x1F) << 8) | (s[i + 3] & 0xFF);
				if (program == 0)
					continue;
				Service sv = services.get(program);
				if (sv == null)
					services.put(program, sv = new Service(program));
				sv.pmtPid = pmt;
			}
			patSeen = true;
		} else if (tableId == 0x02) {
			Service sv = services.get(ext);
			if (sv == null || sv.pmtPid != pid)
				return;
			sv.pcrPid = ((s[8] & 0x1F) << 8) | (s[9] & 0xFF);
			int infoLen = ((s[10] & 0x0F) << 8) | (s[11] & 0xFF);
			sv.caDescriptor = hasTag(s, 12, 12 + infoLen, 0x09);
			sv.videoPid = 0;
			sv.audioPid = 0;
			for (int i = 12 + infoLen; i + 5 <= end;) {
				int type = s[i] & 0xFF;
				int es = ((s[i + 1] & 0x1F) << 8) | (s[i + 2] & 0xFF);
				int esLen = ((s[i + 3] & 0x0F) << 8) | (s[i + 4] & 0xFF);
				if (hasTag(s, i + 5, i + 5 + esLen, 0x09))
					sv.caDescriptor = true;
				if ((type == 0x1B || type == 0x02 || type == 0x24) && sv.videoPid == 0)
					sv.videoPid = es;
				else if ((type == 0x0F || type == 0x03 || type == 0x04 || type == 0x11 || type == 0x81) && sv.audioPid == 0)
					sv.audioPid = es;
				i += 5 + esLen;
			}
			sv.pmtSeen = true;
		} else if (pid == 0x11 && tableId == 0x42) {
			for (int i = 11; i + 5 <= end;) {
				int id = ((s[i] & 0xFF) << 8) | (s[i + 1] & 0xFF);
				boolean freeCa = (s[i + 3] & 0x10) != 0;
				int dl = ((s[i + 3] & 0x0F) << 8) | (s[i + 4] & 0xFF);
				Service sv = services.get(id);
				if (sv != null) {
					sv.freeCaMode = freeCa;
					for (int d = i + 5; d + 2 <= i + 5 + dl;) {
						int tag = s[d] & 0xFF, l = s[d + 1] & 0xFF;
						if (tag == 0x48 && d + 2 + l <= s.length) {
							sv.serviceType = s[d + 2] & 0xFF;
							int pl = s[d + 3] & 0xFF;
							sv.provider = text(s, d + 4, pl);
							int nl = s[d + 4 + pl] & 0xFF;
							sv.name = text(s, d + 5 + pl, nl);
						}
						d += 2 + l;
					}
					sv.sdtSeen = true;
				}
				i += 5 + dl;
			}
		}
	}

	private static boolean hasTag(byte[] s, int from, int to, int tag) {
		for (int i = from; i + 2 <= to; i += 2 + (s[i + 1] & 0xFF))
			if ((s[i] & 0xFF) == tag)
				return true;
		return false;
	}

	/** A DVB text field: a first byte below 0x20 selects the character table. */
	static String text(byte[] b, int off, int len) {
		if (len <= 0)
			return "";
		int first = b[off] & 0xFF;
		if (first >= 0x20)
			return new String(b, off, len, StandardCharsets.ISO_8859_1);
		if (first == 0x15)
			return new String(b, off + 1, len - 1, StandardCharsets.UTF_8);
		if (first == 0x11)
			return new String(b, off + 1, len - 1, StandardCharsets.UTF_16BE);
		if (first == 0x10)
			return len > 3 ? new String(b, off + 3, len - 3, StandardCharsets.ISO_8859_1) : "";
		return new String(b, off + 1, len - 1, StandardCharsets.ISO_8859_1);
	}

	/** Keeps the SPS NAL unit (the bytes after its 0x67 header, up to the next start code) of a video PES. */
	private void findSps(int pid, byte[] b, int from, int end) {
		byte[] s = sps(b, from, end);
		if (s != null)
			sps.put(pid, s);
	}

	static byte[] sps(byte[] b, int from, int end) {
		for (int i = from; i + 4 < end; i++) {
			if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1 && (b[i + 3] & 0x1F) == 7) {
				int e = i + 4;
				while (e + 2 < end && !(b[e] == 0 && b[e + 1] == 0 && (b[e + 2] == 1 || b[e + 2] == 0)))
					e++;
				if (e + 2 >= end)
					e = end;
				return Arrays.copyOfRange(b, i + 4, e);
			}
		}
		return null;
	}

	/** The PCR (27 MHz units) of the packet at off, or -1 when it carries none. */
	static long pcr(byte[] b, int off) {
		if ((b[off] & 0xFF) != 0x47 || (b[off + 3] & 0x20) == 0 || (b[off + 4] & 0xFF) < 7 || (b[off + 5] & 0x10) == 0)
			return -1;
		long base = ((long) (b[off + 6] & 0xFF) << 25) | ((b[off + 7] & 0xFF) << 17) | ((b[off + 8] & 0xFF) << 9)
				| ((b[off + 9] & 0xFF) << 1) | ((b[off + 10] & 0xFF) >> 7);
		int ext = ((b[off + 10] & 1) << 8) | (b[off + 11] & 0xFF);
		return base * 300 + ext;
	}

	/** MPEG-2 CRC32 over a whole section including its CRC: 0 when intact. */
	static int crc32(byte[] d) {
		int crc = 0xFFFFFFFF;
		for (byte x : d) {
			crc ^= (x & 0xFF) << 24;
			for (int k = 0; k < 8; k++)
				crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
		}
		return crc;
	}
}
