// Stand-in for xUtils 2 (com.lidroid.xutils): SELECT over one entity table, built with '?' parameters.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> type;
	private final WhereBuilder where = new WhereBuilder();
	private String orderBy;
	private int limit = -1;

	private Selector(Class<?> type) {
		this.type = type;
	}

	public static Selector from(Class<?> type) {
		return new Selector(type);
	}

	/**
	 * Appends with AND here, like and(); in xUtils 2, where() starts a new condition and drops any
	 * earlier one.
	 */
	public Selector where(String col, String op, Object value) {
		where.and(col, op, value);
		return this;
	}

	public Selector and(String col, String op, Object value) {
		where.and(col, op, value);
		return this;
	}

	public Selector orderBy(String col, boolean desc) {
		orderBy = "\"" + col + "\"" + (desc ? " DESC" : " ASC");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Class<?> getEntityType() {
		return type;
	}

	/** SELECT text for the given table; maxRows > 0 overrides the limit. */
	public String toSql(String table, int maxRows) {
		StringBuilder sb = new StringBuilder("SELECT * FROM \"").append(table).append('"');
		if (where.toSql().length() > 0) {
			sb.append(" WHERE ").append(where.toSql());
		}
		if (orderBy != null) {
			sb.append(" ORDER BY ").append(orderBy);
		}
		int n = maxRows > 0 ? maxRows : limit;
		if (n >= 0) {
			sb.append(" LIMIT ").append(n);
		}
		return sb.toString();
	}

	public String[] getArgs() {
		return where.getArgs();
	}
}
