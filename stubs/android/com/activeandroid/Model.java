/*
 * Stand-in for ActiveAndroid, which no registry serves: a small replacement over
 * android.database.sqlite with only the members that the app calls.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;

/**
 * A row of its class's table. Its @Column fields are the columns; a field that is itself a Model
 * is kept as that row's id.
 */
public abstract class Model {

    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row the first time, and updates it after that.
     */
    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Model) {
                    values.put(name, ((Model) value).getId());
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.getDatabase(getClass()).insert(table, null, values);
        } else {
            ActiveAndroid.getDatabase(getClass()).update(table, values, "id = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    /**
     * Fills this model from the cursor's current row.
     */
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    continue;
                } else if (type == boolean.class) {
                    field.setBoolean(this, cursor.getInt(index) != 0);
                } else if (type == int.class) {
                    field.setInt(this, cursor.getInt(index));
                } else if (type == long.class) {
                    field.setLong(this, cursor.getLong(index));
                } else if (type == float.class) {
                    field.setFloat(this, cursor.getFloat(index));
                } else if (type == double.class) {
                    field.setDouble(this, cursor.getDouble(index));
                } else if (type == String.class) {
                    field.set(this, cursor.getString(index));
                } else if (Model.class.isAssignableFrom(type)) {
                    field.set(this, new Select().from(type.asSubclass(Model.class))
                            .where("id = ?", cursor.getLong(index)).executeSingle());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
