/*
 * Measures the byte size of a file or a whole directory tree and returns it as bytes, KB, MB or
 * GB, rounded to two decimals.
 */
package melrarix.hyperplayer;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtil {

	//按照要求格式化文件大小
	private static double formatSize(long fileS, int sizeType) {
		// Locale.US fixes the decimal separator as a dot, so Double.valueOf can parse the
		// formatted text. For example, 1536 bytes with type 2 gives "1.50", then 1.5.
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		double fileSizeLong;
		switch (sizeType) {
			case 1:
				//B
				fileSizeLong = Double.valueOf(df.format((double) fileS));
				break;
			case 2:
				//KB
				fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
				break;
			case 3:
				//MB
				fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
				break;
			case 4:
				//GB
				fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
				break;
			// Any sizeType outside 1 to 4 yields 0.0.
			default:
				return 0.0;
		}
		return fileSizeLong;
	}

	//公共方法
	public static double getFileSize(String path, int sizeType) {
		File file = new File(path);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				blockSize = getDirectoryLength(file);
			} else {
				blockSize = getSingleFileLength(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatSize(blockSize, sizeType);
	}

	//计算单个文件大小
	private static long getSingleFileLength(File file) throws IOException {
		long blockSize = 0;
		if (file.exists()) {
			FileInputStream fis;
			fis = new FileInputStream(file);
			try {
				// length() returns the full file size as a long.
				blockSize = file.length();
			} finally {
				fis.close();
			}
		} else {
			file.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return blockSize;
	}

	//计算整个目录文件大小
	private static long getDirectoryLength(File f)
			throws IOException {
		long size = 0;
		File flist[] = f.listFiles();
		// Recurses into subdirectories and adds up each plain file's length.
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getDirectoryLength(flist[i]);
			} else {
				size = size + getSingleFileLength(flist[i]);
			}
		}
		return size;
	}

}
