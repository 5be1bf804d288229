/*
 * Builds a translucent, title-less dialog from a layout the caller passes in, filling an optional
 * title, body text and two buttons wired to caller listeners. onCreate dims what lies behind,
 * inflates the layout and shapes the body by layout id. The connect-fail layouts append a second
 * text with hanging indent. The use-confirm layouts assemble an indented list from resource
 * strings, adding section titles for "zh". Button labels are replaced by the passed strings only
 * when the body equals one of four known messages. The navigation-bar and screen-height work only
 * feeds log lines.
 */
package com.bravalia.band.Util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bravalia.band.R;

public class CustomDialog extends Dialog {
	private static final String TAG_CLASS = CustomDialog.class.getSimpleName() + "> ";

	private Context mContext;
	private int mLayout;

	private String mTitle = null;
	private String mContentsText;
	/**
	 * Set only by the nine-argument constructor; the connect-fail layouts need it non-null,
	 * because they wrap it and take its length.
	 */
	private String mContentsText_1;
	private String mContentsText_2;

	private TextView mTitleView;
	private TextView contentsTextView;

	private View.OnClickListener mButtonLeftClickListener = null;
	private View.OnClickListener mButtonRightClickListener = null;

	private Button mLeftButton;
	private Button mRightButton;

	/**
	 * Set only by the two longest constructors and applied only when the body matches one of the
	 * four known messages; otherwise the layout's own labels stay.
	 */
	private String mLeftBtnText;
	private String mRightBtnText;
	private ScreenConfig mScreen;
	private Language mLanguage;
	 	
	/**
	 * With a null right listener, the right button gets no click handler and keeps its layout
	 * label.
	 */
	public CustomDialog(Context context, int layout, String contentText, View.OnClickListener leftListener) {
		// Every constructor uses this theme, so the window has no title bar and a see-through
		// background.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mContext = context;
		this.mLayout = layout;
		this.mContentsText = contentText;
		this.mButtonLeftClickListener = leftListener;
		this.mButtonRightClickListener = null;

	}
	public CustomDialog(Context context, int layout, String contentText, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mContext = context;
		this.mLayout = layout;
		this.mContentsText = contentText;
		this.mButtonLeftClickListener = leftListener;
		this.mButtonRightClickListener = rightListener;

	}

	public CustomDialog(Context context, int layout, String title, String contentText, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.mContext = context;
		this.mLayout = layout;
		this.mTitle = title;
		this.mContentsText = contentText;
		this.mButtonLeftClickListener = leftListener;
		this.mButtonRightClickListener = rightListener;

	}

