// Stand-in for xUtils 2 (com.lidroid.xutils): DbUtils keeps plain beans in SQLite ("xUtils.db"), one table per
// class with a column per field of a simple type. The first field named id or _id is the auto-increment key
// (save() fills it in on the object). find* answer null when the class has no table yet.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
	private static final String NAME = "xUtils.db";
	private static final Map<String, DbUtils> opened = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

	private final SQLiteDatabase db;
	private final Set<String> existing = new HashSet<String>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(NAME).getPath();
		DbUtils d = opened.get(path);
		if (d == null || !d.db.isOpen()) {
			d = new DbUtils(context.openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null));
			opened.put(path, d);
		}
		return d;
	}

	/** Table layout of one bean class. */
	private static class Table {
		String name;
		Field id;
		List<Field> cols = new ArrayList<Field>();

		Field col(String name) {
			for (Field f : cols) {
				if (f.getName().equals(name)) return f;
			}
			return null;
		}
	}

	private static synchronized Table table(Class<?> type) {
		Table t = tables.get(type);
		if (t == null) {
			t = new Table();
			t.name = type.getName().replace('.', '_').replace('$', '_');
			List<Class<?>> chain = new ArrayList<Class<?>>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				chain.add(0, c);
			}
			for (Class<?> c : chain) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
							|| sqlType(f.getType()) == null) {
						continue;
					}
					f.setAccessible(true);
					// Only the name counts here; xUtils 2 first takes a field marked with its @Id
					// annotation and falls back to id or _id.
					if (t.id == null && ("id".equalsIgnoreCase(f.getName()) || "_id".equalsIgnoreCase(f.getName()))) {
						t.id = f;
					} else {
						t.cols.add(f);
					}
				}
			}
			tables.put(type, t);
		}
		return t;
	}

	private static String sqlType(Class<?> c) {
		if (c == String.class) return "TEXT";
		if (c == double.class || c == Double.class || c == float.class || c == Float.class) return "REAL";
		if (c == int.class || c == Integer.class || c == long.class || c == Long.class || c == short.class
				|| c == Short.class || c == byte.class || c == Byte.class || c == boolean.class || c == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	private static boolean isIntegral(Class<?> c) {
		return c == int.class || c == Integer.class || c == long.class || c == Long.class;
	}

	private boolean exists(Table t) {
		if (existing.contains(t.name)) return true;
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { t.name });
		try {
			if (c.moveToFirst()) existing.add(t.name);
		} finally {
			c.close();
		}
		return existing.contains(t.name);
	}

	private void ensureTable(Table t) {
		if (exists(t)) return;
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name).append("\" (");
		if (t.id != null) {
			sb.append('"').append(t.id.getName()).append("\" ")
					.append(isIntegral(t.id.getType()) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(t.id.getType()) + " PRIMARY KEY");
		}
		for (Field f : t.cols) {
			if (sb.charAt(sb.length() - 1) != '(') sb.append(", ");
			sb.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
		}
		db.execSQL(sb.append(')').toString());
		existing.add(t.name);
	}

	private static void put(ContentValues cv, String key, Object v) {
		if (v == null) cv.putNull(key);
		else if (v instanceof String) cv.put(key, (String) v);
		else if (v instanceof Integer) cv.put(key, (Integer) v);
		else if (v instanceof Long) cv.put(key, (Long) v);
		else if (v instanceof Short) cv.put(key, (Short) v);
		else if (v instanceof Byte) cv.put(key, (Byte) v);
		else if (v instanceof Boolean) cv.put(key, (Boolean) v);
		else if (v instanceof Float) cv.put(key, (Float) v);
		else cv.put(key, (Double) v);
	}

	private static Object read(Cursor c, int i, Class<?> type) {
		if (c.isNull(i)) return null;
		if (type == String.class) return c.getString(i);
		if (type == int.class || type == Integer.class) return c.getInt(i);
		if (type == long.class || type == Long.class) return c.getLong(i);
		if (type == short.class || type == Short.class) return c.getShort(i);
		if (type == byte.class || type == Byte.class) return (byte) c.getInt(i);
		if (type == boolean.class || type == Boolean.class) return c.getInt(i) != 0;
		if (type == float.class || type == Float.class) return c.getFloat(i);
		return c.getDouble(i);
	}

	private <T> List<T> query(Class<T> type, String sql, String[] args) throws DbException {
		Table t = table(type);
		if (!exists(t)) return null;
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			while (c.moveToNext()) {
				T o = type.getDeclaredConstructor().newInstance();
				List<Field> all = new ArrayList<Field>(t.cols);
				if (t.id != null) all.add(t.id);
				for (Field f : all) {
					int i = c.getColumnIndex(f.getName());
					Object v = i < 0 ? null : read(c, i, f.getType());
					if (v != null || !f.getType().isPrimitive()) f.set(o, v);
				}
				list.add(o);
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) c.close();
		}
	}

	private String idWhere(Table t) throws DbException {
		if (t.id == null) throw new DbException(new IllegalArgumentException("no id field in " + t.name));
		return "\"" + t.id.getName() + "\" = ?";
	}

	public synchronized <T> List<T> findAll(Class<T> type) throws DbException {
		return findAll(Selector.from(type));
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		return query(type, selector.toSql(table(type).name, 0), selector.getArgs());
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		List<T> list = query(type, selector.toSql(table(type).name, 1), selector.getArgs());
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** Inserts a new row; an auto-increment id is set on the object afterwards. */
	public synchronized void save(Object entity) throws DbException {
		Table t = table(entity.getClass());
		try {
			ensureTable(t);
			ContentValues cv = new ContentValues();
			for (Field f : t.cols) put(cv, f.getName(), f.get(entity));
			boolean auto = t.id != null && isIntegral(t.id.getType());
			if (t.id != null && !auto) put(cv, t.id.getName(), t.id.get(entity));
			long row = db.insertOrThrow("\"" + t.name + "\"", null, cv);
			// xUtils 2 fills the id in only through saveBindingId; its save() leaves the object's
			// id field unchanged.
			if (auto) {
				Class<?> it = t.id.getType();
				t.id.set(entity, it == long.class || it == Long.class ? (Object) row : (Object) (int) row);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Updates the row of this object's id: the named columns, or all of them when none are named. */
	public synchronized void update(Object entity, String... columns) throws DbException {
		Table t = table(entity.getClass());
		if (!exists(t)) return;
		try {
			ContentValues cv = new ContentValues();
			List<String> only = columns == null ? null : Arrays.asList(columns);
			for (Field f : t.cols) {
				if (only == null || only.isEmpty() || only.contains(f.getName())) put(cv, f.getName(), f.get(entity));
			}
			if (cv.size() > 0) {
				// A null id becomes the text "null" here and matches no row; xUtils 2 throws a
				// DbException when the entity's id value is null.
				db.update("\"" + t.name + "\"", cv, idWhere(t), new String[] { String.valueOf(t.id.get(entity)) });
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void delete(Object entity) throws DbException {
		Table t = table(entity.getClass());
		if (t.id == null) idWhere(t);
		try {
			deleteById(entity.getClass(), t.id.get(entity));
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public synchronized void delete(Class<?> type, WhereBuilder where) throws DbException {
		Table t = table(type);
		if (!exists(t)) return;
		try {
			String w = where == null ? "" : where.toSql();
			db.delete("\"" + t.name + "\"", w.length() == 0 ? null : w, w.length() == 0 ? null : where.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteById(Class<?> type, Object id) throws DbException {
		Table t = table(type);
		if (!exists(t)) return;
		try {
			db.delete("\"" + t.name + "\"", idWhere(t), new String[] { String.valueOf(id) });
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteAll(Class<?> type) throws DbException {
		delete(type, null);
	}

	public synchronized void dropTable(Class<?> type) throws DbException {
		Table t = table(type);
		try {
			db.execSQL("DROP TABLE IF EXISTS \"" + t.name + "\"");
			existing.remove(t.name);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}
}
