/*
 * Stand-in for ActiveAndroid, which no registry serves: a small replacement over
 * android.database.sqlite with only the members that the app calls.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one model's table: new Select().from(X.class).where("col = ?", value).execute().
 */
public final class Select {

    public From from(Class<? extends Model> type) {
        return new From(type);
    }

    public static final class From {
        private final Class<? extends Model> mType;
        private String mWhere;
        private String[] mArgs;
        private String mOrderBy;

        private From(Class<? extends Model> type) {
            mType = type;
        }

        /**
         * The clause takes its values as ? parameters.
         */
        public From where(String clause, Object... args) {
            mWhere = clause;
            mArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                mArgs[i] = String.valueOf(args[i]);
            }
            return this;
        }

        public From orderBy(String orderBy) {
            mOrderBy = orderBy;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends Model> List<T> execute() {
            List<T> rows = new ArrayList<T>();
            String sql = "SELECT * FROM " + ActiveAndroid.tableName(mType)
                    + (mWhere != null ? " WHERE " + mWhere : "") + (mOrderBy != null ? " ORDER BY " + mOrderBy : "");
            Cursor cursor = ActiveAndroid.query(mType, sql, mArgs);
            try {
                while (cursor.moveToNext()) {
                    T row = (T) mType.getDeclaredConstructor().newInstance();
                    row.loadFromCursor(cursor);
                    rows.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } finally {
                cursor.close();
            }
            return rows;
        }

        /**
         * The first row, or null when none matches.
         */
        public <T extends Model> T executeSingle() {
            List<T> rows = execute();
            return rows.isEmpty() ? null : rows.get(0);
        }
    }
}
