/*
 * Static helpers used across the app: directory clearing, dp/px conversion, a byte-buffer reader,
 * asset bitmap loading and transforms, and RelativeLayout placement. The byte reader keeps its
 * position in a StringBuffer holding a decimal cursor. readString calls readInt, which calls
 * readBytes, so all three move that same cursor in step. dataDir is shared state that other
 * classes put in front of file names.
 */
package com.app.gamemaker;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.InputStream;

public class CommonUtil {
    /**
     * Directory prefix joined to file names by plain concatenation, as ServerRequest does with
     * dataDir + "eid.bin". It must therefore end with a separator and be set before those callers
     * run.
     */
    public static String dataDir;

    /**
     * Deletes each file and removes each subdirectory after emptying it, but keeps the directory
     * itself. Returns false when the path is missing or not a directory. It returns true only when
     * at least one subdirectory was found, so a directory holding only files is emptied yet still
     * yields false.
     */
    public static boolean clearDirectory(String delDirPath) {
        File dirFile = new File(delDirPath);
        if (!dirFile.exists()) return false;
        if (!dirFile.isDirectory()) return false;
        String[] list = dirFile.list();
        boolean flag = false;
        for (int j = 0; j < list.length; j++) {
            File delFile;
            if (delDirPath.endsWith(File.separator)) {
                delFile = new File(delDirPath + list[j]);
            } else {
                delFile = new File(delDirPath + File.separator + list[j]);
            }
            if (delFile.isFile()) {
                delFile.delete();
            }
            if (delFile.isDirectory()) {
                // The subdirectory is emptied first because File.delete only removes empty
                // directories.
                clearDirectory(delDirPath + "/" + list[j]);
                deleteDirectory(delDirPath + "/" + list[j]);
                flag = true;
            }
        }
        return flag;
    }

    public static void deleteDirectory(String delDirPath) {
        try {
            clearDirectory(delDirPath);
            File folder = new File(delDirPath);
            folder.delete(); //删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adding 0.5 before truncating rounds non-negative input to the nearest pixel: at density
     * 2.75, 10dp gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context ctx, float dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Advances the cursor by i before copying: with offset "8" and i = 4, it returns buff[8..11]
     * and leaves "12". A read past the end of buff throws, but the cursor has already moved.
     */
    public static byte[] readBytes(int i, byte[] buff, StringBuffer offset, boolean reverse) {
        int off = Integer.valueOf(offset.toString());
        offset.setLength(0);
        offset.append(off + i);
        byte[] d = new byte[i];
        if (reverse) {
            for (int k = 0; k < i; k++) {
                d[i - k - 1] = buff[off + k];
            }
        } else {
            System.arraycopy(buff, off, d, 0, i);
        }
        return d;
    }

    public static String floatToString(float v, int digits) {
        return String.valueOf(v);
    }

    public static Bitmap loadBitmapFromAssets(Context ctx, String path) {
        AssetManager assetManager = ctx.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds the int from the four bytes, least significant first. With reverse false, bytes 01 02
     * 03 04 give 0x04030201; with reverse true they give 0x01020304. The masks drop the sign
     * extension of each shifted byte.
     */
    public static int readInt(byte buff[], StringBuffer offset, boolean reverse) {
        int num = 0;
        byte[] d = readBytes(4, buff, offset, reverse);
        num |= (d[0] << 0) & 0x000000FF;
        num |= (d[1] << 8) & 0x0000FF00;
        num |= (d[2] << 16) & 0x00FF0000;
        num |= (d[3] << 24) & 0xFF000000;
        return num;
    }

    /**
     * The length prefix honours reverse, but the string bytes are always taken in stream order. If
     * decoding fails it returns null, after the cursor has already moved past the string.
     */
    public static String readString(byte buff[], StringBuffer offset, String enc, boolean reverse) {
        int strLen = readInt(buff, offset, reverse);
        byte[] strByte = readBytes(strLen, buff, offset, false);
        String s = null;
        try {
            s = new String(strByte, enc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static int pxToDp(Context ctx, float px) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public static Bitmap rotateBitmap(Bitmap origin, float degrees) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return origin itself when nothing changes, so origin is recycled only
        // when a new bitmap was made. Callers should use only the returned bitmap.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    public static final Bitmap scaleBitmap(Bitmap origin, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); //长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        return resizeBmp;
    }

    public static final void alignLeftTop(View view, int marginLeft, int marginTop, int selfWidth, int selfHeight) {
        layoutAligned(view, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP,
                marginLeft, marginTop, selfWidth, selfHeight);
    }

    public static final void layoutAligned(View view,
                                           int leftRuleType,
                                           int topRuleType,
                                           int marginLeft,
                                           int marginTop,
                                           int selfWidth,
                                           int selfHeight) {
        RelativeLayout.LayoutParams ctrlLayout = new RelativeLayout.LayoutParams(selfWidth, selfHeight);
        ctrlLayout.addRule(leftRuleType);
        ctrlLayout.addRule(topRuleType);
        // Each margin goes to the side its rule names. With ALIGN_PARENT_RIGHT, marginLeft becomes
        // the right margin; with ALIGN_PARENT_BOTTOM, marginTop becomes the bottom margin. The
        // unused sides get 0.
        ctrlLayout.setMargins(leftRuleType == RelativeLayout.ALIGN_PARENT_LEFT ? marginLeft : 0,
                topRuleType == RelativeLayout.ALIGN_PARENT_TOP ? marginTop : 0,
                leftRuleType == RelativeLayout.ALIGN_PARENT_RIGHT ? marginLeft : 0,
                topRuleType == RelativeLayout.ALIGN_PARENT_BOTTOM ? marginTop : 0);
        view.setLayoutParams(ctrlLayout);
    }

    // rotates the value right by one byte: the lowest byte becomes the highest
    public static int rotateRightOneByte(int i) {
        // Example: 0x11223344 becomes 0x44112233. The unsigned shift fills the top byte with zeros
        // before the low byte is ORed into it.
        return (i & ~0xFF) >>> 8 | (i & 0xFF) << 24;
    }
}
