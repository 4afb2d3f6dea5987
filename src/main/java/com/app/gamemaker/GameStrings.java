/*
 * Holds every user-facing text label as a public static field that one of three loaders overwrites
 * in place, picked by the language code given to loadStrings; until a loader runs, each text field
 * is null. All three loaders assign the same set of fields, so other code can read a label such as
 * GameStrings.cancel without knowing the language, and switching language is just another
 * loadStrings call. The storage paths at the end are fixed when the class is first initialised and
 * are built from the external storage root.
 */
package com.app.gamemaker;

import android.os.Environment;

public class GameStrings {

	/**
	 * Code 0 picks simplified Chinese, 1 traditional Chinese, and every other value, including
	 * negatives, falls back to English; fields change at once, so a caller that already copied a
	 * label reference keeps the old text.
	 */
	public static void loadStrings(int langType) {
		if (langType == 0) {
			loadChineseSimplified();
		} else if (langType == 1) {
			loadChineseTraditional();
		} else {
			loadEnglish();
		}

	}

	/**
	 * Writes each label with its simplified Chinese text; directionNames gets a new array rather
	 * than being refilled.
	 */
	public static void loadChineseSimplified() {
		unsupportedGlesMessage = "当前设备不支持OpenGL ES 3.0!";
		cancel = "取消";
		done = "确定";
		confirm = "确认操作";
		quitGameMessage = "要结束游戏吗";
		warningTitle = "警告";
		fill = "填满";
		leftTopTriangle = "左上三角形";
		rightTopTriangle = "右上三角形";
		rightBottomTriangle = "右下三角形";
		leftBottomTriangle = "左下三角形";
		leftRect = "左侧矩形";
		topRect = "上侧矩形";
		rightRect = "右侧矩形";
		bottomRect = "下侧矩形";
		// The comparison labels come in three groups, plain, ignoring case and matching case, and
		// each loader fills all three.
		equal = "相等";
		notEqual = "不相等";
		less = "小与";
		lessEqual = "小于等于";
		greater = "大于";
		greaterEqual = "大于等于";
		equalIgnoreCase = "相等 (忽略大小写)";
		notEqualIgnoreCase = "不想等 (忽略大小写)";
		containIgnoreCase = "包含 (忽略大小写)";
		lessIgnoreCase = "小于 (忽略大小写)";
		lessEqualIgnoreCase = "小于等于 (忽略大小写)";
		greaterIgnoreCase = "大于 (忽略大小写)";
		greaterEqualIgnoreCase = "大于等于 (忽略大小写)";
		equalMatchCase = "等于";
		notEqualMatchCase = "不等于";
		containMatchCase = "包含";
		lessMatchCase = "小于";
		lessEqualMatchCase = "小于等于";
		greaterMatchCase = "大于";
		greaterEqualMatchCase = "大于等于";
		// Index i holds the label for direction value i, and the text ends with "= i"; the values
		// go from right through top, left and bottom in eighths of a turn, so 2 is up and 6 is
		// down.
		directionNames = new String[8];
		directionNames[0] = "右 = 0";
		directionNames[1] = "右上 = 1";
		directionNames[2] = "上 = 2";
		directionNames[3] = "左上 = 3";
		directionNames[4] = "左 = 4";
		directionNames[5] = "左下 = 5";
		directionNames[6] = "下 = 6";
		directionNames[7] = "右下 = 7";
	}

	/**
	 * Same fields, same order and same array shape as the simplified loader, with traditional
	 * Chinese text, so the two can be kept in step line by line.
	 */
	public static void loadChineseTraditional() {
		unsupportedGlesMessage = "當前設備不支持OpenGL ES 3.0!";
		cancel = "取消";
		done = "確定";
		confirm = "確認操作";
		quitGameMessage = "要結束遊戲嗎";
		warningTitle = "警告";
		fill = "填滿";
		leftTopTriangle = "左上三角形";
		rightTopTriangle = "右上三角形";
		rightBottomTriangle = "右下三角形";
		leftBottomTriangle = "左下三角形";
		leftRect = "左側矩形";
		topRect = "上側矩形";
		rightRect = "右側矩形";
		bottomRect = "下側矩形";
		equal = "相等";
		notEqual = "不相等";
		less = "小與";
		lessEqual = "小於等於";
		greater = "大於";
		greaterEqual = "大於等於";
		equalIgnoreCase = "相等 (忽略大小寫)";
		notEqualIgnoreCase = "不想等 (忽略大小寫)";
		containIgnoreCase = "包含 (忽略大小寫)";
		lessIgnoreCase = "小於 (忽略大小寫)";
		lessEqualIgnoreCase = "小於等於 (忽略大小寫)";
		greaterIgnoreCase = "大於 (忽略大小寫)";
		greaterEqualIgnoreCase = "大於等於 (忽略大小寫)";
		equalMatchCase = "等於";
		notEqualMatchCase = "不等於";
		containMatchCase = "包含";
		lessMatchCase = "小於";
		lessEqualMatchCase = "小於等於";
		greaterMatchCase = "大於";
		greaterEqualMatchCase = "大於等於";
		directionNames = new String[8];
		directionNames[0] = "右 = 0";
		directionNames[1] = "右上 = 1";
		directionNames[2] = "上 = 2";
		directionNames[3] = "左上 = 3";
		directionNames[4] = "左 = 4";
		directionNames[5] = "左下 = 5";
		directionNames[6] = "下 = 6";
		directionNames[7] = "右下 = 7";
	}

