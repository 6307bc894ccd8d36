// Stand-in for ActiveAndroid's com.activeandroid.query.From (the library is not served on Maven Central).
// Runs "SELECT * FROM table [WHERE ...] [ORDER BY ...]" with the where arguments bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
	private final Class<T> mType;
	private String mWhere;
	private final List<String> mArgs = new ArrayList<String>();
	private String mOrderBy;

	From(Class<T> type) {
		mType = type;
	}

	public From<T> where(String clause, Object... args) {
		mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
		for (Object a : args) {
			mArgs.add(a instanceof Boolean ? (((Boolean) a) ? "1" : "0") : String.valueOf(a));
		}
		return this;
	}

	public From<T> orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	private List<T> query(String limit) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TableInfo.of(mType).name);
		if (mWhere != null) sql.append(" WHERE ").append(mWhere);
		if (mOrderBy != null) sql.append(" ORDER BY ").append(mOrderBy);
		if (limit != null) sql.append(" LIMIT ").append(limit);
		Cursor c = ActiveAndroid.getDatabase(mType).rawQuery(sql.toString(), mArgs.toArray(new String[0]));
		List<T> result = new ArrayList<T>();
		try {
			while (c.moveToNext()) {
				// Each row becomes a fresh instance here, not one taken from ActiveAndroid's
				// entity cache.
				result.add(TableInfo.read(mType, c));
			}
		} finally {
			c.close();
		}
		return result;
	}

	public List<T> execute() {
		return query(null);
	}

	public T executeSingle() {
		List<T> list = query("1");
		return list.isEmpty() ? null : list.get(0);
	}
}
