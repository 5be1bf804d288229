/*
 * Shows a settings screen holding a long formatted terms-of-use text followed by a license text
 * read from a raw resource. onCreate registers the activity, applies the language configuration,
 * inflates the layout, wires the back button and builds the text once. setupTextView appends
 * string resources in a fixed order, wrapping most of them in a LeadingMarginSpan so section
 * titles sit flush and numbered items and sub-items are indented at different depths. It then
 * appends the UTF-8 text that readTxt decodes from the raw license file. onResume and onPause
 * report visibility to ApplicationStateChecker, and onResume passes this activity to the service
 * callback object whenever that object is non-null.
 */
package com.bravalia.band.Setting.Information;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravalia.band.R;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.Util.ApplicationStateChecker;
import com.bravalia.band.Util.BaseActivity;
import com.bravalia.band.Util.Language;
import com.bravalia.band.Util.LogUtil;
import com.bravalia.band.Util.ScreenConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Read-only screen: the only user interaction is the back button, so no state is saved or restored
 * beyond what the framework does.
 */
public class SKBSettingTermsofUseActivity extends BaseActivity {
	/**
	 * Log prefix built from the class's simple name plus "> ", giving
	 * "SKBSettingTermsofUseActivity> ".
	 */
	private static final String TAG_CLASS = SKBSettingTermsofUseActivity.class.getSimpleName() + "> ";
	/**
	 * Set in onCreate and reused by onConfigurationChanged and readTxt, so both of those rely on
	 * onCreate having run first.
	 */
	private Language mLanguage;
	/**
	 * Obtained once in onCreate from SKBServiceCallBack.getInstance(); onResume checks it for null
	 * before use.
	 */
	private SKBServiceCallBack mBleServiceMgr;
	/**
	 * Holds the terms view found in setupTextView, which fills it with all of the screen's text.
	 */
	private TextView mTextView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this instance to the actList inherited from BaseActivity.
        actList.add(this);
		mLanguage = Language.getInstance();
		// Runs before setContentView and setupTextView, so any configuration it applies is already
		// in place when the layout is inflated and the getString calls read their text.
		mLanguage.changeConfiguration(this);
        mBleServiceMgr = SKBServiceCallBack.getInstance();
        // Must come before setupPrev and setupTextView, because their findViewById lookups only
        // find views after the layout is set.
        setContentView(R.layout.activity_settings_info_termsofuse);
        setupPrev();
		// Builds the whole text once per creation; a recreated activity rebuilds it from scratch,
		// because setText replaces any earlier content.
		setupTextView();
	}


	@Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with view_paused in onPause, so ApplicationStateChecker sees one resumed call and
        // one paused call for each foreground period.
        ApplicationStateChecker.view_resumed();

        // Runs on every resume, so the activity is handed over again each time it returns to the
        // foreground, not only on first start.
        if(mBleServiceMgr != null)
			mBleServiceMgr.setBleDisconncetDialog(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        ApplicationStateChecker.view_paused();
    }

	/**
	 * Android calls this instead of recreating the activity only for configuration changes the
	 * activity declares it handles itself.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.i("ssooki", "onConfigurationChanged");

		// Forces English whatever locale the incoming configuration carried: the JVM default is
		// replaced, and the new configuration's locale is overwritten before anything else reads
		// it.
		Locale locale = new Locale("en");
		Locale.setDefault(locale);
		newConfig.locale = locale;
		// Reapplies the language configuration after the locale has been forced to English; super
		// is called last, so the framework receives newConfig with its locale already set to
		// English.
		mLanguage.changeConfiguration(this);
		super.onConfigurationChanged(newConfig);
	}

	private void setupPrev() {
		final Button prev = (Button) findViewById(R.id.prev);
		// Pressing the button finishes this activity, so the user returns to whichever activity
		// lies beneath it in the back stack.
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    private void setupTextView() {
		mTextView = (TextView) findViewById(R.id.TermsofUseContents);
		// setText with the intro plus a blank line starts the text afresh; every later step uses
		// append, so the order of the calls below is the order shown on screen.
		mTextView.setText(getString(R.string.terms_intro)+"\n\n");
		// Built from the application context only to convert dp margins into pixels for this
		// device's density.
		ScreenConfig mScreen = new ScreenConfig(this.getApplicationContext());

		// Section titles are appended as plain strings with no span, so they start at the left
		// edge, while the body paragraphs that follow are indented.
		mTextView.append(getString(R.string.terms_1_title));

		// Each value is cast to int, which drops any fraction, so a conversion returning 42.75
		// gives a 42-pixel margin. The names give the dp amounts: 16, 25, 42, 60 and 80.
		int margine_16 = (int)mScreen.convertDpToPixel(16);
		int margine_25 = (int)mScreen.convertDpToPixel(25);
		int margine_42 = (int)mScreen.convertDpToPixel(42);
		int margine_60 = (int)mScreen.convertDpToPixel(60);
		int margine_80 = (int)mScreen.convertDpToPixel(80);

		// LeadingMarginSpan.Standard(first, rest) indents the first line of each paragraph by
		// first and later lines by rest. Here both are 16 dp, so the whole first section is evenly
		// indented. The span covers the string from 0 to its full length.
		SpannableString mSpannableString = new SpannableString(getString(R.string.terms_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_16),
				0, getString(R.string.terms_1).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Text size applies to the whole TextView, not just the part appended so far, so every
		// section is shown at 15 dp even though this call comes after the first section.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		mTextView.append(mSpannableString);

		mTextView.append(getString(R.string.terms_2_title));
		mSpannableString = new SpannableString(getString(R.string.terms_2_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_2_1).length(), 0);
		mTextView.append(mSpannableString);

		// Sub-items one level deeper use 42 dp for the first line and 80 dp for wrapped lines, so
		// they start where the parent item's wrapped lines align.
		mSpannableString = new SpannableString(getString(R.string.terms_2_1_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_2_1_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_2_1_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_2_1_2).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_2_1_3));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_2_1_3).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_2_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_2_2).length(), 0);
		mTextView.append(mSpannableString);

		// Intro paragraphs inside an item use 42 dp for both the first and later lines, so they
		// form a block aligned with the item's wrapped text, with no hanging indent.
		mSpannableString = new SpannableString(getString(R.string.terms_2_2_intro));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_42),
				0, getString(R.string.terms_2_2_intro).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_2_2_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_2_2_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_2_2_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_2_2_2).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_2_2_3));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_2_2_3).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_2_2_4));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_2_2_4).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_2_2_5));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_2_2_5).length(), 0);
		mTextView.append(mSpannableString);

		// Each section keeps the same three-level pattern: (16, 42) for items, (42, 80) for
		// sub-items and (42, 42) for intros. A new paragraph needs a new SpannableString and span
		// built from its own string's length.
		mSpannableString = new SpannableString(getString(R.string.terms_2_3));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_2_3).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_2_3_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_2_3_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_2_3_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_2_3_2).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_2_4));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_2_4).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_2_4_intro));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_42),
				0, getString(R.string.terms_2_4_intro).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_2_5));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_2_5).length(), 0);
		mTextView.append(mSpannableString);

		// Sections 3 through 9 repeat the title-then-items pattern. Adding or reordering a clause
		// means inserting its append at the matching point, because text order follows call order.
		mTextView.append(getString(R.string.terms_3_title));
		mSpannableString = new SpannableString(getString(R.string.terms_3_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_3_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_3_1_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_3_1_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_3_1_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_3_1_2).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_3_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_3_2).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_3_2_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_3_2_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_3_2_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_3_2_2).length(), 0);
		mTextView.append(mSpannableString);

		mTextView.append(getString(R.string.terms_4_title));
		mSpannableString = new SpannableString(getString(R.string.terms_4_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_4_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_4_1_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_4_1_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_4_1_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_4_1_2).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_4_1_3));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_4_1_3).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_4_1_4));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_4_1_4).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_4_1_5));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_4_1_5).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_4_1_6));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_4_1_6).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_4_1_7));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_4_1_7).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_4_1_8));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_4_1_8).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_4_1_9));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_4_1_9).length(), 0);
		mTextView.append(mSpannableString);

		mTextView.append(getString(R.string.terms_5_title));
		mSpannableString = new SpannableString(getString(R.string.terms_5_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_5_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_5_1_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_5_1_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_5_1_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_5_1_2).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_5_1_3));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_5_1_3).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_5_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_5_2).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_5_2_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_5_2_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_5_2_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_5_2_2).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_5_2_3));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_5_2_3).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_5_2_4));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_5_2_4).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_5_2_5));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_5_2_5).length(), 0);
		mTextView.append(mSpannableString);

		// In section 6, items 6_1 and 6_2 are both at the top item level, and only 6_2 has
		// sub-items beneath it.
		mTextView.append(getString(R.string.terms_6_title));
		mSpannableString = new SpannableString(getString(R.string.terms_6_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_6_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_6_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_6_2).length(), 0);
		mTextView.append(mSpannableString);
		mSpannableString = new SpannableString(getString(R.string.terms_6_2_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_6_2_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_6_2_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_6_2_2).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_6_2_3));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_6_2_3).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_6_2_4));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_6_2_4).length(), 0);
		mTextView.append(mSpannableString);

		// Section 7 has only top-level items, each at (16, 42), with no sub-items.
		mTextView.append(getString(R.string.terms_7_title));
		mSpannableString = new SpannableString(getString(R.string.terms_7_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_7_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_7_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_7_2).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_7_3));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_7_3).length(), 0);
		mTextView.append(mSpannableString);

		mTextView.append(getString(R.string.terms_8_title));
		mSpannableString = new SpannableString(getString(R.string.terms_8_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_8_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_8_1_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_8_1_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_8_1_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_8_1_2).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_8_1_3));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_8_1_3).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_8_1_4));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_8_1_4).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_8_1_5));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_8_1_5).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_8_1_6));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_42, margine_80),
				0, getString(R.string.terms_8_1_6).length(), 0);
		mTextView.append(mSpannableString);

		// Section 9 has two top-level items and no sub-items.
		mTextView.append(getString(R.string.terms_9_title));
		mSpannableString = new SpannableString(getString(R.string.terms_9_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_9_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_9_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_16, margine_42),
				0, getString(R.string.terms_9_2).length(), 0);
		mTextView.append(mSpannableString);

		// From section 10 on, a different margin set is used. An intro paragraph at 25 dp for both
		// first and later lines forms a uniform block indent.
		mTextView.append(getString(R.string.terms_10_title));
		mSpannableString = new SpannableString(getString(R.string.terms_10_intro));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_25, margine_25),
				0, getString(R.string.terms_10_intro).length(), 0);
		mTextView.append(mSpannableString);

		mTextView.append(getString(R.string.terms_11_title));
		mSpannableString = new SpannableString(getString(R.string.terms_11_1));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_25, margine_60),
				0, getString(R.string.terms_11_1).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_11_2));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_25, margine_60),
				0, getString(R.string.terms_11_2).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_11_3));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_25, margine_60),
				0, getString(R.string.terms_11_3).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_11_4));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_25, margine_60),
				0, getString(R.string.terms_11_4).length(), 0);
		mTextView.append(mSpannableString);

		mSpannableString = new SpannableString(getString(R.string.terms_11_5));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_25, margine_60),
				0, getString(R.string.terms_11_5).length(), 0);
		mTextView.append(mSpannableString);

		// Section 12 has only an intro paragraph, laid out like section 10 at 25 dp on every line.
		mTextView.append(getString(R.string.terms_12_title));
		mSpannableString = new SpannableString(getString(R.string.terms_12_intro));
		mSpannableString.setSpan(new LeadingMarginSpan.Standard(margine_25, margine_25),
				0, getString(R.string.terms_12_intro).length(), 0);
		mTextView.append(mSpannableString);

		// Three line breaks set the license text apart from the end of the terms.
		mTextView.append("\n\n\n");


		// The license text is appended plainly with no span, so it starts at the left edge.
		mTextView.append(readTxt());
	}
	/**
	 * Reads the whole raw license resource into memory and decodes it as UTF-8. It returns null if
	 * reading throws an IOException, because data keeps its initial null value.
	 */
	private String readTxt() {
		String data = null;


		// Only logs the country reported by the language helper; the resource opened below is the
		// same whichever country is returned.
		LogUtil.i("ssooki", "mLanguage.getCountry(this)" +mLanguage.getCountry(this));


		// openRawResource resolves R.raw.license through the current resource configuration, so
		// any qualified variant that matches that configuration is what gets read.
		InputStream inputStream = getResources().openRawResource(R.raw.license);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		int i;
		try {
			// read() returns one byte as 0 to 255, or -1 at end of stream. The loop copies bytes
			// one at a time until -1, so an empty file yields an empty byte array and an empty
			// string.
			i = inputStream.read();
			while (i != -1) {
				byteArrayOutputStream.write(i);
				i = inputStream.read();
			}
			// Decoding happens only after all bytes are collected, so multi-byte UTF-8 characters
			// are never split across reads. A three-byte character whose bytes arrive through
			// separate read calls is still decoded as one character.
			data = new String(byteArrayOutputStream.toByteArray(), "utf-8");
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns the decoded license text, or null when the read failed before decoding finished.
		return data;
	}
}
