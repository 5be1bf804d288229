/*
 * Runs the first-run profile screen: it collects name, gender, birth date, height and weight,
 * saves each choice at once through SKBSettingsDatabase, and then starts
 * SKBInitConnectReadyActivity. onCreate first checks a "confirm" flag in the "pref" shared
 * preferences. Without that flag, a use-confirm dialog must be accepted before setupProfileData
 * loads the saved settings into the five display strings of mProfileItemsValue and builds each
 * row. Name is edited inline in a BackPressEditText, while birth, height and weight use
 * CustomSlideBottomDialog pickers whose start positions pass through the shared mSelectItem
 * fields. NoneDoubleEvent is true while the name editor or a picker is open, and row clicks then
 * only commit the pending name instead of opening another dialog. Next moves on only when all five
 * values are set, or after the warning dialog stores defaults for the missing ones.
 */
package com.bravalia.band.Init;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.R;
import com.bravalia.band.Util.BackPressCloseHandler;
import com.bravalia.band.Util.BackPressEditText;
import com.bravalia.band.Util.BaseActivity;
import com.bravalia.band.Util.CustomDialog;
import com.bravalia.band.Util.CustomSlideBottomDialog;
import com.bravalia.band.Util.FontConverter;
import com.bravalia.band.Util.Language;
import com.bravalia.band.Util.LogUtil;
import com.bravalia.band.Util.SKBSettingsDatabase;
import com.bravalia.band.Util.ScreenConfig;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class SKBInitProfileActivity extends BaseActivity {
    /**
     * Supplies the status bar height that LayoutViewReload uses to shrink the header layouts.
     */
    private ScreenConfig mScreenConfig;
    private Language mLanguage;
    /**
     * The picker currently on screen, or null when none is shown; every row click checks it for
     * null, so a second picker never opens over the first.
     */
    private CustomSlideBottomDialog mSlidePopupDialog;
    /**
     * Confirm handler for the picker about to be built; each row click replaces it just before
     * constructing its own dialog, so the dialog receives the handler for that row.
     */
    private View.OnClickListener mButtonRightListener;

    /**
     * Display text per row: 0 name, 1 gender label, 2 birth, 3 height with " cm", 4 weight with "
     * kg". An empty string marks a value not yet set, which the Next button and the warning dialog
     * both test for.
     */
    String[] mProfileItemsValue = new String[5];

    private Button mNextBtn = null;

    private TextView mWelcome;
    private TextView mIntro;
    private TextView mNameValue;
    private TextView mBirthValue;
    private TextView mHeightValue;
    private TextView mWeightValue;


    /**
     * True while the name editor or a picker is open. Row clicks then only commit the name, and
     * refreshList, setFocueDisable and the dialog cancel and back paths set it back to false.
     */
    private boolean NoneDoubleEvent = false;
    private LinearLayout heightItem,weightItem,birthItem;
    private LinearLayout mInitProfileLayout1, mInitProfileLayout2, mInitProfileLayout3, mInitProfileLayout4;
    private LinearLayout genderItem,mNameItemText;

    private Button mGenderFemail;
    private Button mGenderMail;

    /**
     * year is the current calendar year and YEAR_OFFSET is year minus 100, the first entry of the
     * birth year column; both are set in setupBirthListView.
     */
    private int year, YEAR_OFFSET;
    private String[] BirthYearValue;
    private String[] BirthMonthValue;
    private String[] BirthDayValue;
    private String[] BirthMonthShortValue;
    private String[] heightValue;
    private String[] WeightIntegerValue;
    private String[] WeightpointValue;

    /**
     * Start indices for the picker columns, shared by the birth, height and weight rows and
     * recomputed on each row click before that row's dialog is built.
     */
    private int mSelectItem_1;
    private int mSelectItem_2;
    private int mSelectItem_3;


    /**
     * Input method service used to show, toggle and hide the keyboard for the name editor.
     */
    private InputMethodManager imm;

    /**
     * Picker index offsets: the height index is centimetres minus 30, the weight index is whole
     * kilograms minus 30, and the month and day indices are the value minus 1.
     */
    final int HEIGHT_OFFSET = 30;
    final int WEIGHT_FIRSTPOSITION_OFFSET = 30;
    final int STEP_OFFSET = 1000;
    final int MONTH_OFFSET = 1;
    final int DAY_OFFSET = 1;

    /**
     * Layout weights captured right after setContentView, before anything changes them, so
     * LayoutViewReload can restore them before each adjustment.
     */
    private float mOriginalLayout1Weight;
    private float mOriginalLayout2Weight;
    private BackPressEditText mNameEditValue;
    /**
     * Decides whether setupNameView opens the editor at once for an empty name; both setup paths
     * set it true before calling setupProfileData.
     */
    boolean isSoftKeyboardVisible;
    /**
     * Receives the back presses that did not just close the name editor.
     */
    private BackPressCloseHandler backPressCloseHandler;
    /**
     * Set when a back press closes the name editor, so the next back key reaching onKeyDown is
     * swallowed instead of going to backPressCloseHandler.
     */
    private boolean mBackKeypadDisapear = false;
    /**
     * Set by the Next handler when any of the five display values is empty, which leads to the
     * warning dialog.
     */
    private boolean noEntry = false;

    /**
     * In-memory copy of all stored settings from SKBSettingsDatabase.getAll; the save methods
     * update it alongside the database, and the picker rows read the saved birth, height and
     * weight from it to find start indices.
     */
    private ListViewItem.ListTypeSetting settings;

    private boolean mOnceInCustomDlg = false;
    /**
     * Whether saved values are shown: taken from the profileInitDone extra, true when there are no
     * extras, and forced true in setupProfileData when the database says a profile was registered.
     */
    private boolean mProfileinitdone;
    /**
     * Single blank entry used as the first column of the height picker.
     */
    final String emptyValue[] = new String[]{" "};
    /**
     * The one modal dialog, either the use-confirm or the profile warning; null when none is
     * shown, which lets each show method refuse to stack a second one.
     */
    private CustomDialog mCustomDialog;


    /**
     * Cancel on the profile warning: closes it and clears NoneDoubleEvent so the rows respond
     * again, and the user stays on this screen to fill the missing values.
     */
    private View.OnClickListener mProfileWarningButtonLeftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCustomDialog != null) {
                NoneDoubleEvent = false;
                mCustomDialog.dismiss();
                mCustomDialog = null;
            }

        }
    };

    /**
     * Next on the profile warning: stores a default for each empty slot and moves on to the
     * connect screen.
     */
    private View.OnClickListener mProfileWarningButtonRightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCustomDialog != null) {
                mCustomDialog.dismiss();
                mCustomDialog = null;

                // Only empty slots get a default; for example, with just height unset, only
                // saveProfileHeight("160") runs and the other saved values stay as they are.
                // saveProfileBirth does not update slot 2, which has no visible effect here
                // because the activity finishes right after.
                for(int i = 0; i < mProfileItemsValue.length; i++){
                    if(mProfileItemsValue[i].length() <= 0){
                        if(i == 0){
                            saveProfileName(getString(R.string.NoName));
                        }else if(i == 1){
                            saveProfileGender( 0 );
                        }
                        if(i == 2){
                            saveProfileBirth( "1980.1.1" );
                        }
                        if(i == 3){
                            saveProfileHeight("160");
                        }
                        if(i == 4){
                            saveProfileWeight("50.0");
                        }
                    }
                }
                Intent intent = new Intent();
                intent.setClass(SKBInitProfileActivity.this, SKBInitConnectReadyActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so back from the connect
                // screen does not return to the profile form.
                SKBInitProfileActivity.this.finish();
            }

        }
    };

    /**
     * Shows the consent dialog on a launch without the stored flag. The layout variant depends on
     * whether the language is zh, and accepting is handled by mButtonUseConfirmRightListener.
     */
    private void showCustomDialog() {
        mOnceInCustomDlg = true;
        if (mCustomDialog == null) {
            if(!mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh")){
                mCustomDialog = new CustomDialog(this, R.layout.activity_customdialog_use_confirm_en, getString(R.string.useconfirmTitle),
                        getString(R.string.useconfirmContent), buttonUseConfirmLeftListener, mButtonUseConfirmRightListener, getString(R.string.useconfirmNo), getString(R.string.useconfirmYes));
            }else{
                mCustomDialog = new CustomDialog(this, R.layout.activity_customdialog_use_confirm, getString(R.string.useconfirmTitle),
                        getString(R.string.useconfirmContent), buttonUseConfirmLeftListener, mButtonUseConfirmRightListener, getString(R.string.useconfirmNo), getString(R.string.useconfirmYes));
            }

            // Back on the consent dialog closes the whole activity, the same outcome as its No
            // button, and consumes the key.
            mCustomDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean Ret = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            finish();
                            Ret = true;
                        }
                        break;
                    }

                    return Ret;
                }
            });
            mCustomDialog.show();
        }
    }

    /**
     * Warns that some profile values are still empty, offering Cancel to stay and Next to continue
     * with defaults.
     */
    private void showCustomDialogProfile() {
        if (mCustomDialog == null) {
            mCustomDialog = new CustomDialog(this, R.layout.activity_customdialog_profile_warning, null,
                    getString(R.string.profileWaringPopup), mProfileWarningButtonLeftListener, mProfileWarningButtonRightListener, getString(R.string.Cancel), getString(R.string.Next));
            // Back here behaves like Cancel: the dialog closes, NoneDoubleEvent is cleared and the
            // key is consumed.
            mCustomDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean Ret = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            if (mCustomDialog != null) {
                                NoneDoubleEvent = false;
                                mCustomDialog.dismiss();
                                mCustomDialog = null;
                            }
                            Ret = true;
                        }
                        break;
                    }
                    return Ret;
                }
            });
            mCustomDialog.show();
        }
    }


    /**
     * Enables Next and binds its click handling; runs at the end of setupProfileData, after every
     * row view exists.
     */
    private void updateUI() {
        mNextBtn = (Button) findViewById(R.id.next) ;
        mNextBtn.setEnabled(true);
        mNextBtn.setTextColor( getColor( this, R.color.colorBgColor ) );
        mNextBtn.setBackground(getResources().getDrawable(R.drawable.selector_btn_click));

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    noEntry = false;
                    // A pending name edit is committed first and nothing else happens on this
                    // press; a later press then checks the five values.
                    if(mNameEditValue != null && mNameEditValue.getVisibility() == View.VISIBLE){

                        if(mNameEditValue.length() > 0) {
                            setKeyPadOut(mNameEditValue.getText().toString());
                        }else{
                            setKeyPadOut(mProfileItemsValue[0]);
                        }

                    }else {
                        // One empty slot is enough to stop the scan and show the warning.
                        for(int i=0; i < mProfileItemsValue.length; i++){
                            if(mProfileItemsValue[i].length() == 0){
                                noEntry = true;
                                break;
                            }
                        }

                        // With every slot filled, the activity moves on to the connect screen; the
                        // loop below writes a default only for a slot that is empty.
                        if( ! noEntry){
                            for(int i = 0; i < mProfileItemsValue.length; i++){
                                if(mProfileItemsValue[i].length() <= 0){
                                    if(i == 0){
                                        saveProfileName(getString(R.string.NoName));
                                    }else if(i == 1){
                                        saveProfileGender( 0 );
                                    }
                                    if(i == 2){
                                        saveProfileBirth( "1980.1.1" );
                                    }
                                    if(i == 3){
                                        saveProfileHeight("160");
                                    }
                                    if(i == 4){
                                        saveProfileWeight("50.0");
                                    }
                                }
                            }
                            Intent intent = new Intent();
                            intent.setClass(SKBInitProfileActivity.this, SKBInitConnectReadyActivity.class);
                            startActivity(intent);
                            SKBInitProfileActivity.this.finish();
                        }else{
                            showCustomDialogProfile();
                        }

                    }

            }
        });




    }

    /**
     * Order matters here: the language configuration is applied before setContentView so the
     * inflated strings use it, and the original header weights are read before any layout change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("appdev", "onCreate");

        mLanguage = Language.getInstance();
        mLanguage.changeConfiguration(this);
        NoneDoubleEvent = false;
        mBackKeypadDisapear = false;
        setContentView(R.layout.activity_init_profile);
        setOriginalLayout1Height();
        setOriginalLayout2Height();

        backPressCloseHandler = new BackPressCloseHandler(this);
/*
        This is a flag that confirmed that the Profile processing is done.
*/
        Intent intent = getIntent();
        // A missing extras bundle counts as done, but extras without the profileInitDone key read
        // as false.
        if(intent.getExtras() != null){
            mProfileinitdone = intent.getExtras().getBoolean("profileInitDone");
        }else{
            mProfileinitdone = true;
        }
        LogUtil.i("appdev", "mProfileinitdone" + mProfileinitdone);


        mScreenConfig = new ScreenConfig(this);
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        setupBgFontSize();
        setupButtonView();

        // Without the stored consent flag only the consent dialog is shown; profile setup waits
        // for its Yes button, which repeats the three calls of the else branch.
        if(! getPreferences()){
            showCustomDialog();
        }else{
            setSoftkeyboardVisible(true);
            setupProfileData();
            setEditTextOutClick();
        }


    }

    /**
     * Sets the welcome text to 18dip for zh and ko and to 19dip for other languages.
     */
    private void setupBgFontSize() {

        TextView welcome = (TextView) findViewById(R.id.welcome) ;
        if(mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh") || mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko")){
            welcome.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            welcome.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        }else{
            welcome.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 19.0F);
            welcome.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 19.0F);
        }
    }

    private void setupItemFontSize() {


        int profileTextSize = (int) FontConverter.pxToDp(this, 66);
        int genderTextSize = (int) FontConverter.pxToDp(this, 44);
        int ValueTextSize = (int) FontConverter.pxToDp(this, 55);

        int BTN_TEXT = (int) FontConverter.pxToDp(this, 48);


        int XXXBTN_TEXT = (int) FontConverter.pxToDp(this, 70);
        int XXBTN_TEXT = (int) FontConverter.pxToDp(this, 60);
        int WELCOME_BTN_TEXT = (int) FontConverter.pxToDp(this, 140);
        int INTOR_BTN_TEXT = (int) FontConverter.pxToDp(this, 360);


        int ITEM_TEXT = (int) FontConverter.pxToDp(this, 54);
        int SLIDE_TEXT = (int) FontConverter.pxToDp(this, 50);
        int SHORT_TEXT = (int) FontConverter.pxToDp(this, 72);
        int REST_TEXT = (int) FontConverter.pxToDp(this, 40);
        int XXXLINESIZE = (int) FontConverter.pxToDp(this, 36);

        int XXLINESIZE = (int) FontConverter.pxToDp(this, 30);
        int XXXDIFF = (int) FontConverter.pxToDp(this, 80);
        int XXDIFF = (int) FontConverter.pxToDp(this, 38);
        int XXXXDIFF = (int) FontConverter.pxToDp(this, 88);

        ScreenConfig mscreen = new ScreenConfig(this);

        LogUtil.i("appdev","mscreen.getScreenHeight()" + mscreen.getScreenHeight());
    }



    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i("appdev", "onPause");
    }


    /**
     * Dismissing the dialog here keeps its window from outliving the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCustomDialog != null ) {
            mCustomDialog.dismiss();
            mCustomDialog = null;
        }

        mOnceInCustomDlg = false;

        LogUtil.i("appdev", "onDestroy");
    }


    /**
     * Back is always consumed. Unless it directly follows a back press that closed the name
     * editor, backPressCloseHandler decides what it does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i("appdev", "onKeyDown");
        boolean Ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(mBackKeypadDisapear){
                    mBackKeypadDisapear = false;
                }else{
                    backPressCloseHandler.onBackPressed();
                }
                Ret = true;
                break;
        }
        return Ret;
    }


    /**
     * Forces the default locale and the incoming configuration to English, then lets mLanguage
     * reapply its own language before the configuration is passed on.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i("appdev", "onConfigurationChanged");

        Locale newLocale = new Locale("en");
        Locale.setDefault( newLocale );
        newConfig.locale = newLocale;
        mLanguage.changeConfiguration(this);

        super.onConfigurationChanged(newConfig);
    }


    /**
     * Looks up a color resource through Resources.getColor for the given context.
     */
    public static final int getColor( Context context, int id ) {
        final int version = Build.VERSION.SDK_INT;
        if ( version >= Build.VERSION_CODES.M ) {
            return context.getResources().getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * setupNameView must run last because it calls setClickItemStatus, which uses the birth,
     * height and weight row views that the three calls before it look up.
     */
    private void setupListView() {
        setupGendertListView();
        setupBirthListView();
        setupHeightListView();
        setupWeightListView();
        setupNameView();
    }

    /**
     * Loads the saved profile into mProfileItemsValue, builds every row from it and wires the Next
     * button.
     */
    private void setupProfileData() {

        SKBSettingsDatabase.init(this);
        settings = SKBSettingsDatabase.getAll();

        // A registered profile always shows its saved values, whatever the intent extra said.
        if(settings.getProfileReg()){
            mProfileinitdone = true;
        }

        // Not done: every slot becomes empty, so the name editor opens at once and all other rows
        // show nothing.
        if(! mProfileinitdone){
            for(int i=0; i< mProfileItemsValue.length; i ++){
                mProfileItemsValue[i] =  "";
            }
        }else {
            mProfileItemsValue[0] = settings.getProfileName();

            // Stored gender -1 means unset; 0 maps to the Male string and any other value to
            // Female.
            if(settings.getProfileGender() == -1 ){
                mProfileItemsValue[1] = "";
            }else if(settings.getProfileGender() == 0 ){
                mProfileItemsValue[1] = getString(R.string.Male);
            }else{
                mProfileItemsValue[1] = getString(R.string.Female);
            }

            // Outside zh and ko the birth is displayed as short month/day/year; in zh and ko it is
            // displayed as stored.
            if(!mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh") && !mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko")){
                String[] dbBirth = settings.getProfileBirth().toString().split("[.]");
                for(int i=0; i< dbBirth.length; i++){
                    LogUtil.i("appdev","dbBirth"+dbBirth[i]);
                }
                // A dotted value is taken to hold year, month and day and is rebuilt from its
                // first three parts; a value without a dot is displayed unchanged.
                if( dbBirth.length > 1 ){  //1980.1.24
                    String birth = dbBirth[0] +"." +dbBirth[1] +"." +dbBirth[2];
                    settings.setProfileBirth(birth);
                    // The month part selects the short month name: "1980.1.24" gives month index
                    // 0, so the display is the first short month name followed by /24/1980.
                    mSelectItem_1 = Integer.parseInt(settings.getProfileBirth().split("[.]")[0]) - YEAR_OFFSET;
                    mSelectItem_2 = Integer.parseInt(settings.getProfileBirth().split("[.]")[1]) - MONTH_OFFSET;
                    mSelectItem_3 = Integer.parseInt(settings.getProfileBirth().split("[.]")[2]) - DAY_OFFSET;
                    BirthMonthShortValue = getResources().getStringArray(R.array.birthmonth_short_setting);
                    mProfileItemsValue[2] = BirthMonthShortValue[mSelectItem_2] +"/" + settings.getProfileBirth().split("[.]")[2] +"/" +settings.getProfileBirth().split("[.]")[0];
                }else{
                    mProfileItemsValue[2] = settings.getProfileBirth();
                }

            }else {
                String[] dbBirth = settings.getProfileBirth().toString().split("[.]");
                for(int i=0; i< dbBirth.length; i++){
                    LogUtil.i("appdev","dbBirth"+dbBirth[i]);
                }

                // Same rebuild of a dotted year.month.day value as the other branch, but the
                // display keeps that dotted form.
                if( dbBirth.length > 1 ){  //1980.1.24
                    String birth = dbBirth[0] +"." +dbBirth[1] +"." +dbBirth[2];
                    settings.setProfileBirth(birth);
                }
                mProfileItemsValue[2] = settings.getProfileBirth();

            }

            // Height and weight are stored as bare numbers and the unit is added only for display;
            // an empty stored value stays empty so the row still counts as unset.
            mProfileItemsValue[3] =  settings.getProfileHeight();
            if(mProfileItemsValue[3].length() == 0){
                mProfileItemsValue[3] =  "";
            }else{
                mProfileItemsValue[3] = mProfileItemsValue[3] + " cm";
            }

            mProfileItemsValue[4] =  settings.getProfileWeight();
            if(mProfileItemsValue[4].length() == 0){
                mProfileItemsValue[4] = "";
            }else{
                mProfileItemsValue[4] =  mProfileItemsValue[4] + " kg";
            }
        }

        setupListView();
        updateUI();

    }


    private void setupTitleView() {

        TextView view = (TextView) findViewById(R.id.welcome) ;
        mNextBtn.setTextColor( getColor( this, R.color.colorBgColor ) );
        mNextBtn.setText( getString( R.string.Next ) );


    }

    /**
     * Finds Next and sets its label and text color; onCreate calls it before the consent check, so
     * the button is styled even while the dialog is up.
     */
    private void setupButtonView() {
        mNextBtn = (Button) findViewById(R.id.next) ;
        mNextBtn.setTextColor( getColor( this, R.color.colorBgColor ) );
        mNextBtn.setText( getString( R.string.Next ) );

    }


    /**
     * Builds the name row: an empty name opens the editor at once, otherwise the saved name is
     * shown as text that opens the editor when tapped.
     */
    private void setupNameView() {
        mNameValue = (TextView) findViewById(R.id.nameValue);
        mNameEditValue = (BackPressEditText) findViewById(R.id.nameEditValue);

        // Restores and readjusts the header layout weights before either branch.
        LayoutViewReload();

        if(mProfileItemsValue[0].length() == 0 ) {

            // Editing mode: the other rows only commit the name until setFocueDisable clears this
            // flag.
            NoneDoubleEvent = true;
            mBackKeypadDisapear = false;
            // Editor and keyboard are shown only when setSoftkeyboardVisible(true) ran earlier,
            // which both setup paths do before reaching here.
            if(getSoftkeyboardVisible()){
                mNameValue.setVisibility(View.GONE);
                mNameEditValue.setVisibility(View.VISIBLE);
                showSoftkeyboard();
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            mNameEditValue.setText(mProfileItemsValue[0]);
            mNameEditValue.setSelection(mProfileItemsValue[0].length());



            // Names are capped at 50 characters and typed without suggestions; the Done action and
            // the back key both commit the text.
            mNameEditValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            mNameEditValue.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mNameEditValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mNameEditValue.setOnEditorActionListener(onEditorDoneListener);
            mNameEditValue.setOnBackPressListener(onBackPressListener);

            mNameEditValue.requestFocus();
            mNameValue.setOnClickListener(nameValue);
            // Gives the other rows a plain background while editing; Next stays enabled so
            // pressing it commits the name.
            setClickItemStatus(false);
        }else{
            LayoutViewReload();
            mNameEditValue.setVisibility(View.GONE);
            mNameValue.setText(mProfileItemsValue[0]);
            mNameValue.setVisibility(View.VISIBLE);

            mNameValue.setOnClickListener(nameValue);
            setClickItemStatus(true);
        }

    }

    private void showSoftkeyboard(){
        imm.showSoftInput(mNameEditValue, 0);
    }

    private void hideSoftKeyboard() {
        imm.hideSoftInputFromWindow(mNameEditValue.getWindowToken(), 0);
    }



    /**
     * Makes taps on the header, welcome text, intro and row layouts commit an open name edit.
     * mNameEditValue must already be set, so this runs after setupProfileData.
     */
    private void setEditTextOutClick() {

        mInitProfileLayout1 = (LinearLayout) findViewById(R.id.initProfileLayout1);
        mWelcome = (TextView)findViewById(R.id.welcome);
        mInitProfileLayout3 = (LinearLayout) findViewById(R.id.initProfileLayout3);
        mIntro = (TextView)findViewById(R.id.intro);
        mInitProfileLayout4 = (LinearLayout) findViewById(R.id.initProfileLayout4);
        mNameItemText = (LinearLayout) findViewById(R.id.nameItemLayout);
        genderItem = (LinearLayout) findViewById(R.id.genderItem);
        mInitProfileLayout2 = (LinearLayout) findViewById(R.id.initProfileLayout2);

        mBackKeypadDisapear = false;
        mInitProfileLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing unless the editor is showing; a cleared field falls back to
                // the name currently in slot 0.
                if(mNameEditValue.getVisibility() == View.VISIBLE) {
                    if(mNameEditValue.length() > 0) {
                        setKeyPadOut(mNameEditValue.getText().toString());
                    }else{
                        setKeyPadOut(mProfileItemsValue[0]);
                    }

                }

            }
        });
        mWelcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNameEditValue.getVisibility() == View.VISIBLE) {
                    if(mNameEditValue.length() > 0) {
                        setKeyPadOut(mNameEditValue.getText().toString());
                    }else{
                        setKeyPadOut(mProfileItemsValue[0]);
                    }

                }

            }
        });

        mInitProfileLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNameEditValue.getVisibility() == View.VISIBLE) {
                    if(mNameEditValue.length() > 0) {
                        setKeyPadOut(mNameEditValue.getText().toString());
                    }else{
                        setKeyPadOut(mProfileItemsValue[0]);
                    }

                }

            }
        });
        mIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNameEditValue.getVisibility() == View.VISIBLE) {
                    if(mNameEditValue.length() > 0) {
                        setKeyPadOut(mNameEditValue.getText().toString());
                    }else{
                        setKeyPadOut(mProfileItemsValue[0]);
                    }

                }

            }
        });

        mInitProfileLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNameEditValue.getVisibility() == View.VISIBLE) {
                    if(mNameEditValue.length() > 0) {
                        setKeyPadOut(mNameEditValue.getText().toString());
                    }else{
                        setKeyPadOut(mProfileItemsValue[0]);
                    }

                }

            }
        });
        mNameItemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNameEditValue.getVisibility() == View.VISIBLE) {
                    if(mNameEditValue.length() > 0) {
                        setKeyPadOut(mNameEditValue.getText().toString());
                    }else{
                        setKeyPadOut(mProfileItemsValue[0]);
                    }

                }

            }
        });

        genderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNameEditValue.getVisibility() == View.VISIBLE) {
                    if(mNameEditValue.length() > 0) {
                        setKeyPadOut(mNameEditValue.getText().toString());
                    }else{
                        setKeyPadOut(mProfileItemsValue[0]);
                    }

                }

            }
        });
        mInitProfileLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNameEditValue.getVisibility() == View.VISIBLE) {
                    if(mNameEditValue.length() > 0) {
                        setKeyPadOut(mNameEditValue.getText().toString());
                    }else{
                        setKeyPadOut(mProfileItemsValue[0]);
                    }

                }

            }
        });
    }


    private TextView.OnEditorActionListener onEditorDoneListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            LogUtil.i("appdev", "actionId ==>" + actionId);
            // Done on the keyboard commits the name; returning false leaves the action to the
            // editor's default handling as well.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                    if(mNameEditValue.length() > 0) {
                        setKeyPadOut(mNameEditValue.getText().toString());
                    }else{
                        setKeyPadOut(mProfileItemsValue[0]);
                    }
                    mBackKeypadDisapear = false;

            }

            return false;
        }
    };


    /**
     * Commits a name: closes the editor, saves the name, which also marks the profile registered,
     * and redraws every row. An empty argument is saved as an empty name, so slot 0 still counts
     * as unset when Next is pressed.
     */
    private void setKeyPadOut(String name) {
        setFocueDisable();
        saveProfileName( name );
        refreshList();
    }

    /**
     * Hides the keyboard only if a view has focus, then swaps the editor for the text view,
     * restores the row backgrounds and clears NoneDoubleEvent.
     */
    private void setFocueDisable(){
        if (getCurrentFocus() != null) {
            hideSoftKeyboard();
            if(mNameEditValue != null) {
                mNameEditValue.clearFocus();
            }

        }

        if(mNameEditValue != null) {
            mNameEditValue.setVisibility(View.GONE);
            mNameValue.setVisibility(View.VISIBLE);
        }

        setClickItemStatus(true);
        NoneDoubleEvent = false;
    }

    /**
     * Back inside the editor commits like Done and records that the back key was used by the
     * editor.
     */
    private void didBackPressOnEditText() {
        mBackKeypadDisapear = true;
        if(mNameEditValue.length() > 0) {
            setKeyPadOut(mNameEditValue.getText().toString());
        }else{
            setKeyPadOut(mProfileItemsValue[0]);
        }
    }

    private BackPressEditText.OnBackPressListener onBackPressListener = new BackPressEditText.OnBackPressListener() {
        @Override
        public void onBackPress() {
            didBackPressOnEditText();

        }
    };



    private void setSoftkeyboardVisible(boolean visible){
        isSoftKeyboardVisible = visible;

    }

    private boolean getSoftkeyboardVisible(){
        return isSoftKeyboardVisible;
    }

    /**
     * true gives the birth, height and weight rows the clickable selector background, false a
     * plain background; the false case also keeps Next enabled.
     */
    private void setClickItemStatus(boolean status){
        if(status){
            birthItem.setBackground(getResources().getDrawable(R.drawable.list_selector_btn_click));
            heightItem.setBackground(getResources().getDrawable(R.drawable.list_selector_btn_click));
            weightItem.setBackground(getResources().getDrawable(R.drawable.list_selector_btn_click));
        }else{
            birthItem.setBackground(getResources().getDrawable(R.drawable.list_bg_nor));
            heightItem.setBackground(getResources().getDrawable(R.drawable.list_bg_nor));
            weightItem.setBackground(getResources().getDrawable(R.drawable.list_bg_nor));
            mNextBtn.setEnabled(true);
        }

    }

    /**
     * Draws the gender switch: the switch_g00 pair for unset, g02 for Male and g01 for Female,
     * chosen by comparing the label string in slot 1.
     */
    private void setupGendertListView() {
        mGenderFemail = (Button) findViewById(R.id.femaie);
        mGenderMail = (Button) findViewById(R.id.maie);

        if (mProfileItemsValue[1].length() == 0) {
            mGenderFemail.setBackgroundResource(R.drawable.switch_g00_l) ;
            mGenderMail.setBackgroundResource(R.drawable.switch_g00_r);
        }else if(mProfileItemsValue[1].equalsIgnoreCase(getString(R.string.Male))){
            mGenderFemail.setBackgroundResource(R.drawable.switch_g02_l) ;
            mGenderMail.setBackgroundResource(R.drawable.switch_g02_r);

        }else{
            mGenderFemail.setBackgroundResource(R.drawable.switch_g01_l) ;
            mGenderMail.setBackgroundResource(R.drawable.switch_g01_r);
        }

        mGenderFemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While editing, a gender tap only commits the name; otherwise it saves 1 for
                // female, updates the switch and redraws the rows.
                if(NoneDoubleEvent){
                    if(mNameEditValue.getVisibility() == View.VISIBLE) {
                        if(mNameEditValue.length() > 0) {
                            setKeyPadOut(mNameEditValue.getText().toString());
                        }else{
                            setKeyPadOut(mProfileItemsValue[0]);
                        }
                    }
                }else{
                    saveProfileGender(1);
                    mGenderFemail.setBackgroundResource(R.drawable.switch_g01_l) ;
                    mGenderMail.setBackgroundResource(R.drawable.switch_g01_r);
                    refreshList();
                }
            }
        });

        mGenderMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NoneDoubleEvent){
                    if(mNameEditValue.getVisibility() == View.VISIBLE) {
                        if(mNameEditValue.length() > 0) {
                            setKeyPadOut(mNameEditValue.getText().toString());
                        }else{
                            setKeyPadOut(mProfileItemsValue[0]);
                        }
                    }
                }else{
                    // Male is stored as 0, the same value the default paths write.
                    saveProfileGender(0);
                    mGenderFemail.setBackgroundResource(R.drawable.switch_g02_l) ;
                    mGenderMail.setBackgroundResource(R.drawable.switch_g02_r);
                    refreshList();
                }
            }
        });
    }

    /**
     * Builds the three birth picker columns and the birth row's click handler.
     */
    private void setupBirthListView() {
        LogUtil.i("appdev", "NoneDoubleEvent ===>" + NoneDoubleEvent);
        mBirthValue = (TextView) findViewById(R.id.birthValue);

        mBirthValue.setText(mProfileItemsValue[2]);
        // 101 years, from 100 years before the current year up to it; year y sits at index y minus
        // YEAR_OFFSET, so the current year is index 100.
        BirthYearValue = new String[101];
        year = Calendar.getInstance().get(Calendar.YEAR);
        YEAR_OFFSET = ( year - 100 );
        for (int i = YEAR_OFFSET; i <= year; i++) {
            // zh and ko entries get the localized YEAR, MONTH and DAY suffixes, which the confirm
            // handler splits off again to recover the numbers.
            if(mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh") ||mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko") ){
                BirthYearValue[i-YEAR_OFFSET] = Integer.toString(i) + getString(R.string.YEAR);
            }else{
                BirthYearValue[i-YEAR_OFFSET] = Integer.toString(i);
            }
        }

        // Month and day labels come from string arrays; in the non-zh, non-ko path the stored
        // month is the selected month index plus 1.
        BirthMonthValue = getResources().getStringArray(R.array.birthmonth_setting);
        BirthDayValue = getResources().getStringArray(R.array.birthday_setting);


        for (int i = 0; i < BirthMonthValue.length; i++) {
            if(mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh") || mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko")){
                BirthMonthValue[i] = (BirthMonthValue[i] + getString(R.string.MONTH));
            }else{
                BirthMonthValue[i] = BirthMonthValue[i];
            }
        }

        for (int i = 0; i < BirthDayValue.length; i++) {
            if(mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh") || mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko")){
                BirthDayValue[i] = (BirthDayValue[i] + getString(R.string.DAY));
            }else{
                BirthDayValue[i] = BirthDayValue[i];
            }

        }

        birthItem = (LinearLayout) findViewById(R.id.birthItem);


        birthItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NoneDoubleEvent){
                    if(mNameEditValue.getVisibility() == View.VISIBLE) {
                        if(mNameEditValue.length() > 0) {
                            setKeyPadOut(mNameEditValue.getText().toString());
                        }else{
                            setKeyPadOut(mProfileItemsValue[0]);
                        }

                    }
                }else{
                    // Without a birth date the picker opens on 1980 and the first month and day,
                    // or on the current year if that is earlier than 1980.
                    if(mProfileItemsValue[2].length() == 0 ){
                        if(year < 1980){
                            mSelectItem_1 = year - YEAR_OFFSET;
                            mSelectItem_2 = 0;
                            mSelectItem_3 = 0;
                        }else{
                            mSelectItem_1 = 1980 - YEAR_OFFSET;
                            mSelectItem_2 = 0;
                            mSelectItem_3 = 0;
                        }
                    }else{
                        // A saved birth in year.month.day form is turned back into indices: year
                        // minus YEAR_OFFSET, month minus 1, day minus 1.
                        mSelectItem_1 = Integer.parseInt(settings.getProfileBirth().split("[.]")[0]) - YEAR_OFFSET;
                        mSelectItem_2 = Integer.parseInt(settings.getProfileBirth().split("[.]")[1]) - MONTH_OFFSET;
                        mSelectItem_3 = Integer.parseInt(settings.getProfileBirth().split("[.]")[2]) - DAY_OFFSET;
                    }

                    mButtonRightListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String birth = null;
                            // Outside zh and ko the stored month is the picker's month index plus
                            // 1, while year and day come from the entry strings; the display is
                            // short month/day/year.
                            if (!mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh") && !mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko")) {
                                birth = mSlidePopupDialog.getCurrentItemString_1().toString() +"." + String.valueOf(mSlidePopupDialog.getCurrentItem_2() + 1)  +"." +mSlidePopupDialog.getCurrentItemString_3().toString();
                                mProfileItemsValue[2] = getResources().getStringArray(R.array.birthmonth_short_setting)[mSlidePopupDialog.getCurrentItem_2()] +"/"+ mSlidePopupDialog.getCurrentItemString_3().toString() +"/" + mSlidePopupDialog.getCurrentItemString_1().toString() ;
                                saveProfileBirth(birth);
                            } else {
                                // In zh and ko each entry is split on its suffix to get the bare
                                // number, and the display string equals the stored year.month.day.
                                String[] year = mSlidePopupDialog.getCurrentItemString_1().toString().split(getString(R.string.YEAR));
                                String[] month = mSlidePopupDialog.getCurrentItemString_2().toString().split(getString(R.string.MONTH));
                                String[] day = mSlidePopupDialog.getCurrentItemString_3().toString().split(getString(R.string.DAY));
                                birth = year[0] + "." + month[0] + "." + day[0];
                                mProfileItemsValue[2] = birth;
                                saveProfileBirth(birth);
                            }

                            refreshList();

                            if (mSlidePopupDialog != null) {
                                mSlidePopupDialog.close();
                                mSlidePopupDialog.dismiss();
                            }
                            mSlidePopupDialog = null;
                        }

                    };

                    // Only one picker at a time. NoneDoubleEvent stays true until confirm, cancel
                    // or back clears it, through refreshList or the handlers.
                    if (mSlidePopupDialog == null && !NoneDoubleEvent) {

                        NoneDoubleEvent = true;
                        if (!mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh") && !mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko")) {
                            // The en layout variant is used outside zh and ko; both variants get
                            // the same three columns and the start indices computed above.
                            mSlidePopupDialog = new CustomSlideBottomDialog(SKBInitProfileActivity.this, getString(R.string.Birth), R.layout.slide_up_birth_en, buttonLeftListener, mButtonRightListener,
                                    Arrays.asList(BirthYearValue), Arrays.asList(BirthMonthValue), Arrays.asList(BirthDayValue), mSelectItem_1, mSelectItem_2, mSelectItem_3, R.id.slidePopupBirth, R.id.slidePopupBirthEmpty);
                        } else {
                            mSlidePopupDialog = new CustomSlideBottomDialog(SKBInitProfileActivity.this, getString(R.string.Birth), R.layout.slide_up_birth, buttonLeftListener, mButtonRightListener,
                                    Arrays.asList(BirthYearValue), Arrays.asList(BirthMonthValue), Arrays.asList(BirthDayValue), mSelectItem_1, mSelectItem_2, mSelectItem_3, R.id.slidePopupBirth, R.id.slidePopupBirthEmpty);
                        }

                        // Back on a picker behaves like its cancel button: it closes without
                        // saving and clears NoneDoubleEvent.
                        mSlidePopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean Ret = false;
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_BACK: {
                                        NoneDoubleEvent = false;

                                        if (mSlidePopupDialog != null) {
                                            mSlidePopupDialog.close();
                                            mSlidePopupDialog.dismiss();
                                        }
                                        mSlidePopupDialog = null;
                                        Ret = true;
                                    }
                                    break;
                                }
                                return Ret;
                            }
                        });

                        mSlidePopupDialog.show();
                    }

                }

            }
        });
    }

    /**
     * The height picker has a single blank first column, the height values in the middle column
     * and a fixed cm column.
     */
    private void setupHeightListView() {
        final String unitValue[] = new String[]{"cm"};
        heightValue = getResources().getStringArray(R.array.height_setting);

        mHeightValue = (TextView) findViewById(R.id.heightValue);
        mHeightValue.setText(mProfileItemsValue[3]);



        heightItem = (LinearLayout) findViewById(R.id.heightItem);
        heightItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NoneDoubleEvent){
                    if(mNameEditValue.getVisibility() == View.VISIBLE) {
                        if(mNameEditValue.length() > 0) {
                            setKeyPadOut(mNameEditValue.getText().toString());
                        }else{
                            setKeyPadOut(mProfileItemsValue[0]);
                        }

                    }
                }else{
                    // Unset height opens at index 130, which the minus 30 offset maps to 160, the
                    // default the warning dialog stores. A saved height h opens at h minus 30, so
                    // 175 opens at 145.
                    if(mProfileItemsValue[3].length() == 0 ){
                        mSelectItem_1 =  130 ;
                    }else{
                        mSelectItem_1 = Integer.parseInt(settings.getProfileHeight()) - HEIGHT_OFFSET;
                    }

                    mButtonRightListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the middle column string is stored, as the bare height without
                            // unit.
                            saveProfileHeight(mSlidePopupDialog.getCurrentItemString_2());
                            refreshList();

                            if (mSlidePopupDialog != null) {
                                mSlidePopupDialog.close();
                                mSlidePopupDialog.dismiss();
                            }
                            mSlidePopupDialog = null;
                        }
                    };

                    // Same single-picker guard as the birth row; the first and third columns
                    // always start at index 0.
                    if (mSlidePopupDialog == null && !NoneDoubleEvent) {
                        NoneDoubleEvent = true;
                        mSlidePopupDialog = new CustomSlideBottomDialog(SKBInitProfileActivity.this, getString(R.string.Height), R.layout.slide_up_height, buttonLeftListener, mButtonRightListener,
                                Arrays.asList(emptyValue), Arrays.asList(heightValue), Arrays.asList(unitValue), 0, mSelectItem_1, 0, R.id.slidePopupHeight, R.id.slidePopupHeightEmpty);
                        mSlidePopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean Ret = false;
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_BACK: {
                                        NoneDoubleEvent = false;

                                        if (mSlidePopupDialog != null) {
                                            mSlidePopupDialog.close();
                                            mSlidePopupDialog.dismiss();
                                        }
                                        mSlidePopupDialog = null;
                                        Ret = true;
                                    }
                                    break;
                                }
                                return Ret;
                            }
                        });

                        mSlidePopupDialog.show();
                    }



                }

            }
        });

    }

    /**
     * Weight picker: whole kilograms in the first column and the fractional part in the second.
     */
    private void setupWeightListView() {
        final String[] unitValue = new String[]{"kg"};

        WeightIntegerValue = getResources().getStringArray(R.array.weight_setting_integer);
        WeightpointValue = getResources().getStringArray(R.array.weight_setting_point);



        mWeightValue = (TextView) findViewById(R.id.weightValue);
        mWeightValue.setText(mProfileItemsValue[4]);

        weightItem = (LinearLayout) findViewById(R.id.weightItem);
        weightItem.setBackground(getResources().getDrawable(R.drawable.list_last_selector_btn_click));

        weightItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NoneDoubleEvent){
                    if(mNameEditValue.getVisibility() == View.VISIBLE) {
                        if(mNameEditValue.length() > 0) {
                            setKeyPadOut(mNameEditValue.getText().toString());
                        }else{
                            setKeyPadOut(mProfileItemsValue[0]);
                        }

                    }
                }else{
                    // Unset weight opens at whole index 20, which the minus 30 offset maps to 50,
                    // and fraction index 0. A saved "62.5" opens at 32 and 5, since the fraction
                    // digits are parsed and used directly as the index.
                    if(mProfileItemsValue[4].length() == 0 ){
                        mSelectItem_1 =  20 ;
                        mSelectItem_2 =  0 ;
                    }else{
                        mSelectItem_1 = Integer.parseInt(settings.getProfileWeight().split("[.]")[0])  - WEIGHT_FIRSTPOSITION_OFFSET;
                        mSelectItem_2 = Integer.parseInt(settings.getProfileWeight().split("[.]")[1]);
                    }

                    mButtonRightListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stored weight is the two entry strings joined with nothing
                            // between them, so any separator must come from the entries; the row
                            // click later splits the saved value on a dot.
                            String totalWeight = mSlidePopupDialog.getCurrentItemString_1().toString() + mSlidePopupDialog.getCurrentItemString_2().toString();
                            saveProfileWeight(totalWeight);
                            refreshList();

                            if (mSlidePopupDialog != null) {
                                mSlidePopupDialog.close();
                                mSlidePopupDialog.dismiss();
                            }
                            mSlidePopupDialog = null;
                        }
                    };

                    if (mSlidePopupDialog == null && !NoneDoubleEvent) {
                        NoneDoubleEvent = true;

                        // This picker has only two columns; the third is passed as null.
                        mSlidePopupDialog  = new CustomSlideBottomDialog(SKBInitProfileActivity.this,getString(R.string.Weight), R.layout.slide_up_weight, buttonLeftListener, mButtonRightListener,
                                Arrays.asList(WeightIntegerValue), Arrays.asList(WeightpointValue), null, mSelectItem_1, mSelectItem_2, 0, R.id.slidePopupWeight, R.id.slidePopupWeightEmpty);

                        mSlidePopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean Ret = false;
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_BACK: {
                                        NoneDoubleEvent = false;
                                        if (mSlidePopupDialog != null) {
                                            mSlidePopupDialog.close();
                                            mSlidePopupDialog.dismiss();
                                        }
                                        mSlidePopupDialog = null;
                                        Ret = true;
                                    }
                                    break;
                                }
                                return Ret;
                            }
                        });




                        mSlidePopupDialog.show();
                    }



                }

            }
        });


        }

    /**
     * Each save method updates the in-memory settings and the database, and marks the profile
     * registered the first time any value is saved.
     */
    private void saveProfileName(String name){
        mProfileItemsValue[0] = name;
        settings.setProfileName( name );
        SKBSettingsDatabase.updateProfileName(name);

        if(! settings.getProfileReg()) {
            settings.setProfileReg(true);
            SKBSettingsDatabase.updateProfileReg(true);
        }
    }

    /**
     * 0 is Male and any other value Female, matching the mapping used when the profile is loaded.
     */
    private void saveProfileGender( int gender){
        if(gender == 0){
            mProfileItemsValue[1] = getString(R.string.Male);
        }else{
            mProfileItemsValue[1] = getString(R.string.Female);
        }

        settings.setProfileGender(gender);
        SKBSettingsDatabase.updateProfileGender(gender);

        if(! settings.getProfileReg()) {
            settings.setProfileReg(true);
            SKBSettingsDatabase.updateProfileReg(true);
        }
    }

    /**
     * Unlike the other save methods, this one leaves slot 2 alone; callers set the birth display
     * string themselves.
     */
    private void saveProfileBirth( String birth){
        settings.setProfileBirth(birth);
        SKBSettingsDatabase.updateProfileBirth(birth);

        if(! settings.getProfileReg()) {
            settings.setProfileReg(true);
            SKBSettingsDatabase.updateProfileReg(true);
        }

    }

    /**
     * The display gets " cm" appended, while the settings and the database receive the bare value.
     */
    private void saveProfileHeight( String height){
        mProfileItemsValue[3] = height +" cm";

        settings.setProfileHeight(height);
        SKBSettingsDatabase.updateProfileHeight(height);

        if(! settings.getProfileReg()) {
            settings.setProfileReg(true);
            SKBSettingsDatabase.updateProfileReg(true);
        }
    }

    /**
     * The display gets " kg" appended, while the settings and the database receive the value as
     * given.
     */
    private void saveProfileWeight( String weight){
        mProfileItemsValue[4] = weight +" kg";

        settings.setProfileWeight(weight);
        SKBSettingsDatabase.updateProfileWeight(weight);

        if(! settings.getProfileReg()) {
            settings.setProfileReg(true);
            SKBSettingsDatabase.updateProfileReg(true);
        }
    }



    /**
     * Always leaves the name row in display mode, with the editor hidden and the tap handler
     * attached.
     */
    private void refreshNameView(){
        LayoutViewReload();
        mNameEditValue.setVisibility(View.GONE);
        mNameValue.setText(mProfileItemsValue[0]);
        mNameValue.setVisibility(View.VISIBLE);
        mNameValue.setOnClickListener(nameValue);
    }

    /**
     * Redraws the gender switch with the same label-based mapping used when the row is first
     * built.
     */
    private void refreshGenderView(){
        if (mProfileItemsValue[1].length() == 0) {
            mGenderFemail.setBackgroundResource(R.drawable.switch_g00_l) ;
            mGenderMail.setBackgroundResource(R.drawable.switch_g00_r);
        }else if(mProfileItemsValue[1].equalsIgnoreCase(getString(R.string.Male))){
            mGenderFemail.setBackgroundResource(R.drawable.switch_g02_l);
            mGenderMail.setBackgroundResource(R.drawable.switch_g02_r);
        }else{
            mGenderFemail.setBackgroundResource(R.drawable.switch_g01_l) ;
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

    /**
     * Clears NoneDoubleEvent and redraws every row from mProfileItemsValue; called after each
     * save.
     */
    public void refreshList() {
        NoneDoubleEvent = false;
        refreshNameView();
        refreshGenderView();
        refreshBirthView();
        refreshHeightView();
        refreshWeightView();
    }


    /**
     * Opens the inline name editor from the name text, but only while no picker is open.
     */
    private View.OnClickListener nameValue = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mSlidePopupDialog == null) {
                NoneDoubleEvent = true;
                mBackKeypadDisapear = false;

                setClickItemStatus(false);
                mNameValue.setVisibility(View.GONE);
                mNameEditValue.setVisibility(View.VISIBLE);
                mNameEditValue.setText(mProfileItemsValue[0]);

                mNameEditValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                mNameEditValue.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                mNameEditValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                mNameEditValue.setOnEditorActionListener(onEditorDoneListener);
                mNameEditValue.setOnBackPressListener(onBackPressListener);

                mNameEditValue.requestFocus();
                mNameEditValue.setSelection(mProfileItemsValue[0].length());
                // Forces the keyboard open for the editor.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                // The touch listener consumes every touch and only shows the keyboard again, so
                // taps inside the field do not reach the editor's own touch handling.
                mNameEditValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        showSoftkeyboard();
                        return true;
                    }
                });
            }

        }
    };
    /**
     * Cancel on any picker: closes it without saving and clears NoneDoubleEvent.
     */
    private View.OnClickListener buttonLeftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NoneDoubleEvent = false;
            if (mSlidePopupDialog != null) {
                mSlidePopupDialog.close();
                mSlidePopupDialog.dismiss();
            }
            mSlidePopupDialog = null;
        }
    };

    /**
     * Records layout 1's weight from the freshly inflated layout for later restores.
     */
    private void setOriginalLayout1Height(){
        LinearLayout initProfileLayout1 = (LinearLayout) findViewById(R.id.initProfileLayout1) ;
        LinearLayout.LayoutParams initProfileLayout1Parm = (LinearLayout.LayoutParams)initProfileLayout1.getLayoutParams();

        mOriginalLayout1Weight = initProfileLayout1Parm.weight;
    }

    private void setOriginalLayout2Height(){
        LinearLayout initProfileLayout2 = (LinearLayout) findViewById(R.id.initProfileLayout2) ;
        LinearLayout.LayoutParams initProfileLayout2Parm = (LinearLayout.LayoutParams)initProfileLayout2.getLayoutParams();

        mOriginalLayout2Weight = initProfileLayout2Parm.weight;
    }

    private float getOriginalLayout1Weight(){
        return mOriginalLayout1Weight;
    }

    private float getOriginalLayout2Weight(){
        return mOriginalLayout2Weight;
    }

    private void LayoutEditReload() {

        setInitOriginalLayout();

        LinearLayout initProfileLayout1 = (LinearLayout) findViewById(R.id.initProfileLayout1) ;
        LinearLayout.LayoutParams initProfileLayout1Parm = (LinearLayout.LayoutParams)initProfileLayout1.getLayoutParams();
        if(mScreenConfig.getStatusBarHeight() > 60){
            initProfileLayout1Parm.height -=  60;
            int minusEmpty = mScreenConfig.getStatusBarHeight() - 60;
            LinearLayout initProfileLayout2 = (LinearLayout) findViewById(R.id.initProfileLayout2) ;
            LinearLayout.LayoutParams initProfileLayout2Parm = (LinearLayout.LayoutParams)initProfileLayout2.getLayoutParams();
            initProfileLayout2Parm.height -=  minusEmpty;
        }else{
            initProfileLayout1Parm.height -=  mScreenConfig.getStatusBarHeight() ;
            LinearLayout initProfileLayout2 = (LinearLayout) findViewById(R.id.initProfileLayout2) ;
            LinearLayout.LayoutParams initProfileLayout2Parm = (LinearLayout.LayoutParams)initProfileLayout2.getLayoutParams();
            initProfileLayout2Parm.height +=  mScreenConfig.getStatusBarHeight();
        }



    }

    /**
     * Restores both header weights. If the status bar height is over 60, layout 1 then loses 60
     * and layout 2 loses the rest of the bar height; otherwise layout 1 loses the whole bar
     * height. With 72, layout 1 loses 60 and layout 2 loses 12; with 48, layout 1 loses 48.
     * Restoring first keeps repeated calls from stacking.
     */
    private void LayoutViewReload() {

        setInitOriginalLayout();

        LinearLayout initProfileLayout1 = (LinearLayout) findViewById(R.id.initProfileLayout1) ;
        LinearLayout.LayoutParams initProfileLayout1Parm = (LinearLayout.LayoutParams)initProfileLayout1.getLayoutParams();
        if(mScreenConfig.getStatusBarHeight() > 60){
            initProfileLayout1Parm.weight -=  60;
            int minusEmpty = mScreenConfig.getStatusBarHeight() - 60;
            LinearLayout initProfileLayout2 = (LinearLayout) findViewById(R.id.initProfileLayout2) ;
            LinearLayout.LayoutParams initProfileLayout2Parm = (LinearLayout.LayoutParams)initProfileLayout2.getLayoutParams();
            initProfileLayout2Parm.weight -=  minusEmpty;
        }else{
            initProfileLayout1Parm.weight -=  mScreenConfig.getStatusBarHeight() ;
        }



    }

    private void setInitOriginalLayout(){
        LinearLayout initProfileLayout1 = (LinearLayout) findViewById(R.id.initProfileLayout1) ;
        LinearLayout.LayoutParams initProfileLayout1Parm = (LinearLayout.LayoutParams)initProfileLayout1.getLayoutParams();
        initProfileLayout1Parm.weight = getOriginalLayout1Weight();

        LinearLayout initProfileLayout2 = (LinearLayout) findViewById(R.id.initProfileLayout2) ;
        LinearLayout.LayoutParams initProfileLayout2Parm = (LinearLayout.LayoutParams)initProfileLayout2.getLayoutParams();
        initProfileLayout2Parm.weight = getOriginalLayout2Weight();
    }


    /**
     * Stores the consent flag with commit, which writes synchronously before the profile setup
     * continues.
     */
    private void savePreferences(boolean confirm) {

        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("confirm", confirm);
        editor.commit();
    }

    /**
     * Reads the consent flag from the same "pref" file; it is false when never written.
     */
    private boolean getPreferences() {

        boolean confirm = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE).getBoolean("confirm", false);

        return confirm;
    }

    /**
     * No on the consent dialog closes the activity without setting up the profile.
     */
    private View.OnClickListener buttonUseConfirmLeftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Yes on the consent dialog: closes it, stores consent so later launches skip the dialog, and
     * runs the same setup that onCreate runs when consent already exists.
     */
    private View.OnClickListener mButtonUseConfirmRightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCustomDialog != null) {
                mCustomDialog.dismiss();
                mCustomDialog = null;
            }
            savePreferences(true);
            mOnceInCustomDlg = false;
            setSoftkeyboardVisible(true);
            setupProfileData();
            setEditTextOutClick();

        }
    };



}
