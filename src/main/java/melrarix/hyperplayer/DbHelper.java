/*
 * Maps plain Java objects to SQLite rows by reflection: each entity class gets a table whose
 * columns follow its String, numeric and boolean instance fields. table() creates that table
 * before every read or write. values() turns an object into ContentValues, and read() turns a
 * cursor row back into a new instance. save, update, query, findById and deleteByWhere wrap these
 * around one shared database. The helper and the static OpenHelper are both tied to the
 * application context, and both are rebuilt when a different one is seen.
 */
package melrarix.hyperplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Small SQLite object store: one table per entity class (named after the class), one column per
 * instance field (named after the field), an int field "id" as the row key. Where and order
 * clauses are raw SQL on the field names, as the callers write them; "" or null means all rows.
 * CacheCleaner is the same store under the name the EPG code uses.
 */
public class DbHelper
{
	static final String DB_NAME = "hyperplayer.db";
	private static DbHelper instance;
	/**
	 * Shared by every DbHelper instance, so db() guards it with the class lock rather than the
	 * instance lock that the public methods hold.
	 */
	private static OpenHelper openHelper;

	protected final Context context;

	protected DbHelper(Context context)
	{
		this.context = context;
	}

	public static synchronized DbHelper getInstance(Context context)
	{
		Context app = context.getApplicationContext();
		// Keyed on the application context, so callers passing any of its activities share one
		// instance; a different application context replaces it.
		if (instance == null || instance.context != app) {
			instance = new DbHelper(app);
		}
		return instance;
	}

	private static class OpenHelper extends SQLiteOpenHelper
	{
		final Context context;

		OpenHelper(Context context)
		{
			// Version 1 with empty onCreate and onUpgrade: no schema is made here, and every table
			// is created lazily by table().
			super(context, DB_NAME, null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	}

	protected SQLiteDatabase db()
	{
		synchronized (DbHelper.class) {
			// Rebuilt when this instance's context differs from the one the open helper was made
			// for, and the old helper is closed first.
			if (openHelper == null || openHelper.context != context) {
				if (openHelper != null) {
					openHelper.close();
				}
				openHelper = new OpenHelper(context);
			}
			return openHelper.getWritableDatabase();
		}
	}

	static String tableName(Class<?> clazz)
	{
		// Full class name with dots and dollar signs turned into underscores, e.g.
		// melrarix.hyperplayer.ProgramBean gives melrarix_hyperplayer_ProgramBean.
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	static List<Field> fields(Class<?> clazz)
	{
		List<Field> list = new ArrayList<Field>();
		// Walks from the class up through its superclasses, so subclass fields come first; static,
		// transient and synthetic fields, and fields of a type sqlType cannot map, are left out.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
					continue;
				}
				// Private fields, such as ProgramBean's, become readable and writable by
				// reflection.
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String sqlType(Class<?> t)
	{
		if (t == String.class) return "TEXT";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) return "INTEGER";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
		// null marks the type as unmapped, which is how fields() filters such fields out.
		return null;
	}

	private SQLiteDatabase table(Class<?> clazz)
	{
		SQLiteDatabase db = db();
		// id is always the INTEGER autoincrement key whatever the entity's own id field type, and
		// a class with no id field still gets the column; IF NOT EXISTS leaves an existing table's
		// columns as they are.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields(clazz)) {
			if (!f.getName().equals("id")) {
				sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
			}
		}
		db.execSQL(sql.append(')').toString());
		return db;
	}

	private static Field idField(Class<?> clazz)
	{
		for (Field f : fields(clazz)) {
			if (f.getName().equals("id")) return f;
		}
		return null;
	}

