package com.bravalia.band.Health;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalia.band.BLE.DataStructure.UserSleepInformation;
import com.bravalia.band.BLE.Database.SKBProtocolDatabase;
import com.bravalia.band.R;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.Util.ApplicationStateChecker;
import com.bravalia.band.Util.BaseActivity;
import com.bravalia.band.Util.Language;
import com.bravalia.band.Util.LogUtil;

import java.util.List;

/**
 * Sleep history: one row per stored night (dated by the morning), newest first, with from-to and
 * deep and light minutes.
 */
public class SKBSleepActivity extends BaseActivity {
    private static final String TAG_CLASS = SKBSleepActivity.class.getSimpleName() + "> ";

    private SKBServiceCallBack mBleServiceMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actList.add(this);
        Language.getInstance().changeConfiguration(this);
        mBleServiceMgr = SKBServiceCallBack.getInstance();
        setContentView(R.layout.activity_health);
        ((TextView) findViewById(R.id.healthTitle)).setText(R.string.health_sleep_title);

        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationStateChecker.view_resumed();
        if (mBleServiceMgr != null) {
            mBleServiceMgr.setBleDisconncetDialog(SKBSleepActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationStateChecker.view_paused();
    }

    private void setupList() {
        SKBProtocolDatabase.init(getApplicationContext());
        List<UserSleepInformation> nights = SKBProtocolDatabase.getAllSleepData();
        LogUtil.i("SKB", TAG_CLASS + "nights " + nights.size());

        LinearLayout list = (LinearLayout) findViewById(R.id.healthList);
        findViewById(R.id.healthEmpty).setVisibility(nights.isEmpty() ? View.VISIBLE : View.GONE);
        for (UserSleepInformation night : nights) {
            View row = getLayoutInflater().inflate(R.layout.activity_health_row, list, false);
            ((TextView) row.findViewById(R.id.rowDate)).setText(night.mDate);
            ((TextView) row.findViewById(R.id.rowValue1)).setText(night.mStart + " - " + night.mEnd);
            ((TextView) row.findViewById(R.id.rowValue2)).setText(getString(R.string.health_sleep_deep, night.mDeepMin));
            ((TextView) row.findViewById(R.id.rowValue3)).setText(getString(R.string.health_sleep_light, night.mLightMin));
            list.addView(row);
        }
    }
}
