/*
 * Lists every stored step day from SKBProtocolDatabase as inflated rows in a vertical list, and
 * lends the same layout to the sleep screen through the protected setupList, showList and addRow.
 * onCreate builds the screen and fills it once, so the rows show the database as it was at
 * creation and are not refreshed on resume. onResume and onPause report this screen's visibility
 * to ApplicationStateChecker, and onResume also makes this activity the context for the disconnect
 * dialog.
 */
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

        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after setContentView so its findViewById calls find the views; a subclass override
        // replaces the steps fill entirely.
        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationStateChecker.view_resumed();
        if (mBleServiceMgr != null) {
            // Makes this screen the dialog's context; the callback keeps only a weak reference to
            // it.
            mBleServiceMgr.setBleDisconncetDialog(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationStateChecker.view_paused();
    }

    /** Sets the title and fills healthList; the sleep screen does the same with its nights. */
    protected void setupList() {
        ((TextView) findViewById(R.id.healthTitle)).setText(R.string.health_steps_title);
        SKBProtocolDatabase.init(getApplicationContext());
        // Newest day first, as the database sorts it; init just above makes sure the helper
        // exists.
        List<UserSetpsInformation> days = SKBProtocolDatabase.getAllStepData();
        LogUtil.i("SKB", TAG_CLASS + "days " + days.size());

        LinearLayout list = showList(days.isEmpty());
        // Same formats as the main screen: "%,.2f km" and "%,.2f kcal".
        for (UserSetpsInformation day : days) {
            // "%,d" groups thousands by the default locale, e.g. 12345 steps shows as "12,345" in
            // an English locale.
            addRow(list, day.mDate, String.format("%,d %s", day.mSteps, getString(R.string.Steps)),
                    String.format("%,.2f %s", day.mDistance, getString(R.string.unit_km)),
                    String.format("%,.2f %s", day.mCalorie, getString(R.string.unit_kcal)));
        }
    }

    /** The list, with the "no data" text shown instead when empty. */
    protected LinearLayout showList(boolean empty) {
        // GONE rather than INVISIBLE, so the empty text takes no space when rows exist.
        findViewById(R.id.healthEmpty).setVisibility(empty ? View.VISIBLE : View.GONE);
        return (LinearLayout) findViewById(R.id.healthList);
    }

    protected void addRow(LinearLayout list, String date, String value1, String value2, String value3) {
        // Passing the list as parent with attachToRoot false keeps the row's layout params;
        // addView then attaches it.
        View row = getLayoutInflater().inflate(R.layout.activity_health_row, list, false);
        ((TextView) row.findViewById(R.id.rowDate)).setText(date);
        ((TextView) row.findViewById(R.id.rowValue1)).setText(value1);
        ((TextView) row.findViewById(R.id.rowValue2)).setText(value2);
        ((TextView) row.findViewById(R.id.rowValue3)).setText(value3);
        list.addView(row);
    }
}
