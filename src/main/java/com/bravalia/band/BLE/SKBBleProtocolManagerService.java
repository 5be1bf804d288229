/*
 * Builds and parses the band's framed commands on top of SKBBleService and keeps the latest
 * answers for the screens. Each cmd method goes through sendCommand, which clears that command's
 * answered flag and writes a frame from makeFrame, or drops it when not connected. onNotifyData
 * checks an incoming frame, stores its payload (step and sleep rows into SKBProtocolDatabase;
 * battery, serial and firmware into fields), then sets the flag and wakes waitAnswer. mAnswered is
 * both the lock and the wait/notify monitor for every flag; clear resets the flags plus the
 * battery and notify state for a new session.
 */
package com.bravalia.band.BLE;

import android.content.Context;
import android.content.Intent;

import com.bravalia.band.BLE.DataStructure.UserSetpsInformation;
import com.bravalia.band.BLE.DataStructure.UserSleepInformation;
import com.bravalia.band.BLE.Database.SKBProtocolDatabase;
import com.bravalia.band.BLE.Protocol.SKBProtocolStep;
import com.bravalia.band.BLE.Services.SKBBleService;
import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.Setting.Notification.SKBSettingAlarmDatabase;
import com.bravalia.band.Util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The band protocol on top of SKBBleService. Requests go to the REQUEST characteristic and answers
 * come back on NOTIFY, both as frames 0xA5, cmd, len, payload[len], xor (cmd ^ len ^ payload).
 * Answers reach onNotifyData through the GATT receiver of SKBServiceCallBack.
 */
public class SKBBleProtocolManagerService extends SKBBleService {

    private static final String TAG_CLASS = SKBBleProtocolManagerService.class.getSimpleName() + "> ";

    public static final int FRAME_START = 0xA5;
    /**
     * Command codes double as indices into the 256-slot answered array, so each one must stay
     * within 0..255.
     */
    public static final int CMD_DEVICE_INFO = 0x01;
    public static final int CMD_STEP_TODAY = 0x02;
    public static final int CMD_STEP_DAY = 0x03;
    public static final int CMD_BATTERY = 0x04;
    public static final int CMD_SLEEP_DAY = 0x05;
    public static final int CMD_INCOMING_CALL = 0x10;
    public static final int CMD_STOP_LED_MOTOR = 0x11;
    public static final int CMD_ALARM_SETTING = 0x12;

    /** answered[cmd]: a valid answer to cmd arrived since cmd was last sent. Guarded by itself. */
    private final boolean[] mAnswered = new boolean[256];

    /**
     * Becomes true only when a valid today-steps answer is parsed; clear or
     * setSuccessNotifyData(false) resets it.
     */
    private volatile boolean mSuccessNotifyData = false;
    private volatile int mTodaySteps = 0;
    private volatile float mTodayDistance = 0f;
    private volatile float mTodayCalorie = 0f;
    /**
     * Starts as 0xFF and clear puts it back, so it keeps that value until a battery answer
     * arrives.
     */
    private volatile byte mBatteryPercent = (byte) 0xFF;
    private volatile int mBatteryChargeState = 0;
    private volatile String mSerialNum = "";
    private volatile String mFirmVersion = "";

    @Override
    public boolean onUnbind(Intent intent) {
        boolean result = super.onUnbind(intent);
        // Only SKBIntentStartService binds this service, so an unbind means the host went away.
        SKBServiceCallBack.getInstance().onBleServiceUnbound(this);
        return result;
    }

    /** Resets the protocol state of the session. The GATT handle is left alone. */
    public void clear() {
        LogUtil.i("SKB", TAG_CLASS + "clear");
        // notifyAll wakes any waitAnswer thread; with every flag now false it loops back to
        // waiting until its own deadline or a new answer.
        synchronized (mAnswered) {
            Arrays.fill(mAnswered, false);
            mAnswered.notifyAll();
        }
        // Today's step values, serial number and firmware version are kept across clear; only the
        // notify flag and battery fields are reset.
        mSuccessNotifyData = false;
        mBatteryPercent = (byte) 0xFF;
        mBatteryChargeState = 0;
    }

    /**
     * Worked example: cmd 0x03 with payload {0x02} gives len 1 and xor 0x03 ^ 0x01 ^ 0x02 = 0x00,
     * so the frame is A5 03 01 02 00; a null payload gives the 4-byte frame A5 cmd 00 cmd.
     */
    public static byte[] makeFrame(int cmd, byte[] payload) {
        int len = payload == null ? 0 : payload.length;
        byte[] frame = new byte[len + 4];
        frame[0] = (byte) FRAME_START;
        frame[1] = (byte) cmd;
        frame[2] = (byte) len;
        int xor = cmd ^ len;
        for (int i = 0; i < len; i++) {
            frame[3 + i] = payload[i];
            // payload[i] is a signed byte, so bytes of 0x80 and above sign-extend into the int
            // xor; the final (byte) cast keeps only the low 8 bits, which match the unsigned xor
            // that onNotifyData computes.
            xor ^= payload[i];
        }
        frame[3 + len] = (byte) xor;
        return frame;
    }

