package com.bravalia.band.Health;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalia.band.BLE.DataStructure.UserSetpsInformation;
import com.bravalia.band.BLE.Database.SKBProtocolDatabase;
import com.bravalia.band.R;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.Util.ApplicationStateChecker;
import com.bravalia.band.Util.BaseActivity;
import com.bravalia.band.Util.Language;
import com.bravalia.band.Util.LogUtil;

import java.util.List;

/**
 * Steps history: one row per stored day, newest first, with date, steps, km and kcal.
 */
public class SKBStepsActivity extends BaseActivity {
    private static final String TAG_CLASS = SKBStepsActivity.class.getSimpleName() + "> ";

    private SKBServiceCallBack mBleServiceMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actList.add(this);
        Language.getInstance().changeConfiguration(this);
        mBleServiceMgr = SKBServiceCallBack.getInstance();
        setContentView(R.layout.activity_health);
        ((TextView) findViewById(R.id.healthTitle)).setText(R.string.health_steps_title);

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
            mBleServiceMgr.setBleDisconncetDialog(SKBStepsActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationStateChecker.view_paused();
    }

    private void setupList() {
        SKBProtocolDatabase.init(getApplicationContext());
        List<UserSetpsInformation> days = SKBProtocolDatabase.getAllStepData();
        LogUtil.i("SKB", TAG_CLASS + "days " + days.size());

        LinearLayout list = (LinearLayout) findViewById(R.id.healthList);
        findViewById(R.id.healthEmpty).setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
        // Same formats as the main screen: "%,.2f km" and "%,.2f kcal".
        for (UserSetpsInformation day : days) {
            View row = getLayoutInflater().inflate(R.layout.activity_health_row, list, false);
            ((TextView) row.findViewById(R.id.rowDate)).setText(day.mDate);
            ((TextView) row.findViewById(R.id.rowValue1)).setText(String.format("%,d %s", day.mSteps, getString(R.string.Steps)));
            ((TextView) row.findViewById(R.id.rowValue2)).setText(String.format("%,.2f %s", day.mDistance, getString(R.string.unit_km)));
            ((TextView) row.findViewById(R.id.rowValue3)).setText(String.format("%,.2f %s", day.mCalorie, getString(R.string.unit_kcal)));
            list.addView(row);
        }
    }
}
