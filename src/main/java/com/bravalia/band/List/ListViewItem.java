/*
 * Holds plain data holders for the rows of the app's list screens, and an alarm model that does
 * real scheduling work. The settings holder is a single lazily created instance that keeps
 * profile, notification and band fields for the whole process. The alarm type keeps a Calendar
 * time and an array of selected weekdays. getAlarmTime rolls that time forward to the next
 * selected day, schedule hands the result to AlarmManager as a broadcast for AlarmAlertReciever,
 * and the string methods format the time and repeat days for display and for storage. Several item
 * types have a copy method that builds a fresh instance carrying some of their fields.
 */
package com.bravalia.band.List;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

import com.bravalia.band.R;
import com.bravalia.band.Service.AlarmAlertReciever;
import com.bravalia.band.Util.LogUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ListViewItem {

    /**
     * Prefix for every log line written from this file, giving "ListViewItem> " followed by the
     * message.
     */
    private static final String TAG_CLASS = ListViewItem.class.getSimpleName() + "> ";

    /**
     * Shared settings record reached through getInstance; it keeps values only in memory, and
     * callers fill it through the setters and read it back through the getters.
     */
    public static class ListTypeSetting {
        private int mDBid;
        /**
         * Boxed Boolean: getProfileReg unboxes it, so calling that getter before setProfileReg has
         * stored a value throws NullPointerException.
         */
        private Boolean mProfileReg;
        private String mProfileName;
        private int mProfileGender;
        private String mProfileBirth;
        private String mProfileHeight;
        private String mProfileWeight;
        private String mProfileSteps;
        private int mIncomingNoti;
        private String mIncomingDelay;

        private String mSerialNum;
        private String mFirmVersion;
        private int mBandReg;
        private String mDeviceName;

        private int mTodayStepsValue;

        /**
         * volatile makes a thread that reads a non-null reference in the unlocked check also see a
         * fully constructed object.
         */
        private static volatile ListTypeSetting uniqueInstance = null;

        /**
         * Double-checked creation: the outer test skips the lock once the instance exists, and the
         * inner test stops two threads that both passed the outer test from each building an
         * instance.
         */
        public static ListTypeSetting getInstance() {
            if (uniqueInstance == null) {
                synchronized (ListTypeSetting.class) {
                    if (uniqueInstance == null) {
                        uniqueInstance = new ListTypeSetting();
                    }
                }
            }
            return uniqueInstance;
        }

        public void setSettingId(int DBid) {
            mDBid = DBid;
        }
        public void setProfileReg(boolean ProfileReg) {
            mProfileReg = ProfileReg;
        }
        public void setProfileName(String ProfileName) {
            mProfileName = ProfileName;
        }
        public void setProfileGender(int ProfileGender) {
            mProfileGender = ProfileGender;
        }
        public void setProfileBirth(String ProfileBirth) {
            mProfileBirth = ProfileBirth;
        }
        public void setProfileHeight(String ProfileHeight) {
            mProfileHeight = ProfileHeight;
        }
        public void setProfileWeight(String ProfileWeight) {
            mProfileWeight = ProfileWeight;
        }
        public void setProfileSteps(String ProfileSteps) {
            mProfileSteps = ProfileSteps;
        }
        public void setIncomingNoti(int IncomingNoti) {
            mIncomingNoti = IncomingNoti;
        }
        public void setIncomingDelay(String IncomingDelay) {
            mIncomingDelay = IncomingDelay;
        }
        public void setSerialNum(String SerialNum) {
            mSerialNum = SerialNum;
        }
        public void setFirmVersion(String FirmVersion) {
            mFirmVersion = FirmVersion;
        }
        public void setBandReg(int BandReg) {
            mBandReg = BandReg;
        }
        public void setDeviceName(String DeviceName) {
            mDeviceName = DeviceName;
        }
        public void setTodayStepsValue(int TodayStepsValue) {
            mTodayStepsValue = TodayStepsValue;
        }
        public int getSettingId() {
            return mDBid;
        }
        /**
         * Auto-unboxes mProfileReg, which is null until setProfileReg runs.
         */
        public boolean getProfileReg() {
            return mProfileReg;
        }
        public String getProfileName() {
            return mProfileName;
        }
        public int getProfileGender() {
            return mProfileGender;
        }
        public String getProfileBirth() {
            return mProfileBirth;
        }
        public String getProfileHeight() {
            return mProfileHeight;
        }
        public String getProfileWeight() {
            return mProfileWeight;
        }
        public String getProfileSteps() {
            return mProfileSteps;
        }
        public int getIncomingNoti() {
            return mIncomingNoti;
        }
        public String getIncomingDelay() {
            return mIncomingDelay;
        }
        public String getSerialNum() {
            return mSerialNum;
        }
        public String getFirmVersion() {
            return mFirmVersion;
        }
        public int getBandReg() {
            return mBandReg;
        }
        public String getDeviceName() {
            return mDeviceName;
        }
        public int getTodayStepsValue() {
            return mTodayStepsValue;
        }
    }

    /**
     * Alarm row: display strings (label, HH:MM, AM/PM, repeat text) sit beside the scheduling
     * state, alarmTime and days, which getAlarmTime, schedule and the formatting methods read.
     */
    public static class ListTypeAlarm implements Serializable {
        private String mLable;
        private String mHHMM;
        private String mAmpm;
        private String mTime;
        private String mRepeat;
        private Boolean mOnoff;
        private Drawable mDelete;
        private Drawable mSelect;
        private int mPos;
        private int mDBid;
        /**
         * Kept apart from alarmTime; setFullTime does not change the time that is scheduled or
         * formatted.
         */
        private Date fulltime;
        private boolean checked;
        /**
         * Holds the last copy built by getListTypeAlarm; nothing else reads it.
         */
        private ListTypeAlarm mListType;
        /**
         * Starts at the moment the object is created, with seconds and milliseconds as they were
         * then, until a setAlarmTime overload replaces it.
         */
        private Calendar alarmTime = Calendar.getInstance();
        /**
         * A new alarm starts with all seven days, so getRepeatDaysString reports it as Everyday
         * and getAlarmTime accepts any weekday.
         */
        private Day[] days = {Day.MONDAY, Day.TUESDAY, Day.WEDNESDAY, Day.THURSDAY, Day.FRIDAY, Day.SATURDAY, Day.SUNDAY};

        public void setLabel(String label) {
            mLable = label;
        }

        public void setHHMM(String time) {
            mHHMM = time;
        }

        public void setAmpm(String time) {
            mAmpm = time;
        }

        public void setTime(String time) {
            mTime = time;
        }

        public void setRepeat(String repeat) {
            mRepeat = repeat;
        }

        public void setOnoff(Boolean onoff) {
            mOnoff = onoff;
        }

        public void setDelete(Drawable delete) {
            mDelete = delete;
        }

        public void setSelect(Drawable select) {
            mSelect = select;
        }

        public void setPos(int pos) {
            mPos = pos;
        }

        public void setFullTime(Date time) {
            fulltime = time;
        }

        public void setChecked(boolean setCheck) {
            checked = setCheck;
        }

        public String getLabel() {
            return mLable;
        }

        public String getHHMM() {
            return mHHMM;
        }

        public String getAmpm() {
            return mAmpm;
        }

        public String getTime() {
            return mTime;
        }

        public String getRepeat() {
            return mRepeat;
        }

        public Boolean getOnoff() {
            return mOnoff;
        }

        public Drawable getDelete() {
            return mDelete;
        }

        public Drawable getSelect() {
            return mSelect;
        }

        public int getPos() {
            return mPos;
        }

        public Date getFullTime() {
            return fulltime;
        }

        public boolean getChecked() {
            return checked;
        }

        /**
         * Returns the stored array itself, not a copy, so the in-place sorts in
         * getRepeatDaysString and getRepeatDaysCheck reorder the alarm's own days.
         */
        public ListTypeAlarm.Day[] getDays() {
            return this.days;
        }

        /**
         * Keeps the caller's array reference and logs each entry; a null array, or a null element,
         * throws NullPointerException in the logging loop.
         */
        public void setDays(ListTypeAlarm.Day[] days) {
            this.days = days;
            for (int i = 0; i < this.days.length; i++) {
                LogUtil.i(TAG_CLASS, "setDays;" + this.days[i].toString());
            }
        }

        /**
         * Adds a day only if it is missing, appending it at the end. For example, {MONDAY} plus
         * SUNDAY gives {MONDAY, SUNDAY}, which stays in that order until a sort reorders it.
         */
        public void addDay(ListTypeAlarm.Day day) {
            boolean contains = false;
            for (ListTypeAlarm.Day d : getDays()) {
                if (d.equals(day)) {
                    contains = true;
                }
            }
            // A fresh array is built because Java arrays cannot grow; setDays then replaces the
            // stored reference.
            if (!contains) {
                List<ListTypeAlarm.Day> result = new LinkedList<Day>();
                for (ListTypeAlarm.Day c : getDays()) {
                    result.add(c);
                }
                result.add(day);
                setDays(result.toArray(new ListTypeAlarm.Day[result.size()]));
            }
        }

        /**
         * Stores the caller's Calendar object directly; getAlarmTime later advances it in place,
         * so the caller's Calendar moves with it.
         */
        public void setAlarmTime(Calendar calendar) {

            this.alarmTime = calendar;
        }

        /**
         * Expects "H:M" with a colon. Non-numeric parts throw NumberFormatException, and a string
         * without a colon throws ArrayIndexOutOfBoundsException. The date is today and seconds and
         * milliseconds are zeroed; getAlarmTime moves it forward if it is already past.
         */
        public void setAlarmTime(String hourMinute) {
            // For "07:30" the pieces are "07" and "30", and parseInt turns them into hour 7 and
            // minute 30.
            String[] pieces = hourMinute.split(":");

            // A local Calendar that hides the field; it starts from the current date so only the
            // time of day comes from the string.
            Calendar alarmTime = Calendar.getInstance();
            alarmTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(pieces[0]));
            alarmTime.set(Calendar.MINUTE, Integer.parseInt(pieces[1]));
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);

            this.setAlarmTime(alarmTime);
        }

        /**
         * Copies the Date's instant into a new Calendar, so later changes to the Date do not
         * affect the alarm.
         */
        public void setAlarmTime(Date date) {
            Calendar alarmTime = Calendar.getInstance();
            alarmTime.setTime(date);
            this.setAlarmTime(alarmTime);
        }

        /**
         * Drops every entry equal to the day; an absent day leaves the contents unchanged.
         * Removing the last day leaves an empty array, which turns off the weekday search in
         * getAlarmTime and makes getRepeatDaysString return the NotUsedRepeat text.
         */
        public void removeDay(ListTypeAlarm.Day day) {
            List<ListTypeAlarm.Day> result = new LinkedList<Day>();
            for (ListTypeAlarm.Day c : getDays()) {
                if (!c.equals(day)) {
                    result.add(c);
                }
            }
            setDays(result.toArray(new ListTypeAlarm.Day[result.size()]));
        }

        // Moves a past alarm time forward until it lands on one of the selected days
        public Calendar getAlarmTime() {
            // Only one day is added here, and the field itself is changed, so each call can move
            // the stored time further. For example, with 07:00 on a Wednesday, a current time of
            // 08:00 and days {MONDAY}, this step gives Thursday, and the loop below then steps
            // through Friday, Saturday and Sunday to Monday 07:00.
            if (this.alarmTime.before(Calendar.getInstance())) {
                this.alarmTime.add(Calendar.DAY_OF_MONTH, 1);
            }
            if (this.getDays().length > 0) {
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the
                // ordinal in Day's order, which begins with SUNDAY. The length check above keeps
                // this loop from running on an empty array, where it would never end; with at
                // least one day it stops within seven steps.
                while (!Arrays.asList(this.getDays()).contains(ListTypeAlarm.Day.values()[this.alarmTime.get(Calendar.DAY_OF_WEEK) - 1])) {
                    this.alarmTime.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            return this.alarmTime;
        }

        /**
         * Builds a 12-hour style "hh:mm" text and, as side effects, stores it with setHHMM and
         * stores the matching AM or PM resource string with setAmpm.
         */
        public String getAlarmTimeString(Context context) {
            String strTime = "";
            // Midnight is shown as 12. Hours 1 to 9 get a leading zero, and 10 to 12 are shown as
            // they are, so 12:30 stays "12:30".
            if (this.alarmTime.get(Calendar.HOUR_OF_DAY) == 0) {
                strTime += "12";
            }
            else if (this.alarmTime.get(Calendar.HOUR_OF_DAY) <= 9) {
                strTime += "0";
                strTime += String.valueOf(this.alarmTime.get(Calendar.HOUR_OF_DAY));
            }
            else if (this.alarmTime.get(Calendar.HOUR_OF_DAY) <= 12) {
                strTime += String.valueOf(this.alarmTime.get(Calendar.HOUR_OF_DAY));
            }
            else {
                // Afternoon hours drop 12 and are padded: 13:07 becomes "01:07" and 22:15 becomes
                // "10:15".
                int hh = this.alarmTime.get(Calendar.HOUR_OF_DAY) - 12;
                if (hh == 12) {
                    strTime += "00";
                }
                else if (hh <= 9) {
                    strTime += "0";
                    strTime += String.valueOf(this.alarmTime.get(Calendar.HOUR_OF_DAY) - 12);
                }
                else {
                    strTime += String.valueOf(this.alarmTime.get(Calendar.HOUR_OF_DAY) - 12);
                }
            }
            // Hours 0 to 11 count as AM and 12 to 23 as PM, so 00:05 is "12:05" AM and 12:30 is
            // "12:30" PM.
            if (this.alarmTime.get(Calendar.HOUR_OF_DAY) <= 11) {
                setAmpm(context.getString(R.string.AM).toString());
            }
            else {
                setAmpm(context.getString(R.string.PM).toString());
            }
            strTime += ":";
            // Single-digit minutes get a leading zero, so 5 becomes "05".
            if (this.alarmTime.get(Calendar.MINUTE) <= 9) {
                strTime += "0";
            }
            strTime += String.valueOf(this.alarmTime.get(Calendar.MINUTE));

            LogUtil.i(TAG_CLASS, "getAlarmTimeString" + strTime);
            // Caching the text in mHHMM lets getHHMM return the last formatted value without a
            // Context.
            setHHMM(strTime);
            return strTime;
        }

        /**
         * 24-hour "HH:mm" with both parts padded, so 7:05 gives "07:05" and 19:30 gives "19:30".
         * setAlarmTime(String) parses this form, so a round trip restores the hour and minute.
         */
        public String getDBAlarmTimeString() {
            String strTime = "";
            if (this.alarmTime.get(Calendar.HOUR_OF_DAY) <= 9) {
                strTime += "0";
            }
            strTime += String.valueOf(this.alarmTime.get(Calendar.HOUR_OF_DAY));
            strTime += ":";
            if (this.alarmTime.get(Calendar.MINUTE) <= 9) {
                strTime += "0";
            }
            strTime += String.valueOf(this.alarmTime.get(Calendar.MINUTE));
            LogUtil.i(TAG_CLASS, "getDBAlarmTimeString" + strTime);
            return strTime;
        }

        /**
         * Same mDBid as setId; schedule sends this value as the "alarmID" extra.
         */
        public int getId() {
            return mDBid;
        }

        public void setId(int id) {
            mDBid = id;
        }

        /**
         * Turns the selected days into display text. It returns Everyday for seven entries,
         * Weekend for only Saturday and Sunday, and Weekday for only Monday to Friday. Otherwise
         * it gives a comma list in Monday-to-Saturday order with Sunday last, limited to four
         * names plus "...", or the NotUsedRepeat text when no day is selected.
         */
        public String getRepeatDaysString(Context context) {
            StringBuilder daysStringBuilder = new StringBuilder();
            // These flags record which days were seen, for the Weekend and Weekday checks at the
            // end; when the Everyday branch runs they all stay false.
            boolean is_sunday = false, is_monday = false, is_tuesday = false, is_wednesday = false, is_thursday = false, is_friday = false, is_saturday = false;
            int selectCount = 0;

            LogUtil.i(TAG_CLASS, "getDays().length" + getDays().length);

            LogUtil.i(TAG_CLASS, "Day.values().length" + Day.values().length);

            // Compares only the count, so any seven entries count as every day.
            if (getDays().length == Day.values().length) {
                daysStringBuilder.append(context.getString(R.string.Everyday));
            }
            else {
                // Sorting by ordinal puts Sunday first, which the loop then defers to the end; it
                // also reorders the stored days array.
                Arrays.sort(getDays(), new Comparator<Day>() {
                    @Override
                    public int compare(Day lhs, Day rhs) {
                        return lhs.ordinal() - rhs.ordinal();
                    }
                });
                // The language code picks full day names for Chinese and Korean, and
                // three-character abbreviations for other languages.
                String language = context.getResources().getConfiguration().locale.getLanguage();

                for (Day d : getDays()) {


                    switch (d) {
                        case SUNDAY:
                            // Sunday is appended after the other days
                            is_sunday = true;
                            selectCount++;
                            // continue skips the comma append at the bottom of the loop, so Sunday
                            // adds no separator until it is written after the loop.
                            continue;
                        case MONDAY:

                            is_monday = true;
                            selectCount++;
                            // In other languages substring(0, 3) assumes each localized day name
                            // has at least three characters and throws
                            // StringIndexOutOfBoundsException otherwise.
                            if (language.equals("zh") || language.equals("ko")) {
                                daysStringBuilder.append(context.getString(R.string.Monday));
                                break;
                            }
                            daysStringBuilder.append(d.toCommonString(context).substring(0, 3));
                            break;
                        case TUESDAY:

                            is_tuesday = true;
                            selectCount++;
                            if (language.equals("zh") || language.equals("ko")) {
                                daysStringBuilder.append(context.getString(R.string.Tuesday));
                                break;
                            }
                            daysStringBuilder.append(d.toCommonString(context).substring(0, 3));
                            break;
                        case WEDNESDAY:

                            is_wednesday = true;
                            selectCount++;
                            if (language.equals("zh") || language.equals("ko")) {
                                daysStringBuilder.append(context.getString(R.string.Wednesday));
                                break;
                            }
                            daysStringBuilder.append(d.toCommonString(context).substring(0, 3));
                            break;
                        case THURSDAY:

                            is_thursday = true;
                            selectCount++;
                            if (language.equals("zh") || language.equals("ko")) {
                                daysStringBuilder.append(context.getString(R.string.Thursday));
                                break;
                            }
                            daysStringBuilder.append(d.toCommonString(context).substring(0, 3));
                            break;
                        case FRIDAY:

                            is_friday = true;
                            selectCount++;
                            if (language.equals("zh") || language.equals("ko")) {
                                daysStringBuilder.append(context.getString(R.string.Friday));
                                break;
                            }
                            daysStringBuilder.append(d.toCommonString(context).substring(0, 3));
                            break;
                        case SATURDAY:

                            is_saturday = true;
                            selectCount++;
                            if (language.equals("zh") || language.equals("ko")) {
                                daysStringBuilder.append(context.getString(R.string.Saturday));
                                break;
                            }
                            daysStringBuilder.append(d.toCommonString(context).substring(0, 3));
                            break;
                        default:
                            daysStringBuilder.append(d.toCommonString(context).substring(0, 3));
                    }
                    daysStringBuilder.append(',');
                }
                // With names that begin Mon, Sat and Sun, the days {SATURDAY, MONDAY, SUNDAY} sort
                // to Sunday, Monday, Saturday and build "Mon,Sat,", and this step appends "Sun,"
                // to give "Mon,Sat,Sun,".
                if (is_sunday) {

                    if (language.equals("zh") || language.equals("ko")) {
                        daysStringBuilder.append(context.getString(R.string.Sunday));
                    } else {
                        daysStringBuilder.append(context.getString(R.string.Sunday).toString().substring(0, 3));
                    }

                    daysStringBuilder.append(',');
                }

                // An empty builder means no day was selected, because every selected day appends
                // text and a comma.
                if (daysStringBuilder.length() > 0)
                {

                    // More than four days: show the first four followed by "..."
                    if (selectCount > 4) {

                        // split drops the trailing empty piece, and with more than four days there
                        // are at least five names, so indexes 0 to 3 exist. Monday to Saturday
                        // gives "Mon,Tue,Wed,Thu...".
                        String[] strings = daysStringBuilder.toString().split(",");
                        daysStringBuilder.setLength(0);
                        for (int i = 0; i < 4; i++) {
                            daysStringBuilder.append(strings[i]);
                            if (i < 3)
                                daysStringBuilder.append(',');
                            else
                                daysStringBuilder.append("...");
                        }
                    }
                    else
                        daysStringBuilder.setLength(daysStringBuilder.length() - 1);

                } else
                    return context.getString(R.string.NotUsedRepeat);

            }
            // Checked after the list is built, so these labels replace it. Monday to Friday alone
            // gives Weekday even though the five names would have been cut to four plus "...".
            if (is_saturday && is_sunday) {
                if (!is_monday && !is_tuesday && !is_wednesday && !is_friday && !is_thursday) {
                    return context.getString(R.string.Weekend);
                }
            }
            else if (!is_saturday && !is_sunday && is_monday && is_tuesday && is_wednesday && is_friday && is_thursday) {
                return context.getString(R.string.Weekday);
            }

            return daysStringBuilder.toString();
        }

        /**
         * True when any selected day's full localized name exactly equals the given text, as
         * returned by toCommonString, and false otherwise. The sort is a side effect on the stored
         * array and does not change the result.
         */
        public boolean getRepeatDaysCheck(Context context, String Days)
        {
            boolean check = false;
            Arrays.sort(getDays(), new Comparator<Day>() {
                @Override
                public int compare(Day lhs, Day rhs) {
                    return lhs.ordinal() - rhs.ordinal();
                }
            });
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            for (Day d : getDays()) {
                if (d.toCommonString(context).equals(Days))
                    return (true);
            }
            return check;
        }

        /**
         * Marks this object as on, then schedules the alarm passed in using that alarm's id,
         * position and next time; the two objects can be different.
         */
        public void schedule(Context context, ListTypeAlarm alarm) {
            this.setOnoff(true);
            LogUtil.i(TAG_CLASS, "Alarm Schedule");
            Intent myIntent = new Intent(context, AlarmAlertReciever.class);
            LogUtil.i(TAG_CLASS, "alarm.getId()" + alarm.getId());
            LogUtil.i(TAG_CLASS, "alarm.getPos()" + alarm.getPos());
            myIntent.putExtra("alarmID", alarm.getId());
            myIntent.putExtra("alarmPos", alarm.getPos());
            // PendingIntent identity ignores extras. With request code 0 and FLAG_CANCEL_CURRENT,
            // each call cancels the previous broadcast for this receiver and replaces it.
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // getAlarmTime advances the alarm's stored Calendar before the millis are read. RTC
            // does not wake a sleeping device, so delivery waits until the device is awake.
            alarmManager.setExact(AlarmManager.RTC, alarm.getAlarmTime().getTimeInMillis(), pending);
        }

        /**
         * Splits the time left into days, hours, minutes and seconds with truncating division. For
         * example, 90,061,000 ms gives 1 day, 25 − 24 = 1 hour, 1501 − 1440 − 60 = 1 minute and 1
         * second. The call to getAlarmTime also moves the stored alarm forward.
         */
        public String getTimeUntilNextAlarmMessage() {
            long diff = this.getAlarmTime().getTimeInMillis() - System.currentTimeMillis();
            long days = diff / (24 * 60 * 60 * 1000);
            long hours = (diff / (60 * 60 * 1000)) - (days * 24);
            long minutes = (diff / (60 * 1000)) - (days * 24 * 60) - (hours * 60);
            long seconds = (diff / 1000) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);

            // The English text is built in code rather than read from resources, and String.format
            // uses the default locale for the numbers.
            String alarmText = "Alarm will sound in ";
            if (days > 0) {
                alarmText += String.format("%d days, %d hours, %d minutes and %d seconds", days, hours, minutes, seconds);
            }
            else if (hours > 0) {
                alarmText += String.format("%d hours, %d minutes and %d seconds", hours, minutes, seconds);
            }
            else if (minutes > 0) {
                alarmText += String.format("%d minutes, %d seconds", minutes, seconds);
            }
            else {
                alarmText += String.format("%d seconds", seconds);
            }

            return alarmText;
        }

        /**
         * Copies only the display fields. The copy keeps the defaults for the current time and all
         * seven days and has no id or position. Drawable references are shared, not duplicated.
         */
        public ListTypeAlarm getListTypeAlarm() {
            mListType = new ListTypeAlarm();
            mListType.mLable = getLabel();
            mListType.mHHMM = getHHMM();
            mListType.mAmpm = getAmpm();
            mListType.mTime = getTime();
            mListType.mRepeat = getRepeat();
            mListType.mOnoff = getOnoff();
            mListType.mDelete = getDelete();
            mListType.mSelect = getSelect();
            return mListType;
        }

        /**
         * The declaration order must start with SUNDAY, because getAlarmTime indexes values() with
         * DAY_OF_WEEK − 1; reordering the constants would schedule alarms on the wrong days.
         */
        public enum Day {
            SUNDAY,
            MONDAY,
            TUESDAY,
            WEDNESDAY,
            THURSDAY,
            FRIDAY,
            SATURDAY;

            /**
             * Returns the full localized name from string resources, or the constant's name in the
             * default branch.
             */
            public String toCommonString(Context context) {
                String day;
                switch (this) {
                    case SUNDAY:
                        day = context.getString(R.string.Sunday).toString();
                        break;
                    case MONDAY:
                        day = context.getString(R.string.Monday).toString();
                        break;
                    case TUESDAY:
                        day = context.getString(R.string.Tuesday).toString();
                        break;
                    case WEDNESDAY:
                        day = context.getString(R.string.Wednesday).toString();
                        break;
                    case THURSDAY:
                        day = context.getString(R.string.Thursday).toString();
                        break;
                    case FRIDAY:
                        day = context.getString(R.string.Friday).toString();
                        break;
                    case SATURDAY:
                        day = context.getString(R.string.Saturday).toString();
                        break;
                    default:
                        day = super.toString();
                }
                return day;
            }
        }
    }

    /**
     * Row for incoming-call settings: a type code, a label, a value, a selection icon and a boxed
     * on/off flag that stays null until set.
     */
    public static class ListTypeIncomingCall {
        private int type;
        private String mItemstr;
        private String mItemValue;
        private Drawable mSelectIcon;
        private Boolean onoff;

        public void setType(int type) {
            this.type = type;
        }

        public void setItemStr(String itemstr) {
            mItemstr = itemstr;
        }

        public void setItemValue(String itemvalue) {
            mItemValue = itemvalue;
        }

        public void setOnoff(Boolean onoff) {
            this.onoff = onoff;
        }

        public void setSelectionIcon(Drawable selectionicon) {
            mSelectIcon = selectionicon;
        }

        public int getType() {
            return this.type;
        }

        public String getItemStr() {
            return mItemstr;
        }

        public String getItemValue() {
            return mItemValue;
        }

        public Boolean getOnoff() {
            return onoff;
        }

        public Drawable getSelectionIcon() {
            return mSelectIcon;
        }
    }

    /**
     * Profile row with a type, label, value, gender and editable flag; getListTypeItem converts it
     * to a ListTypeItemB and keeps only the label and value.
     */
    public static class ListTypeProfile {
        private int type;
        private String mListItemStr;
        private String mListItemValue;
        private boolean editable;
        private int gender;
        private ListTypeItemB mListItem;

        public void setType(int type) {
            this.type = type;
        }

        public void setListItemStr(String ListItemStr) {
            mListItemStr = ListItemStr;
        }

        public void setListItemValue(String ListItemValue) {
            mListItemValue = ListItemValue;
        }

        public void setGender(int type) {
            this.gender = type;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public int getType() {
            return type;
        }

        public String getListItemStr() {
            return mListItemStr;
        }

        public String getmListItemValue() {
            return mListItemValue;
        }

        public int getGender() {
            return gender;
        }

        public boolean getEditable() {
            return editable;
        }

        /**
         * Builds a new ListTypeItemB each call and also keeps it in mListItem; type, gender and
         * editable are not carried over.
         */
        public ListTypeItemB getListTypeItem() {
            mListItem = new ListTypeItemB();
            mListItem.mListItemStr = getListItemStr();
            mListItem.mListItemValue = getmListItemValue();

            return mListItem;
        }
    }

    /**
     * Row with a clickable icon, a label and a value text.
     */
    public static class ListTypeItemC {
        private Drawable mListClickicon;
        private String mListItemStr;
        private String mListItemValueStr;
        private ListTypeItemC mListItem;

        public void setListClickIcon(Drawable listclickicon) {
            mListClickicon = listclickicon;
        }

        public void setListItemStr(String ListItemStr) {
            mListItemStr = ListItemStr;
        }

        public void setListItemValue(String itemvalue) {
            mListItemValueStr = itemvalue;
        }

        public Drawable getListClickIcon() {
            return mListClickicon;
        }

        public String getListItemStr() {
            return mListItemStr;
        }

        public String getListItemValue() {
            return mListItemValueStr;
        }

        /**
         * Returns a new instance with the icon, label and value; the Drawable is shared with this
         * row, not duplicated.
         */
        public ListTypeItemC getListTypeItem() {
            mListItem = new ListTypeItemC();
            mListItem.mListClickicon = getListClickIcon();
            mListItem.mListItemStr = getListItemStr();
            mListItem.mListItemValueStr = getListItemValue();
            return mListItem;
        }
    }

    /**
     * Row with only a value text and an icon.
     */
    public static class ListTypeItemD {
        private String mListItemValueStr;
        private Drawable mListItemIcon;
        private ListTypeItemD mListItem;

        public void setListItemValue(String itemvalue) {
            mListItemValueStr = itemvalue;
        }

        public void setListItemIcon(Drawable itemIcon)
        {
            mListItemIcon = itemIcon;
        }

        public Drawable getListItemIcon()
        {
            return mListItemIcon;
        }

        public String getListItemValue() {
            return mListItemValueStr;
        }

        /**
         * Returns a new instance carrying the icon and value, sharing the same Drawable.
         */
        public ListTypeItemD getListTypeItem() {
            mListItem = new ListTypeItemD();
            mListItem.mListItemIcon = getListItemIcon();
            mListItem.mListItemValueStr = getListItemValue();
            return mListItem;
        }

    }


    /**
     * Label and value pair; ListTypeProfile converts into this type.
     */
    public static class ListTypeItemB {
        private String mListItemStr;
        private ListTypeItemB mListItem;
        private String mListItemValue;

        public void setListItemStr(String ListItemStr) {
            mListItemStr = ListItemStr;
        }

        public void setListItemValue(String ListItemValue) {
            mListItemValue = ListItemValue;
        }

        public String getListItemStr() {
            return mListItemStr;
        }

        public String getmListItemValue() {
            return mListItemValue;
        }

        /**
         * Returns a new instance with the label and value, and stores it in mListItem.
         */
        public ListTypeItemB getListTypeItem() {
            mListItem = new ListTypeItemB();
            mListItem.mListItemStr = getListItemStr();
            mListItem.mListItemValue = getmListItemValue();
            return mListItem;
        }
    }

    /**
     * Row with a type code, a label and a selection flag, and no copy method.
     */
    public static class ListTypeItemA {
        private int type;
        private String mListItemStr;
        private boolean mSelect;

        public void setType(int type) {
            this.type = type;
        }

        public void setListItemStr(String ListItemStr) {
            mListItemStr = ListItemStr;
        }

        public int getType() {
            return type;
        }

        public String getListItemStr() {
            return mListItemStr;
        }

        public void setSelect(boolean select) {
            mSelect = select;
        }

        public boolean getSelect() {
            return mSelect;
        }
    }

    /**
     * Keeps a CheckBox view reference beside a separate checked flag; the flag and the view's own
     * state are not linked by this class.
     */
    public static class ListTypeItemCheckBox {

        private String mListItemItemStr;
        private CheckBox mListItemcheckbox;
        private ListTypeItemCheckBox mListItem;
        private boolean checked = false;

        public void setChecked(boolean Checked) {
            checked = Checked;
        }

        public void setListItemStr(String ListItemStr) {
            mListItemItemStr = ListItemStr;
        }

        public void setListItemCheckbox(CheckBox ListItemCheckBox) {
            mListItemcheckbox = ListItemCheckBox;
        }

        public Boolean getChecked() {
            return checked;
        }

        public CheckBox getListItemCheckbox() {
            return mListItemcheckbox;
        }

        /**
         * Flips only the stored flag; the referenced CheckBox is left as it is.
         */
        public void toggleChecked() {
            checked = !checked;
        }

        public boolean isChecked() {
            return checked;
        }

        public String getListItemStr() {
            return mListItemItemStr;
        }

        /**
         * Copies the label and the CheckBox reference but not the checked flag, so the copy starts
         * unchecked from its field initializer.
         */
        public ListTypeItemCheckBox getListTypeItem() {
            mListItem = new ListTypeItemCheckBox();
            mListItem.mListItemItemStr = getListItemStr();
            mListItem.mListItemcheckbox = getListItemCheckbox();
            return mListItem;
        }
    }

    /**
     * Row with a leading icon, a label and a selection icon.
     */
    public static class ListTypeItem {
        private Drawable mListItemIcon;
        private String mListItemStr;
        private Drawable mListSelectIcon;
        private ListTypeItem mListItem;


        public void setListItemIcon(Drawable ListItemIcon) {
            mListItemIcon = ListItemIcon;
        }

        public void setListSelectIcon(Drawable ListSelectIcon) {
            mListSelectIcon = ListSelectIcon;
        }

        public void setListItem(String ListItemStr) {
            mListItemStr = ListItemStr;
        }

        public Drawable getListItemIcon() {
            return mListItemIcon;
        }

        public String getListItem() {
            return mListItemStr;
        }

        public Drawable getListSelectIcon() {
            return mListSelectIcon;
        }

        /**
         * Returns a new instance with both icons and the label, sharing the Drawables with this
         * row.
         */
        public ListTypeItem getListViewItem() {
            mListItem = new ListTypeItem();
            mListItem.mListItemIcon = getListItemIcon();
            mListItem.mListItemStr = getListItem();
            mListItem.mListSelectIcon = getListSelectIcon();
            return mListItem;
        }
    }
}
