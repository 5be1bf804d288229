/*
 * Shows a read-only information screen with the band serial number and firmware version from the
 * settings database, and the app's version name from the package manager. onCreate fills a
 * three-slot string array first and only then copies it into the text views, so those two setup
 * calls must stay in that order. A back button finishes the screen, and a row opens the
 * terms-of-use screen.
 */
package com.bravalia.band.Setting.Information;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.R;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.Util.ApplicationStateChecker;
import com.bravalia.band.Util.BaseActivity;
import com.bravalia.band.Util.Language;
import com.bravalia.band.Util.LogUtil;
import com.bravalia.band.Util.SKBSettingsDatabase;

import java.util.Locale;

public class SKBSettingInformationActivity extends BaseActivity {

    private final static String TAG_CLASS = SKBSettingInformationActivity.class.getSimpleName() + "> ";
    private TextView mSerialNum;
    private TextView mFirmVer;
    private TextView mAppVer;
    private LinearLayout mTermsofUse;
    private Language mLanguage;
    private SKBServiceCallBack mBleServiceMgr;

    /**
     * Slots are 0 for the serial number, 1 for the firmware version and 2 for the app version
     * name. setupInformationData writes them and setupListView reads them, and a slot that is
     * never set stays null.
     */
    private String[] mInformationItemValue = new String[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in the actList inherited from BaseActivity.
        actList.add(this);

        mLanguage = Language.getInstance();
        // Applied before setContentView, so the language configuration is in place before the
        // layout is inflated.
        mLanguage.changeConfiguration(this);
        mBleServiceMgr = SKBServiceCallBack.getInstance();
        setContentView(R.layout.activity_settings_info);

        setupPrev();
        // Must run before setupListView, which copies this array into the text views.
        setupInformationData();
        setupListView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationStateChecker.view_resumed();
        if(mBleServiceMgr != null){
            // Passes this activity to the service manager on every resume, guarded in case
            // getInstance returned null.
            mBleServiceMgr.setBleDisconncetDialog(SKBSettingInformationActivity.this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i("bandlog", "onConfigurationChanged");
        // Sets English as the JVM default locale and as the incoming configuration's locale before
        // the base class handles the change, then reapplies the Language configuration.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        newConfig.locale = locale;

        mLanguage.changeConfiguration(this);
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onPause() {
        super.onPause();
        ApplicationStateChecker.view_paused();
    }

    //    prev 버튼 클릭 이벤트 설정
    private void setupPrev() {
        Button prev = (Button) findViewById(R.id.prev);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupListView() {
        mSerialNum = (TextView)findViewById(R.id.serialValue);
        mFirmVer = (TextView)findViewById(R.id.firmValue);
        mAppVer = (TextView)findViewById(R.id.appValue);
        mSerialNum.setText(mInformationItemValue[0]);
        mFirmVer.setText(mInformationItemValue[1]);
        mAppVer.setText(mInformationItemValue[2]);

        mTermsofUse = (LinearLayout)findViewById(R.id.useItem);
        mTermsofUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("bandlog", "mLanguage.getLanguage(getApplicationContext())"+ mLanguage.getLanguage(getApplicationContext()));
                {
                    // The language value is only logged, and the same terms-of-use screen opens
                    // whatever it is.
                    Intent intent = new Intent(SKBSettingInformationActivity.this, SKBSettingTermsofUseActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    private void setupInformationData() {
        // init is called each time, before getAll reads the stored settings.
        SKBSettingsDatabase.init(getApplicationContext());
        final ListViewItem.ListTypeSetting stat = SKBSettingsDatabase.getAll();

        mInformationItemValue[0] = stat.getSerialNum();
        mInformationItemValue[1] = stat.getFirmVersion();

        PackageInfo pinfo;
        try {
            // Looks up this app's own package with no flags, and its versionName becomes slot 2.
            // If the lookup throws, the exception is only logged and slot 2 stays null on a fresh
            // activity.
            pinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            String versionName = pinfo.versionName;

                mInformationItemValue[2] = versionName;

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.i("SKB", TAG_CLASS + e.toString());
        }
    }

}
