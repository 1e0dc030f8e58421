/*
 * Stand-in for ActiveAndroid's Model (see com.activeandroid.ActiveAndroid): a row of the table
 * named by the subclass's @Table, one column a @Column field, and the row id in "Id".
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {
    static final Set<Class<?>> tables = new HashSet<>();

    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        String table = tableOf(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                String name = f.getAnnotation(Column.class).name();
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Boolean) {
                    values.put(name, (Boolean) v ? 1 : 0);
                } else if (v instanceof Number) {
                    if (v instanceof Double || v instanceof Float) {
                        values.put(name, ((Number) v).doubleValue());
                    } else {
                        values.put(name, ((Number) v).longValue());
                    }
                } else {
                    // Any other type is stored as its toString text, model references included,
                    // unlike ActiveAndroid, which stores a referenced model's id.
                    values.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (mId == null) {
            mId = ActiveAndroid.db.insert(table, null, values);
        } else {
            ActiveAndroid.db.update(table, values, "Id = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        // Only the row is removed here; ActiveAndroid also drops the object from its cache.
        ActiveAndroid.db.delete(tableOf(getClass()), "Id = ?", new String[]{String.valueOf(mId)});
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (f.isAnnotationPresent(Column.class)) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * The model's table name, creating the table on first use.
     */
    static synchronized String tableOf(Class<?> type) {
        String name = type.getAnnotation(Table.class).name();
        // The table is made on a model's first use, unlike ActiveAndroid, which creates its tables
        // when the database is first created.
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type)) {
                Class<?> t = f.getType();
                String kind = t == double.class || t == float.class || t == Double.class || t == Float.class ? "REAL"
                        : t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class ? "INTEGER" : "TEXT";
                sql.append(", ").append(f.getAnnotation(Column.class).name()).append(' ').append(kind);
            }
            ActiveAndroid.db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    /**
     * Runs a select or delete for the query classes.
     */
    public static <T extends Model> List<T> run(Class<T> type, String where, String[] args, boolean delete) {
        String table = tableOf(type);
        List<T> rows = new ArrayList<>();
        if (delete) {
            ActiveAndroid.db.delete(table, where, args);
            return rows;
        }
        try (Cursor c = ActiveAndroid.db.query(table, null, where, args, null, null, "Id")) {
            while (c.moveToNext()) {
                rows.add(load(type, c));
            }
        }
        return rows;
    }

    /**
     * Makes a model from the cursor's current row.
     */
    static <T extends Model> T load(Class<T> type, Cursor c) {
        try {
            // A new object for every row, unlike ActiveAndroid, which returns its cached instance
            // for an id already loaded.
            T model = type.newInstance();
            ((Model) model).mId = c.getLong(c.getColumnIndexOrThrow("Id"));
            for (Field f : columns(type)) {
                int i = c.getColumnIndexOrThrow(f.getAnnotation(Column.class).name());
                Class<?> t = f.getType();
                if (c.isNull(i)) {
                    continue;
                } else if (t == int.class || t == Integer.class) {
                    f.set(model, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, c.getLong(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(model, c.getDouble(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, c.getInt(i) != 0);
                } else {
                    f.set(model, c.getString(i));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
