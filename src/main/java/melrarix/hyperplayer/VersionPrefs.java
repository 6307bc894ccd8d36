/*
 * Stores a single integer version in a private SharedPreferences file named by the caller, under
 * key version2 with a default of 1. setVersion writes through the one editor and commits
 * synchronously.
 */
package melrarix.hyperplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class VersionPrefs {
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;

	public VersionPrefs(Context context, String prefs_name) {
		prefs = context.getSharedPreferences(prefs_name, Activity.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public int getVersion() {
		return prefs.getInt("version2", 1);
	}

	public void setVersion(int version) {
		editor.putInt("version2", version);
		editor.commit();
	}
}
