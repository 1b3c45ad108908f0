// A small replacement for the xUtils library's DbUtils, written from this app's callers.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Entities kept in one SQLite database. Each entity class gets a table, made on first use, with a
 * column per non-static, non-transient field named as the field (String as TEXT; int, long and
 * Date, as milliseconds, as INTEGER). The key is the @Id field, else the field named "id".
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private final Set<Class<?>> createdTables = Collections.synchronizedSet(new HashSet<Class<?>>());

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * A database written by an older version is handed to the listener before the new version is
     * recorded; a new database only records it.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            // In this stub, only an existing database older than dbVersion reaches the listener,
            // which is called without a null check. xUtils also calls the listener on a downgrade,
            // and when no listener is given it drops the old tables instead.
            if (oldVersion != 0 && oldVersion < dbVersion) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    /**
     * An int or long key of 0 means a new row: it is inserted and the assigned key is set on the
     * entity. Any other such key updates its row (a deleted row stays deleted). An entity that
     * carries its own key replaces the row with that key.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            String table = table(entity.getClass());
            Field key = keyOf(entity.getClass());
            if (!isAssigned(key)) {
                database.insertWithOnConflict(table, null, values(entity, null), SQLiteDatabase.CONFLICT_REPLACE);
            } else if (((Number) key.get(entity)).longValue() == 0) {
                ContentValues values = values(entity, null);
                values.remove(key.getName());
                long id = database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_NONE);
                if (key.getType() == int.class) {
                    key.setInt(entity, (int) id);
                } else {
                    key.setLong(entity, id);
                }
            } else {
                update(entity);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /**
     * Writes the named columns of the entity's row, or all of them when none are named.
     */
    public void update(Object entity, String... columns) throws DbException {
        try {
            Field key = keyOf(entity.getClass());
            ContentValues values = values(entity, columns.length == 0 ? null : Arrays.asList(columns));
            values.remove(key.getName());
            database.update(table(entity.getClass()), values, key.getName() + " = ?", new String[]{String.valueOf(key.get(entity))});
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            deleteById(entity.getClass(), keyOf(entity.getClass()).get(entity));
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        try {
            database.delete(table(entityType), keyOf(entityType).getName() + " = ?", new String[]{String.valueOf(idValue)});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(Selector.from(entityType), "");
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, "");
    }

    /**
     * Runs raw SQL with its values bound; each row comes back as column name to text.
     */
    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        String[] args = new String[sqlInfo.bindArgs.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(sqlInfo.bindArgs[i]);
        }
        List<DbModel> result = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(sqlInfo.sql, args)) {
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    model.add(cursor.getColumnName(i), cursor.getString(i));
                }
                result.add(model);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return result;
    }

    public void dropTable(Class<?> entityType) throws DbException {
        try {
            database.execSQL("DROP TABLE IF EXISTS \"" + tableName(entityType) + "\"");
            createdTables.remove(entityType);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        List<T> result = new ArrayList<>();
        try {
            String sql = "SELECT * FROM \"" + table(selector.entityType) + "\"";
            String[] args = null;
            if (selector.column != null) {
                sql += " WHERE " + selector.column + " " + selector.op + " ?";
                args = new String[]{String.valueOf(selector.value)};
            }
            try (Cursor cursor = database.rawQuery(sql + limit, args)) {
                while (cursor.moveToNext()) {
                    Object entity = selector.entityType.getDeclaredConstructor().newInstance();
                    for (Field field : columns(selector.entityType)) {
                        int i = cursor.getColumnIndex(field.getName());
                        if (i < 0 || cursor.isNull(i)) {
                            continue;
                        }
                        if (field.getType() == int.class) {
                            field.setInt(entity, cursor.getInt(i));
                        } else if (field.getType() == long.class) {
                            field.setLong(entity, cursor.getLong(i));
                        } else if (field.getType() == Date.class) {
                            field.set(entity, new Date(cursor.getLong(i)));
                        } else {
                            field.set(entity, cursor.getString(i));
                        }
                    }
                    result.add((T) entity);
                }
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return result;
    }

    /**
     * The entity's table name, creating the table the first time it is used.
     */
    private String table(Class<?> entityType) {
        String name = tableName(entityType);
        if (!createdTables.contains(entityType)) {
            Field key = keyOf(entityType);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
            for (Field field : columns(entityType)) {
                sql.append('"').append(field.getName()).append(field.getType() == String.class ? "\" TEXT" : "\" INTEGER");
                if (field.equals(key)) {
                    sql.append(isAssigned(key) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
                sql.append(", ");
            }
            sql.setLength(sql.length() - 2);
            database.execSQL(sql.append(')').toString());
            createdTables.add(entityType);
        }
        return name;
    }

    private static String tableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table != null ? table.name() : entityType.getSimpleName();
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<>();
        for (Field field : entityType.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field keyOf(Class<?> entityType) {
        Field byName = null;
        for (Field field : columns(entityType)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
            if (field.getName().equals("id")) {
                byName = field;
            }
        }
        return byName;
    }

    /**
     * Whether the database assigns the key (an int or long key).
     */
    private static boolean isAssigned(Field key) {
        return key.getType() == int.class || key.getType() == long.class;
    }

    private static ContentValues values(Object entity, List<String> only) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            if (only != null && !only.contains(field.getName())) {
                continue;
            }
            Object value = field.get(entity);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Date) {
                values.put(field.getName(), ((Date) value).getTime());
            } else if (value instanceof Number) {
                values.put(field.getName(), ((Number) value).longValue());
            } else {
                values.put(field.getName(), value.toString());
            }
        }
        return values;
    }
}
