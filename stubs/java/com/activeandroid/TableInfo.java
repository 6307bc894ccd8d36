// Part of the ActiveAndroid stand-in (the library is not served on Maven Central): the table and columns of a model class.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableInfo {
	private static final Map<Class<?>, TableInfo> CACHE = new LinkedHashMap<Class<?>, TableInfo>();

	public final String name;
	final Map<String, Field> columns = new LinkedHashMap<String, Field>();

	private TableInfo(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		name = table != null ? table.name() : type.getSimpleName();
		ArrayList<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		for (Class<?> c : chain) {
			for (Field f : c.getDeclaredFields()) {
				Column col = f.getAnnotation(Column.class);
				if (col == null) continue;
				f.setAccessible(true);
				columns.put(col.name().isEmpty() ? f.getName() : col.name(), f);
			}
		}
	}

	public static synchronized TableInfo of(Class<?> type) {
		TableInfo info = CACHE.get(type);
		if (info == null) {
			info = new TableInfo(type);
			CACHE.put(type, info);
		}
		return info;
	}

	String createSql() {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
				.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<String, Field> e : columns.entrySet()) {
			sb.append(", ").append(e.getKey()).append(' ').append(sqlType(e.getValue().getType()));
		}
		return sb.append(')').toString();
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) return "TEXT";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
		return "INTEGER";
	}

	/** Builds a model from the current row of a cursor over its table. */
	public static <T extends Model> T read(Class<T> type, Cursor cursor) {
		try {
			java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			// Each call builds a new instance in this stub, whereas ActiveAndroid first looks the
			// id up in its entity cache and reuses an instance it already holds.
			T model = ctor.newInstance();
			of(type).fill(model, cursor);
			model.mId = cursor.getLong(cursor.getColumnIndex("Id"));
			return model;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	ContentValues toValues(Object model) {
		ContentValues values = new ContentValues();
		try {
			for (Map.Entry<String, Field> e : columns.entrySet()) {
				Object v = e.getValue().get(model);
				String key = e.getKey();
				if (v == null) values.putNull(key);
				else if (v instanceof String) values.put(key, (String) v);
				else if (v instanceof Boolean) values.put(key, ((Boolean) v) ? 1 : 0);
				else if (v instanceof Date) values.put(key, ((Date) v).getTime());
				else if (v instanceof Float || v instanceof Double) values.put(key, ((Number) v).doubleValue());
				else if (v instanceof Number) values.put(key, ((Number) v).longValue());
				else values.put(key, v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	void fill(Object model, Cursor cursor) {
		try {
			for (Map.Entry<String, Field> e : columns.entrySet()) {
				int i = cursor.getColumnIndex(e.getKey());
				if (i < 0) continue;
				Field f = e.getValue();
				// Field types with no branch below, such as enums or Model references, leave the
				// field untouched in this stub, while ActiveAndroid also reads those and applies
				// its type serializers.
				Class<?> t = f.getType();
				if (cursor.isNull(i)) {
					if (!t.isPrimitive()) f.set(model, null);
				} else if (t == String.class) f.set(model, cursor.getString(i));
				else if (t == int.class || t == Integer.class) f.set(model, cursor.getInt(i));
				else if (t == long.class || t == Long.class) f.set(model, cursor.getLong(i));
				else if (t == short.class || t == Short.class) f.set(model, cursor.getShort(i));
				else if (t == boolean.class || t == Boolean.class) f.set(model, cursor.getInt(i) != 0);
				else if (t == float.class || t == Float.class) f.set(model, cursor.getFloat(i));
				else if (t == double.class || t == Double.class) f.set(model, cursor.getDouble(i));
				else if (t == Date.class) f.set(model, new Date(cursor.getLong(i)));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
