/*
 * Part of the libMain stand-in (see LibMain): reads the picture size out of an H.264 sequence parameter set (the bytes
 * after the NAL header), as the library's decoder does before it asks for a frame buffer.
 */
package stubs.nativeplayer;

import java.io.ByteArrayOutputStream;

final class Sps {

	private final byte[] b;
	private int pos;

	private Sps(byte[] b) {
		this.b = b;
	}

	/** {width, height} of the SPS, or {0, 0} when there is none or it cannot be read. */
	static int[] size(byte[] sps) {
		if (sps == null || sps.length < 4)
			return new int[] {0, 0};
		ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
		int zeros = 0;
		for (byte x : sps) {
			int v = x & 0xFF;
			if (zeros >= 2 && v == 3) {
				zeros = 0;
				continue;
			}
			rbsp.write(v);
			zeros = v == 0 ? zeros + 1 : 0;
		}
		try {
			return new Sps(rbsp.toByteArray()).read();
		} catch (ArrayIndexOutOfBoundsException e) {
			return new int[] {0, 0};
		}
	}

	private int[] read() {
		int profile = u(8);
		u(16);
		ue();
		int chroma = 1;
		if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
				|| profile == 86 || profile == 118 || profile == 128) {
			chroma = ue();
			if (chroma == 3)
				u(1);
			ue();
			ue();
			u(1);
			if (u(1) != 0)
				return new int[] {0, 0};
		}
		ue();
		int poc = ue();
		if (poc == 0) {
			ue();
		} else if (poc == 1) {
			u(1);
			se();
			se();
			int n = ue();
			for (int i = 0; i < n; i++)
				se();
		}
		ue();
		u(1);
		int mbw = ue() + 1;
		int mapH = ue() + 1;
		int frameMbsOnly = u(1);
		if (frameMbsOnly == 0)
			u(1);
		u(1);
		int w = mbw * 16, h = (2 - frameMbsOnly) * mapH * 16;
		if (u(1) != 0) {
			int l = ue(), r = ue(), t = ue(), bo = ue();
			int cx = chroma == 0 || chroma == 3 ? 1 : 2;
			int cy = (chroma == 1 ? 2 : 1) * (2 - frameMbsOnly);
			w -= cx * (l + r);
			h -= cy * (t + bo);
		}
		return new int[] {w, h};
	}

	private int u(int n) {
		int v = 0;
		for (int i = 0; i < n; i++) {
			v = (v << 1) | ((b[pos >> 3] >> (7 - (pos & 7))) & 1);
			pos++;
		}
		return v;
	}

	private int ue() {
		int zeros = 0;
		while (u(1) == 0)
			zeros++;
		return (1 << zeros) - 1 + u(zeros);
	}

	private int se() {
		int k = ue();
		return (k & 1) != 0 ? (k + 1) / 2 : -(k / 2);
	}
}
