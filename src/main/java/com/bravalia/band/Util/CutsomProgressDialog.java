/*
 * Shows a caller-given layout as a translucent, title-less dialog; the layout is inflated in
 * onCreate with the context stored at construction.
 */
package com.bravalia.band.Util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;

public class CutsomProgressDialog extends Dialog {

	private Context mContext;
	private int mLayout;

	public CutsomProgressDialog (Context context, int layout) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mLayout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// Default LayoutParams replace the window attributes and set no dim flag, unlike
		// CustomDialog.
		getWindow().setAttributes(lpWindow);
		setContentView(LayoutInflater.from(mContext).inflate(mLayout, null));
	}

}
