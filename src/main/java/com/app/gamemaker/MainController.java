/*
 * Runs the Android side of a game whose engine is native. It sets up the window, the game surface,
 * the accelerometer feed and the engine, then shows a logo splash while a worker thread installs
 * the bundled data and asks the render thread to load the ROM. A single static instance and a
 * static activity are shared by the static helpers, so dexSetContext must store the activity
 * before onCreate runs. Startup runs in this order: onCreate, initView, dawnInit once the layout
 * is done, then showLogoSplash. Its thread runs prepareSaves and installAssets, then sends
 * MSG_LOAD_ROM. Message 0, sent at least 3 s after that thread starts, removes the splash and
 * sends MSG_LAUNCH.
 */
package com.app.gamemaker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybelio.gamemaker.dialog.DialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Receives accelerometer events as a SensorEventListener and the reply to the splash version
 * request as a Handler.Callback.
 */
public class MainController implements SensorEventListener, Handler.Callback {

    // ====================================================================================================
    // Variables
    public static Activity activity;
    public static int dialogThemeId;

    // initilezed in onCreate()
    public static MainController instance;

    /**
     * Root view that holds the game surface and the splash views; a later controller reuses the
     * first instance's rootLayout instead of building its own.
     */
    private RelativeLayout rootLayout;
    /**
     * Created only by splash message 1 and removed by message 0; it stays null when loading
     * finishes before the 6 s timer fires.
     */
    private FrameLayout loadingLayout;
    /**
     * Assigned in showLogoSplash right after the 6 s timer is scheduled and before the install
     * thread starts; the timer task and the delayed message 0 both send through it.
     */
    private Handler loadingHandler;
    /**
     * Names of the .save files that prepareSaves copied out of rom/; installAssets moves them back
     * after it wipes and refills rom/, so the two must run in that order on the same instance.
     */
    private final Vector<String> savedFiles = new Vector<String>();

    // sensor
    public static SensorManager sensorManager;
    public static Sensor accelerometer;

    // ====================================================================================================
    // jni
    static {
        // Loads the native engine when the class is initialized, before any native method below
        // can be called.
        System.loadLibrary("native-lib");
    }
    public native void dawnAddFontName(String fileName);
    public native void dawnLoadRom(String romFilePath, int romMode, int dataMode);
    public native void dawnInit(int width, int height, String dataDir, int lang, String packageName);
    public native void dawnUpdateAccelerometer(float x, float y, float z);
    public static native void SceneTickIAnimate();
    public static native void ScenePaintContent(long paints[], float phase[]);
    public static native void dawnInitOpenGLES(int width, int height, int maxTexturePixel,
                                               int retinaScaleAfter, int spriteTransormUseOffset, int earlyAlphaTest,
                                               int forceSyn, int centerAlignForBG, int useNPOTWorker, int needDepth,
                                               int aaFBOMultiSample, int orthoOffsetX, int orthoOffsetY,
                                               int renderFlowFlag, int useDynBufAlways);
    public static native void RomSetCF();
    public static native int RomIsGLToolkitsDisabled();
    public static native int RomGetV();
    public static native int RomGetLogoOrient();
    public static native void EmulatorStart(int width, int height);
    public static native void EmulatorTouchesBegan(int count, float x, float y);
    public static native void EmulatorTouchesMoved(int count, float x, float y, float prevX, float prevY);
    public static native void EmulatorTouchesEnded(int count, float x, float y);
    public static native void EmulatorTickRun(int interval);
    public static native int SceneGetFPS();

    // ====================================================================================================
    // sounds
    public final Vector<String> soundNames = new Vector<String>();
    public final Vector<Integer> soundFlags = new Vector<Integer>();
    /**
     * Shared 1 MiB scratch buffer; loadSoundList reads sounds.dat into it with a single read call,
     * so only the first 1,048,576 bytes are ever parsed.
     */
    public static final byte[] fileBuffer = new byte[1024*1024];