	/**
	 * English text, which is also what any language code other than 0 or 1 gets.
	 */
	public static void loadEnglish() {
		unsupportedGlesMessage = "Your device does not support OpenGL ES 3.0!";
		cancel = "Cancel";
		done = "Done";
		confirm = "Confirm";
		quitGameMessage = "Quit Game";
		warningTitle = "Warning";
		fill = "Fill";
		leftTopTriangle = "Left Top Triangle";
		rightTopTriangle = "Right Top Triangle";
		rightBottomTriangle = "Right Bottom Triangle";
		leftBottomTriangle = "Left Bottom Triangle";
		leftRect = "Left Rect";
		topRect = "Top Rect";
		rightRect = "Right Rect";
		bottomRect = "Bottom Rect";
		equal = "equal";
		notEqual = "not equal";
		less = "less";
		lessEqual = "less or equal";
		greater = "greater";
		greaterEqual = "greater or equal";
		equalIgnoreCase = "equal (ignorning case)";
		notEqualIgnoreCase = "not equal (ignorning case)";
		containIgnoreCase = "contain (ignorning case)";
		lessIgnoreCase = "less (ignorning case)";
		lessEqualIgnoreCase = "less or equal (ignorning case)";
		greaterIgnoreCase = "greater (ignorning case)";
		greaterEqualIgnoreCase = "greater or equal (ignorning case)";
		equalMatchCase = "equal (matching case)";
		notEqualMatchCase = "not_equal (matching case)";
		containMatchCase = "contain (matching case)";
		lessMatchCase = "less (matching case)";
		lessEqualMatchCase = "less or equal (matching case)";
		greaterMatchCase = "greater (matching case)";
		greaterEqualMatchCase = "greater or equal (matching case)";
		directionNames = new String[8];
		directionNames[0] = "Right = 0";
		directionNames[1] = "Right Top = 1";
		directionNames[2] = "Top = 2";
		directionNames[3] = "Left Top = 3";
		directionNames[4] = "Left = 4";
		directionNames[5] = "Left Bottom = 5";
		directionNames[6] = "Bottom = 6";
		directionNames[7] = "Right Bottom = 7";
	}

	/**
	 * Shown by GameSurfaceView when the GL version or EGL setup falls short; "-1", "-2" or an EGL
	 * error code may be appended to tell the failing step apart.
	 */
	public static String unsupportedGlesMessage;
	public static String cancel;
	public static String done;
	public static String confirm;
	public static String quitGameMessage;
	public static String warningTitle;
	public static String fill;
	public static String leftTopTriangle;
	public static String rightTopTriangle;
	public static String rightBottomTriangle;
	public static String leftBottomTriangle;
	public static String leftRect;
	public static String topRect;
	public static String rightRect;
	public static String bottomRect;

	public static String equal;
	public static String notEqual;
	public static String less;
	public static String lessEqual;
	public static String greater;
	public static String greaterEqual;
	public static String equalIgnoreCase;
	public static String notEqualIgnoreCase;
	public static String containIgnoreCase;
	public static String lessIgnoreCase;
	public static String lessEqualIgnoreCase;
	public static String greaterIgnoreCase;
	public static String greaterEqualIgnoreCase;

	public static String equalMatchCase;
	public static String notEqualMatchCase;
	public static String containMatchCase;
	public static String lessMatchCase;
	public static String lessEqualMatchCase;
	public static String greaterMatchCase;
	public static String greaterEqualMatchCase;

	public static String[] directionNames;

	/**
	 * Evaluated once when the class initialises, so the path is fixed for the process; exportDir
	 * and cacheDir are built from it, and declaration order makes sure rootDir is set before they
	 * are.
	 */
	public static final String rootDir = Environment.getExternalStorageDirectory().toString() + "/GM_CREATIVE_GEAR/";
	public static final String exportDir = GameStrings.rootDir + "_export/";
	public static final String cacheDir = rootDir + "_system/_cache/";
}
