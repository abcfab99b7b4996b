// Stand-in for xUtils 2 (not served): a query on one model table; every value goes to SQLite as a bound parameter.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Selector {
    /**
     * Only these operators pass, with == read as =; xUtils' WhereBuilder also takes IN, NOT IN,
     * BETWEEN and NOT BETWEEN, which this stub rejects with IllegalArgumentException.
     */
    private static final List<String> OPS = Arrays.asList("=", "!=", "<>", ">", "<", ">=", "<=", "LIKE");

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();
    private final StringBuilder orderBy = new StringBuilder();
    private int limit = -1;
    private int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where.setLength(0);
        args.clear();
        return append("", columnName, op, value);
    }

    public Selector and(String columnName, String op, Object value) {
        return append(" AND ", columnName, op, value);
    }

    public Selector or(String columnName, String op, Object value) {
        return append(" OR ", columnName, op, value);
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? "" : ", ").append(quote(columnName)).append(desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    private Selector append(String join, String columnName, String op, Object value) {
        String sqlOp = "==".equals(op) ? "=" : op.trim().toUpperCase();
        if (!OPS.contains(sqlOp)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (where.length() > 0) {
            where.append(join);
        }
        where.append(quote(columnName));
        if (value == null && (sqlOp.equals("=") || sqlOp.equals("!=") || sqlOp.equals("<>"))) {
            where.append(sqlOp.equals("=") ? " IS NULL" : " IS NOT NULL");
        } else {
            where.append(' ').append(sqlOp).append(" ?");
            args.add(toArg(value));
        }
        return this;
    }

    public static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * A value as SQLite stores it: booleans as 1/0, dates as milliseconds.
     */
    public static String toArg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return value == null ? null : value.toString();
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }

    public String toSql(String tableName, String columns) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(quote(tableName));
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        // An offset alone gives LIMIT -1, which SQLite reads as no limit, and limit(0) gives no
        // rows; xUtils writes LIMIT only for a limit above zero.
        if (limit >= 0 || offset > 0) {
            sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }
}
