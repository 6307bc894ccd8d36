/*
 * Exercises FileListActivity over two empty recordings on one primary, mounted storage volume with
 * storage permissions granted. The older file has a stored thumbnail path and a length of 125000
 * ms, which shows as 2m5s. The tests show that rows run newest first, so match.mtv is row 0 and
 * news.mtv is row 1. They check that tapping a row returns its name and index, that the list opens
 * under a Spanish locale, that a selected recording is deleted with its thumbnail and time entry,
 * and that a file gone before the confirmation shows as a failed delete.
 */
package melrarix.hyperplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvalia.mytv.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** The recordings list the main screen opens: pick a recording, or select and delete some. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsListTest {
	private Application app;
	private File older;
	private File newer;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Permissions and the volume are put in place before DeviceUtil.initStoragePaths runs, and
		// every file below is created under the mytvPath it leaves.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
				"Internal", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
		DeviceUtil.initStoragePaths(app);
		older = new File(DeviceUtil.mytvPath, "news.mtv");
		newer = new File(DeviceUtil.mytvPath, "match.mtv");
		assertTrue(older.createNewFile() && newer.createNewFile());
		// Setting the older file a minute back makes match.mtv the newer one, which the tests
		// expect at row 0.
		older.setLastModified(System.currentTimeMillis() - 60000);
		File thumb = new File(DeviceUtil.mytvPath, "news.thumb");
		assertTrue(thumb.createNewFile());
		// Both preferences are keyed by the recording's full path; commit writes synchronously, so
		// the values are there when the activity is set up.
		app.getSharedPreferences("recorded_thumb", 0).edit().putString(older.getPath(), thumb.getPath()).commit();
		app.getSharedPreferences("recorded_time", 0).edit().putLong(older.getPath(), 125000).commit();
	}

	/**
	 * The ListView's adapter is wrapped in a HeaderViewListAdapter; unwrapping it lets rows be
	 * fetched by data index from 0 without header offsets.
	 */
	private static ListAdapter rows(FileListActivity activity) {
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void tappingARecordingReturnsItsNameAndIndex() {
		FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
		// The static fileList holds both recordings after setup.
		assertEquals(2, FileListActivity.fileList.size());
		// A null convertView makes the adapter inflate a fresh row, whose own click listener the
		// test then fires.
		android.view.View first = rows(activity).getView(0, null, null);
		first.performClick();

		Intent result = shadowOf(activity).getResultIntent();
		// The tapped row 0 comes back as result code 1, with the file name and index 0 as extras.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("match.mtv", result.getStringExtra("name"));
		assertEquals(0, result.getIntExtra("index", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "es-rES")
	public void listOpensInASpanishLocale() {
		FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
		android.view.View first = rows(activity).getView(0, null, null);
		assertEquals("Size:0.0MB", ((android.widget.TextView) first.findViewById(R.id.text2)).getText().toString());
	}

	@Test
	public void selectedRecordingIsDeletedWithItsThumbAndTimes() {
		FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
		android.view.View second = rows(activity).getView(1, null, null);
		// Row 1 is news.mtv, and its stored 125000 ms, which is 2 min 5 s, shows as "2m5s".
		assertTrue(((android.widget.TextView) second.findViewById(R.id.text3)).getText().toString().contains("2m5s"));

		// Delete is clicked twice: the first click comes before any row is selected and the second
		// after, and only then does the confirmation dialog appear.
		activity.findViewById(R.id.file_delete).performClick();
		// Passing the earlier view as convertView makes the adapter rebind that row before it is
		// clicked to select news.mtv.
		rows(activity).getView(1, second, null).performClick();
		activity.findViewById(R.id.file_delete).performClick();
		SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

		assertFalse(older.exists());
		assertFalse(new File(DeviceUtil.mytvPath, "news.thumb").exists());
		assertFalse(app.getSharedPreferences("recorded_time", 0).contains(older.getPath()));
		assertTrue(newer.exists());
		// The static list shrinks from 2 to 1, leaving only match.mtv.
		assertEquals(1, FileListActivity.fileList.size());
	}

	@Test
	public void recordingThatCannotBeDeletedIsReportedAsFailed() {
		FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
		activity.findViewById(R.id.file_delete).performClick();
		rows(activity).getView(1, null, null).performClick();
		// The selected file is removed behind the activity's back, after it was selected and
		// before the delete is confirmed, so removing it fails.
		assertTrue(older.delete());
		activity.findViewById(R.id.file_delete).performClick();
		SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

		assertEquals("Delete failed", ((android.widget.TextView) confirm.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
	}
}
