/*
 * Asks the platform media scanner to index a file. scan records the path and MIME type and then
 * connects. When the connection comes up, ScanClient scans the pending paths and clears them. The
 * connection is closed after the first scan completes, so each scan call makes a new connect.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner {
	private MediaScannerConnection m_connection = null;
	private ScanClient m_scanClient = null;
	private String m_pendingScanPath = null;
	private String m_pendingScanMimeType = null;
	private String[] m_pendingScanPaths = null;

	/**
	 * Callback bound to m_connection; it reads and clears the pending fields owned by the outer
	 * instance.
	 */
	class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
		@Override
		public void onMediaScannerConnected() {
			if (m_pendingScanPath != null)
				m_connection.scanFile(m_pendingScanPath, m_pendingScanMimeType);
			if (m_pendingScanPaths != null)
				for (String path : m_pendingScanPaths)
					m_connection.scanFile(path, m_pendingScanMimeType);
			m_pendingScanPath = null;
			m_pendingScanMimeType = null;
			m_pendingScanPaths = null;
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			m_connection.disconnect();
		}
	}

	public MediaScanner(Context context) {
		if (m_scanClient == null)
			m_scanClient = new ScanClient();
		if (m_connection == null)
			m_connection = new MediaScannerConnection(context, m_scanClient);
	}

	/**
	 * A second call before the connection comes up overwrites the pending path, so only the latest
	 * one is scanned.
	 */
	public void scan(String path, String mimeType) {
		m_pendingScanPath = path;
		m_pendingScanMimeType = mimeType;
		m_connection.connect();
	}
}
