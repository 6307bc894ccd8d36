// Stand-in for ActiveAndroid's com.activeandroid.ActiveAndroid (the library is not served on Maven Central).
// Opens one SQLite database for the app; model tables are created on first use.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
	private static final String DB_NAME = "Application.db";
	private static SQLiteDatabase sDatabase;
	private static final Set<Class<?>> sCreated = new HashSet<Class<?>>();

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		dispose();
		sDatabase = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	public static synchronized void dispose() {
		if (sDatabase != null && sDatabase.isOpen()) {
			sDatabase.close();
		}
		sDatabase = null;
		sCreated.clear();
	}

	/** The open database, with the table of the given model created if it is not there yet. */
	public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
		if (sDatabase == null) {
			throw new IllegalStateException("ActiveAndroid.initialize was not called");
		}
		if (sCreated.add(type)) {
			sDatabase.execSQL(TableInfo.of(type).createSql());
		}
		return sDatabase;
	}
}
