package com.jalvolin.spraycan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: table config, whose row idconfig 1 holds in column policy whether the
 * privacy policy was accepted ("true") or not yet ("false").
 */
public class DBApp extends SQLiteOpenHelper {

    public DBApp(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE config (idconfig INTEGER PRIMARY KEY, policy TEXT)");
        db.execSQL("INSERT INTO config (idconfig, policy) VALUES (?, ?)", new Object[] {1, "false"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
