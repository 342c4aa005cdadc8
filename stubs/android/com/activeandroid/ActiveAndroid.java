/*
 * Stand-in for ActiveAndroid, which no registry serves: a small replacement over
 * android.database.sqlite with only the members that the app calls.
 */
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the app's database. A Model's table is made when the class is first used.
 */
public final class ActiveAndroid {

    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sTables = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (sDatabase == null) {
            // The helper's onCreate and onUpgrade are empty, unlike ActiveAndroid, whose helper
            // creates every model's table at creation and runs migrations on upgrade; in this stub
            // a table is made by getDatabase on its class's first use.
            sDatabase = new SQLiteOpenHelper(context, "Application.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
    }

    static synchronized SQLiteDatabase getDatabase(Class<?> type) {
        if (sTables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(type)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ')
                        .append(sqlType(field.getType()));
            }
            sDatabase.execSQL(sql.append(')').toString());
        }
        return sDatabase;
    }

    public static Cursor query(Class<?> type, String sql, String[] args) {
        return getDatabase(type).rawQuery(sql, args);
    }

    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static Field[] columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return "INTEGER";
    }
}
