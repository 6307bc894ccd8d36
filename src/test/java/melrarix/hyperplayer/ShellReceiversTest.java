package melrarix.hyperplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import location.geo.LocationUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.StorageVolumeBuilder;

import stubs.server.StubServers;

/** The background jobs: APK download and install, play-log re-upload, call mute, crash log. */
@RunWith(RobolectricTestRunner.class)
public class ShellReceiversTest {
	@Rule
	public StubServers.Rule servers = new StubServers.Rule();

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Process-wide statics of DeviceUtil outlive one test's Application.
		DeviceUtil.logStore = null;
		DeviceUtil.mytvPath = "";
	}

	@Test
	public void updateIsDownloadedToStorageAndCompletionOpensTheInstaller() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// The phone's storage: one built-in volume.
		StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
				"Internal", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
		DeviceUtil.initStoragePaths(app);
		// The path is passed as the assertion message, so a failure shows the folder that was
		// actually chosen.
		assertTrue(DeviceUtil.mytvPath, DeviceUtil.mytvPath.endsWith("/MyTV/"));

		Intent start = new Intent(app, DownloadService.class)
				.putExtra("downUrl", "http://dtv.example/com/api/apk/mytv_2.0.apk").putExtra("curVersionName", "2.0");
		// Flags 0 and start id 1 deliver the download intent once, as a single start would.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		long id = app.getSharedPreferences("update", Context.MODE_PRIVATE).getLong("download_id", -1);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
		assertEquals("http://dtv.example/com/api/apk/mytv_2.0.apk", request.getUri().toString());
		// The destination name comes from curVersionName, so "2.0" gives Update/MyTV_2.0.apk under
		// mytvPath.
		File apk = new File(DeviceUtil.mytvPath + "Update/MyTV_2.0.apk");
		assertEquals(apk.getPath(), request.getDestination().getPath());

		// The download manager finishes: the file is there and the completion broadcast arrives.
		FileOutputStream out = new FileOutputStream(apk);
		// These four bytes are the ZIP signature an APK file begins with, standing in for the
		// finished download.
		out.write(new byte[] { 'P', 'K', 3, 4 });
		out.close();
		// The receiver is called directly with the stored id instead of through a broadcast.
		new CompleteReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("com.dorvalia.mytv.fileProvider", install.getData().getAuthority());
		assertFalse(app.getSharedPreferences("update", Context.MODE_PRIVATE).contains("download_id"));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void connectivityBroadcastUploadsPendingPlayLog() throws Exception {
		DeviceUtil.recordPlayback(47400, 3, System.currentTimeMillis(), 120000);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast; the upload itself finishes off the main
		// thread, so the loop polls every 100 ms for up to 10 s.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		for (int i = 0; i < 100 && StubServers.playLog().plays().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, StubServers.playLog().plays().size());
		assertEquals("474_3", StubServers.playLog().plays().get(0).live);
	}

	@Test
	public void locatedCityTravelsWithThePlayLog() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationUtils.city = null;
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The coarse location permission and the enabled network provider are set before locating
		// starts, so the simulated fix below is delivered.
		LocationUtils.startLocating(app);

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(17.609899);
		fix.setLongitude(121.727001);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// The host's Geocoder knows no address: the city comes from the geocode fallback.
		for (int i = 0; i < 100 && LocationUtils.getCity() == null; i++) {
			Thread.sleep(100);
		}
		// The city is resolved from this fix, and the poll waits up to 10 s for it.
		assertEquals("Cagayan", LocationUtils.getCity());

		DeviceUtil.recordPlayback(47400, 1, System.currentTimeMillis(), 60000);
		// uploadLogs returns true, and the first play the server received carries the located city
		// in its addr field.
		assertTrue(DeviceUtil.uploadLogs(app));
		assertEquals("Cagayan", StubServers.playLog().plays().get(0).addr);
	}

	@Test
	public void ringingCallMutesTheTvSound() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		// The shadow's call state is set before the receiver is called directly, so the receiver
		// sees a ringing phone.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		new ActionReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void crashIsWrittenToTheCrashLogFolder() throws Exception {
		// The application is created before the test runs, so the default handler must already be
		// the app's CrashHandler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		// uncaughtException ends with System.exit(1); the test takes the handler's path up to there.
		Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
		// handleException is private and reached by reflection, avoiding the System.exit(1) at the
		// end of uncaughtException.
		handle.setAccessible(true);
		assertTrue((Boolean) handle.invoke(CrashHandler.getInstance(), new IllegalStateException("tuner gone")));

		// Exactly one file is expected, so the crashlog folder under filesDir must start empty for
		// each test.
		File[] logs = new File(app.getFilesDir(), "MyTV/crashlog").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().startsWith("crash-"));
		String text = new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(text.contains("versionCode=1"));
		assertTrue(text.contains("IllegalStateException: tuner gone"));
	}
}
