package com.bravalia.band.Setting.Notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.List.ListViewItem.ListTypeAlarm.Day;
import com.bravalia.band.Util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The alarms in SQLite: _id, time "HH:mm" (24 h), days (bit n = Day.values()[n]; 0 = once), label,
 * onoff (1/0), fulltime (epoch ms of the next ring, used for one-shot alarms).
 * init(Context) must be called first; deactivate() closes it, and the next call reopens it.
 */
public class SKBSettingAlarmDatabase extends SQLiteOpenHelper {

    private static final String TAG_CLASS = SKBSettingAlarmDatabase.class.getSimpleName() + "> ";
    private static final String DB_NAME = "skb_alarm.db";
    private static final String TABLE = "alarm";
    private static final String[] COLUMNS = {"_id", "time", "days", "label", "onoff", "fulltime"};

    private static SKBSettingAlarmDatabase sInstance;

    private SKBSettingAlarmDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new SKBSettingAlarmDatabase(context.getApplicationContext());
        }
    }

    public static synchronized void deactivate() {
        if (sInstance != null) {
            sInstance.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT NOT NULL,"
                + " days INTEGER NOT NULL, label TEXT, onoff INTEGER NOT NULL, fulltime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ListViewItem.ListTypeAlarm read(Cursor c) {
        ListViewItem.ListTypeAlarm alarm = new ListViewItem.ListTypeAlarm();
        alarm.setId(c.getInt(0));
        alarm.setAlarmTime(c.getString(1));
        int mask = c.getInt(2);
        List<Day> days = new ArrayList<Day>();
        for (Day d : Day.values()) {
            if ((mask & (1 << d.ordinal())) != 0) {
                days.add(d);
            }
        }
        alarm.setDays(days.toArray(new Day[days.size()]));
        alarm.setLabel(c.getString(3));
        alarm.setOnoff(c.getInt(4) != 0);
        alarm.setFullTime(new Date(c.getLong(5)));
        return alarm;
    }

    private static ContentValues values(ListViewItem.ListTypeAlarm alarm) {
        int mask = 0;
        for (Day d : alarm.getDays()) {
            mask |= 1 << d.ordinal();
        }
        ContentValues v = new ContentValues();
        v.put("time", alarm.getDBAlarmTimeString());
        v.put("days", mask);
        v.put("label", alarm.getLabel() == null ? "" : alarm.getLabel());
        v.put("onoff", Boolean.TRUE.equals(alarm.getOnoff()) ? 1 : 0);
        v.put("fulltime", alarm.getFullTime() != null ? alarm.getFullTime().getTime()
                : alarm.getAlarmTime().getTimeInMillis());
        return v;
    }

    /**
     * Every alarm, oldest id first, as fresh objects; empty when there is none.
     */
    public static synchronized List<ListViewItem.ListTypeAlarm> getAll() {
        List<ListViewItem.ListTypeAlarm> list = new ArrayList<ListViewItem.ListTypeAlarm>();
        Cursor c = sInstance.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The alarm with that id, or null if there is none.
     */
    public static synchronized ListViewItem.ListTypeAlarm getAlarm(int id) {
        Cursor c = sInstance.getReadableDatabase().query(TABLE, COLUMNS, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Stores a new alarm; sets and returns its id.
     */
    public static synchronized int add(ListViewItem.ListTypeAlarm alarm) {
        int id = (int) sInstance.getWritableDatabase().insert(TABLE, null, values(alarm));
        alarm.setId(id);
        LogUtil.i("SKB", TAG_CLASS + "add " + id);
        return id;
    }

    /**
     * Rewrites the alarm whose id is alarm.getId().
     */
    public static synchronized void update(ListViewItem.ListTypeAlarm alarm) {
        sInstance.getWritableDatabase().update(TABLE, values(alarm), "_id = ?",
                new String[]{String.valueOf(alarm.getId())});
        LogUtil.i("SKB", TAG_CLASS + "update " + alarm.getId());
    }

    public static synchronized void delete(int id) {
        sInstance.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
        LogUtil.i("SKB", TAG_CLASS + "delete " + id);
    }

    /**
     * Switching an alarm on also moves its fulltime to the next time it rings, so an expired
     * one-shot alarm switched back on rings again instead of being switched off as expired.
     */
    public static synchronized void updateOnOff(boolean on, int id) {
        ContentValues v = new ContentValues();
        v.put("onoff", on ? 1 : 0);
        if (on) {
            ListViewItem.ListTypeAlarm alarm = getAlarm(id);
            if (alarm != null) {
                v.put("fulltime", alarm.getAlarmTime().getTimeInMillis());
            }
        }
        sInstance.getWritableDatabase().update(TABLE, v, "_id = ?", new String[]{String.valueOf(id)});
        LogUtil.i("SKB", TAG_CLASS + "onoff " + id + " " + on);
    }
}