	public CustomDialog(Context context, int layout, String title, String contentText, View.OnClickListener leftListener, View.OnClickListener rightListener, 
			String leftBtnText, String rightBtnText) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.mContext = context;
		this.mLayout = layout;
		this.mTitle = title;
		this.mContentsText = contentText;
		this.mButtonLeftClickListener = leftListener;
		this.mButtonRightClickListener = rightListener;
		this.mLeftBtnText = leftBtnText;
		this.mRightBtnText = rightBtnText;

	}
	
	public CustomDialog(Context context, int layout, String title, String contentText, String contentText_1, View.OnClickListener leftListener, View.OnClickListener rightListener, 
			String leftBtnText, String rightBtnText) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.mContext = context;
		this.mLayout = layout;
		this.mTitle = title;
		this.mContentsText = contentText;
		this.mContentsText_1 = contentText_1;
		this.mButtonLeftClickListener = leftListener;
		this.mButtonRightClickListener = rightListener;
		this.mLeftBtnText = leftBtnText;
		this.mRightBtnText = rightBtnText;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh LayoutParams, match-parent by default, replaces the window attributes;
		// FLAG_DIM_BEHIND with 0.6 darkens the activity behind the dialog to 60 percent.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.6f;
		getWindow().setAttributes(lpWindow);
		mLanguage = Language.getInstance();
		// Runs before any string is loaded below, so the resource lookups that follow see the
		// changed configuration.
		mLanguage.changeConfiguration(mContext);
		mScreen = new ScreenConfig(mContext);
			// Reads the platform's config_showNavigationBar boolean. An id of 0 means it was not
			// found, and then soft navigation is assumed unless both back and home keys exist.
			int id = mContext.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
			boolean useSoftNavigation;
			if (id > 0) {
				useSoftNavigation = mContext.getResources().getBoolean(id);
			} else {
				boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
				boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
				useSoftNavigation = !(hasBackKey && hasHomeKey);
			}

			LogUtil.i("ssooki", "useSoftNavigation" + useSoftNavigation);
			LogUtil.i("ssooki","contex+t.getResources().getDisplayMetrics().density" + mContext.getResources().getDisplayMetrics().density);
			LogUtil.i("ssooki", "contex+t.getScreenHeight" + mScreen.getScreenHeight());
			LogUtil.i("ssooki", "screenConfig.getSoftMenuHeight===> " + mScreen.getSoftMenuHeight());
			LogUtil.i("ssooki", "contex+t.getStatusBarHeight" + mScreen.getStatusBarHeight());

			// Only logged; for example, a 1920 px screen plus a 144 px soft menu logs 2064.
			int screenHeight;
			if (useSoftNavigation) {
				screenHeight = mScreen.getScreenHeight() + mScreen.getSoftMenuHeight();
			} else {
				screenHeight = mScreen.getScreenHeight();
			}
			LogUtil.i("ssooki", "screenHeight" + screenHeight);

		// Title and body views may be absent from a layout and are null-checked, but each button
		// is used whenever its listener is set, so the layout must contain it.
		setContentView(LayoutInflater.from(mContext).inflate(mLayout, null));
		mTitleView = (TextView) findViewById(R.id.dialogTitle);
		contentsTextView = (TextView) findViewById(R.id.dialogContent);
		mLeftButton = (Button) findViewById(R.id.dialogButton_1);
		mRightButton = (Button) findViewById(R.id.dialogButton_2);
		if (mTitleView != null) {
			mTitleView.setText(mTitle);
			mTitleView.setGravity(Gravity.CENTER);
		}
		if (contentsTextView != null) {	
			// English connect-fail body: the main text, a newline, then mContentsText_1 at 15 dip.
			// LeadingMarginSpan.Standard(0, 16dp) keeps its first line flush and indents its
			// wrapped lines by 16 dp.
			if (mLayout == R.layout.activity_customdialog_connect_fail_en)
			{
				int bullet = 0;
				int ggap= (int) mScreen.convertDpToPixel(16);
				SpannableString  leadingMarginText = new SpannableString(mContentsText_1);
				leadingMarginText.setSpan(new LeadingMarginSpan.Standard(bullet,ggap), 0, mContentsText_1.length(), 0);
				contentsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
				contentsTextView.setText(mContentsText + "\n");
				contentsTextView.append(leadingMarginText);
				
				
			}else if (mLayout == R.layout.activity_customdialog_connect_fail)
			{
				int bullet = 0;
				int ggap= (int) mScreen.convertDpToPixel(16);
				SpannableString  leadingMarginText = new SpannableString(mContentsText_1);
				leadingMarginText.setSpan(new LeadingMarginSpan.Standard(bullet,ggap), 0, mContentsText_1.length(), 0);
				// Same as the English case, but at 16 dip; the first setText is overwritten by the
				// next one.
				contentsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
				contentsTextView.setText(mContentsText);
				contentsTextView.setText(mContentsText + "\n");
				contentsTextView.append(leadingMarginText);
				

			}else if (mLayout == R.layout.activity_customdialog_use_confirm_en) {
				// English use-confirm body: a blank line, the body, a blank line, four resource
				// items each with a 16 dp indent on wrapped lines, a blank line, the fifth string
				// and two trailing newlines.
				contentsTextView.setText("\n"+mContentsText);
				contentsTextView.append("\n");
				contentsTextView.append("\n");
				int ggap= (int) mScreen.convertDpToPixel(16);
				int bullet = 0;
				String itemText = mContext.getResources().getString(R.string.useconfirmContent_1);
				SpannableString leadingMarginText = new SpannableString(itemText);
				leadingMarginText.setSpan(new LeadingMarginSpan.Standard(bullet,ggap), 0, itemText.length(), 0);
				contentsTextView.append(leadingMarginText);
				contentsTextView.append("\n");
				itemText = mContext.getResources().getString(R.string.useconfirmContent_2);
				SpannableString leadingMarginText_1 = new SpannableString(itemText);
				leadingMarginText_1.setSpan(new LeadingMarginSpan.Standard(bullet,ggap), 0, itemText.length(), 0);
				contentsTextView.append(leadingMarginText_1);
				contentsTextView.append("\n");
				itemText = mContext.getResources().getString(R.string.useconfirmContent_3);
				SpannableString leadingMarginText_2 = new SpannableString(itemText);
				leadingMarginText_2.setSpan(new LeadingMarginSpan.Standard(bullet,ggap), 0, itemText.length(), 0);
				contentsTextView.append(leadingMarginText_2);
				contentsTextView.append("\n");
				itemText = mContext.getResources().getString(R.string.useconfirmContent_4);
				SpannableString leadingMarginText_3 = new SpannableString(itemText);
				leadingMarginText_3.setSpan(new LeadingMarginSpan.Standard(bullet,ggap), 0, itemText.length(), 0);
				contentsTextView.append(leadingMarginText_3);
				contentsTextView.append("\n");
				contentsTextView.append("\n");
				contentsTextView.append(mContext.getResources().getString(R.string.useconfirmContent_5));
				contentsTextView.append("\n");
				contentsTextView.append("\n");

			}else if (mLayout == R.layout.activity_customdialog_use_confirm) {
				// The Chinese use-confirm layout follows the same sequence, but uses
				// LeadingMarginSpan2 and adds section titles when the language is "zh".
				LogUtil.d("ssooki", "mLanguage.getLanguage(mContext)" + mLanguage.getLanguage(mContext));
				int ggap= (int) mScreen.convertDpToPixel(16);
				contentsTextView.setText("\n"+mContentsText);
				contentsTextView.append("\n");
				contentsTextView.append("\n");

				if (mLanguage.getLanguage(mContext).equalsIgnoreCase("zh"))
					{
					contentsTextView.append(mContext.getResources().getString(R.string.useconfirmContentTitle_1));
					contentsTextView.append("\n");
					}

				LeadingMarginSpan2 bullet_3 = new LeadingMarginSpan2(4,ggap);
				String itemText = mContext.getResources().getString(R.string.useconfirmContent_1);
				SpannableString leadingMarginText = new SpannableString(itemText);
				// The span ends at length-1, so it leaves out the last character, and each item
				// string must be non-empty or the end becomes -1.
				leadingMarginText.setSpan(bullet_3, 0, itemText.length()-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentsTextView.append(leadingMarginText);
				contentsTextView.append("\n");
				 
				
				if (mLanguage.getLanguage(mContext).equalsIgnoreCase("zh"))
				{
				contentsTextView.append(mContext.getResources().getString(R.string.useconfirmContentTitle_2));
				contentsTextView.append("\n");
				}
				
				LeadingMarginSpan2 bullet_4 = new LeadingMarginSpan2(4,ggap);

				itemText = mContext.getResources().getString(R.string.useconfirmContent_2);
				SpannableString leadingMarginText_1 = new SpannableString(itemText);
				leadingMarginText_1.setSpan(bullet_4,0, itemText.length()-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentsTextView.append(leadingMarginText_1);
				contentsTextView.append("\n");
				 

				if (mLanguage.getLanguage(mContext).equalsIgnoreCase("zh"))
				{
				contentsTextView.append(mContext.getResources().getString(R.string.useconfirmContentTitle_3));
				contentsTextView.append("\n");
				}
				// The third item passes 6 instead of 4 as the first span argument; the other items
				// use 4.
				LeadingMarginSpan2 bullet_5 = new LeadingMarginSpan2(6,ggap);
				itemText = mContext.getResources().getString(R.string.useconfirmContent_3);
				SpannableString leadingMarginText_2 = new SpannableString(itemText);
				leadingMarginText_2.setSpan(bullet_5, 0, itemText.length()-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentsTextView.append(leadingMarginText_2);
				contentsTextView.append("\n");
				 

				if (mLanguage.getLanguage(mContext).equalsIgnoreCase("zh"))
				{
				contentsTextView.append(mContext.getResources().getString(R.string.useconfirmContentTitle_4));
				contentsTextView.append("\n");
				}
				LeadingMarginSpan2 bullet_6 = new LeadingMarginSpan2(4,ggap);
				itemText = mContext.getResources().getString(R.string.useconfirmContent_4);
				SpannableString leadingMarginText_3 = new SpannableString(itemText);
				leadingMarginText_3.setSpan(bullet_6, 0, itemText.length()-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentsTextView.append(leadingMarginText_3);
				contentsTextView.append("\n");
				contentsTextView.append("\n");
				contentsTextView.append(mContext.getResources().getString(R.string.useconfirmContent_5));
				contentsTextView.append("\n");
				contentsTextView.append("\n");

			} else {
				contentsTextView.setText(mContentsText);
			}
		}
		// Example: if the body equals the AlarmDelete string, the left label becomes mLeftBtnText;
		// any other body keeps the layout label. mContentsText must be non-null whenever the body
		// view exists, because equalsIgnoreCase is called on it.
		if (mButtonLeftClickListener != null) {
			if (contentsTextView != null &&
					(mContentsText.equalsIgnoreCase(mContext.getString(R.string.AlarmDelete)) ||
							mContentsText.equalsIgnoreCase(mContext.getString(R.string.useconfirmContent))||
							mContentsText.equalsIgnoreCase(mContext.getString(R.string.syncFailedMsg_1))||
							mContentsText.equalsIgnoreCase(mContext.getString(R.string.profileWaringPopup))))
			{	
				mLeftButton.setText(mLeftBtnText);
			}
			mLeftButton.setOnClickListener(mButtonLeftClickListener);
		}
		if (mButtonRightClickListener != null) {
			if (contentsTextView != null &&
					(mContentsText.equalsIgnoreCase(mContext.getString(R.string.AlarmDelete)) ||
							mContentsText.equalsIgnoreCase(mContext.getString(R.string.useconfirmContent))||
							mContentsText.equalsIgnoreCase(mContext.getString(R.string.syncFailedMsg_1))||
							mContentsText.equalsIgnoreCase(mContext.getString(R.string.profileWaringPopup))))
			{mRightButton.setText(mRightBtnText);}
			mRightButton.setOnClickListener(mButtonRightClickListener);
		}
	}


}
