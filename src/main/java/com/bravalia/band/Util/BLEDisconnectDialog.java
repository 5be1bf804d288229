/*
 * Shows a full-screen dialog activity about a Bluetooth disconnect, with its layout picked by
 * language. Each of the two buttons opens another screen, finishes every activity in the shared
 * actList and then finishes this one. The left button also stores false through the service
 * callback and opens the main screen. The right button opens the sync progress screen with
 * progressType 0. The back key is swallowed, so only a button leaves this screen.
 */
package com.bravalia.band.Util;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bravalia.band.R;
import com.bravalia.band.SKBMainActivity;
import com.bravalia.band.Service.SKBServiceCallBack;

public class BLEDisconnectDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		LogUtil.i("ssooki", "BLEDisconnectDialog");
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Language mLanguage = Language.getInstance();
		// Any language other than "zh", case-insensitive, falls back to the English layout.
		if (mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh")) {
		setContentView(R.layout.activity_customdialog_ble_disconnect);} else {
			setContentView(R.layout.activity_customdialog_ble_disconnect_en);
		}
		TextView mContent = (TextView) findViewById(R.id.dialogContent);
		mContent.setText(getString(R.string.BLE_Disconnect));
		// An outside tap does not close the dialog, so the user has to pick a button.
		setFinishOnTouchOutside(false);
		
		Button disconnectLeftBtn = (Button) findViewById(R.id.DisconnectLeftBtn);
		disconnectLeftBtn.setText(getString(R.string.No));
		Button disconnectRightBtn = (Button) findViewById(R.id.DisconnectRightBtn);
		disconnectRightBtn.setText(getString(R.string.Yes));
		
		disconnectLeftBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					SKBServiceCallBack mBleServiceMgr = SKBServiceCallBack.getInstance();
					mBleServiceMgr.saveStartUpdatePreferences(getApplicationContext(), false);
					Intent intent = new Intent();
					intent.setClass(BLEDisconnectDialog.this, SKBMainActivity.class);
					startActivity(intent);
					// Finishes each activity recorded in the static list, then this one
					// separately.
					for (int i = 0; i < actList.size(); i++) {
						actList.get(i).finish();
					}
					finish();
				}
		});
		disconnectRightBtn.setOnClickListener(new OnClickListener() {	
			public void onClick(View view) {
				Intent intent = new Intent();
				// The extra progressType is set to 0 before the sync screen starts.
				intent.putExtra("progressType", 0);
				intent.setClass(BLEDisconnectDialog.this, SyncProgressActivity.class);
				startActivity(intent);
				for (int i = 0; i < actList.size(); i++) {
					actList.get(i).finish();
				}
				finish();
			}
		});	
		setFinishOnTouchOutside(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Returning true consumes back so it cannot dismiss the dialog; other keys return
			// false without reaching super, so their default handling is skipped as well.
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				return true; }
			else {return false;}
	}
}
