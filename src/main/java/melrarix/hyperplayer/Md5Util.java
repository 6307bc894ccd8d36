/*
 * Computes a file's MD5 digest by streaming it through MessageDigest in 2048-byte chunks, then
 * formats the 16-byte result as 32 lowercase hex characters via toHex; any failure yields null.
 */
package melrarix.hyperplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Md5Util {

	/**
	 * Returns null on any exception, such as a missing file; the input stream is closed in every
	 * case.
	 */
	public static String computeMd5(File file) {
		MessageDigest messageDigest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[2048];
		int len;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			System.currentTimeMillis();
			while ((len = in.read(buffer)) != -1) {
				messageDigest.update(buffer, 0, len);
			}
			String string = toHex(messageDigest.digest());
			return string;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	static char[] hexChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
			'f' };

	/**
	 * Expects exactly 16 bytes. Each byte is sign-extended to int, so the high nibble is taken
	 * with >>> 4 and masked with 0xf; for example, byte 0xA5 gives 'a' then '5'.
	 */
	private static String toHex(byte[] bytes) {
		char[] hexText = new char[32];
		int i = 0;
		int j = 0;
		while (j < 16) {
			int v = bytes[j];
			int index = v >>> 4 & 0xf;
			hexText[i++] = hexChars[index];
			index = v & 0xf;
			hexText[i++] = hexChars[index];
			j++;
		}
		return new String(hexText);
	}

}
