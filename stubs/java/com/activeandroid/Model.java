// Stand-in for ActiveAndroid's com.activeandroid.Model (the library is not served on Maven Central).
// A row of the model's table: the @Column fields, plus the Id key.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
	Long mId = null;

	public final Long getId() {
		return mId;
	}

	public final Long save() {
		SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
		TableInfo info = TableInfo.of(getClass());
		if (mId == null) {
			mId = db.insert(info.name, null, info.toValues(this));
		} else {
			db.update(info.name, info.toValues(this), "Id = ?", new String[]{String.valueOf(mId)});
		}
		return mId;
	}

	public final void delete() {
		if (mId == null) return;
		ActiveAndroid.getDatabase(getClass()).delete(TableInfo.of(getClass()).name, "Id = ?",
				new String[]{String.valueOf(mId)});
		mId = null;
	}
}
