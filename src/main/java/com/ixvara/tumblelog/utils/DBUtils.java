package com.ixvara.tumblelog.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DBUtils {

    private DBUtils() {
    }

    /**
     * Runs a query of one value (count, max, min) and returns it; 0 when there is no row or the
     * value is NULL.
     */
    public static int countBySQL(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        try {
            // Only the first column of the first row is read, so the SQL should select a single
            // value.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            // Closed on every path, including exceptions.
            cursor.close();
        }
    }
}