    private void sendCommand(int cmd, byte[] payload) {
        synchronized (mAnswered) {
            // The flag is cleared before the connection check, so even a dropped command makes a
            // later waitAnswer wait for a fresh answer rather than succeed on an old one.
            mAnswered[cmd] = false;
        }
        if (!mConnected) {
            LogUtil.w("SKB", TAG_CLASS + "not connected, command dropped: " + cmd);
            return;
        }
        writeCharacteristic(makeFrame(cmd, payload));
    }

    public void cmdDevice_INFO() {
        sendCommand(CMD_DEVICE_INFO, null);
    }

    public void cmdStep_ChartTODAY() {
        sendCommand(CMD_STEP_TODAY, null);
    }

    public void cmdStep_DAY(int dayOffset) {
        // Only the low 8 bits of dayOffset are sent, e.g. 256 goes out as 0.
        sendCommand(CMD_STEP_DAY, new byte[]{(byte) dayOffset});
    }

    public void cmdBattery_REMAIN() {
        sendCommand(CMD_BATTERY, null);
    }

    public void cmdSleep_DAY(int nightOffset) {
        sendCommand(CMD_SLEEP_DAY, new byte[]{(byte) nightOffset});
    }

    public void cmdAction_INCOMING_CALL() {
        sendCommand(CMD_INCOMING_CALL, null);
    }

    public void cmdAction_STOP_LED_MOTOR() {
        sendCommand(CMD_STOP_LED_MOTOR, null);
    }

    /** Sends up to 3 stored alarms: hour, minute, days mask (bit0 Mon .. bit6 Sun, 0 = once), on. */
    public void cmdAction_ALARM_SETTING(Context context) {
        SKBSettingAlarmDatabase.init(context);
        List<ListViewItem.ListTypeAlarm> alarms = SKBSettingAlarmDatabase.getAll();
        // At most the first three stored alarms are sent; a null list gives a one-byte payload
        // holding the count 0.
        int count = alarms == null ? 0 : Math.min(3, alarms.size());
        byte[] payload = new byte[1 + 4 * count];
        payload[0] = (byte) count;
        for (int i = 0; i < count; i++) {
            ListViewItem.ListTypeAlarm alarm = alarms.get(i);
            // Hour and minute come from the text before and after the colon; text without a colon
            // makes hm[1] throw, and non-numeric parts throw NumberFormatException.
            String[] hm = alarm.getDBAlarmTimeString().split(":");
            int mask = 0;
            // E.g. SUNDAY (ordinal 0) gives (0 + 6) % 7 = 6, bit 6; MONDAY (ordinal 1) gives bit
            // 0; an alarm on Monday and Sunday gives mask 0x41.
            for (ListViewItem.ListTypeAlarm.Day d : alarm.getDays()) {
                // Day runs SUNDAY(0)..SATURDAY(6); the band counts Monday as bit 0.
                mask |= 1 << ((d.ordinal() + 6) % 7);
            }
            payload[1 + 4 * i] = (byte) Integer.parseInt(hm[0]);
            payload[2 + 4 * i] = (byte) Integer.parseInt(hm[1]);
            payload[3 + 4 * i] = (byte) mask;
            // Boolean.TRUE.equals makes a null on/off value count as off.
            payload[4 + 4 * i] = (byte) (Boolean.TRUE.equals(alarm.getOnoff()) ? 1 : 0);
        }
        sendCommand(CMD_ALARM_SETTING, payload);
    }

    /**
     * Waits (real time, at most timeoutMs) for the answer to the last sent cmd. Returns false on
     * timeout or when the link is lost. Never call it on the main thread: answers are parsed there.
     */
    public boolean waitAnswer(int cmd, long timeoutMs) throws InterruptedException {
        // The deadline uses nanoTime, so wall-clock changes neither stretch nor cut the wait.
        long end = System.nanoTime() + timeoutMs * 1000000L;
        synchronized (mAnswered) {
            // cmd is masked to 0..255 so any int indexes the array; the loop also absorbs spurious
            // wakeups.
            while (!mAnswered[cmd & 0xFF]) {
                long left = (end - System.nanoTime()) / 1000000L;
                if (left <= 0 || !mConnected) return false;
                // Waking at least every 100 ms lets the loop see mConnected go false even when no
                // notify arrives.
                mAnswered.wait(Math.min(left, 100));
            }
            return true;
        }
    }

