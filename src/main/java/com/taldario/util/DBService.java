/*
 * Wraps one shared SqlQueryHelper as a local cache: binary responses go in cache_bin and JSON
 * strings in json_caches, each row holding key, type, saved_time and validity_duration in
 * milliseconds; it also reads locationcache and url_save. getinstance must run before any other
 * method, because the static helper is null until then. Keys pass through filterKey on save and in
 * most lookups, so variants of one request share a row. getBinCache and getJsonCache return only
 * rows whose saved_time + validity_duration lies after the current time.
 */
package com.taldario.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import framework.util.DdUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/*
 * 缓冲数据库服务器
 */
public class DBService {
	static Context mc;
	private static SqlQueryHelper sqlhelper;
	/**
	 * Durations in milliseconds for cache_period, e.g. day1 = 1000*60*60*24 = 86,400,000 and hour4
	 * = 14,400,000; a row saved with hour1 expires 3,600,000 ms after its saved_time.
	 */
	public final static long day15 = 1000 * 60 * 60 * 24 * 15;
	public final static long day7 = 1000 * 60 * 60 * 24 * 7;
	public final static long day3 = 1000 * 60 * 60 * 24 * 3;
	public final static long day1 = 1000 * 60 * 60 * 24;
	public final static long hour4 = 1000 * 60 * 60 * 4;
	public final static long hour1 = 1000 * 60 * 60;
	public final static long hour_half = 1000 * 60 * 30;
	public final static long halfyear = 1000 * 60 * 60 * 24 * 15;
	public final static long forever = 999999999L;
	public final static String CPL = "cpl";
	public final static String DDGETBIN = "ddgetbin";
	public final static String DDHOMEGETBIN = "ddhomegetbin";
	public final static String DDTWOCODE = "ddtowcode";
	public final static String DDPUTINPOCK = "ddputinpock";
	public final static String DDPUTINPOCK_EXP = "ddputinpock_exp";
	public final static String DDATECONFIG = "ddateconfig";// 时间配置
	public final static String DDPUTINDIS = "ddputindis";
	static HashMap<Integer, String> defalutCityDate = new HashMap<Integer, String>();

	static {
		defalutCityDate.put(1, "");
	}

	public static DBService db;

	/**
	 * Creates the singleton and binds the helper from the first context only; later calls just
	 * replace the stored context.
	 */
	public static DBService getinstance(Context c) {
		if (db == null) {
			db = new DBService();
			setSqlhelper(SqlQueryHelper.getinstance(c));
		}
		mc = c;
		return db;
	}

	private DBService() {
	}

