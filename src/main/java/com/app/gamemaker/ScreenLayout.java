/*
 * Records the screen size in static fields, using display metrics when either given dimension is
 * zero or negative, and sets fixed pixel sizes for the grid and buttons.
 */
package com.app.gamemaker;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenLayout {
	public static int screenWidth;
	public static int screenHeight;
	public static int gridCount;
	public static int gridSize;
	public static int gridGap;
	public static int buttonSize;
	public static int buttonGap;

	public static final void initLayout(Activity activity, int w, int h) {
		if (w <= 0 || h <= 0) {
			// Metrics come from MainController.activity, not the activity parameter.
			DisplayMetrics dm = MainController.activity.getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
		}
		screenWidth = w;
		screenHeight = h;
		gridCount = 3;
		gridSize = 330;
		gridGap = 99;
		buttonSize = 180;
		buttonGap = 72;
	}
}