    /**
     * Parses one answer frame. Returns its cmd, or -1 when the frame is dropped (bad start byte,
     * length, xor or payload size), in which case nothing changes.
     */
    public int onNotifyData(byte[] frame) {
        // Needs at least the start byte, cmd, len and xor before anything else is read.
        if (frame == null || frame.length < 4 || (frame[0] & 0xFF) != FRAME_START) return drop(frame);
        int cmd = frame[1] & 0xFF;
        int len = frame[2] & 0xFF;
        // The frame must be exactly len + 4 bytes; extra or missing bytes drop it.
        if (frame.length != len + 4) return drop(frame);
        int xor = cmd ^ len;
        // Bytes are masked to 0..255 here, so the result matches the low byte that makeFrame
        // writes.
        for (int i = 0; i < len; i++) xor ^= frame[3 + i] & 0xFF;
        if (xor != (frame[3 + len] & 0xFF)) return drop(frame);
        byte[] p = Arrays.copyOfRange(frame, 3, 3 + len);

        switch (cmd) {
            case CMD_DEVICE_INFO: {
                // Payload is n, then n serial bytes, then firmware text in the rest; e.g. len 9
                // with p[0] = 4 gives a 4-byte serial and a 4-byte firmware string, while n
                // greater than len - 1 drops the frame.
                if (len < 1 || 1 + (p[0] & 0xFF) > len) return drop(frame);
                int n = p[0] & 0xFF;
                mSerialNum = new String(p, 1, n, StandardCharsets.US_ASCII);
                mFirmVersion = new String(p, 1 + n, len - 1 - n, StandardCharsets.US_ASCII);
                break;
            }
            case CMD_STEP_TODAY: {
                if (len != SKBProtocolStep.PACKET_LENGTH) return drop(frame);
                // The SKBProtocolStep constructor runs SKBProtocolDatabase.init, so the row is
                // stored before the fields and the notify flag change.
                UserSetpsInformation info = new SKBProtocolStep(this, 0).store(p, 0);
                mTodaySteps = info.mSteps;
                mTodayDistance = info.mDistance;
                mTodayCalorie = info.mCalorie;
                mSuccessNotifyData = true;
                break;
            }
            case CMD_STEP_DAY:
                if (len != 1 + SKBProtocolStep.PACKET_LENGTH) return drop(frame);
                // p[0] is the day offset the band echoes and the 12 step bytes follow it; the row
                // is dated by that offset counted from the moment of parsing.
                new SKBProtocolStep(this, p[0] & 0xFF).store(p, 1);
                break;
            case CMD_BATTERY:
                if (len != 2) return drop(frame);
                // Kept as the raw signed byte; the getter hands it on unconverted.
                mBatteryPercent = p[0];
                mBatteryChargeState = p[1] & 0xFF;
                break;
            case CMD_SLEEP_DAY: {
                // Layout: night offset, start hour, start minute, end hour, end minute, then deep
                // and light minutes as big-endian u16, e.g. 0x01 0x2C gives 300 minutes.
                if (len != 9) return drop(frame);
                boolean empty = true;
                // A night whose eight data bytes are all zero is still acknowledged but not
                // stored, so it never overwrites a stored row for that date.
                for (int i = 1; i < len; i++) if (p[i] != 0) empty = false;
                if (!empty) {
                    SKBProtocolDatabase.init(this);
                    SKBProtocolDatabase.putSleep(new UserSleepInformation(SKBProtocolStep.getDate(p[0] & 0xFF),
                            hhmm(p[1], p[2]), hhmm(p[3], p[4]),
                            ((p[5] & 0xFF) << 8) | (p[6] & 0xFF), ((p[7] & 0xFF) << 8) | (p[8] & 0xFF)));
                }
                break;
            }
            case CMD_INCOMING_CALL:
            case CMD_STOP_LED_MOTOR:
            case CMD_ALARM_SETTING:
                // These actions answer with one byte whose value is not read; only a well-formed
                // answer marks the command answered.
                if (len != 1) return drop(frame);
                break;
            default:
                // Unknown commands are dropped, so no flag is set and waitAnswer keeps waiting.
                return drop(frame);
        }
        LogUtil.i("SKB", TAG_CLASS + "answer " + cmd);
        // The flag is set only after the state above is stored, so a thread woken by it reads the
        // new values.
        synchronized (mAnswered) {
            mAnswered[cmd] = true;
            mAnswered.notifyAll();
        }
        return cmd;
    }

    private static int drop(byte[] frame) {
        LogUtil.w("SKB", TAG_CLASS + "frame dropped: " + Arrays.toString(frame));
        return -1;
    }

    private static String hhmm(byte h, byte m) {
        // Masks each byte to unsigned and pads to two digits, e.g. bytes 7 and 5 give "07:05".
        return String.format(Locale.US, "%02d:%02d", h & 0xFF, m & 0xFF);
    }

    public boolean isSuccessNotifyData() {
        return mSuccessNotifyData;
    }

    public void setSuccessNotifyData(boolean success) {
        mSuccessNotifyData = success;
    }

    public int getTodaySteps() {
        return mTodaySteps;
    }

    public float getTodayDistance() {
        return mTodayDistance;
    }

    public float getTodayCalorie() {
        return mTodayCalorie;
    }

    public byte getBetteryRemanin_Percentvalue() {
        return mBatteryPercent;
    }

    public void setBetteryRemanin_Percentvalue(byte percent) {
        mBatteryPercent = percent;
    }

    public int getBetteryChargeState() {
        return mBatteryChargeState;
    }

    public String getBandSerialNum() {
        return mSerialNum;
    }

    public String getBandFirmVersion() {
        return mFirmVersion;
    }
}
