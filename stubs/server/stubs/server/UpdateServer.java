package stubs.server;

/*
 * Stand-in for the update server: POST https://dtv.vendor.example/com/api/version.html (SettingsActivity, MediaPlayerActivity)
 * and http://dtv.example/com/api/version.html (DigitScanByCountryActivity), form app, ver, device (client: HttpPoster), and
 * the APK download it names (https://dtv.vendor.example/com/api/apk/<app>_<vername>.apk, fetched by DownloadService/ApkUpdater).
 *
 * It holds one published release (publish(); at start version code 2, name "1.1", not forced). Answer:
 *   ver older than the release -> {"state":"1","force":"0"|"1","content":{"md5":<md5 of the APK>,"vercode":n,"vername":..,"url":..}}
 *   otherwise                  -> {"state":"0","force":"0"}
 *   app, ver or device missing, or ver not a number -> an empty body, which HttpPoster turns into "2" (no answer).
 * A forced release is also announced by the comment server's init/ (state 601).
 * The APK is a small zip built from the release (its manifest text names app, version code and name).
 */

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.StubServers.Request;
import stubs.server.StubServers.Response;

public class UpdateServer {
	static final String BASE = "/com/api/";
	static final String APK_DIR = "apk/";

	static class Release {
		int vercode;
		String vername;
		boolean force;
		String url;
		byte[] apk;
	}

	private Release release;
	private String apkName;

	UpdateServer() {
		publish(2, "1.1", false);
	}

	/** Publishes a release; every app name the clients send gets it. */
	public synchronized void publish(int vercode, String vername, boolean force) {
		Release r = new Release();
		r.vercode = vercode;
		r.vername = vername;
		r.force = force;
		release = r;
		apkName = null;
	}

	synchronized Release releaseFor(String app) {
		Release r = release;
		if (r != null && (apkName == null || !apkName.startsWith(app + "_"))) {
			apkName = app + "_" + r.vername + ".apk";
			r.url = "https://dtv.vendor.example" + BASE + APK_DIR + apkName;
			r.apk = buildApk(app, r);
		}
		return r;
	}

	public synchronized Response handle(Request req) {
		String path = req.path.substring(BASE.length());
		if (path.startsWith(APK_DIR)) {
			if (release == null || release.apk == null || !path.substring(APK_DIR.length()).equals(apkName)) {
				return Response.status(404);
			}
			return Response.bytes("application/vnd.android.package-archive", release.apk);
		}
		if (!path.equals("version.html") || !"POST".equals(req.method)) {
			return Response.status(404);
		}
		if (!req.has("app", "ver", "device") || req.param("app").isEmpty()) {
			return Response.text("");
		}
		int ver;
		try {
			ver = Integer.parseInt(req.param("ver"));
		} catch (NumberFormatException e) {
			return Response.text("");
		}
		Release r = releaseFor(req.param("app"));
		JsonObject o = new JsonObject();
		if (r == null || r.vercode <= ver) {
			o.addProperty("state", "0");
			o.addProperty("force", "0");
			return Response.json(o);
		}
		JsonObject content = new JsonObject();
		content.addProperty("md5", StubServers.md5Hex(r.apk));
		content.addProperty("vercode", r.vercode);
		content.addProperty("vername", r.vername);
		content.addProperty("url", r.url);
		o.addProperty("state", "1");
		o.addProperty("force", r.force ? "1" : "0");
		o.add("content", content);
		return Response.json(o);
	}

	private static byte[] buildApk(String app, Release r) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest app=\"" + app + "\" versionCode=\"" + r.vercode + "\" versionName=\"" + r.vername + "\"/>\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
