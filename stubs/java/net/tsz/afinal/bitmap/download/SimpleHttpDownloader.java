package net.tsz.afinal.bitmap.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the afinal library's SimpleHttpDownloader (no artifact is served): downloads a URL
 * over HTTP into the given stream. Only the member the app calls.
 */
public class SimpleHttpDownloader
{
	/** Copies the body of a GET of urlString into out; true when the server answered 200 and the copy finished. */
	public boolean downloadToLocalStreamByUrl(String urlString, OutputStream out)
	{
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.flush();
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
