// Stand-in for xUtils 2 (not served): stores model objects in SQLite, one table per class, one column per field.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The table of model.X is "model_X". The key is the field marked @Id, else the field named id; an
 * int or long key is auto-increment and is set on the object by save. Booleans are stored as 1/0
 * and dates as milliseconds. A table is created on its first use.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<Class<?>, Table> tables = new ConcurrentHashMap<Class<?>, Table>();

    private SQLiteDatabase database;
    private final Set<String> createdTables = new HashSet<String>();

    private DbUtils(Context context, String dbName, int dbVersion, final DbUpgradeListener upgradeListener) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                database = db;
                if (upgradeListener != null) {
                    upgradeListener.onUpgrade(DbUtils.this, oldVersion, newVersion);
                }
            }
        };
        database = helper.getWritableDatabase();
    }

    /**
     * Each call builds a new instance with its own open database, unlike xUtils, which keeps one
     * DbUtils per database name and hands that back on later calls.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener upgradeListener) {
        return new DbUtils(context, dbName, dbVersion, upgradeListener);
    }

    public void save(Object entity) throws DbException {
        try {
            Table table = table(entity.getClass());
            long rowId = database.insertOrThrow(Selector.quote(table.name), null, table.values(entity, !table.autoIncrement));
            if (table.autoIncrement) {
                Field id = table.id;
                // The generated row id is written back into an int or long key on every save; in
                // xUtils plain save leaves the key as it was, and only saveBindingId fills it in.
                id.set(entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void update(Object entity) throws DbException {
        try {
            Table table = table(entity.getClass());
            database.update(Selector.quote(table.name), table.values(entity, false),
                    Selector.quote(table.id.getName()) + " = ?", new String[]{Selector.toArg(table.id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void updateAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                update(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            Table table = table(entity.getClass());
            database.delete(Selector.quote(table.name), Selector.quote(table.id.getName()) + " = ?",
                    new String[]{Selector.toArg(table.id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            database.delete(Selector.quote(table(entityType).name), null, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        return findFirst(Selector.from(entityType).where(table(entityType).id.getName(), "=", idValue));
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        // A table that does not exist yet is created here, so an empty list comes back, unlike
        // xUtils, whose findAll returns null for a missing table.
        Table table = table(selector.getEntityType());
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selector.toSql(table.name, "*"), selector.getArgs());
            while (cursor.moveToNext()) {
                result.add((T) table.read(cursor));
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public long count(Selector selector) throws DbException {
        Table table = table(selector.getEntityType());
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selector.toSql(table.name, "COUNT(*)"), selector.getArgs());
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Table table(Class<?> entityType) throws DbException {
        Table table = tables.get(entityType);
        if (table == null) {
            table = new Table(entityType);
            tables.put(entityType, table);
        }
        synchronized (createdTables) {
            if (!createdTables.contains(table.name)) {
                try {
                    database.execSQL(table.createSql());
                } catch (Exception e) {
                    throw new DbException(e);
                }
                createdTables.add(table.name);
            }
        }
        return table;
    }

    private static class Table {
        final Class<?> type;
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        Field id;
        final boolean autoIncrement;

        Table(Class<?> type) throws DbException {
            this.type = type;
            // The name comes from the class name alone; a @Table name, which xUtils would use
            // instead, is not read by this stub.
            this.name = type.getName().replace('.', '_');
            Set<String> names = new HashSet<String>();
            Field namedId = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                            || field.isAnnotationPresent(Transient.class) || sqlType(field.getType()) == null
                            || !names.add(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    columns.add(field);
                    if (field.isAnnotationPresent(Id.class)) {
                        id = field;
                    } else if (field.getName().equals("id") || field.getName().equals("_id")) {
                        namedId = namedId == null ? field : namedId;
                    }
                }
            }
            if (id == null) {
                id = namedId;
            }
            if (id == null) {
                throw new DbException(new IllegalArgumentException(type.getName() + " has no id field"));
            }
            Class<?> t = id.getType();
            autoIncrement = t == int.class || t == Integer.class || t == long.class || t == Long.class;
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Selector.quote(name)).append(" (");
            for (int i = 0; i < columns.size(); i++) {
                Field field = columns.get(i);
                sql.append(i == 0 ? "" : ", ").append(Selector.quote(field.getName())).append(' ').append(sqlType(field.getType()));
                if (field == id) {
                    sql.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            return sql.append(')').toString();
        }

        ContentValues values(Object entity, boolean withId) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (Field field : columns) {
                if (field == id && !withId) {
                    continue;
                }
                Object value = field.get(entity);
                String column = field.getName();
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(column, ((Date) value).getTime());
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
            return values;
        }

        Object read(Cursor cursor) throws Exception {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (Field field : columns) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0) {
                    continue;
                }
                Class<?> t = field.getType();
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(entity, null);
                    }
                } else if (t == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (t == float.class || t == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (t == Date.class) {
                    field.set(entity, new Date(cursor.getLong(index)));
                }
            }
            return entity;
        }

        static String sqlType(Class<?> t) {
            if (t == String.class) {
                return "TEXT";
            }
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == boolean.class || t == Boolean.class || t == Date.class) {
                return "INTEGER";
            }
            if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
                return "REAL";
            }
            // Fields of any other type, such as byte[], short or char, get no column at all here,
            // though xUtils stores those through its column converters.
            return null;
        }
    }
}
