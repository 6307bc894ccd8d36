/*
 * Static conversions between digit strings, packed BCD bytes and lowercase hex text, plus the
 * digits-only check that StringToBCD uses.
 */
package com.melronia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtil
{
	public static byte[] StringToBCD(String number)
	{
		int i = 0;
		int len = 0;

		if (!isNumber(number))
			throw new NumberFormatException("Invalid number string");

		byte[] buf = number.getBytes();

		// An odd digit count drops the last digit: "12345" gives two bytes, 0x12 and 0x34.
		len = buf.length / 2;
		byte[] bcd = new byte[len];

		for (i = 0; i < len; i++) {
			// Subtraction binds tighter than the shift, so "12" gives (1 << 4) + 2 = 0x12.
			bcd[i] = (byte) ((buf[i * 2] - 0x30 << 4) + (buf[i * 2 + 1] - 0x30));
		}

		return bcd;
	}

	public static String byteToHexString(byte b) {
		String str = "0x";
		String rhStr = null;
		String lrStr = null;

		// The mask removes sign extension from the shift. Adding 0x61 and subtracting 0x0A maps 10
		// to 15 onto 'a' to 'f', so (byte) 0xAB gives "0xab".
		int r = (b >> 0x04) & 0x0F;

		if (r > 0x09) {
			r += 0x61;
			r -= 0x0A;
		} else {
			r += 0x30;
		}

		rhStr = String.valueOf((char) r);

		r = b & 0x0F;

		if (r > 0x09) {
			r += 0x61;
			r -= 0x0A;
		} else {
			r += 0x30;
		}

		lrStr = String.valueOf((char) r);

		return str += rhStr += lrStr;
	}

	public static String bytesToHex(String title, byte[] data) {
		StringBuilder sb = new StringBuilder(title);
		for (int i = 0; i < data.length; i++) {
			String s = Integer.toHexString(data[i] & 0xFF);
			if (s.length() < 2)
				sb.append('0');
			sb.append(s);
		}
		return sb.toString();
	}

	public static String bytesToHexNumber(byte[] rdata, int posti, int length) {
		int i = 0;
		StringBuilder sb = new StringBuilder("");
		if (rdata != null && rdata.length > 0) {
			for (i = posti; i < (posti + length); i++) {
				sb.append(i > 0 ? " " : "");
				sb.append("0x");
				String ss = Integer.toHexString(rdata[i] & 0xFF);

				if (ss.length() < 2) {// 不足两位补0
					sb.append(0);
				}
				sb.append(ss);
			}
			return sb.toString();
		}
		return null;
	}

	/** 将字节数组转换为16进制字符串 */
	public static String bytesToHexString(byte[] rdata) {
		return bytesToHexString(rdata, 0, rdata.length);
	}

	/** 将字节数组转换为16进制字符串 */
	public static String bytesToHexString(byte[] rdata, int posti, int length) {
		int i = 0;
		StringBuilder sb = new StringBuilder("");
		if (rdata != null && rdata.length > 0) {
			for (i = posti; i < (posti + length); i++) {
				sb.append(i > 0 ? " " : "");
				sb.append("0x");
				String ss = Integer.toHexString(rdata[i] & 0xFF);

				if (ss.length() < 2) {// 不足两位补0
					sb.append(0);
				}
				sb.append(ss);
			}
			return sb.toString();
		}
		return null;
	}

	// 将16进制字符转换为字节
	public static byte charToByte(char c) {
		// Characters outside the lowercase set give -1.
		return (byte) "0123456789abcdef".indexOf(c);
	}

	// 以 0x 开始，十六进制数字须为小写
	public static byte hexStringToByte(String numberStr) throws Exception {
		if (numberStr == null || numberStr == "")
			throw new Exception("Input hex number string is null or empty");

		int sindex = numberStr.indexOf('x');

		if (sindex < 0) {
			throw new Exception("Input hex number format (" + numberStr + ")");
		} else {
			sindex++;
		}

		char[] b = numberStr.substring(sindex).toCharArray();
		int value = 0;

		for (int i = 0; i < b.length; i++) {
			value = value << 4;
			value += charToByte(b[i]);
		}

		return (byte) (value & 0xff);
	}

	//0xFF,0xF0,0x4f
	public static byte[] hexStringToBytes(String numberStr) throws Exception {		
		
		if (numberStr == null || numberStr == "")
			throw new Exception("Input hex string is null or empty");
		
		// Lowercasing lets uppercase digits through charToByte. "0xFF,0xF0,0x4f" gives 0xff, 0xf0,
		// 0x4f, and a part without an 'x' throws.
		String[] buf = numberStr.toLowerCase().split(","); 
		byte[] data = new byte[buf.length];
		
		int idx = 0;
		for (String based : buf) { 
			data[idx++] = hexStringToByte(based);
		} 
		
		return data;
	}

	/**
	 * matches() needs the whole string to be digits, so an empty string gives false.
	 */
	public static boolean isNumber(String number) {
		boolean isValid = false;
		// Initialize reg ex for numbers.
		String expression = "[0-9]+";
		CharSequence inputStr = number;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

}
