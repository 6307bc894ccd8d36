package com.api;

/**
 * Stand-in for the bus layer of the IT9300 + MN88553 tuner SDK (not served): TS comes from the
 * bridge the last opened Endeavour holds.
 */
public class Bus {
	public static class Datagram {
		/** Fills buf with up to buf.length bytes of TS, len[0] = bytes; false when none came. */
		public static boolean getTs(byte[] buf, int[] len) {
			return Bridge.readTs(Endeavour.bridge, buf, len);
		}
	}
}
