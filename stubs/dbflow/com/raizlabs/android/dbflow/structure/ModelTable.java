// Stand-in for DBFlow (com.raizlabs.android.dbflow): one table per model class, named after it,
// with a column for each public instance field (long/int/boolean as INTEGER, String as TEXT) and
// the @PrimaryKey field as its key. Values always go in as parameters.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ModelTable {
    private static final Set<Class<?>> sCreated = new HashSet<>();

    private ModelTable() {
    }

    /** Forgets which tables exist, for a newly opened database. */
    public static synchronized void reset() {
        sCreated.clear();
    }

    static List<Field> columns(Class<?> table) {
        List<Field> fields = new ArrayList<>();
        for (Field f : table.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                fields.add(f);
            }
        }
        return fields;
    }

    static Field primaryKey(Class<?> table) {
        for (Field f : columns(table)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        throw new IllegalArgumentException(table.getName() + " has no @PrimaryKey field");
    }

    /**
     * Every type except String gets an INTEGER column, and save() stores any Number with
     * longValue(). load() fills only String, long, int and boolean fields. So in this stub a
     * double or float field is cut to a whole number (2.7 is stored as 2) and is never read back,
     * unlike DBFlow, which keeps such fields in REAL columns.
     */
    static String type(Field f) {
        return f.getType() == String.class ? "TEXT" : "INTEGER";
    }

    /**
     * In this stub a table is created lazily, with CREATE TABLE IF NOT EXISTS, the first time its
     * model class is saved or loaded after reset(). DBFlow instead creates its tables from
     * generated code when the database is first created.
     */
    private static synchronized SQLiteDatabase open(Class<?> table) {
        SQLiteDatabase db = FlowManager.getWritableDatabase();
        if (!sCreated.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(table.getSimpleName()).append(" (");
            Field key = primaryKey(table);
            String sep = "";
            for (Field f : columns(table)) {
                sql.append(sep).append(f.getName()).append(' ').append(type(f));
                if (f.equals(key)) {
                    sql.append(" PRIMARY KEY");
                }
                sep = ", ";
            }
            db.execSQL(sql.append(')').toString());
            sCreated.add(table);
        }
        return db;
    }

    static void save(Model model) {
        SQLiteDatabase db = open(model.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                Object v = f.get(model);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        db.insertWithOnConflict(model.getClass().getSimpleName(), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored model whose key equals id, or null. */
    public static <T extends Model> T load(Class<T> table, Object id) {
        SQLiteDatabase db = open(table);
        Cursor c = db.query(table.getSimpleName(), null, primaryKey(table).getName() + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            T model = table.newInstance();
            for (Field f : columns(table)) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(model, c.getString(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, c.getLong(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(model, c.getInt(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, c.getInt(i) != 0);
                }
            }
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
    }
}
