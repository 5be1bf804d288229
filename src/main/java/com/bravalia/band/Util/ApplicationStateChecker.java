/*
 * Holds one static flag, true at start and after view_paused, false after view_resumed, and
 * getBackGroundMode reads it.
 */
package com.bravalia.band.Util;

public class ApplicationStateChecker {

	private static boolean _from_background = true;
	
	public static void view_paused() {
		_from_background = true;
	}
	
	public static void view_resumed() {
		_from_background = false;
	}

	public static boolean getBackGroundMode() {
		return _from_background;
	}
}
