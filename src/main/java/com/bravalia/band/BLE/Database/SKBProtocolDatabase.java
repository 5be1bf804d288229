/*
 * Keeps the band's daily step rows and nightly sleep rows in a local SQLite file behind one
 * process-wide helper. init must run first and creates that helper once; until then every put
 * silently does nothing and every get returns an empty list. Each write replaces any row with the
 * same date, so a later packet for a day overwrites the earlier one. Readers sort by date
 * descending, and the today query matches on SKBProtocolStep.getDate(0). The readers share the
 * class lock: the sleep reader and getSteps are synchronized, and both step readers go through
 * getSteps.
 */
package com.bravalia.band.BLE.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravalia.band.BLE.DataStructure.UserSetpsInformation;
import com.bravalia.band.BLE.DataStructure.UserSleepInformation;
import com.bravalia.band.BLE.Protocol.SKBProtocolStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Data received from the band, one row per date: steps (table steps) and sleep (table sleep, dated
 * by the morning). Dates are "yyyy-MM-dd", so text order is date order.
 */
public class SKBProtocolDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "skbprotocol.db";
    private static SKBProtocolDatabase mInstance = null;

    private SKBProtocolDatabase(Context context) {
        // Version 1 with no cursor factory; SQLiteOpenHelper opens the file and calls onCreate
        // lazily, on the first getWritableDatabase or getReadableDatabase call.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date is the primary key in both tables, which is what lets CONFLICT_REPLACE in the put
        // methods turn a second write for the same day into an overwrite instead of a duplicate
        // row.
        db.execSQL("CREATE TABLE steps (date TEXT PRIMARY KEY, steps INTEGER NOT NULL,"
                + " distance REAL NOT NULL, calorie REAL NOT NULL)");
        db.execSQL("CREATE TABLE sleep (date TEXT PRIMARY KEY, start TEXT NOT NULL, end TEXT NOT NULL,"
                + " deep INTEGER NOT NULL, light INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static synchronized void init(Context context) {
        // The application context is kept so the process-long singleton holds no Activity or
        // Service; calls after the first, with any context, are ignored.
        if (mInstance == null)
            mInstance = new SKBProtocolDatabase(context.getApplicationContext());
    }

    public static synchronized void putStep(UserSetpsInformation info) {
        // Before init the row is dropped without any error or log.
        if (mInstance == null) return;
        ContentValues v = new ContentValues();
        v.put("date", info.mDate);
        v.put("steps", info.mSteps);
        v.put("distance", info.mDistance);
        v.put("calorie", info.mCalorie);
        // CONFLICT_REPLACE deletes an existing row with the same date and inserts this one, so a
        // second step packet for the same day replaces its counts rather than adding to them.
        mInstance.getWritableDatabase().insertWithOnConflict("steps", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static synchronized void putSleep(UserSleepInformation info) {
        if (mInstance == null) return;
        ContentValues v = new ContentValues();
        v.put("date", info.mDate);
        v.put("start", info.mStart);
        v.put("end", info.mEnd);
        v.put("deep", info.mDeepMin);
        v.put("light", info.mLightMin);
        mInstance.getWritableDatabase().insertWithOnConflict("sleep", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Today's row, if stored (0 or 1 element, never null). */
    public static List<UserSetpsInformation> getTodayStepData() {
        // The date is computed when this runs, in the same yyyy-MM-dd form the rows were stored
        // with, so the result is either that one row or an empty list.
        return getSteps("date = ?", new String[]{SKBProtocolStep.getDate(0)});
    }

    /** Every stored day, newest first. */
    public static List<UserSetpsInformation> getAllStepData() {
        return getSteps(null, null);
    }

    /** Every stored night, newest first. */
    public static synchronized List<UserSleepInformation> getAllSleepData() {
        List<UserSleepInformation> list = new ArrayList<UserSleepInformation>();
        if (mInstance == null) return list;
        // Text order on date equals date order because of the fixed yyyy-MM-dd form, so "date
        // DESC" puts the newest night first.
        Cursor c = mInstance.getReadableDatabase().query("sleep",
                new String[]{"date", "start", "end", "deep", "light"}, null, null, null, null, "date DESC");
        try {
            // moveToNext starts before the first row, so an empty table gives an empty list; the
            // finally closes the cursor even when a column read throws.
            while (c.moveToNext())
                list.add(new UserSleepInformation(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4)));
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Shared by both step readers: null where and args select every row, otherwise only the
     * matching date.
     */
    private static synchronized List<UserSetpsInformation> getSteps(String where, String[] args) {
        List<UserSetpsInformation> list = new ArrayList<UserSetpsInformation>();
        if (mInstance == null) return list;
        Cursor c = mInstance.getReadableDatabase().query("steps",
                new String[]{"date", "steps", "distance", "calorie"}, where, args, null, null, "date DESC");
        try {
            while (c.moveToNext())
                list.add(new UserSetpsInformation(c.getString(0), c.getInt(1), c.getFloat(2), c.getFloat(3)));
        } finally {
            c.close();
        }
        return list;
    }
}
