/*
 * Stand-in for the game engine and renderer (native-lib), which are not part of this repository.
 * It implements exactly the native methods that com.app.gamemaker.MainController declares, keeps
 * what it is told, and logs each call but the per-frame ones (paint, tick, animate, FPS) to logcat
 * under the tag "engine", through android.util.Log called over JNI. It renders nothing and runs no
 * game.
 *
 * Answers: SceneGetFPS 60, RomIsGLToolkitsDisabled 0, RomGetV and RomGetLogoOrient from the
 * environment variables ENGINE_ROM_V and ENGINE_LOGO_ORIENT (default 0).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ==================================================================================================== */
/* what the engine has been told */
static int screenWidth;
static int screenHeight;
static int language;
static int checkFailed;
static int started;
static int fontCount;
static char dataDir[1024];
static char romDir[1024];
static float accelerometer[3];

static void engineLog(JNIEnv *env, const char *format, ...)
{
	char text[2048];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof(text), format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "engine");
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static void copyString(JNIEnv *env, jstring s, char *out, size_t size)
{
	out[0] = 0;
	if (s == NULL) {
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

static int envInt(const char *name)
{
	const char *value = getenv(name);
	return value == NULL ? 0 : atoi(value);
}

/* ==================================================================================================== */
/* instance methods */
JNIEXPORT void JNICALL Java_com_app_gamemaker_MainController_dawnAddFontName(JNIEnv *env, jobject self, jstring fileName)
{
	char name[1024];
	copyString(env, fileName, name, sizeof(name));
	fontCount++;
	engineLog(env, "dawnAddFontName %s", name);
}

JNIEXPORT void JNICALL Java_com_app_gamemaker_MainController_dawnLoadRom(JNIEnv *env, jobject self, jstring romFilePath, jint romMode, jint dataMode)
{
	copyString(env, romFilePath, romDir, sizeof(romDir));
	engineLog(env, "dawnLoadRom %s %d %d", romDir, romMode, dataMode);
}

JNIEXPORT void JNICALL Java_com_app_gamemaker_MainController_dawnInit(JNIEnv *env, jobject self, jint width, jint height, jstring dir, jint lang, jstring packageName)
{
	char package[256];
	screenWidth = width;
	screenHeight = height;
	language = lang;
	copyString(env, dir, dataDir, sizeof(dataDir));
	copyString(env, packageName, package, sizeof(package));
	engineLog(env, "dawnInit %d %d %s %d %s", width, height, dataDir, lang, package);
}

JNIEXPORT void JNICALL Java_com_app_gamemaker_MainController_dawnUpdateAccelerometer(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
	accelerometer[0] = x;
	accelerometer[1] = y;
	accelerometer[2] = z;
	engineLog(env, "dawnUpdateAccelerometer %.4f %.4f %.4f", x, y, z);
}

/* ==================================================================================================== */
/* static methods */
JNIEXPORT void JNICALL Java_com_app_gamemaker_MainController_SceneTickIAnimate(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_app_gamemaker_MainController_ScenePaintContent(JNIEnv *env, jclass cls, jlongArray paints, jfloatArray phase)
{
}

JNIEXPORT void JNICALL Java_com_app_gamemaker_MainController_dawnInitOpenGLES(JNIEnv *env, jclass cls,
		jint width, jint height, jint maxTexturePixel, jint retinaScaleAfter, jint spriteTransormUseOffset,
		jint earlyAlphaTest, jint forceSyn, jint centerAlignForBG, jint useNPOTWorker, jint needDepth,
		jint aaFBOMultiSample, jint orthoOffsetX, jint orthoOffsetY, jint renderFlowFlag, jint useDynBufAlways)
{
	engineLog(env, "dawnInitOpenGLES %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_app_gamemaker_MainController_RomSetCF(JNIEnv *env, jclass cls)
{
	checkFailed = 1;
	engineLog(env, "RomSetCF");
}

JNIEXPORT jint JNICALL Java_com_app_gamemaker_MainController_RomIsGLToolkitsDisabled(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_app_gamemaker_MainController_RomGetV(JNIEnv *env, jclass cls)
{
	int v = envInt("ENGINE_ROM_V");
	engineLog(env, "RomGetV %d", v);
	return v;
}

JNIEXPORT jint JNICALL Java_com_app_gamemaker_MainController_RomGetLogoOrient(JNIEnv *env, jclass cls)
{
	int orient = envInt("ENGINE_LOGO_ORIENT");
	engineLog(env, "RomGetLogoOrient %d", orient);
	return orient;
}

JNIEXPORT void JNICALL Java_com_app_gamemaker_MainController_EmulatorStart(JNIEnv *env, jclass cls, jint width, jint height)
{
	started = 1;
	engineLog(env, "EmulatorStart %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_app_gamemaker_MainController_EmulatorTouchesBegan(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y)
{
	engineLog(env, "EmulatorTouchesBegan %d %.1f %.1f", id, x, y);
}

JNIEXPORT void JNICALL Java_com_app_gamemaker_MainController_EmulatorTouchesMoved(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jfloat prevX, jfloat prevY)
{
	engineLog(env, "EmulatorTouchesMoved %d %.1f %.1f %.1f %.1f", id, x, y, prevX, prevY);
}

JNIEXPORT void JNICALL Java_com_app_gamemaker_MainController_EmulatorTouchesEnded(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y)
{
	engineLog(env, "EmulatorTouchesEnded %d %.1f %.1f", id, x, y);
}

JNIEXPORT void JNICALL Java_com_app_gamemaker_MainController_EmulatorTickRun(JNIEnv *env, jclass cls, jint interval)
{
}

JNIEXPORT jint JNICALL Java_com_app_gamemaker_MainController_SceneGetFPS(JNIEnv *env, jclass cls)
{
	return 60;
}