	// 转义SQL字符串字面量中的单引号
	private static String sqlEscape(String value) {
		// Example: "a'b" becomes "a''b", which SQLite reads back as the literal a'b; null stays
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Matches on the Double string forms of x and y and returns addr and cityid from the first row
	 * with a non-null addr; no match gives an empty map.
	 */
	public HashMap<String, String> getAddr(Double x, Double y) {
		String s = "select addr,cityid from locationcache where x='" + x
				+ "' and y='" + y + "'";
		Cursor cs = getSqlhelper().executeQuery(s);
		HashMap<String, String> item = new HashMap<String, String>();
		try {
			while (cs.moveToNext()) {
				HashMap<String, String> it = new HashMap<String, String>();
				if (cs.getString(cs.getColumnIndex("addr")) != null) {
					item.put("addr", cs.getString(cs.getColumnIndex("addr"))
							.toString());
					if (cs.getString(cs.getColumnIndex("cityid")) != null) {
						item.put("cityid",
								cs.getString(cs.getColumnIndex("cityid"))
										.toString());
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getSqlhelper().closeDb();
		cs.close();
		return item;
	}

	/**
	 * Returns every url_save row; columns that are null are left out of that row's map rather than
	 * stored as null.
	 */
	public ArrayList<HashMap<String, String>> getUrl_save() {
		String sql = "select * from url_save";
		Cursor cs = getSqlhelper().executeQuery(sql);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			while (cs.moveToNext()) {
				HashMap<String, String> item = new HashMap<String, String>();
				if (cs.getString(cs.getColumnIndex("url")) != null)
					item.put("url", cs.getString(cs.getColumnIndex("url"))
							.toString());
				if (cs.getString(cs.getColumnIndex("type")) != null)
					item.put("type", cs.getString(cs.getColumnIndex("type"))
							.toString());
				if (cs.getString(cs.getColumnIndex("usetime")) != null)
					item.put("usetime",
							cs.getString(cs.getColumnIndex("usetime")).toString());
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getSqlhelper().closeDb();
		cs.close();
		return list;
	}

	/**
	 * Replace semantics: when searchRepeat finds the value, matching rows are deleted before sql
	 * runs, whereas insertDB below skips the insert. Arguments must be non-null, and sql shorter
	 * than four characters is ignored.
	 */
	private void insertDBDetail(String Table, String key, String string,
			String sql) {
		key = filterKey(key);
		if (Table.length() > 0 && key.length() > 0 && string.length() > 0
				&& sql.length() > 3) {
			if (searchRepeat(Table, key, string) < 1) {
				getSqlhelper().execute(sql);
			} else {
				delKey(Table, key, string);
				getSqlhelper().execute(sql);
			}
		}
	}

	private void insertDB(String Table, String key, String string, String sql) {
		key = filterKey(key);
		if (Table.length() > 0 && key.length() > 0 && string.length() > 0
				&& sql.length() > 3) {
			if (searchRepeat(Table, key, string) < 1) {
				getSqlhelper().execute(sql);
			}
		}

	}

	private void insertDB(String sql) {
		getSqlhelper().execute(sql);
	}

	/**
	 * Counts rows where the column named by key equals code; returns 0 when the query yields no
	 * row.
	 */
	private int searchRepeat(String table, String key, String code) {
		key = filterKey(key);
		String sql = "select count(*) from " + table + " where " + key + "='"
				+ sqlEscape(code) + "'";
		Cursor cs = getSqlhelper().executeQuery(sql);
		int size = 0;
		if (cs.moveToNext()) {
			size = cs.getInt(0);
		}
		cs.close();
		return size;
	}

	private void delKey(String table, String key, String code) {
		key = filterKey(key);
		// An empty code deletes nothing, so this cannot clear the whole table.
		if (code.length() > 0) {
			String sql = "delete from " + table + " where " + key + "='" + sqlEscape(code)
					+ "'";
			getSqlhelper().execute(sql);
		}
	}

	private void delTable(String table) {
		if (table.length() > 0) {
			String sql = "delete from " + table;
			getSqlhelper().execute(sql);
		}
	}

	/**
	 * Upserts by key alone: an existing key is updated in place whatever its type and keeps its
	 * original type, while a missing key inserts a full row. A null or empty bin skips the write;
	 * a null type or key throws NullPointerException to the caller.
	 */
	public void saveBinCache(String type, String key, byte[] bin,  double cache_period) throws Exception {
		key = filterKey(key);
		if (type.length() > 0 && key.length() > 0) {
			if (bin != null && bin.length > 0) {
				if (searchRepeat(TNameCache_bin, "key", key) < 1) {
					ContentValues values = new ContentValues();
					values.put("type", type);
					values.put("key", key);
					values.put("value", bin);
					values.put("validity_duration", cache_period);
					values.put("saved_time", new Date().getTime());
					getSqlhelper().insert(TNameCache_bin, values);
				} else {
					ContentValues values = new ContentValues();
					values.put("value", bin);
					values.put("saved_time", new Date().getTime());
					values.put("validity_duration", cache_period);
					getSqlhelper().update(TNameCache_bin, values, "key=?", new String[] { key });
				}
			}
		}
		getSqlhelper().closeDb();
	}

	/**
	 * Returns the first userinfo blob regardless of saved_time or validity_duration; in the TEST
	 * channel it also logs the stored duration from column 1.
	 */
	public byte[] getUserBinCache(Context mthis) {
		String sql;
		Cursor cs = null;
		byte[] bin = null;
		try {
			long nowtime = new Date().getTime();
			// getChannel caches its result after the first call, so repeating it here does not
			// read meta-data again.
			if ("TEST".equals(AndroidUtil.getChannel(mthis))) {
				sql = "select value,validity_duration,(saved_time + validity_duration-" + nowtime + ") from " + TNameCache_bin + " where type='userinfo' ";
			}else
				sql = "select value from " + TNameCache_bin + " where type='userinfo'";
			cs = getSqlhelper().executeQuery(sql);
			if (cs.moveToNext()) {
				bin = cs.getBlob(0);
				if ("TEST".equals(AndroidUtil.getChannel(mthis))) {
					DdUtil.log("数据库中取出的缓存时间:" + cs.getString(1));
				}
			}
			cs.close();
			getSqlhelper().closeDb();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null)
				cs.close();
			if (getSqlhelper() != null)
				getSqlhelper().closeDb();
		}
		return bin;
	}

	/**
	 * 如果key是detail.do接口则去除尾部的&detail=1
	 * 如果key是get_poi_list.do接口则去除尾部的&privilege_desc=1
	 **/
	public static String filterKey(String key) {
		if (key != null) {
			// Cuts from the marker to the end, so "/detail.do?id=5&detail=1&x=2" becomes
			// "/detail.do?id=5".
			if (key.contains("/detail.do") && key.contains("&detail=1")) {
				key = key.substring(0, key.indexOf("&detail=1"));
			}
			if (key.contains("/get_poi_list.do") && key.contains("&privilege_desc=1")) {
				key = key.substring(0, key.indexOf("&privilege_desc=1"));
			}
		}
		return key;
	}

	public static String TNameCache_bin = "cache_bin";

	/**
	 * Returns the first unexpired blob for the filtered key, optionally narrowed by type; null
	 * when nothing matches or the query fails. Example: saved_time 1,000,000 with duration
	 * 3,600,000 is returned while now is below 4,600,000.
	 */
	public byte[] getBinCache(Context mthis, String key, boolean isneedfeedback, String type) {
		byte[] bin = null;
		key = filterKey(key);
		Cursor cs = null;
		try {
			long nowtime = new Date().getTime();
			String sql;
			if ("TEST".equals(AndroidUtil.getChannel(mthis))) {
				sql = "select value,validity_duration,(saved_time + validity_duration-" + nowtime + "),type from " + TNameCache_bin + " where  key='" + sqlEscape(key) + "' and (saved_time + validity_duration) > "
						+ nowtime;
			}else
				sql = "select value from " + TNameCache_bin + " where  key='" + sqlEscape(key) + "' and (saved_time + validity_duration) > " + nowtime;
			if (type != null)
				sql += " and type='" + sqlEscape(type) + "'";
			cs = getSqlhelper().executeQuery(sql);
			if (cs.moveToNext()) {
				bin = cs.getBlob(0);
			}
			getSqlhelper().closeDb();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null)
				cs.close();
			if (getSqlhelper() != null)
				getSqlhelper().closeDb();
		}
		return bin;
	}

	public byte[] getBinCache(Context mthis, String bid, boolean isneedfeedback) {
		return getBinCache(mthis, bid, isneedfeedback, null);
	}

	public byte[] getBinCache(Context mthis, String bid) {
		return getBinCache(mthis, bid, false, null);
	}

	// 清除所有页面缓存
	public void clearBinCache() {
		try {
			// Only these three types are removed; rows of other types such as ddputinpock or
			// userinfo remain.
			String sql = "delete from " + TNameCache_bin + " where type='ddgetbin' or type='cpl'or type='ddhomegetbin'";
			getSqlhelper().execute(sql);
			getSqlhelper().closeDb();
		} catch (Exception e2) {
			e2.getMessage();
			e2.printStackTrace();
		}
	}

	// 清除某个页面缓存
	public void delBinCache(String u) {
		try {
			// u is matched as given, without filterKey, so it must already be in filtered form to
			// hit a row saved by saveBinCache.
			String sql = "delete from " + TNameCache_bin + " where  key ='" + sqlEscape(u) + "'";
			getSqlhelper().execute(sql);
			getSqlhelper().closeDb();
		} catch (Exception e2) {
			e2.getMessage();
			e2.printStackTrace();
		}
	}

	// 清除LIST缓存
	public static void delBinCache(ArrayList<String> u) {
		String key_del = "";
		for (String i : u) {
			// Each key is filtered and escaped, then joined: ["a", "b'c"] gives 'a','b''c'.
			key_del += (key_del.length() > 0 ? "," : "") + "'" + sqlEscape(filterKey(i)) + "'";
		}
		try {
			String sql = "delete from " + TNameCache_bin + " where  key in (" + key_del + ")";
			getSqlhelper().execute(sql);
			getSqlhelper().closeDb();
		} catch (Exception e2) {
			e2.getMessage();
			e2.printStackTrace();
		}
	}

	/**
	 * 保存json对象
	 * 
	 * @param type
	 *            类型
	 * @param key
	 *            唯一的key
	 * @param json
	 *            json字符串
	 */
	public void saveJsonCache(String type, String key, String json, double cache_period) {
		try {
			key = filterKey(key);
			DdUtil.log("缓存时间:" + cache_period);
			if (type.length() > 0 && key.length() > 0) {
				// Responses of three characters or fewer, or containing errorMessage, are not
				// cached. Unlike saveBinCache, an update here also overwrites type.
				if (json.length() > 3 && !json.contains("errorMessage")) {
					if (searchRepeat("json_caches", "key", key) < 1) {
						ContentValues values = new ContentValues();
						values.put("type", type);
						values.put("key", key);
						values.put("value", json);
						values.put("validity_duration", cache_period);
						values.put("saved_time", new Date().getTime());
						getSqlhelper().insert("json_caches", values);
					} else {
						ContentValues values = new ContentValues();
						values.put("type", type);
						values.put("value", json);
						values.put("saved_time", new Date().getTime());
						values.put("validity_duration", cache_period);
						getSqlhelper().update("json_caches", values, "key=?", new String[] { key });
					}
				}
			}
			getSqlhelper().closeDb();
		}catch (Exception e2) {
			e2.getMessage();
			e2.printStackTrace();
		}
	}

	// 清除所有缓存
	public void clearJsonCache() {
		try {
			// Rows stay in the table, but with duration 0 their saved_time + 0 is never greater
			// than a later now, so getJsonCache no longer returns them.
			String sql = "update json_caches set validity_duration=0";
			getSqlhelper().execute(sql);
			getSqlhelper().closeDb();
		} catch (Exception e2) {
			e2.getMessage();
			e2.printStackTrace();
		}
	}

	// 清除某一条缓存
	public void clearJsonCache(String u) {
		try {
			String sql = "delete from json_caches where  key ='" + sqlEscape(u) + "'";
			getSqlhelper().execute(sql);
			getSqlhelper().closeDb();
		} catch (Exception e2) {
			e2.getMessage();
			e2.printStackTrace();
		}
	}

	public String getJsonCache(Context mthis, String type, String key) {
		return getJsonCache(mthis, type, key, key);
	}

	/**
	 * key is used as given; saveJsonCache stores the filterKey form, so callers must pass a
	 * filtered key for a match.
	 */
	public String getJsonCache(Context mthis, String type, String key, String postUrl) {
		String jsonStr = null;
		Cursor cs = null;
		try {
			long nowtime = new Date().getTime();
			String sql;
			if ("TEST".equals(AndroidUtil.getChannel(mthis))) {
				// The TEST query also selects the remaining lifetime, saved_time +
				// validity_duration - now, logged below: saved at 1,000,000 for 3,600,000 and read
				// at 2,000,000, it shows 2,600,000.
				sql = "select value,validity_duration,(saved_time + validity_duration-" + nowtime + ") from json_caches where type='" + sqlEscape(type) + "' and key='" + sqlEscape(key) + "' and (saved_time + validity_duration) > "
						+ nowtime;
			}else
				sql = "select value from json_caches where type='" + sqlEscape(type) + "' and key='" + sqlEscape(key) + "' and (saved_time + validity_duration) > " + nowtime;
			cs = getSqlhelper().executeQuery(sql);
			if (cs.moveToNext()) {
				jsonStr = cs.getString(0);
				DdUtil.log(jsonStr);
				if ("TEST".equals(AndroidUtil.getChannel(mthis))) {
					DdUtil.log("数据库中取出的缓存时间:" + cs.getString(1));
					DdUtil.log("数据库中取出的剩余缓存时间:" + cs.getString(2));
				}
			}
			// Closed here and again in finally; the second close also runs when an exception
			// skipped these lines.
			cs.close();
			getSqlhelper().closeDb();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null)
				cs.close();
			if (getSqlhelper() != null)
				getSqlhelper().closeDb();
		}
		return jsonStr;
	}

	public void delJsonCache() {
		// Unlike clearJsonCache(), this deletes every json_caches row.
		delTable("json_caches");
	}

	/**
	 * Null until getinstance has run; the static methods here call it directly.
	 */
	public static SqlQueryHelper getSqlhelper() {
		return sqlhelper;
	}

	public static void setSqlhelper(SqlQueryHelper sqlhelper) {
		DBService.sqlhelper = sqlhelper;
	}

	public static String USER_COUPON = "user_coupon";
	public static String USER_WATCH = "user_watch";
	public static String COIN_COUPON = "coin_coupon";

	// 打印ddputinpock类型的缓存
	public static void printAllCache() {
		// Prints key, type, saved_time and validity_duration of every ddputinpock row to standard
		// output, then closes the cursor and the database.
		Cursor cs = getSqlhelper().executeQuery("select key,type,saved_time,validity_duration from " + TNameCache_bin + " where type='ddputinpock'");
		HashMap<String, String> item;
		try {
			while (cs.moveToNext()) {
				System.out.println("------------------------------------------------------------------");
				item = new HashMap<String, String>();
				System.out.println(cs.getString(cs.getColumnIndex("key")));
				System.out.println(cs.getString(cs.getColumnIndex("type")));
				System.out.println(cs.getDouble(cs.getColumnIndex("saved_time")));
				System.out.println(cs.getDouble(cs.getColumnIndex("validity_duration")));
				System.out.println("------------------------------------------------------------------");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cs.close();
		getSqlhelper().closeDb();
	}
}
