/*
 * Unlike xUtils 2, no annotations are read, so tables, columns and keys come only from public
 * non-final fields and a public field named exactly id (a field named _id is not used as the key).
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for xUtils 2's DbUtils: a small ORM on Android's SQLite. One table per class
 * (class name with '.' -> '_'), its public non-static fields as columns, "id" as the key.
 */
public class DbUtils {
	private static final String ID = "id";
	/** 同一个数据库文件共用一个连接 */
	private static final Map<String, SQLiteDatabase> OPEN = new HashMap<String, SQLiteDatabase>();

	private final SQLiteDatabase db;

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return create(new DaoConfig(context));
	}

	public static synchronized DbUtils create(DaoConfig config) {
		File file = config.context.getDatabasePath(config.dbName);
		String path = file.getAbsolutePath();
		SQLiteDatabase db = OPEN.get(path);
		if (db == null || !db.isOpen()) {
			file.getParentFile().mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			// Only a fresh file takes dbVersion, and a later change to it does nothing here,
			// whereas xUtils 2 calls its upgrade listener or drops the tables when the stored
			// version differs.
			if (db.getVersion() == 0) {
				db.setVersion(config.dbVersion);
			}
			OPEN.put(path, db);
		}
		return new DbUtils(db);
	}

	public void createTableIfNotExist(Class<?> type) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(table(type)).append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(type)) {
			sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
		}
		try {
			db.execSQL(sql.append(')').toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** 插入一行，并把新的行号写回实体的 id */
	public void save(Object entity) throws DbException {
		// The new row id is always written back here, which in xUtils 2 only saveBindingId does;
		// its plain save leaves the entity's id unset.
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		try {
			long rowId = db.insertOrThrow(table(type), null, values(entity, null));
			Field id = type.getField(ID);
			if (id.getType() == int.class || id.getType() == Integer.class) {
				id.set(entity, (int) rowId);
			} else {
				id.set(entity, rowId);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		return query(type, null, null);
	}

	public <T> T findById(Class<T> type, Object id) throws DbException {
		List<T> list = query(type, ID + " = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** 按 id 更新；给出列名时只更新这些列 */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		try {
			Object id = entity.getClass().getField(ID).get(entity);
			List<String> only = updateColumnNames == null || updateColumnNames.length == 0 ? null
					: Arrays.asList(updateColumnNames);
			db.update(table(entity.getClass()), values(entity, only), ID + " = ?",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** 表不存在时返回空列表 */
	private <T> List<T> query(Class<T> type, String where, String[] args) throws DbException {
		List<T> list = new ArrayList<T>();
		// A missing table gives an empty list here (and findById gives null), whereas xUtils 2
		// returns null from findAll and findById in that case.
		if (!tableExists(type)) {
			return list;
		}
		Cursor c = null;
		try {
			c = db.query(table(type), null, where, args, null, null, ID);
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			List<Field> fields = columns(type);
			fields.add(type.getField(ID));
			while (c.moveToNext()) {
				T item = ctor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						f.set(item, read(c, i, f.getType()));
					}
				}
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private boolean tableExists(Class<?> type) {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table(type) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	private static ContentValues values(Object entity, List<String> only) throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		for (Field f : columns(entity.getClass())) {
			if (only != null && !only.contains(f.getName())) {
				continue;
			}
			Object v = f.get(entity);
			if (v == null) {
				cv.putNull(f.getName());
			} else if (v instanceof Boolean) {
				cv.put(f.getName(), (Boolean) v ? 1 : 0);
			} else if (v instanceof Double || v instanceof Float) {
				cv.put(f.getName(), ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				cv.put(f.getName(), ((Number) v).longValue());
			} else {
				cv.put(f.getName(), v.toString());
			}
		}
		return cv;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		} else if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		} else if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		return c.getString(i);
	}

	private static String sqlType(Class<?> t) {
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		} else if (t == String.class) {
			return "TEXT";
		}
		return "INTEGER";
	}

	/** 公有、非静态、非 id 的字段 */
	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) && !Modifier.isFinal(m) && !ID.equals(f.getName())) {
				list.add(f);
			}
		}
		return list;
	}

	private static String table(Class<?> type) {
		return type.getName().replace('.', '_');
	}
}
