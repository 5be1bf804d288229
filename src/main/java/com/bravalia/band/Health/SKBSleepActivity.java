package com.bravalia.band.Health;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalia.band.BLE.DataStructure.UserSleepInformation;
import com.bravalia.band.BLE.Database.SKBProtocolDatabase;
import com.bravalia.band.R;
import com.bravalia.band.Util.LogUtil;

import java.util.List;

/**
 * Sleep history: one row per stored night (dated by the morning), newest first, with from-to and
 * deep and light minutes. The screen is the steps history's, with nights for rows.
 */
public class SKBSleepActivity extends SKBStepsActivity {
    private static final String TAG_CLASS = SKBSleepActivity.class.getSimpleName() + "> ";

    @Override
    protected void setupList() {
        ((TextView) findViewById(R.id.healthTitle)).setText(R.string.health_sleep_title);
        SKBProtocolDatabase.init(getApplicationContext());
        List<UserSleepInformation> nights = SKBProtocolDatabase.getAllSleepData();
        LogUtil.i("SKB", TAG_CLASS + "nights " + nights.size());

        LinearLayout list = showList(nights.isEmpty());
        for (UserSleepInformation night : nights) {
            addRow(list, night.mDate, night.mStart + " - " + night.mEnd,
                    getString(R.string.health_sleep_deep, night.mDeepMin),
                    getString(R.string.health_sleep_light, night.mLightMin));
        }
    }
}
