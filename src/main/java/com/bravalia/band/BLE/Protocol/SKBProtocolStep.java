package com.bravalia.band.BLE.Protocol;

import android.content.Context;

import com.bravalia.band.BLE.DataStructure.UserSetpsInformation;
import com.bravalia.band.BLE.Database.SKBProtocolDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Step packet of one day (today minus dayOffset): steps u32, distance in metres u32, calorie in
 * 0.1 kcal u32, big-endian.
 */
public class SKBProtocolStep {

    public static final int PACKET_LENGTH = 12;
    private final int mDayOffset;

    public SKBProtocolStep(Context context, int dayOffset) {
        mDayOffset = dayOffset;
        SKBProtocolDatabase.init(context);
    }

    /** "yyyy-MM-dd" of today minus dayOffset days. */
    public static String getDate(int dayOffset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /** Reads the 12-byte packet at data[offset] and stores it as this day's row; returns the row. */
    public UserSetpsInformation store(byte[] data, int offset) {
        UserSetpsInformation info = new UserSetpsInformation(getDate(mDayOffset),
                (int) Math.min(u32(data, offset), Integer.MAX_VALUE), u32(data, offset + 4) / 1000f,
                u32(data, offset + 8) / 10f);
        SKBProtocolDatabase.putStep(info);
        return info;
    }

    private static long u32(byte[] b, int i) {
        return ((b[i] & 0xFFL) << 24) | ((b[i + 1] & 0xFFL) << 16) | ((b[i + 2] & 0xFFL) << 8) | (b[i + 3] & 0xFFL);
    }
}
