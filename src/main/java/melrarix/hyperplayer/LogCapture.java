/*
 * Keeps one static append-mode log file for tab-separated text records. open creates the file if
 * needed and writes a timestamp line. The write methods append lines only while a stream is open,
 * and close flushes and closes it. The enabled flag is stored separately and is not checked by any
 * of the write methods.
 */
package melrarix.hyperplayer;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogCapture {
	private static FileOutputStream logStream = null;
	private static String logTag = "LogCapture";
	private static boolean enabled = false;

	/**
	 * If createNewFile reports that the file was not created, it logs an error and returns with
	 * logStream unchanged. An IOException from createNewFile is only printed, and opening is still
	 * attempted.
	 */
	public static void open(String filePath) {

		File logFile = new File(filePath);
		if (!logFile.exists()) {
			try {
				if (!logFile.createNewFile()) {
					Log.e(logTag, "createNewFile error!");
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			logStream = new FileOutputStream(logFile, true);
			String NewText = "";
			logStream.write(NewText.getBytes());
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss\n", Locale.getDefault());

			String date = sdf.format(new Date());

			logStream.write(date.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes title, scramble and arg separated by three tabs, one record per line.
	 */
	public static void writeRecord(String title, int scramble, int arg) {
		if (logStream != null) {
			try {
				String contentStr = title + "\t\t\t" + scramble + "\t\t\t"
						+ arg + "\n";
				logStream.write(contentStr.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public static void writeRecordWithLabel(String title, int scramble,
			int packets, String labels) {
		if (logStream != null) {
			try {
				String contentStr = title + "\t\t\t" + scramble + "\t\t\t"
						+ packets + "\t\t\t" + labels + "\n";
				logStream.write(contentStr.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only stores the flag for callers to read back through getEnabled.
	 */
	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static boolean getEnabled() {
		return enabled;
	}

	public static void close() {
		if (logStream != null) {
			try {
				logStream.flush();
				logStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes textLine as given, with no newline added.
	 */
	public static void write(String textLine) {
		if (logStream != null) {
			try {
				logStream.write(textLine.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
