/*
 * Keeps the app's settings in a single SQLite row with _id 1, which onCreate inserts with defaults
 * when the database file is first created. init stores one process-wide helper bound to the
 * application context, and every static reader and writer goes through it, so init has to run
 * before any of them or they meet a null instance. getAll copies the row into the shared
 * ListTypeSetting object. Each updateX method writes one column of that same row through a typed
 * update helper, which also logs the new value.
 */
package com.bravalia.band.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravalia.band.List.ListViewItem;

/**
 * The app's settings: one row in SQLite holding the profile, the incoming-call alert options and
 * the registered band. init(Context) must be called before the other methods.
 */
public class SKBSettingsDatabase extends SQLiteOpenHelper {

    /**
     * Log prefix, e.g. "SKBSettingsDatabase> ".
     */
    private static final String TAG_CLASS = SKBSettingsDatabase.class.getSimpleName() + "> ";
    private static final String DB_NAME = "skb_settings.db";
    private static final String TABLE = "settings";
    /**
     * WHERE_ROW with ROW_ARGS selects the one row with _id 1; every query and update uses this
     * pair, so no other row is ever read or changed.
     */
    private static final String WHERE_ROW = "_id = ?";
    private static final String[] ROW_ARGS = {"1"};
    /**
     * The order matches the cursor indexes getAll reads (0 = _id … 13 = DeviceName), so adding or
     * moving a column means changing both.
     */
    private static final String[] COLUMNS = {"_id", "ProfileReg", "ProfileName", "ProfileGender",
            "ProfileBirth", "ProfileHeight", "ProfileWeight", "ProfileSteps", "IncomingNoti",
            "IncomingDelay", "SerialNum", "FirmVersion", "BandReg", "DeviceName"};

    /**
     * Set once by init and shared by all static methods; guarded by the class lock through the
     * synchronized methods.
     */
    private static SKBSettingsDatabase sInstance;

    private SKBSettingsDatabase(Context context) {
        // Version 1: onCreate runs only when the database file does not exist yet.
        super(context, DB_NAME, null, 1);
    }

