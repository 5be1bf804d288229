/*
 * Shows and edits a user profile (name, gender, birth date, height, weight and daily step goal)
 * loaded from SKBSettingsDatabase, keeping one display string per field in mProfileItemsValue.
 * onCreate loads the stored values, builds each row's views and click handlers, then wires the
 * surrounding layouts so that a tap outside the inline name editor commits it. The name is edited
 * in place through a BackPressEditText. The other numeric fields open a CustomSlideBottomDialog
 * picker whose confirm listener saves to both the in-memory settings object and the database,
 * after which refreshList redraws every row. The NoneDoubleEvent flag, shared by all handlers,
 * marks that the name editor or a picker is open, so further row taps commit the name instead of
 * opening another editor.
 */
package com.bravalia.band.Setting.Profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.R;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.Util.ApplicationStateChecker;
import com.bravalia.band.Util.BackPressEditText;
import com.bravalia.band.Util.BaseActivity;
import com.bravalia.band.Util.CustomSlideBottomDialog;
import com.bravalia.band.Util.Language;
import com.bravalia.band.Util.LogUtil;
import com.bravalia.band.Util.SKBSettingsDatabase;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class SKBSettingProfileActivity extends BaseActivity {
    final static private String TAG_CLASS = SKBSettingProfileActivity.class.getSimpleName()+ "> ";
    //UI
    private Button mPrev;
    private TextView mNameValue;
    private LinearLayout mPopupTitle;
    private TextView mBirthValue;
    private TextView mHeightValue;
    private TextView mWeightValue;
    private TextView mGoalValue;
    /**
     * Display strings by index: 0 is the name, 1 the gender label, 2 the birth text, 3 the height
     * with " cm", 4 the weight with " kg", and 5 the step goal with its unit and per-day text.
     * Rows read these in their setup and refresh methods, and the save paths rewrite the matching
     * slot before refreshList runs.
     */
    String[] mProfileItemsValue = new String[6];
    private LinearLayout mNameItemText;
    private LinearLayout genderItem;
    private LinearLayout birthItem;
    private LinearLayout heightItem;
    private LinearLayout weightItem;
    private LinearLayout goalItem;
    /**
     * Inline name editor. It is shown only while editing, in place of mNameValue, and its text is
     * committed by setKeyPadOut.
     */
    private BackPressEditText mNameEditValue;
    private Button mGenderFemail;
    private Button mGenderMail;
    /**
     * The picker that is currently open, or null when none is. The confirm, cancel and dialog back
     * handlers all close, dismiss and null it, and the name editor refuses to open while it is
     * set.
     */
    private CustomSlideBottomDialog mSlidePopupDialog;
    /**
     * Starting wheel indexes for the next picker. Each row's click recomputes them from the stored
     * profile. Their meaning depends on which popup opens: year/month/day for birth,
     * integer/fraction for weight, and the middle column for height and goal.
     */
    private int mSelectItem_1;
    private int mSelectItem_2;
    private int mSelectItem_3;
    /**
     * Picker columns for birth. Year labels are built at runtime and month and day labels come
     * from string arrays; zh and ko get a unit suffix appended to each entry.
     */
    private String [] BirthYearValue;
    private String [] BirthMonthValue;
    private String [] BirthMonthShortValue;
    private String [] BirthDayValue;

    private String [] heightValue;
    private String [] WeightIntegerValue;
    private String [] WeightpointValue;
    private String [] stepsValue;
    /**
     * Current calendar year, read in setupBirthListView. The year column spans year-100 through
     * year.
     */
    private int year;

    /**
     * True while the inline name editor or a picker dialog is open. Row handlers test it first
     * and, when it is set, commit the name instead of acting; the dialog-opening branches also
     * refuse a second dialog. It is cleared by refreshList, setFocueDisable, the cancel button and
     * the dialog back key.
     */
    private boolean NoneDoubleEvent = false;
    /**
     * Offsets map a stored value to a wheel index as value minus offset; for example, height 170
     * gives index 140.
     */
    final int HEIGHT_OFFSET = 30;
    final int WEIGHT_FIRSTPOSITION_OFFSET = 30;
    final int STEP_OFFSET = 1000;
    /**
     * Set in setupBirthListView to the current year minus 100, so a stored year minus YEAR_OFFSET
     * is the year column index. It holds 0 until that method runs.
     */
    private int YEAR_OFFSET;
    final int MONTH_OFFSET = 1;
    final int DAY_OFFSET = 1;
    /**
     * Single blank entry used as a placeholder first column in the height and goal pickers, whose
     * real values sit in the middle column.
     */
    final String[] emptyValue = {" "};

    private LinearLayout mSettingProfileLayout;
    private LinearLayout mSettingProfileBottomLayout;
    private LinearLayout mSoftkey;
    private InputMethodManager imm;
    private Language mLanguage;
    /**
     * In-memory copy of the stored settings. The save methods update it alongside the database, so
     * later picker seeds, which parse values from it, see the newest choice.
     */
    private ListViewItem.ListTypeSetting settings;
    /**
     * Set when a back press inside the name editor commits the name. While it is set, onKeyDown
     * consumes one back key and clears it instead of closing the activity.
     */
    private boolean mBackKeypadDisapear = false;
    private SKBServiceCallBack mBleServiceMgr;
    /**
     * Confirm handler for the picker about to open. Each row click replaces it with one that reads
     * that picker's columns before the dialog is built.
     */
    private View.OnClickListener  mButtonRightListener;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        actList.add(this);
        mLanguage = Language.getInstance();
        // Applies the app's chosen language before inflating, so the layout and the getString
        // calls below use it.
        mLanguage.changeConfiguration(this);
        setContentView(R.layout.activity_settings_profile);
        // Resets both flags so a newly created activity starts with no editor or popup considered
        // open.
        NoneDoubleEvent = false;
        mBackKeypadDisapear = false;
        mBleServiceMgr = SKBServiceCallBack.getInstance();
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Order matters. setupProfileData fills settings and mProfileItemsValue, which every row
        // setup reads. setEditTextOutClick runs last and adds tap-outside handlers to the outer
        // layouts and to the name and gender rows.
        setupPrev();
        setupProfileData();
        setupListView();
        setEditTextOutClick();
    }

    @Override
    protected  void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a resumed view to ApplicationStateChecker and hands this activity to the service
        // callback singleton each time it returns to the front.
        ApplicationStateChecker.view_resumed();
        if(mBleServiceMgr != null){
            mBleServiceMgr.setBleDisconncetDialog(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // A back press already used to close the name editor is swallowed once here so it
                // does not also finish the activity. Any other back press gets the default
                // behaviour.
                if(mBackKeypadDisapear) {
                    mBackKeypadDisapear = false;
                    ret = true;
                } else {
                    ret = super.onKeyDown( keyCode, event );
                }
                break;

            default:
                ret = super.onKeyDown( keyCode, event );
                break;
        }

        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i("devlog", "onConfigurationChanged");
        // Forces both the default locale and the incoming configuration to English, then lets
        // Language reapply its own setting before the superclass handles the change.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        newConfig.locale = locale;
        mLanguage.changeConfiguration(this);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Resolves a color resource id through the given context's Resources.
     */
    public static final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(id);
        } else{
            return context.getResources().getColor(id);
        }
    }

    private void setupPrev() {
        mPrev = (Button) findViewById(R.id.prev);
        mPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // While the name editor or a popup is open, the back button only commits the name
                // instead of leaving. It commits the edit text when non-empty, otherwise the
                // previous name. If a popup is open and the editor is hidden, it does nothing.
                if (NoneDoubleEvent)
                {
                    if (mNameEditValue.getVisibility() == View.VISIBLE) {
                        if (mNameEditValue.length() > 0){
                            setKeyPadOut(mNameEditValue.getText().toString());
                        } else {
                            setKeyPadOut(mProfileItemsValue[0]);
                        }
                    }
                } else {
                    finish();
                }
            }
        });
    }

    private void setupListView() {
        setupNameView();
        setupGendertListView();
        setupBirthListView();
        setupHeightListView();
        setupWeightListView();
        setupGoalListView();
    }

    private void setupProfileData() {
        // Initialises the database helper with this context before reading every stored setting
        // into settings.
        SKBSettingsDatabase.init(this);
        settings = SKBSettingsDatabase.getAll();
        //Name
        mProfileItemsValue[0] = settings.getProfileName();
        //Gender
        if ( settings.getProfileGender() == 0){
            mProfileItemsValue[1] = getString(R.string.Male);
        } else {
            mProfileItemsValue[1] = getString(R.string.Female);
        }
        //Birth
        if (mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh")
                || (mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko"))){
            // Only the first three dot-separated parts are kept, and a value with fewer than three
            // parts throws ArrayIndexOutOfBoundsException at the join below. The rebuilt string
            // goes into settings only, not the database.
            String[] dbBirth = settings.getProfileBirth().toString().split("[.]");
            for(int i =0; i < dbBirth.length; i++)
                LogUtil.i("devlog", "dbBirth" + dbBirth[i]);

            String birth = dbBirth[0] + "." +dbBirth[1] + "." + dbBirth[2];
            settings.setProfileBirth(birth);
            mProfileItemsValue[2] = settings.getProfileBirth();
        } else {
            String[] dbBirth = settings.getProfileBirth().toString().split("[.]");
            for(int i =0; i < dbBirth.length; i++) {
                LogUtil.i("devlog", "dbBirth" + dbBirth[i]);
            }
            String birth = dbBirth[0] + "." +dbBirth[1] + "." + dbBirth[2];
            settings.setProfileBirth(birth);
            // The mSelectItem values set here are recomputed by the birth row click before any
            // picker uses them. Only the month index is used here, to pick the short month name.
            mSelectItem_1 = Integer.parseInt(settings.getProfileBirth().split("[.]")[0]) - YEAR_OFFSET;
            mSelectItem_2 = Integer.parseInt(settings.getProfileBirth().split("[.]")[1]) - MONTH_OFFSET;
            mSelectItem_3 = Integer.parseInt(settings.getProfileBirth().split("[.]")[2]) - DAY_OFFSET;
            BirthMonthShortValue= getResources().getStringArray(R.array.birthmonth_short_setting);
            // For example, a stored Y.3.7 gives month index 2 and display BirthMonthShortValue[2]
            // + "/7/Y".
            mProfileItemsValue[2] = BirthMonthShortValue[mSelectItem_2] + "/" + settings.getProfileBirth().split("[.]")[2] + "/" + settings.getProfileBirth().split("[.]")[0];
        }
        //Height
        mProfileItemsValue[3] = settings.getProfileHeight();
        // Height and weight display text is the stored string with the unit appended.
        mProfileItemsValue[3] = mProfileItemsValue[3] + " cm";
        //Weight
        mProfileItemsValue[4] = settings.getProfileWeight();
        mProfileItemsValue[4] = mProfileItemsValue[4] + " kg";
        //Goal
        mProfileItemsValue[5] = settings.getProfileSteps() + " "+ getString(R.string.Steps) + "/" + getString(R.string.day);
    }

    //------ Name ------//
    private void setupNameView() {
        mNameValue = (TextView) findViewById(R.id.nameValue);
        mNameValue.setText(mProfileItemsValue[0]);
        mNameValue.setVisibility(View.VISIBLE);
        mNameEditValue = (BackPressEditText) findViewById(R.id.nameEditValue);
        if(mNameEditValue != null) {
            // The editor starts hidden and the name TextView is shown; tapping the TextView swaps
            // in the editor.
            mNameEditValue.setVisibility(View.GONE);
        }
        mNameValue.setOnClickListener(nameValue);
    }

    private View.OnClickListener nameValue = new View.OnClickListener() {
        public void onClick(View v) {
            // Editing starts only when no picker dialog is open.
            if(mSlidePopupDialog==null) {
                NoneDoubleEvent = true;
                mBackKeypadDisapear = false;
                // Gives the four picker rows the plain background while editing; setFocueDisable
                // restores the selectable one.
                setClickItemStatus(false);
                mNameValue.setVisibility(View.GONE);
                mNameEditValue.setVisibility(View.VISIBLE);
                mNameEditValue.setText(mProfileItemsValue[0]);
                // Limits the name to 50 characters, turns off suggestions and makes the IME action
                // Done, which onEditorDoneListener treats as a commit.
                mNameEditValue.setFilters( new InputFilter[]{new InputFilter.LengthFilter(50)});
                mNameEditValue.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                mNameEditValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                mNameEditValue.setOnEditorActionListener(onEditorDoneListener);
                mNameEditValue.setOnBackPressListener(onBackPressListener);
                mNameEditValue.requestFocus();
                // Puts the cursor after the existing name before asking for the keyboard.
                mNameEditValue.setSelection(mProfileItemsValue[0].length());
                showSoftkeyboard();
            }
        }
    };

    //------ Gender ------//
    private void setupGendertListView(){
        // The femaie button saves gender 1 (Female) and the maie button saves 0 (Male). The
        // initial backgrounds use the g01 pair for female, g02 for male and g00 when the label is
        // empty.
        mGenderFemail = (Button)findViewById(R.id.femaie);
        mGenderMail = (Button)findViewById(R.id.maie);

        if (mProfileItemsValue[1].length() == 0){
            mGenderFemail.setBackgroundResource(R.drawable.switch_g00_l);
            mGenderMail.setBackgroundResource(R.drawable.switch_g00_r);
        } else if (mProfileItemsValue[1].equalsIgnoreCase(getString(R.string.Male))) {
            mGenderFemail.setBackgroundResource(R.drawable.switch_g02_l);
            mGenderMail.setBackgroundResource(R.drawable.switch_g02_r);
        } else {
            mGenderFemail.setBackgroundResource(R.drawable.switch_g01_l);
            mGenderMail.setBackgroundResource(R.drawable.switch_g01_r);
        }

        mGenderFemail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // While the name editor or a popup is open, a gender tap only commits the name and
                // leaves the gender unchanged.
                if (NoneDoubleEvent)
                {
                    if (mNameEditValue.getVisibility() == View.VISIBLE) {
                        if (mNameEditValue.length() > 0){
                            setKeyPadOut(mNameEditValue.getText().toString());
                        } else {
                            setKeyPadOut(mProfileItemsValue[0]);
                        }
                    }
                } else {
                    // Saves first so mProfileItemsValue[1] already holds the new label when
                    // refreshList redraws the gender pair.
                    saveProfileGender(1);
                    mGenderFemail.setBackgroundResource(R.drawable.switch_g01_l);
                    mGenderMail.setBackgroundResource(R.drawable.switch_g01_r);
                    refreshList();
                }
            }
        });
        mGenderMail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (NoneDoubleEvent)
                {
                    if (mNameEditValue.getVisibility() == View.VISIBLE) {
                        if (mNameEditValue.length() > 0){
                            setKeyPadOut(mNameEditValue.getText().toString());
                        } else {
                            setKeyPadOut(mProfileItemsValue[0]);
                        }
                    }
                } else {
                    saveProfileGender(0);
                    mGenderFemail.setBackgroundResource(R.drawable.switch_g02_l);
                    mGenderMail.setBackgroundResource(R.drawable.switch_g02_r);
                    refreshList();
                }
            }
        });
    }

    //------ Birth ------//
    private void setupBirthListView(){ //Setting Birth List
        mBirthValue = (TextView) findViewById(R.id.birthValue);
        mBirthValue.setText(mProfileItemsValue[2]);
        birthItem = (LinearLayout) findViewById(R.id.birthItem);
        // 101 slots cover year-100 through year inclusive, so index k - YEAR_OFFSET runs from 0 to
        // 100.
        BirthYearValue = new String[101];

        year = Calendar.getInstance().get(Calendar.YEAR);
        YEAR_OFFSET = year -100;
        for (int k = YEAR_OFFSET; k <= year ; k ++) {
            if (mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh")
                    || mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko")){
                // zh and ko year labels carry the YEAR suffix, which the confirm handler later
                // splits off again.
                BirthYearValue[k-YEAR_OFFSET] = Integer.toString(k) + getString(R.string.YEAR);
            } else {
                BirthYearValue[k-YEAR_OFFSET] = Integer.toString(k);
            }
        }

        BirthMonthValue= getResources().getStringArray(R.array.birthmonth_setting);
        BirthDayValue = getResources().getStringArray(R.array.birthday_setting);

        for (int i =0; i < BirthMonthValue.length; i++) {
            if (mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh")
                    || mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko")){
                // Months and days get the same locale-dependent suffix. The else branches leave
                // the entries unchanged.
                BirthMonthValue[i] = BirthMonthValue[i] + getString(R.string.MONTH);
            } else {
                BirthMonthValue[i] = BirthMonthValue[i];
            }
        }

        for (int j =0; j < BirthDayValue.length; j++) {
            if (mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh")
                    || mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko")){
                BirthDayValue[j] = BirthDayValue[j] + getString(R.string.DAY);
            } else {
                BirthDayValue[j] = BirthDayValue[j];
            }
        }

        birthItem.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // While editing, a tap on this row commits the name rather than opening the
                // picker. Unlike the back button, this path does not check that the editor is
                // visible.
                if (NoneDoubleEvent) {
                    if (mNameEditValue.length() > 0){
                        setKeyPadOut(mNameEditValue.getText().toString());
                    } else {
                        setKeyPadOut(mProfileItemsValue[0]);
                    }
                } else {
                        //Setting Popup Birth mSelectItem value from Setting Birth
                        if (mProfileItemsValue[2].length() != 0) {
                            mSelectItem_1 = Integer.parseInt(settings.getProfileBirth().split("[.]")[0]) - YEAR_OFFSET;
                            mSelectItem_2 = Integer.parseInt(settings.getProfileBirth().split("[.]")[1]) - MONTH_OFFSET;
                            mSelectItem_3 = Integer.parseInt(settings.getProfileBirth().split("[.]")[2]) - DAY_OFFSET;
                        } else {
                            // With no birth text, the picker defaults to 1980, or to the current
                            // year when that is earlier, with the first month and day.
                            if ( year < 1980) {
                                mSelectItem_1 = year - YEAR_OFFSET;
                                mSelectItem_2 = 0;
                                mSelectItem_3 = 0;
                            } else {
                                mSelectItem_1 = 1980 - YEAR_OFFSET;
                                mSelectItem_2 = 0;
                                mSelectItem_3 = 0;
                            }
                        }
                        // Rebuilt on every click. It reads the wheels through mSlidePopupDialog,
                        // so that field must still hold this dialog when confirm fires.
                        mButtonRightListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String birth = null;
                                // zh and ko wheel labels carry the YEAR/MONTH/DAY suffix, so
                                // splitting on each suffix strips it. The joined dotted result
                                // then serves both as stored value and as display text.
                                if (mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh")
                                        || mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko")) {
                                    String[] year = mSlidePopupDialog.getCurrentItemString_1().toString().split(getString(R.string.YEAR));
                                    String[] month= mSlidePopupDialog.getCurrentItemString_2().toString().split(getString(R.string.MONTH));
                                    String[] day= mSlidePopupDialog.getCurrentItemString_3().toString().split(getString(R.string.DAY));
                                    birth = year[0] + "." + month[0] + "." + day[0];
                                    mProfileItemsValue[2] = birth;
                                    saveProfileBirth(birth);
                                } else {
                                    // Other languages store year.month.day, taking the month
                                    // number from the wheel index plus 1, and display
                                    // short-month/day/year. For example, month index 2 and day "7"
                                    // give stored Y.3.7 and display BirthMonthShortValue[2]/7/Y.
                                    String[] Birthmonth = getResources().getStringArray(R.array.birthmonth_short_setting);

                                    mProfileItemsValue[2] = Birthmonth[mSlidePopupDialog.getCurrentItem_2()]
                                            + "/" + mSlidePopupDialog.getCurrentItemString_3().toString()
                                            + "/" + mSlidePopupDialog.getCurrentItemString_1().toString();
                                    birth = mSlidePopupDialog.getCurrentItemString_1().toString() + "." + String.valueOf(mSlidePopupDialog.getCurrentItem_2() + MONTH_OFFSET) + "." + mSlidePopupDialog.getCurrentItemString_3().toString();
                                    saveProfileBirth(birth);
                                }
                                // refreshList clears NoneDoubleEvent and redraws all rows before
                                // the dialog is closed and dropped.
                                refreshList();
                                if (mSlidePopupDialog != null) {
                                    mSlidePopupDialog.close();
                                    mSlidePopupDialog.dismiss();
                                }
                                mSlidePopupDialog = null;
                            }
                        };
                        // Prevents a second dialog. NoneDoubleEvent is always false on this path
                        // because the outer branch already tested it, so this sets it to mark the
                        // popup open.
                        if (mSlidePopupDialog == null && !NoneDoubleEvent) {
                            NoneDoubleEvent = true;
                            // Custom Popup
                            if (mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh")
                                    || mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko")) {
                                mSlidePopupDialog = new CustomSlideBottomDialog(SKBSettingProfileActivity.this, getString(R.string.Birth), R.layout.slide_up_birth,
                                        buttonLeftListener, mButtonRightListener,
                                        Arrays.asList(BirthYearValue), Arrays.asList(BirthMonthValue), Arrays.asList(BirthDayValue), mSelectItem_1, mSelectItem_2, mSelectItem_3,
                                        R.id.slidePopupBirth, R.id.slidePopupBirthEmpty);
                            } else {
                                // Languages other than zh and ko use the _en layout. Both layouts
                                // get the same three columns and starting indexes.
                                mSlidePopupDialog = new CustomSlideBottomDialog(SKBSettingProfileActivity.this, getString(R.string.Birth), R.layout.slide_up_birth_en,
                                        buttonLeftListener, mButtonRightListener,
                                        Arrays.asList(BirthYearValue), Arrays.asList(BirthMonthValue), Arrays.asList(BirthDayValue), mSelectItem_1, mSelectItem_2, mSelectItem_3,
                                        R.id.slidePopupBirth, R.id.slidePopupBirthEmpty);
                            }
                            // Back inside the dialog discards the selection: it clears the flag
                            // and dismisses without saving anything.
                            mSlidePopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    boolean ret = false;
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_BACK:
                                            NoneDoubleEvent = false;
                                            if (mSlidePopupDialog != null) {
                                                mSlidePopupDialog.close();
                                                mSlidePopupDialog.dismiss();
                                            }
                                            mSlidePopupDialog = null;
                                            ret = true;
                                            break;
                                        default:
                                            ret = false;
                                            break;
                                    }
                                    return ret;
                                }
                            });
                            mSlidePopupDialog.show();
                        }

                }
            }
        });
    }

    //------ Height ------//
    private void setupHeightListView(){ //Setting Height List
        // The unit is a fixed third column, so the picker's middle column alone carries the height
        // value.
        String[] unitValue = {"cm"};
        mHeightValue = (TextView) findViewById(R.id.heightValue);
        mHeightValue.setText(mProfileItemsValue[3]);
        heightItem = (LinearLayout) findViewById(R.id.heightItem);
        heightValue = getResources().getStringArray(R.array.height_setting);

        heightItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (NoneDoubleEvent)
                {
                    if (mNameEditValue.length() > 0){
                        setKeyPadOut(mNameEditValue.getText().toString());
                    } else {
                        setKeyPadOut(mProfileItemsValue[0]);
                    }
                } else {
                        //Setting Popup Height mSelectItem value from Setting Height
                        if (mProfileItemsValue[3].length() == 0){
                            mSelectItem_1 = 130;
                        } else {
                            mSelectItem_1 = Integer.parseInt(settings.getProfileHeight()) - HEIGHT_OFFSET;
                        }

                        mButtonRightListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The chosen height is the middle column's string;
                                // saveProfileHeight appends " cm" for display.
                                saveProfileHeight(mSlidePopupDialog.getCurrentItemString_2());
                                refreshList();
                                if(mSlidePopupDialog!=null) {
                                    mSlidePopupDialog.close();
                                    mSlidePopupDialog.dismiss();
                                }
                                mSlidePopupDialog=null;
                            }
                        };
                        if (mSlidePopupDialog == null && !NoneDoubleEvent) {
                            NoneDoubleEvent = true;
                            // Custom Popup
                            mSlidePopupDialog = new CustomSlideBottomDialog(SKBSettingProfileActivity.this, getString(R.string.Height), R.layout.slide_up_height,
                                    buttonLeftListener, mButtonRightListener,
                                    Arrays.asList(emptyValue), Arrays.asList(heightValue), Arrays.asList(unitValue), 0, mSelectItem_1, 0,
                                    R.id.slidePopupHeight, R.id.slidePopupHeightEmpty);
                            mSlidePopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    boolean ret = false;
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_BACK:
                                            NoneDoubleEvent = false;
                                            if (mSlidePopupDialog != null) {
                                                mSlidePopupDialog.close();
                                                mSlidePopupDialog.dismiss();
                                            }
                                            mSlidePopupDialog = null;
                                            ret = true;
                                            break;
                                        default:
                                            ret = false;
                                            break;
                                    }
                                    return ret;
                                }
                            });
                            mSlidePopupDialog.show();
                        }

                }
            }
        });
    }

    //------ Weight ------//
    private void setupWeightListView(){ //Setting Weight List
        String[] unitValue = {"kg"};
        // Weight has two wheels, an integer part and a fractional part, loaded from separate
        // string arrays.
        WeightIntegerValue = getResources().getStringArray(R.array.weight_setting_integer);
        WeightpointValue = getResources().getStringArray(R.array.weight_setting_point);
        mWeightValue = (TextView) findViewById(R.id.weightValue);
        mWeightValue.setText(mProfileItemsValue[4]);
        weightItem = (LinearLayout) findViewById(R.id.weightItem);

        weightItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (NoneDoubleEvent)
                {
                    if (mNameEditValue.length() > 0){
                        setKeyPadOut(mNameEditValue.getText().toString());
                    } else {
                        setKeyPadOut(mProfileItemsValue[0]);
                    }
                } else {
                        //Setting Popup Weight mSelectItem value from Setting Weight
                        if (mProfileItemsValue[4].length() != 0) {
                            mSelectItem_1 = Integer.parseInt(settings.getProfileWeight().split("[.]")[0]) - WEIGHT_FIRSTPOSITION_OFFSET;
                            mSelectItem_2 = Integer.parseInt(settings.getProfileWeight().split("[.]")[1]);
                        } else {
                            mSelectItem_1 = 20;
                            mSelectItem_2 = 0;
                        }

                        mButtonRightListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String ProfileWeightSave;
                                // The two wheel strings are joined with nothing between them, so
                                // the saved text is exactly the two columns' labels side by side.
                                ProfileWeightSave = mSlidePopupDialog.getCurrentItemString_1().toString() + mSlidePopupDialog.getCurrentItemString_2().toString();
                                saveProfileWeight(ProfileWeightSave);
                                refreshList();
                                if(mSlidePopupDialog!=null) {
                                    mSlidePopupDialog.close();
                                    mSlidePopupDialog.dismiss();
                                }
                                mSlidePopupDialog=null;
                            }
                        };
                        if (mSlidePopupDialog == null && !NoneDoubleEvent) {
                            NoneDoubleEvent = true;
                            // Custom Popup
                            mSlidePopupDialog = new CustomSlideBottomDialog(SKBSettingProfileActivity.this, getString(R.string.Weight), R.layout.slide_up_weight,
                                    buttonLeftListener, mButtonRightListener,
                                    Arrays.asList(WeightIntegerValue), Arrays.asList(WeightpointValue), null, mSelectItem_1, mSelectItem_2, 0,
                                    R.id.slidePopupWeight, R.id.slidePopupWeightEmpty);
                            mSlidePopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    boolean ret = false;
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_BACK:
                                            NoneDoubleEvent = false;
                                            if (mSlidePopupDialog != null) {
                                                mSlidePopupDialog.close();
                                                mSlidePopupDialog.dismiss();
                                            }
                                            mSlidePopupDialog = null;
                                            ret = true;
                                            break;
                                        default:
                                            ret = false;
                                            break;
                                    }
                                    return ret;
                                }
                            });
                            mSlidePopupDialog.show();
                        }

                }
            }
        });
    }

    //------ Goal ------//
    private void setupGoalListView(){ //Setting Goal List
        String[] unitValue = {"Steps"};
        // The unit column shows the localized Steps string in place of the initial literal.
        unitValue[0] = getResources().getString(R.string.Steps);

        stepsValue = getResources().getStringArray(R.array.steps_setting);
        mGoalValue = (TextView) findViewById(R.id.goalValue);
        mGoalValue.setText(mProfileItemsValue[5]);
        goalItem = (LinearLayout) findViewById(R.id.goalItem);

        goalItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (NoneDoubleEvent)
                {
                    if (mNameEditValue.length() > 0){
                        setKeyPadOut(mNameEditValue.getText().toString());
                    } else {
                        setKeyPadOut(mProfileItemsValue[0]);
                    }
                } else {
                        //Setting Popup Goal mSelectItem value from Setting Goal
                        if (mProfileItemsValue[5].length() != 0) {
                            // Stored steps divided by 1000, minus 1, gives the wheel index, with
                            // DAY_OFFSET serving as the minus one. For example, 10000 gives 9 and
                            // 1000 gives 0; integer division drops any remainder.
                            mSelectItem_1 = (Integer.parseInt(settings.getProfileSteps()))/STEP_OFFSET - DAY_OFFSET;
                        } else {
                            mSelectItem_1 = 0;
                        }

                        mButtonRightListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Saves the middle column's string as the step goal;
                                // saveProfileStep rebuilds the display text with the unit and
                                // per-day label.
                                saveProfileStep(mSlidePopupDialog.getCurrentItemString_2().toString());
                                refreshList();
                                if(mSlidePopupDialog!=null) {
                                    mSlidePopupDialog.close();
                                    mSlidePopupDialog.dismiss();
                                }
                                mSlidePopupDialog=null;
                            }
                        };
                        if (mSlidePopupDialog == null && !NoneDoubleEvent) {
                            NoneDoubleEvent = true;
                            // Custom Popup
                            mSlidePopupDialog = new CustomSlideBottomDialog(SKBSettingProfileActivity.this, getString(R.string.Goal), R.layout.slide_up_goal,
                                    buttonLeftListener, mButtonRightListener,
                                    Arrays.asList(emptyValue), Arrays.asList(stepsValue), Arrays.asList(unitValue), 0, mSelectItem_1,0,
                                    R.id.slidePopupGoal, R.id.slidePopupGoalEmpty);
                            mSlidePopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    boolean ret = false;
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_BACK:
                                            NoneDoubleEvent = false;
                                            if (mSlidePopupDialog != null) {
                                                mSlidePopupDialog.close();
                                                mSlidePopupDialog.dismiss();
                                            }
                                            mSlidePopupDialog = null;
                                            ret = true;
                                            break;
                                        default:
                                            ret = false;
                                            break;
                                    }
                                    return ret;
                                }
                            });
                            mSlidePopupDialog.show();
                        }

                }
            }
        });
    }

    //------ Name ------//
    private void saveProfileName(String name) {
        // Updates the display slot, the in-memory settings and the database, in that order.
        mProfileItemsValue[0] = name;
        settings.setProfileName(name);
        SKBSettingsDatabase.updateProfileName(name);
    }

    //------ Gender ------//
    private void saveProfileGender(int gender) {
        // Any gender save also marks the profile as registered.
        settings.setProfileReg(true);
        if ( gender == 0){
            mProfileItemsValue[1] = getString(R.string.Male);
        } else {
            mProfileItemsValue[1] = getString(R.string.Female);
        }
        settings.setProfileGender(gender);
        SKBSettingsDatabase.updateProfileGender(gender);
    }

    //------ Birth ------//
    private void saveProfileBirth(String birth) {
        // Unlike the other save methods, this leaves mProfileItemsValue[2] alone; the birth
        // confirm handler sets the display text itself.
        settings.setProfileBirth(birth);
        SKBSettingsDatabase.updateProfileBirth(birth);
    }

    //------ Height ------//
    private void saveProfileHeight(String height) {
        mProfileItemsValue[3] = height + " cm";
        settings.setProfileHeight(height);
        SKBSettingsDatabase.updateProfileHeight(height);
    }

    //------ Weight ------//
    private void saveProfileWeight(String weight) {
        mProfileItemsValue[4] = weight + " kg";
        settings.setProfileWeight(weight);
        SKBSettingsDatabase.updateProfileWeight(weight);
    }

    //------ Step ------//
    private void saveProfileStep(String step) {
        settings.setProfileSteps(step);
        mProfileItemsValue[5] = step +" "+ getString(R.string.Steps) + "/" + getString(R.string.day);
        SKBSettingsDatabase.updateProfileSteps(step);
    }

    /**
     * Returns the name row to its read-only state and re-attaches the tap handler that reopens the
     * editor.
     */
    private void refreshNameView(){
        mNameEditValue.setVisibility(EditText.GONE);
        mNameValue.setText(mProfileItemsValue[0]);
        mNameValue.setVisibility(EditText.VISIBLE);
        mNameValue.setOnClickListener(nameValue);
    }

    private void refreshGenderView(){
        // Same three-way choice as setupGendertListView: an empty label, the Male label, or
        // anything else treated as female.
        if (mProfileItemsValue[1].length() == 0){
            mGenderFemail.setBackgroundResource(R.drawable.switch_g00_l);
            mGenderMail.setBackgroundResource(R.drawable.switch_g00_r);
        } else if (mProfileItemsValue[1].equalsIgnoreCase(getString(R.string.Male))) {
            mGenderFemail.setBackgroundResource(R.drawable.switch_g02_l);
            mGenderMail.setBackgroundResource(R.drawable.switch_g02_r);
        } else {
            mGenderFemail.setBackgroundResource(R.drawable.switch_g01_l);
            mGenderMail.setBackgroundResource(R.drawable.switch_g01_r);
        }
    }

    private void refreshBirthView(){
        mBirthValue.setText(mProfileItemsValue[2]);
    }

    private void refreshHeightView(){
        mHeightValue.setText(mProfileItemsValue[3]);
    }

    private void refreshWeightView(){
        mWeightValue.setText(mProfileItemsValue[4]);
    }

    private void refreshGealView(){
        mGoalValue.setText(mProfileItemsValue[5]);
    }


    /**
     * Clears NoneDoubleEvent, then redraws every row from mProfileItemsValue. It runs after every
     * save so the screen matches what was stored.
     */
    public void refreshList() {
        NoneDoubleEvent = false;
        refreshNameView();
        refreshGenderView();
        refreshBirthView();
        refreshHeightView();
        refreshWeightView();
        refreshGealView();
    }

    private void showSoftkeyboard() {
        // Flag 0 asks for the keyboard without forcing it. mNameEditValue has already requested
        // focus in the name click handler.
        imm.showSoftInput(mNameEditValue, 0);
    }

    private void hideSoftKeyboard(){
        imm.hideSoftInputFromWindow(mNameEditValue.getWindowToken(), 0);
    }

    /**
     * Closes the name editor. It hides the keyboard only when some view has focus, swaps the
     * TextView back, restores the selectable row backgrounds and clears NoneDoubleEvent.
     */
    private void setFocueDisable(){
        if(getCurrentFocus() != null)
            hideSoftKeyboard();
        if(mNameEditValue != null){
            mNameEditValue.clearFocus();
            mNameEditValue.setVisibility(View.GONE);
            mNameValue.setVisibility(View.VISIBLE);
        }
        setClickItemStatus(true);
        NoneDoubleEvent = false;
    }

    /**
     * Called by BackPressEditText when back is pressed while the editor is active.
     */
    private BackPressEditText.OnBackPressListener onBackPressListener = new BackPressEditText.OnBackPressListener(){
        @Override
        public void onBackPress(){
            LogUtil.i("devlog","onBackPressListener ==>");
            didBackPressOnEditText();
        }
    };

    /**
     * Sets mBackKeypadDisapear before committing so onKeyDown will swallow one back key. An empty
     * editor keeps the previous name rather than saving an empty one.
     */
    private void didBackPressOnEditText() {
        mBackKeypadDisapear = true;
        if (mNameEditValue.length() > 0){
            setKeyPadOut(mNameEditValue.getText().toString());
        } else {
            setKeyPadOut(mProfileItemsValue[0]);
        }
    }

    private TextView.OnEditorActionListener onEditorDoneListener = new TextView.OnEditorActionListener(){
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done commits like a tap outside. Returning false leaves the action unconsumed, so
            // the default IME handling still runs.
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                LogUtil.i("devlog","onEditorDoneListener ==>");
                if (mNameEditValue.length() > 0){
                    setKeyPadOut(mNameEditValue.getText().toString());
                } else {
                    setKeyPadOut(mProfileItemsValue[0]);
                }
                // Done is not a back press, so no back key should be swallowed afterwards.
                mBackKeypadDisapear = false;
            }
            return false;
        }
    };

    private void setEditTextOutClick() {
        // Looks up the outer layouts and the rows. Only the two outer layouts, the name row and
        // the gender row get handlers here; the birth, height, weight and goal rows keep the
        // listeners set in their own setup methods.
        mSettingProfileLayout = (LinearLayout) findViewById(R.id.settingProfileLayout);
        mSettingProfileBottomLayout = (LinearLayout) findViewById(R.id.settingProfileBottomLayout);
        mNameItemText = (LinearLayout) findViewById(R.id.nameItemLayout);
        genderItem = (LinearLayout) findViewById(R.id.genderItem);
        birthItem = (LinearLayout) findViewById(R.id.birthItem);
        heightItem = (LinearLayout) findViewById(R.id.heightItem);
        weightItem = (LinearLayout) findViewById(R.id.weightItem);
        goalItem = (LinearLayout) findViewById(R.id.goalItem);
        mBackKeypadDisapear = false;

        mSettingProfileLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Taps on empty areas commit the name only while the editor is visible, and do
                // nothing otherwise.
                if (mNameEditValue.getVisibility() == View.VISIBLE) {
                    if (mNameEditValue.length() > 0){
                        setKeyPadOut(mNameEditValue.getText().toString());
                    } else {
                        setKeyPadOut(mProfileItemsValue[0]);
                    }
                }
            }
        });
        mSettingProfileBottomLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mNameEditValue.getVisibility() == View.VISIBLE) {
                    if (mNameEditValue.length() > 0){
                        setKeyPadOut(mNameEditValue.getText().toString());
                    } else {
                        setKeyPadOut(mProfileItemsValue[0]);
                    }
                }
            }
        });

        mNameItemText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mNameEditValue.getVisibility() == View.VISIBLE) {
                    if (mNameEditValue.length() > 0){
                        setKeyPadOut(mNameEditValue.getText().toString());
                    } else {
                        setKeyPadOut(mProfileItemsValue[0]);
                    }
                }
            }
        });
        genderItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mNameEditValue.getVisibility() == View.VISIBLE) {
                    if (mNameEditValue.length() > 0){
                        setKeyPadOut(mNameEditValue.getText().toString());
                    } else {
                        setKeyPadOut(mProfileItemsValue[0]);
                    }
                }
            }
        });
    }

    /**
     * Closes the editor and clears the flag, saves the name, then redraws. The argument is either
     * the edit text or, when the edit is empty, the previous name.
     */
    private void setKeyPadOut(String name) {
        setFocueDisable();
        saveProfileName(name);
        refreshList();
    }

    /**
     * Cancel button shared by all pickers. It clears the flag and drops the dialog without saving.
     */
    private View.OnClickListener buttonLeftListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NoneDoubleEvent = false;
            if(mSlidePopupDialog!=null) {
                mSlidePopupDialog.close();
                mSlidePopupDialog.dismiss();
                mSlidePopupDialog=null;
            }
        }
    };

    /**
     * Passing true restores the list_selector_btn_click background on the four picker rows.
     * Passing false sets list_bg_nor while the name editor is open.
     */
    private void setClickItemStatus(boolean ret) {
        if (ret) {
            birthItem.setBackground(getResources().getDrawable(R.drawable.list_selector_btn_click));
            heightItem.setBackground(getResources().getDrawable(R.drawable.list_selector_btn_click));
            weightItem.setBackground(getResources().getDrawable(R.drawable.list_selector_btn_click));
            goalItem.setBackground(getResources().getDrawable(R.drawable.list_selector_btn_click));
        } else {
            birthItem.setBackground(getResources().getDrawable(R.drawable.list_bg_nor));
            heightItem.setBackground(getResources().getDrawable(R.drawable.list_bg_nor));
            weightItem.setBackground(getResources().getDrawable(R.drawable.list_bg_nor));
            goalItem.setBackground(getResources().getDrawable(R.drawable.list_bg_nor));
        }
    }
}
