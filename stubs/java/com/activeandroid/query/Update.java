// Stand-in for ActiveAndroid's com.activeandroid.query.Update (the library is not served on Maven Central).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
	private final Class<? extends Model> mType;

	public Update(Class<? extends Model> type) {
		mType = type;
	}

	public Set set(String set) {
		return new Set(mType, set);
	}
}
