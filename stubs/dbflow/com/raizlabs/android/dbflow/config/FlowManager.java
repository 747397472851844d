// Stand-in for DBFlow (com.raizlabs.android.dbflow), which the registry doesn't serve: only what
// this app calls. Models are kept in one SQLite database of the app.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelTable;

public class FlowManager {
    private static final String DATABASE_NAME = "dbflow.db";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    /**
     * Opens the app's model database. Tables are made on first use of each model class.
     */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        sHelper = new SQLiteOpenHelper(sContext, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        ModelTable.reset();
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized SQLiteDatabase getWritableDatabase() {
        return sHelper.getWritableDatabase();
    }
}
