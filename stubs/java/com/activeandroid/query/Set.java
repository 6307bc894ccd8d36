// Stand-in for ActiveAndroid's com.activeandroid.query.Set (the library is not served on Maven Central).
// Runs "UPDATE table SET ... [WHERE ...]" as the caller wrote it.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public final class Set {
	private final Class<? extends Model> mType;
	private final String mSet;
	private String mWhere;

	Set(Class<? extends Model> type, String set) {
		mType = type;
		mSet = set;
	}

	public Set where(String where) {
		mWhere = where;
		return this;
	}

	public void execute() {
		String sql = "UPDATE " + TableInfo.of(mType).name + " SET " + mSet + (mWhere != null ? " WHERE " + mWhere : "");
		ActiveAndroid.getDatabase(mType).execSQL(sql);
	}
}