    // ====================================================================================================
    // Constructors
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // do nothing
        }
    };

    /**
     * Does no setup; dexSetContext and then onCreate do it, and onCreate relies on the activity
     * that dexSetContext stores.
     */
    public MainController() {
    }

    // ====================================================================================================
    // Private
    public static final int dp2Pix(float dp) {
        // Uses the static activity, so it works only after dexSetContext.
        return CommonUtil.dpToPx(activity, dp);
    }

    /**
     * Builds the root layout and the game surface now, and queues the engine setup on rootLayout
     * so it runs once the root has been laid out and its size is known.
     */
    private void initView() {
        rootLayout = new RelativeLayout(activity);
        activity.setContentView(rootLayout);

        // The strings need only the locale, and the view's warning dialogs below read them.
        GameStrings.loadStrings(getLanguageIndex());
        GameSurfaceView.create(activity);
        rootLayout.addView(GameSurfaceView.getInstance());

        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                // The screen size is taken from the laid-out root, so the width and height passed
                // to dawnInit and used by the splash match the area the game actually gets.
                ScreenLayout.initLayout(activity, rootLayout.getWidth(), rootLayout.getHeight());

                instance.dawnInit(ScreenLayout.screenWidth, ScreenLayout.screenHeight,
                        FileUtil.getExternalDirPath(activity),
                        getLanguageIndex(), "packageName");
                // The splash starts only after dawnInit, and it reads the ScreenLayout sizes set
                // just above.
                showLogoSplash(activity, rootLayout);
            }
        });
    }

    /**
     * Stores the activity and dialog theme used by every static helper, and sets
     * CommonUtil.dataDir to the app's external files directory with a trailing slash.
     */
    public void dexSetContext(Activity activity, int dialogThemeId) {
        MainController.activity = activity;
        MainController.dialogThemeId = dialogThemeId;
        CommonUtil.dataDir = activity.getExternalFilesDir(null).getPath() + "/";
    }

    /**
     * Maps the default locale to 0 for zh-CN, 1 for any other Chinese country (for example zh-TW)
     * and 2 for everything else, comparing without case; the result selects the strings, the
     * engine language and the splash logo.
     */
    public static int getLanguageIndex() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            if (Locale.getDefault().getCountry().equalsIgnoreCase("CN")) {
                return 0;
            } else {
                return 1;
            }
        }
        return 2;
    }

    /**
     * Uses the same mapping as getLanguageIndex but returns the codes "cn", "cn1" and "en";
     * handleMessage matches the language entries of the version reply against them.
     */
    public static String getLanguageCode() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            if (Locale.getDefault().getCountry().equalsIgnoreCase("CN")) {
                return "cn";
            } else {
                return "cn1";
            }
        }
        return "en";
    }

    /**
     * Rebuilds soundNames and soundFlags from rom/material/sounds/sounds.dat: a count, then a
     * UTF-8 name and an int flag for each sound, read in order by CommonUtil helpers that share
     * one StringBuffer. A sound's index in soundNames is the resId that SoundPlayer takes. If
     * sounds.dat is missing, both vectors stay empty. An exception is printed and keeps whatever
     * entries were read before it.
     */
    public static void loadSoundList() {
        try {
            instance.soundNames.removeAllElements();
            instance.soundFlags.removeAllElements();

            String listFileName = FileUtil.getExternalDirPath(activity) + "rom/" + "material/sounds/sounds.dat";
            String folderFileName = FileUtil.getExternalDirPath(activity) + "rom/" + "material/sounds/soundsfolder.dat";
            File listFile = new File(listFileName);
            File folderFile = new File(folderFileName);
            if (listFile.exists()) {
                FileInputStream fileInputStream = new FileInputStream(listFile);
                fileInputStream.read(fileBuffer);
                StringBuffer sb = new StringBuffer("0");
                int c = CommonUtil.readInt(fileBuffer, sb, false);
                for (int i = 0; i < c; i++) {
                    String s = CommonUtil.readString(fileBuffer, sb, "utf-8", false);
                    instance.soundNames.addElement(s);
                    int f = CommonUtil.readInt(fileBuffer, sb, false);
                    // Flags are kept only when soundsfolder.dat exists; otherwise each is stored
                    // as 0. Either way both vectors grow together, so their indices stay aligned.
                    if (folderFile.exists()) {
                        instance.soundFlags.addElement(f);
                    } else {
                        instance.soundFlags.addElement(0);
                    }
                }
                fileInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false and does nothing when the marker file versioncode<vc> exists in the external
     * dir; with versionCode 12, for example, the marker is "versioncode12". Otherwise it returns
     * true even if a later step throws, and it copies each rom/ file whose last dot segment is
     * "save" (compared without case) to the external root.
     */
    private final boolean prepareSaves() {
        boolean ret = false;

        try {
            savedFiles.clear();

            String rootRomFolder = FileUtil.getExternalDirPath(activity) + "rom/";

            // nothing to do when this version has already been installed
            int vc = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            String versionFileName = FileUtil.getExternalDirPath(activity) + "versioncode" + vc;
            if((new File(versionFileName).exists())) {
                return false;
            }
            ret = true;

            File dir = new File(rootRomFolder);
            // If rom/ does not exist, list() returns null and the loop throws; the exception is
            // printed and true is still returned, so the install runs.
            String files[] = dir.list();
            for(int i=0;i<files.length;i++) {
                // For example, "slot1.save" splits into [slot1, save]; a name with no dot keeps
                // the whole name as its last segment.
                String segs[] = files[i].split("\\.");
                if(segs[segs.length-1].equalsIgnoreCase("save")) {
                    File f = new File(files[i]);

                    // copy to root
                    FileUtil.copyFile(rootRomFolder+files[i], FileUtil.getExternalDirPath(activity)+f.getName());
                    savedFiles.addElement(f.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reinstalls the bundled data. It empties rom/, copies data.zip out of the assets, unpacks it
     * into the external dir, deletes the zip and copies the font. It then moves each saved file
     * back into rom/, writes the version marker and registers the fonts. An exception is printed
     * and skips the remaining steps, so one thrown before the marker step leaves no marker.
     */
    private final void installAssets() {
        try {
            // clear all rom files
            CommonUtil.clearDirectory(FileUtil.getExternalDirPath(activity) + "rom/");
            FileUtil.copyAsset(activity, "data.zip", FileUtil.getExternalDirPath(activity) + "data.zip");
            // An unpack that fails writes no version marker below, so the next start installs again.
            boolean unzipped = FileUtil.unzip(FileUtil.getExternalDirPath(activity)+"data.zip", FileUtil.getExternalDirPath(activity));
            FileUtil.deleteFile(FileUtil.getExternalDirPath(activity)+"data.zip");
            FileUtil.copyAsset(activity, "SystemUniversalFont.ttf", FileUtil.getExternalDirPath(activity) + "SystemUniversalFont.ttf");

            // copy saves
            for(int i=0;i<savedFiles.size();i++) {
                String fn = savedFiles.elementAt(i);
                FileUtil.copyFile(FileUtil.getExternalDirPath(activity) + fn, FileUtil.getExternalDirPath(activity) + "rom/" + fn);
                FileUtil.deleteFile(FileUtil.getExternalDirPath(activity) + fn);
            }

            int vc = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            File vf = new File(FileUtil.getExternalDirPath(activity) + "versioncode"+vc);
            if (unzipped) {
                vf.createNewFile();
            }

            FileUtil.registerFonts(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ====================================================================================================
    // Statics

    public static final void openURL(final String url) {
        instance.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(!url.contains("https://") && !url.contains("http://") ? "https://" + url : url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static final void sendMessageToFinishGame() {
        // Ends the whole process at once through System.exit, without finishing the activity.
        System.exit(0);
    }

    public static final void showRewardVideoADInHandle() {
        // Runs the overridable onRewardVideoAd hook on mainHandler's thread and ignores its return
        // value.
        instance.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                instance.onRewardVideoAd();
            }
        });
    }

    public static final int isRewardVideoADFinishedPlay() { return 0; }

    public static final void showInterstitialADInHandle() {
        // Runs the overridable onInterstitialAd hook on mainHandler's thread.
        instance.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                instance.onInterstitialAd();
            }
        });
    }


    public static final int isRewardVideoADLoaded() {
        return 0;
    }
    public static final int isInterstitialADLoaded() {
        return 0;
    }

    public static final void sendMessageToB2Assert() {
    }

    // ====================================================================================================
    // Hooks
    // ----------------------------------------------------------------------------------------------------

    public boolean onRewardVideoAd() {
        return false;
    }
    public void onInterstitialAd() {
    }
    public void onRequestPermissionsResult() {
    }
    /**
     * Called in onCreate only for the first controller, after instance is set but before the
     * sensor and the views, so an override can use instance and activity but not rootLayout.
     */
    public void onInitHook() {
    }

    // ====================================================================================================
    // Lifecycle of activity
    public void onCreate(final Bundle savedInstanceState) {
        // full screen, for every activity
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake while the game runs; this flag is set for every activity,
        // including one that only takes over the existing views.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must come before setContentView, which runs below.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // onCreate initializes only once per process because instance is static; a later
        // controller, made for a new activity, moves the running game's views there instead.
        if (instance != null) {
            // avoid for re-init;
            ((ViewGroup) instance.rootLayout.getParent()).removeView(instance.rootLayout);
            // Moves the original root, with its surface, splash and running game, into the new
            // activity. The new controller's own fields, hooks and sensor registration are not set
            // up.
            activity.setContentView(instance.rootLayout);
            return;
        }

        // Set before onInitHook and initView, which reach the controller through instance.
        instance = this;

        onInitHook();

        sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Listens at game rate; onSensorChanged forwards each reading to the native engine.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);

        initView();
    }

    public void onResume() {
        SoundPlayer.resumeAllBGM();
        // Reverses onPause: each loaded music player is started again and the accelerometer is
        // listened to again.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void onPause() {
        SoundPlayer.pauseAllBGM();
        // the accelerometer is listened to again in onResume
        sensorManager.unregisterListener(this);
    }

    public void onBackPressed() {
        // Replaces the default back action with a confirm dialog; only the positive button ends
        // the process, and other buttons do nothing here.
        DialogBuilder.newConfirm(activity, GameStrings.quitGameMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    System.exit(0);
                }
            }
        }).show();
    }

    // ====================================================================================================
    // Game method
    public final void showLogoSplash(Activity activity, final RelativeLayout dockLayout) {

        // Only ROM version 1 loads a center logo, falling back to the overlay image; without a
        // center image the logo is shown alone and centered.
        int version = RomGetV();

        Bitmap center = null;
        if (version == 1) {
            center = CommonUtil.loadBitmapFromAssets(activity, "cslogo_center.png");
            if (center == null) {
                center = CommonUtil.loadBitmapFromAssets(activity, "cslogo_overlay.png");
            }
        }
        String fileName;
        String md5;
        // Languages 0 and 1 share one logo asset and language 2 uses another; each is paired with
        // the MD5 hex digest that its asset is expected to have.
        if (MainController.getLanguageIndex() == 0 || MainController.getLanguageIndex() == 1) {
            fileName = new String(Base64.decode("bG9nby5wbmc=", 0));
            md5 = "f12732cca0c10fdec7ca3b3f6d93fd48";
        } else {
            fileName = new String(Base64.decode("bG9nb19lbi5wbmc=", 0));
            md5 = "d7f121de489bd6e5f9731b34507aa613";
        }
        // When the asset's digest differs (hex compared without case), RomSetCF tells the native
        // engine; the splash still goes on with the same file.
        String md5real = FileUtil.getAssetMd5(activity, fileName);
        if (!md5real.equalsIgnoreCase(md5)) {
            RomSetCF();
        }

        Bitmap bottom = CommonUtil.loadBitmapFromAssets(activity, fileName);
        RomGetLogoOrient();
        // Scaled so its width equals the screen width; a 540 px wide logo on a 1080 px screen uses
        // a factor of 2.0.
        bottom = CommonUtil.scaleBitmap(bottom, ScreenLayout.screenWidth/(float)bottom.getWidth());

        // The bar is reserved only when a center logo exists. For example, a logo 300 px high on a
        // 1920 px screen leaves a splash area 1620 px high in orientation 0.
        int bottomBarHeight = 0;
        if (center != null) {
            bottomBarHeight = bottom.getHeight();
        }

        final RelativeLayout rlSplash = new RelativeLayout(activity);
        rlSplash.setBackgroundColor(Color.WHITE);

        // Orientation 0 puts the logo bar along the bottom and shortens the splash; orientation 1
        // puts the bar along the left edge, starting the splash at x = bottomBarHeight and
        // narrowing it.
        if (RomGetLogoOrient() == 0) {
            CommonUtil.alignLeftTop(rlSplash, 0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight - bottomBarHeight);
        } else {
            CommonUtil.alignLeftTop(rlSplash, bottomBarHeight, 0, ScreenLayout.screenWidth - bottomBarHeight, ScreenLayout.screenHeight);
        }
        dockLayout.addView(rlSplash);

        // The bitmaps are rotated only after the sizes are taken, so in orientation 1 the
        // unrotated logo height becomes the width of the left bar.
        if (RomGetLogoOrient() == 1) {
            if (center != null) {
                center = CommonUtil.rotateBitmap(center, 90);
            }
            bottom = CommonUtil.rotateBitmap(bottom, 90);
        }

        final ImageView ivCenter;
        final ImageView ivBottom;
        if (center != null) {
            ivCenter = new ImageView(activity);
            ivCenter.setImageBitmap(center);
            ivCenter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (RomGetLogoOrient() == 0) {
                CommonUtil.alignLeftTop(ivCenter, 0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight - bottomBarHeight);
                rlSplash.addView(ivCenter);

                ivBottom = new ImageView(activity);
                ivBottom.setBackgroundColor(Color.WHITE);
                ivBottom.setImageBitmap(bottom);
                ivBottom.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                CommonUtil.alignLeftTop(ivBottom, 0, ScreenLayout.screenHeight - bottomBarHeight, ScreenLayout.screenWidth, bottomBarHeight);
            } else {
                CommonUtil.alignLeftTop(ivCenter, 0, 0, ScreenLayout.screenWidth - bottomBarHeight, ScreenLayout.screenHeight);
                rlSplash.addView(ivCenter);

                ivBottom = new ImageView(activity);
                ivBottom.setBackgroundColor(Color.WHITE);
                ivBottom.setImageBitmap(bottom);
                ivBottom.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                CommonUtil.alignLeftTop(ivBottom, 0, 0, bottomBarHeight, ScreenLayout.screenHeight);
            }
            // The bar is added to dockLayout, not to rlSplash, so message 0 has to remove it on
            // its own.
            dockLayout.addView(ivBottom);

            // A tap sends a request to ServerConfig.serverUrl with two parameter pairs; the reply
            // reaches this controller's handleMessage through a Handler built on the tapping
            // thread's looper.
            ivBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Vector<String[]> v = new Vector<String[]>();
                    v.add(new String[]{"1000", "0"});
                    v.add(new String[]{"store/version.txt", "1001"});
                    new ServerRequest().send(-1, ServerConfig.serverUrl, v, new Handler(instance));
                }
            });
        } else {
            // Without a center logo, the logo is centered and tappable. Its box is the full screen
            // width in orientation 0, and the bitmap's own width otherwise.
            ivCenter = new ImageView(activity);
            ivCenter.setImageBitmap(bottom);
            ivCenter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            CommonUtil.layoutAligned(ivCenter, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL,
                    0, 0, RomGetLogoOrient() == 0 ? ScreenLayout.screenWidth : bottom.getWidth(), bottom.getHeight());
            rlSplash.addView(ivCenter);

            ivCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Vector<String[]> v = new Vector<String[]>();
                    v.add(new String[]{"1000", "0"});
                    v.add(new String[]{"store/version.txt", "1001"});
                    new ServerRequest().send(-1, ServerConfig.serverUrl, v, new Handler(instance));
                }
            });

            // Left null so that message 0 skips removing a bar.
            ivBottom = null;
        }

        // If loading is still running after 6 s, message 1 swaps the splash for a plain white
        // loading screen; message 0 cancels the timer when it comes first.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                loadingHandler.sendEmptyMessage(1);
            }
        };
        final Timer timer = new Timer();
        timer.schedule(task, 6000);

        loadingHandler = new Handler(new Handler.Callback() {
            // what 0 ends the splash: it cancels the 6 s timer, removes every splash view and
            // tells the render thread to launch (MSG_LAUNCH), then blocks until it is notified;
            // the monitor is held from the send on, so the notify cannot come first.
            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case 0: {
                        timer.cancel();

                        if (ivBottom != null) {
                            dockLayout.removeView(ivBottom);
                        }
                        if (loadingLayout != null) {
                            dockLayout.removeView(loadingLayout);
                        }
                        if (rlSplash.getParent() != null) {
                            dockLayout.removeView(rlSplash);
                        }

                        synchronized (instance) {
                            GameSurfaceView.getInstance().renderHandler.sendEmptyMessage(GameSurfaceView.MSG_LAUNCH);
                            GameSurfaceView.waitForNotify(instance);
                        }
                        break;
                    }
                    // Acts only while the splash is still attached; if message 0 has already
                    // removed it, no loading screen is added.
                    case 1: {
                        if (rlSplash.getParent() != null) {
                            dockLayout.removeView(rlSplash);

                            // Kept in the field so that message 0 can remove it later.
                            loadingLayout = new FrameLayout(MainController.activity);
                            loadingLayout.setBackgroundColor(Color.WHITE);
                            dockLayout.addView(loadingLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT));


                            TextView tvLoading = new TextView(MainController.activity);
                            tvLoading.setText("读取中");
                            tvLoading.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            tvLoading.setGravity(Gravity.CENTER);
                            // The text size in pixels uses integer division: a 1920 px high screen
                            // gives 1920/35 = 54 px.
                            tvLoading.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenLayout.screenHeight/35);
                            tvLoading.setTextColor(Color.GRAY);
                            tvLoading.setBackgroundColor(Color.WHITE);

                            // Turned to match the rotated logo of orientation 1.
                            if (RomGetLogoOrient() == 1) {
                                tvLoading.setRotation(90);
                            }
                            loadingLayout.addView(tvLoading);
                        }
                        break;
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });

        // The install runs off the UI thread. MSG_LOAD_ROM and waitForNotify block this thread
        // until the surface side answers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Start time of the install, used below to hold the splash for a minimum time.
                long beginTime = System.currentTimeMillis();

                // prepareSaves returns true only when this version's marker is missing, so the
                // full install runs once per versionCode; otherwise only the fonts are registered.
                if (prepareSaves()) {
                    installAssets();
                } else {
                    // register fonts
                    FileUtil.registerFonts(MainController.activity);
                }

                synchronized (instance) {
                    GameSurfaceView.getInstance().renderHandler.sendEmptyMessage(GameSurfaceView.MSG_LOAD_ROM);
                    GameSurfaceView.waitForNotify(instance);
                }

                long endTime = System.currentTimeMillis();
                // Message 0 is delayed so the splash shows at least 3 s from the start of this
                // thread: an elapsed time of 1200 ms gives a delay of 1800 ms, and 4500 ms gives
                // 0.
                long elapsed = (endTime - beginTime);

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingHandler.sendEmptyMessage(0);
                    }
                }, 3000 > elapsed ? 3000 - elapsed : 0);
            }
        }).start();
    }

    // ====================================================================================================
    // Overrides
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Clamps each axis to plus or minus 9.8 and divides by 9.8, so the engine gets values from
        // -1 to 1; for example 4.9 becomes 0.5 and -12 becomes -1. The event's own array is
        // changed in place.
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER){
            return;
        }
        float[] values = event.values;
        for (int i=0;i<3;i++) {
            if (values[i] < -9.8f) {
                values[i] = -9.8f;
            } else if (values[i] > 9.8f) {
                values[i] = 9.8f;
            }
            values[i] /= 9.8f;
        }
        instance.dawnUpdateAccelerometer(values[0], values[1], values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // ====================================================================================================
    // Deals with the response of the version request sent from the splash logo.
    @Override
    public boolean handleMessage(Message msg) {
        // Parses the reply as newline-separated text. It reads major, minor, a skipped line, a
        // language count and another skipped line. Each language entry then has a code, a line
        // count n, n info lines, a url and a skipped line. The first entry whose code equals
        // getLanguageCode() opens its url. Short or non-numeric data throws, and the exception is
        // printed.
        int ret = msg.getData().getInt("SUCCESS");
        // A reply with SUCCESS 0 is ignored, and so is one that lacks the key, since getInt then
        // returns 0.
        if(ret == 0) {
            return false;
        }

        try {
            final byte[] bytes = msg.getData().getByteArray("DATA");
            String str = new String(bytes, "utf-8");
            String[] lines = str.split("\n");
            int il = 0;
            int major = Integer.parseInt(lines[il++]);
            int minor = Integer.parseInt(lines[il++]);
            il++;// skipped line

            int lc = Integer.parseInt(lines[il++]);
            il++;// skipped line
            for(int i=0;i<lc;i++) {
                String lang = lines[il++];

                int nlines = Integer.parseInt(lines[il++]);
                StringBuffer info = new StringBuffer();
                // The info text starts with a blank line pair only when there is at least one info
                // line.
                if(nlines > 0) {
                    info.append("\n\n");
                }
                for(int j=0;j<nlines;j++) {
                    info.append(lines[il++]+"\n");
                }

                String url = lines[il++];
                il++;// skipped line
                if(lang.equalsIgnoreCase(getLanguageCode())) {
                    // find the target url
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
