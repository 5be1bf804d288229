package com.bravalia.band.BLE.DataStructure;

/**
 * One night of sleep: date of the morning "yyyy-MM-dd", start and end "HH:mm", deep and light
 * minutes.
 */
public class UserSleepInformation {
    public String mDate = "";
    public String mStart = "";
    public String mEnd = "";
    public int mDeepMin;
    public int mLightMin;

    public UserSleepInformation() {
    }

    public UserSleepInformation(String date, String start, String end, int deepMin, int lightMin) {
        mDate = date;
        mStart = start;
        mEnd = end;
        mDeepMin = deepMin;
        mLightMin = lightMin;
    }

    @Override
    public String toString() {
        return mDate + " " + mStart + "-" + mEnd + " deep " + mDeepMin + " light " + mLightMin;
    }
}
