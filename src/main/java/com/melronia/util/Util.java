/*
 * Static helpers that format and parse hex, turn an int with the lowest byte first into a dotted
 * IPv4 string, list local addresses, parse key=value text and convert between dp and pixels using
 * the display density.
 */
package com.melronia.util;

import android.content.Context;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util
{
	/**
	 * Appends two lowercase hex digits per byte after name with no separator; off + len must stay
	 * within data.
	 */
	public static String HexString(String name, byte[] data, int off, int len) {

		int i = 0, ret = 0;
		String str = null;
		String result = "";
		result += name;

		for (i = 0; i < len; i++) {
			ret = data[off + i] & 0xFF;
			str = Integer.toHexString(ret);
			if (str.length() == 1) {
				str = "0" + str;
			}
			result += str;
		}

		return result;
	}

	public static String Int2IP(int ip) {
		String IpString = String.valueOf(ip & 0x000000FF) + "."
				+ String.valueOf((ip >> 8) & 0x000000FF) + "."
				+ String.valueOf((ip >> 16) & 0x000000FF) + "."
				+ String.valueOf((ip >> 24) & 0x000000FF);

		return IpString;
	}

	// 得到指定字符最后一次出现的位置
	public static int IndexOfLast(String str, char ch) {
		int i = 0;
		for (i = str.length() - 1; i >= 0; i--) {
			if (str.charAt(i) == ch) {
				return i;
			}
		}

		return -1;
	}

	// 得到手机的IP地址（本机地址加上第一个网络接口的非回环地址）
	public static String getLocalAddress() {

		String myIP = "";
		try {
			myIP = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			if (en.hasMoreElements()) {

				Enumeration<InetAddress> enumIpAddr = en.nextElement()
						.getInetAddresses();

				while (enumIpAddr.hasMoreElements()) {

					InetAddress mInetAddress = enumIpAddr.nextElement();

					if (false == mInetAddress.isLoopbackAddress()) {

						if (false == myIP.isEmpty())
							myIP += ";";
						myIP += mInetAddress.getHostAddress().toString();
					}
				}
				return myIP;
			}

		} catch (SocketException ex) {

			Log.e("WifiPreference IpAddress", ex.toString());

		}
		return null;

	}

	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.length() == 0) {
			return null;
		}

		// Uppercasing lets lowercase input match, and an odd length drops the last character:
		// "ab12" gives 0xAB, 0x12.
		int len = hexString.length() / 2;
		char[] hexChars = hexString.toUpperCase().toCharArray();
		byte[] d = new byte[len];

		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}

		return d;
	}

	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	public static Map<String, String> parseKeyValu(String jstr2) {
		// A key of word characters, then either an unquoted run of word characters, dots, commas
		// and CJK ideographs, or a quoted value that may contain spaces. For `name = "a b", x=1`
		// the map is name mapped to "a b" with its quotes kept, and x mapped to 1; keys are
		// lowercased.
		String eL = "\\s*[\\w]+\\s*=" + "(\\s*[\\w\\.\\,\\u4e00-\\u9fa5]+\\s*|"
				+ "\\s*\"\\s*[\\w\\.\\,\\u4e00-\\u9fa5\\s]+\\s*\"\\s*)";

		Pattern pat = Pattern.compile(eL, Pattern.CASE_INSENSITIVE);
		Matcher mat = pat.matcher(jstr2);
		Map<String, String> mmap = new HashMap<String, String>();
		while (mat.find()) {
			String[] gps = mat.group().trim().split("=");
			if (gps[0].trim() != "" && gps[1].trim() != "")
				mmap.put(gps[0].trim().toLowerCase(), gps[1].trim());
		}
		return mmap;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5, which is 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Accepts a whole number ending in "dp" or "dip" and returns 0 for any other suffix; "8dip" at
	 * density 2 gives 16. A prefix that is not an integer throws NumberFormatException.
	 */
	public static int str2px(Context context, String dpValue) {
		final float rate = context.getResources().getDisplayMetrics().density;
		String str = "dp";
		if (dpValue.endsWith(str)) {
			str = "dp";
		} else if (dpValue.endsWith("dip")) {
			str = "dip";
		} else {
			return 0;
		}

		int idx = dpValue.indexOf(str);
		int value = Integer.parseInt(dpValue.substring(0, idx));

		return (int) (value * rate + 0.5f);
	}

}
