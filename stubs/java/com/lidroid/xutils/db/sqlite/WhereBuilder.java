// Stand-in for xUtils 2 (com.lidroid.xutils): WHERE clause with '?' parameters (values are never put in the SQL text).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String col, String op, Object value) {
		return new WhereBuilder().and(col, op, value);
	}

	/**
	 * Package-private here, and there is no or(); xUtils 2's WhereBuilder has public and() and
	 * or().
	 */
	WhereBuilder and(String col, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append('"').append(col).append("\" ");
		if (value == null) {
			// = null / != null mean IS NULL / IS NOT NULL
			sql.append("!=".equals(op) || "<>".equals(op) ? "IS NOT NULL" : "=".equals(op) ? "IS NULL" : op + " NULL");
		} else {
			sql.append(op).append(" ?");
			args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		}
		return this;
	}

	/** The condition text, "" when empty. */
	public String toSql() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[0]);
	}
}
