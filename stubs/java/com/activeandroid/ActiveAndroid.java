/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid, not served by any registry): the members
 * the app calls, on the platform's SQLite. A model's table is made from its @Table and @Column
 * annotations the first time the model is used.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {
    static SQLiteDatabase db;

    public static synchronized void initialize(Context context) {
        dispose();
        db = context.openOrCreateDatabase("lamp.db", Context.MODE_PRIVATE, null);
    }

    public static synchronized void dispose() {
        if (db != null) {
            db.close();
            db = null;
        }
        Model.tables.clear();
    }
}
