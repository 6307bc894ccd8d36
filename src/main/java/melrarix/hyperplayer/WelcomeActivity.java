/*
 * Serves as the launch screen and runs in one of two modes chosen in onCreate. The image splash
 * shows a cached ad image and a five-second countdown, then opens MediaPlayerActivity. The video
 * mode plays a bundled clip, then opens GuideActivity or MediaPlayerActivity. Both modes start a
 * background thread that runs run(). On a version upgrade it wipes the database, cache and files,
 * then uploads logs and records times for .mtv files. The splash also fetches server messages and
 * the ad description. The ad is stored as JSON under the "adObj" pref, and its image is downloaded
 * to files/ad.png for the next splash.
 */
package melrarix.hyperplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalia.api.ServerApi;
import com.dorvalia.comment.controller.CommentService;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.model.Message;
import com.dorvalia.mytv.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import net.tsz.afinal.bitmap.download.SimpleHttpDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements Runnable {

	private MyVideoView videoView;

	private Uri videoUri;

	/**
	 * True selects the image splash in onResume, false selects the video. Set from the
	 * "first_open" pref and forced true when the raw splash resource is empty.
	 */
	private boolean firstOpen;
	private boolean exiting = false;

	private VersionPrefs prefs;
	/**
	 * Overwritten in run() with the installed package's version code.
	 */
	private int versionCode = 1;

	private Handler handler;
	private Runnable countdownTask;
	private TextView splashText;
	/**
	 * Seconds left on the splash, shown next to the loading text.
	 */
	private int countdown;

	private void showSplash() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.welcome_img);

		// Starts run() off the main thread for the version check, log upload and file-time scan.
		new Thread(this).start();

		File adImg = new File(this.getFilesDir(), "ad.png");
		if (adImg.exists())
			Logger.logInfo("WelcomeActivity", "ad.png exists");
		// decodeFile yields null when ad.png is missing or unreadable, and then the ad view is
		// left without an image or click handler.
		Bitmap ad = BitmapFactory.decodeFile(this.getFilesDir() + "/ad.png");
		if (ad != null) {
			Logger.logInfo("WelcomeActivity", "ad.png show");
			ImageView adImage = (ImageView) findViewById(R.id.splash_ad);
			adImage.setImageBitmap(ad);
			adImage.setClickable(true);
			adImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.d("WelcomeActivity", "ad clicked");
					String strAd = DeviceUtil.getStringPref(
							WelcomeActivity.this, "adObj");
					try {
						JSONObject adObj = new JSONObject(strAd);
						String link = adObj.getString("link");
						handler.removeCallbacks(countdownTask);
						Uri uri = Uri.parse(link);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		splashText = (TextView) findViewById(R.id.splash_text);
		// Starting at 5, each tick one second apart lowers the count, so the text goes from (5s)
		// to (1s). On the fifth tick the count reaches 0 and the player opens.
		countdown = 5;
		splashText.setText(getString(R.string.loading) + "(" + countdown
				+ "s)");
		handler = new Handler();
		countdownTask = new Runnable() {
			@Override
			public void run() {
				countdown--;
				Log.d("WelcomeActivity", "timer:" + countdown);
				splashText.setText(getString(R.string.loading) + "("
						+ countdown + "s)");

				if (countdown == 0) {
					handler.removeCallbacks(countdownTask);
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this,
							MediaPlayerActivity.class);
					startActivity(intent);
					finish();
				} else {
					// Reposts itself only while the count is above zero, so the chain stops after
					// reaching 0.
					handler.postDelayed(countdownTask, 1000);
				}
			}
		};
		handler.postDelayed(countdownTask, 1000);
		// Network requests start only in splash mode.
		loadRemoteData();
	}

	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory. Returns false at
	 * the first child that cannot be deleted and leaves the rest in place. The directory passed in
	 * is itself deleted too.
	 */
	private static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
			String[] children = fileOrDirectory.list();
			for (int i = 0; i < children.length; i++) {
				boolean deleted = deleteRecursive(new File(fileOrDirectory,
						children[i]));
				if (!deleted) {
					return false;
				}
			}
		}

		return fileOrDirectory.delete();
	}

	private void showVideo() {
		// set the orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.welcome);
		playVideo();
	}

	private void playVideo() {
		videoView = (MyVideoView) findViewById(R.id.video1);
		// An android.resource URI that points at the raw mytv clip by its resource id.
		videoUri = Uri.parse("android.resource://" + getPackageName() + "/"
				+ R.raw.mytv);

		videoView.setVideoURI(videoUri);

		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(
							MediaPlayer mediaPlayer) {
						Intent intent = new Intent();
						// firstOpen false leads to GuideActivity, true leads straight to the
						// player.
						if (!firstOpen) {
							intent.setClass(WelcomeActivity.this,
									GuideActivity.class);
						} else {
							intent.setClass(WelcomeActivity.this,
									MediaPlayerActivity.class);
						}
						startActivity(intent);
						finish();
					}
				});

		videoView.start();

		// Same background run() as in splash mode, started once playback has begun.
		new Thread(this).start();

	}

	private void recordFileTimes() {
		// On API 23 and above, a denied read-storage permission means no scan at all.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				&& (ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
			// no read permission, nothing to record
		} else {
			String[] paths = null;
			try {
				StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
				// getVolumePaths is called through reflection. Any failure, such as the method
				// being absent, ends the scan silently.
				paths = (String[]) sm.getClass().getMethod("getVolumePaths")
						.invoke(sm);
			} catch (Exception e) {
				return;
			}
			String appPath = "/" + getString(R.string.app_folder);
			for (int i = 0; i < paths.length; i++) {
				// Each volume root gets the app_folder name added, and only volumes holding that
				// directory are scanned.
				String sdcardroot = paths[i] + appPath;
				File file = new File(sdcardroot);
				if (file.isDirectory()) {
					String[] files = file.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return name.endsWith(".mtv");
						}
					});
					if (files != null) {
						for (String filename : files) {
							SharedPreferences sharedPreferences = getSharedPreferences(
									"recorded_time",
									Context.MODE_PRIVATE);
							String file_path = sdcardroot + "/" + filename;
							// -1 marks a path not yet recorded. A file's time is stored once and
							// never refreshed on later launches.
							long time = sharedPreferences.getLong(file_path, -1);
							Log.d("WelcomeActivity", file_path + " get time="
									+ time);
							if (time == -1) {
								long file_time = PlayerNative
										.getFileTime(file_path);
								SharedPreferences.Editor sharedata = sharedPreferences
										.edit();
								sharedata.putLong(file_path, file_time);
								// commit writes synchronously, which is acceptable because this
								// runs on run()'s background thread.
								sharedata.commit();
							}
						}
					}
				}
			}
		}
	}

	private void loadRemoteData() {
		// Messages are fetched only when a saved login session can be restored. saveIfAbsent
		// stores each message that is not already there. Any exception stops processing the rest
		// of the list.
		if (UserManager.getInstance().restoreSession()) {
			ServerApi.getInstance().requestMessageList(
					new ServerApi.Callback() {
						@Override
						public void onError(int status) {

						}

						@Override
						public void onSuccess(JSONObject result) {
							try {
								JSONArray items = result.getJSONArray("list");
								int n = items.length();
								Log.d("WelcomeActivity", "onSuccess: " + n);
								for (int i = 0; i < n; i++) {
									JSONObject item = items.getJSONObject(i);
									Message message = new Message();
									message.loadFromJson(item);
									Log.d("WelcomeActivity", "onSuccess: "
											+ message.toString());
									message.saveIfAbsent();
								}
							} catch (Exception e) {
								Log.e("WelcomeActivity", "Interface Exception: "
										+ e.getMessage());
							}
						}
					});
		}

		// Only ads of type 1 are handled. If the JSON matches the stored "adObj" exactly, nothing
		// is done. Otherwise the new JSON is saved and the image is downloaded on a new thread.
		ServerApi.getInstance().requestAd(new ServerApi.Callback() {
			@Override
			public void onError(int status) {

			}

			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONObject ad = result.getJSONObject("ad");
					int type = ad.getInt("type");
					if (type != 1) {
						Log.e("WelcomeActivity", "onSuccess: ad type=" + type);
						return;
					}
					String oldAd = DeviceUtil.getStringPref(
							WelcomeActivity.this, "adObj");
					if (oldAd.equals(ad.toString())) {
						Log.e("WelcomeActivity", "onSuccess: not update");
						return;
					}

					DeviceUtil.putStringPref(WelcomeActivity.this, "adObj",
							ad.toString());
					new Thread(new Runnable() {
						@Override
						public void run() {
							File output = new File(
									WelcomeActivity.this.getFilesDir(), "ad.png");
							FileOutputStream fos = null;
							boolean saved = false;
							try {
								fos = new FileOutputStream(output);
								SimpleHttpDownloader downloader = new SimpleHttpDownloader();

								String strAd = DeviceUtil.getStringPref(
										WelcomeActivity.this, "adObj");

								JSONObject adObj = new JSONObject(strAd);
								String url = adObj.getString("url");
								String md5 = adObj.getString("md5");
								String link = adObj.getString("link");
								Log.d("WelcomeActivity", "onSuccess: url:"
										+ url + " md5:" + md5 + " link:" + link);
								if (downloader.downloadToLocalStreamByUrl(url,
										fos)) {
									// With an empty md5 field the image is kept unchecked. On a
									// mismatch the file is deleted and "adObj" is cleared.
									if (md5.equals("")) {
										Log.e("WelcomeActivity", "ad md5 is null");
									}
									else {
										String file_md5 = Md5Util
												.computeMd5(output);
										if (!file_md5.equals(md5)) {
											Log.e("WelcomeActivity",
													"ad md5 check error");
											output.delete();
											DeviceUtil.putStringPref(
													WelcomeActivity.this,
													"adObj", "");
										}
									}
									// Any completed download counts as saved here. A failed
									// checksum has already cleared the pref above.
									saved = true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} finally {
								DeviceUtil.closeQuietly(fos);
								// A failed download, bad JSON or an unopenable file clears
								// "adObj". The next comparison then finds no match, and the ad is
								// fetched again on a later launch.
								if (!saved) {
									DeviceUtil.putStringPref(
											WelcomeActivity.this,
											"adObj", "");
								}
							}
						}
					}).start();
				} catch (Exception e) {
					Log.e("WelcomeActivity", "Interface Exception: "
							+ e.getMessage());
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes at once unless this is the first activity of its task, so launching again into
		// an existing task does not restart the app.
		if (!isTaskRoot()) {
			finish();
			return;
		}

		CommentService.getInstance().initialize(this);
		Log.d("WelcomeActivity", "onCreate");

		firstOpen = DeviceUtil
				.getBoolPrefFalse(this, "first_open");

		View decorView = getWindow().getDecorView();
		// Hide the navigation bar.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		// ORs the hide-navigation and immersive flags into the current ones so that existing flags
		// are kept.
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
				| uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE);

		InputStream is = this.getResources().openRawResource(R.raw.splash);
		try {
			// A raw splash resource reporting no bytes forces the image splash regardless of the
			// pref.
			if (is.available() == 0) {
				firstOpen = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			DeviceUtil.closeQuietly(is);
		}
	}

	@Override
	protected void onDestroy() {
		exiting = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, not auto-repeats from a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exiting = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so coming back to the activity rebuilds the chosen screen. It
		// restarts the countdown or video and starts another background thread.
		if (firstOpen) {
			showSplash();
		} else {
			showVideo();
		}
	}

	@Override
	public void run() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (Exception e) {
		}

		if (prefs == null) {
			prefs = new VersionPrefs(this, "mytv_sp");
		}

		versionCode = packageInfo.versionCode;

		// Wipes local data only when the installed version exceeds the stored one. For example,
		// stored 3 and installed 4 clears the database, cache and files, then stores 4, and the
		// next launch compares 4 with 4 and keeps everything.
		if (versionCode > prefs.getVersion()) {
			// 清除数据库
			DbHelper.getInstance(this).clearAll();
			deleteRecursive(getCacheDir());
			deleteRecursive(getFilesDir());
		}

		prefs.setVersion(versionCode);

		// Runs on every launch after the version check, whether or not data was wiped.
		DeviceUtil.uploadLogs(this);
		recordFileTimes();
	}
}
