/*
 * Gives activities one static list, actList, that screens walk to finish them all.
 */
package com.bravalia.band.Util;

import android.app.Activity;

import java.util.ArrayList;

public class BaseActivity extends Activity {

	public static ArrayList<Activity> actList = new ArrayList<Activity>();
}
