// Stand-in for ActiveAndroid's com.activeandroid.query.Select (the library is not served on Maven Central).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	public Select() {
	}

	public <T extends Model> From<T> from(Class<T> type) {
		return new From<T>(type);
	}
}