	private static ContentValues values(Object entity, boolean withId)
	{
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				Object v = f.get(entity);
				if (f.getName().equals("id")) {
					// The id goes in only when asked for and non-zero, so 0 means a new row whose
					// key SQLite chooses.
					if (withId && v != null && ((Number) v).intValue() != 0) cv.put("id", ((Number) v).intValue());
				} else if (v == null) {
					cv.putNull(f.getName());
				} else if (v instanceof Boolean) {
					// Booleans are stored as 1 or 0 (read() maps non-zero back to true); other
					// integral types are widened to long, and anything else, Strings here, is
					// stored by toString.
					cv.put(f.getName(), ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Double || v instanceof Float) {
					cv.put(f.getName(), ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					cv.put(f.getName(), ((Number) v).longValue());
				} else {
					cv.put(f.getName(), v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private static void setId(Object entity, long id)
	{
		Field f = idField(entity.getClass());
		try {
			// The row id is narrowed to int for int fields; a class without an id field, or with
			// one of another type, is left unchanged.
			if (f != null && (f.getType() == int.class || f.getType() == Integer.class)) f.set(entity, (int) id);
			else if (f != null && (f.getType() == long.class || f.getType() == Long.class)) f.set(entity, id);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static <T> T read(Cursor c, Class<T> clazz)
	{
		try {
			// Needs a no-argument constructor; missing or NULL columns leave the field at its
			// default, and any reflection failure surfaces as a RuntimeException.
			T o = clazz.newInstance();
			for (Field f : fields(clazz)) {
				int i = c.getColumnIndex(f.getName());
				if (i < 0 || c.isNull(i)) continue;
				Class<?> t = f.getType();
				if (t == String.class) f.set(o, c.getString(i));
				else if (t == int.class || t == Integer.class) f.set(o, c.getInt(i));
				else if (t == long.class || t == Long.class) f.set(o, c.getLong(i));
				else if (t == short.class || t == Short.class) f.set(o, c.getShort(i));
				else if (t == byte.class || t == Byte.class) f.set(o, (byte) c.getInt(i));
				else if (t == boolean.class || t == Boolean.class) f.set(o, c.getInt(i) != 0);
				else if (t == double.class || t == Double.class) f.set(o, c.getDouble(i));
				else if (t == float.class || t == Float.class) f.set(o, c.getFloat(i));
			}
			return o;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String clause(String where)
	{
		// A blank clause becomes null, which SQLite treats as no WHERE or no ORDER BY, i.e. all
		// rows in no set order.
		return (where == null || where.trim().length() == 0) ? null : where;
	}

	/** Inserts the entity; a caller-set (non-zero) id is kept, otherwise the new row id is set on it. */
	public synchronized boolean save(Object entity)
	{
		SQLiteDatabase db = table(entity.getClass());
		ContentValues cv = values(entity, true);
		long id = -1;
		// With a caller-set id the row is first tried under CONFLICT_IGNORE; if that id is taken
		// the insert returns -1, the id is dropped and a fresh row is inserted below, so an entity
		// saved with id 5 while row 5 exists ends up with a new id.
		if (cv.containsKey("id")) {
			id = db.insertWithOnConflict(tableName(entity.getClass()), null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			if (id == -1) cv.remove("id");
		}
		if (id == -1) {
			// An entity whose only mapped field is a zero id gives empty values, which SQLite
			// cannot insert; a NULL id lets the key be assigned.
			if (cv.size() == 0) cv.putNull("id");
			id = db.insert(tableName(entity.getClass()), null, cv);
		}
		if (id == -1) return false;
		setId(entity, id);
		return true;
	}

	public boolean insert(Object entity)
	{
		return save(entity);
	}

	public synchronized void update(Object entity)
	{
		ContentValues cv = values(entity, false);
		Field f = idField(entity.getClass());
		try {
			// Matches on the current id value and writes every other field; with withId false,
			// values() never puts the id itself.
			table(entity.getClass()).update(tableName(entity.getClass()), cv, "id=?", new String[] { String.valueOf(f.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized <T> List<T> query(Class<T> clazz, String where, String orderBy)
	{
		List<T> list = new ArrayList<T>();
		// Going through table() means a class never stored yet gives an empty list instead of a
		// missing-table error.
		Cursor c = table(clazz).query(tableName(clazz), null, clause(where), null, null, null, clause(orderBy));
		try {
			while (c.moveToNext()) list.add(read(c, clazz));
		} finally {
			c.close();
		}
		return list;
	}

	public <T> List<T> findAll(Class<T> clazz)
	{
		return query(clazz, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where)
	{
		return query(clazz, where, null);
	}

	public <T> List<T> queryAll(Class<T> clazz, String where)
	{
		return query(clazz, where, null);
	}

	public synchronized <T> T findById(Object id, Class<T> clazz)
	{
		Cursor c = table(clazz).query(tableName(clazz), null, "id=?", new String[] { String.valueOf(id) }, null, null, null);
		try {
			return c.moveToFirst() ? read(c, clazz) : null;
		} finally {
			c.close();
		}
	}

	public synchronized void deleteByWhere(Class<?> clazz, String where)
	{
		table(clazz).delete(tableName(clazz), clause(where), null);
	}

	public void deleteAll(Class<?> clazz, String where)
	{
		deleteByWhere(clazz, where);
	}

	/** Drops every table of the store (the tables come back empty on next use). */
	public synchronized void clearAll()
	{
		SQLiteDatabase db = db();
		List<String> names = new ArrayList<String>();
		// SQLite's own sqlite_ tables and Android's android_metadata are kept.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		try {
			while (c.moveToNext()) names.add(c.getString(0));
		} finally {
			c.close();
		}
		// Names are collected and the cursor closed before any drop, so sqlite_master is not
		// changed while it is being read; table() recreates each table empty on next use.
		for (String name : names) {
			db.execSQL("DROP TABLE IF EXISTS " + name);
		}
	}
}