    /**
     * Opens the database for the application of the given context; repeated calls are cheap.
     */
    public static synchronized void init(Context context) {
        // The null check under the class lock makes repeated or concurrent init calls keep the
        // first instance.
        if (sInstance == null) {
            // The application context outlives any activity, so the helper does not keep the
            // calling screen alive.
            sInstance = new SKBSettingsDatabase(context.getApplicationContext());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flags and codes are INTEGER columns, while profile numbers, the step goal and the delay
        // are kept as TEXT.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, ProfileReg INTEGER, ProfileName TEXT,"
                + " ProfileGender INTEGER, ProfileBirth TEXT, ProfileHeight TEXT, ProfileWeight TEXT,"
                + " ProfileSteps TEXT, IncomingNoti INTEGER, IncomingDelay TEXT, SerialNum TEXT,"
                + " FirmVersion TEXT, BandReg INTEGER, DeviceName TEXT)");
        // The default row is inserted in the same callback, so row 1 exists before any read;
        // getAll moves to the first row without checking it, and updates only change a row that
        // already exists.
        ContentValues v = new ContentValues();
        v.put("_id", 1);
        v.put("ProfileReg", 0);
        v.put("ProfileName", "");
        // -1 means no gender chosen yet.
        v.put("ProfileGender", -1);
        v.put("ProfileBirth", "");
        v.put("ProfileHeight", "");
        v.put("ProfileWeight", "");
        // Default daily goal of 10000 steps.
        v.put("ProfileSteps", "10000");
        v.put("IncomingNoti", 0);
        v.put("IncomingDelay", "0");
        v.put("SerialNum", "");
        v.put("FirmVersion", "");
        v.put("BandReg", 0);
        v.put("DeviceName", "");
        db.insert(TABLE, null, v);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The one ListTypeSetting (getInstance()), refilled from the stored row, so a screen that holds
     * it sees what later screens change (the main screen's goal after profile settings).
     * TodayStepsValue is not stored and keeps its value.
     */
    public static synchronized ListViewItem.ListTypeSetting getAll() {
        ListViewItem.ListTypeSetting s = ListViewItem.ListTypeSetting.getInstance();
        // The columns come back in COLUMNS order, which the index numbers below rely on.
        Cursor c = sInstance.getReadableDatabase().query(TABLE, COLUMNS, WHERE_ROW, ROW_ARGS, null, null, null);
        try {
            c.moveToFirst();
            s.setSettingId(c.getInt(0));
            // Stored as 0 or 1; any nonzero value reads as registered.
            s.setProfileReg(c.getInt(1) != 0);
            s.setProfileName(c.getString(2));
            s.setProfileGender(c.getInt(3));
            s.setProfileBirth(c.getString(4));
            s.setProfileHeight(c.getString(5));
            s.setProfileWeight(c.getString(6));
            s.setProfileSteps(c.getString(7));
            s.setIncomingNoti(c.getInt(8));
            s.setIncomingDelay(c.getString(9));
            s.setSerialNum(c.getString(10));
            s.setFirmVersion(c.getString(11));
            s.setBandReg(c.getInt(12));
            s.setDeviceName(c.getString(13));
        } finally {
            // The finally block closes the cursor even when a getter throws.
            c.close();
        }
        return s;
    }

    /**
     * A null value is written as an empty string, so this path never stores SQL NULL; the log line
     * still prints the value as passed, e.g. "null".
     */
    private static synchronized void update(String column, String value) {
        ContentValues v = new ContentValues();
        v.put(column, value == null ? "" : value);
        // The update touches only row 1; if no row matched, nothing is inserted.
        sInstance.getWritableDatabase().update(TABLE, v, WHERE_ROW, ROW_ARGS);
        LogUtil.i("SKB", TAG_CLASS + column + " = " + value);
    }

    private static synchronized void update(String column, int value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        sInstance.getWritableDatabase().update(TABLE, v, WHERE_ROW, ROW_ARGS);
        LogUtil.i("SKB", TAG_CLASS + column + " = " + value);
    }

    public static void updateProfileReg(boolean reg) {
        // true is stored as 1 and false as 0, which getAll turns back into a boolean.
        update("ProfileReg", reg ? 1 : 0);
    }

    public static void updateProfileName(String name) {
        update("ProfileName", name);
    }

    /** 0 male, 1 female, -1 not chosen. */
    public static void updateProfileGender(int gender) {
        update("ProfileGender", gender);
    }

    /** "Y.M.D", e.g. "1980.1.1". */
    public static void updateProfileBirth(String birth) {
        update("ProfileBirth", birth);
    }

    /** Centimetres, e.g. "160". */
    public static void updateProfileHeight(String height) {
        update("ProfileHeight", height);
    }

    /** Kilograms with one decimal, e.g. "50.0". */
    public static void updateProfileWeight(String weight) {
        update("ProfileWeight", weight);
    }

    /** Daily step goal, e.g. "10000". */
    public static void updateProfileSteps(String steps) {
        update("ProfileSteps", steps);
    }

    /** Incoming-call alert: 1 on, 0 off. */
    public static void updateIncomingNoti(int noti) {
        update("IncomingNoti", noti);
    }

    /** Seconds to wait before the incoming-call alert, e.g. "0". */
    public static void updateIncomingDelay(String delay) {
        update("IncomingDelay", delay);
    }

    public static void updateSerialNum(String serial) {
        update("SerialNum", serial);
    }

    public static void updateFirmVersion(String version) {
        update("FirmVersion", version);
    }

    /** 1 once a band is registered, else 0. */
    public static void updateBandReg(int reg) {
        update("BandReg", reg);
    }

    /** The band's Bluetooth address. */
    public static void updateDeviceName(String address) {
        // SyncProgressActivity reads this address back through getAll().getDeviceName() to
        // reconnect a registered band.
        update("DeviceName", address);
    }
}
