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

    public String getDate() {
        return getDate(mDayOffset);
    }

    /** Reads the packet at data[offset]; null when fewer than 12 bytes are there. */
    public UserSetpsInformation parse(byte[] data, int offset) {
        if (data == null || offset < 0 || data.length - offset < PACKET_LENGTH) return null;
        long steps = u32(data, offset);
        long metres = u32(data, offset + 4);
        long kcal10 = u32(data, offset + 8);
        return new UserSetpsInformation(getDate(), (int) Math.min(steps, Integer.MAX_VALUE),
                metres / 1000f, kcal10 / 10f);
    }

    /** Parses and stores the row of this day; returns it, or null when the packet is short. */
    public UserSetpsInformation store(byte[] data, int offset) {
        UserSetpsInformation info = parse(data, offset);
        if (info != null) SKBProtocolDatabase.putStep(info);
        return info;
    }

    public static long u32(byte[] b, int i) {
        return ((b[i] & 0xFFL) << 24) | ((b[i + 1] & 0xFFL) << 16) | ((b[i + 2] & 0xFFL) << 8) | (b[i + 3] & 0xFFL);
    }
}
