/*
 * File and asset helpers: stream copying, recursive deletion, MD5 of streams and assets, reading
 * an asset as UTF-8 text, zip extraction limited to the destination folder, and font discovery.
 * copyFile and copyAsset open a stream and hand it to copyStreamToFile, which closes it.
 * getAssetMd5 passes its stream to computeMd5 in the same way. unzip relies on isInsideDir and
 * deleteDirectory while writing each entry.
 */
package com.app.gamemaker;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具Util类
 */
@SuppressWarnings("unused")
public class FileUtil {
    /**
     * Closes both the output file and the given input stream in every case, so the caller gives up
     * ownership of in. Returns false if opening, reading or writing throws. The loop stops at end
     * of stream (-1) or at a zero-length read.
     */
    public static boolean copyStreamToFile(InputStream in, String outFilePath) {
        boolean succ = true;
        File outFile;
        FileOutputStream out = null;
        try {
            outFile = new File(outFilePath);
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            succ = false;
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return succ;
    }

    /**
     * Returns false when the source cannot be opened; otherwise it returns the copy result.
     */
    public static boolean copyFile(String srcFileName, String outFileName) {
        try {
            FileInputStream in = new FileInputStream(new File(srcFileName));
            return copyStreamToFile(in, outFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void copyAsset(Context ctx, String oldName, String newFullPath) {
        try {
            InputStream in = ctx.getAssets().open(oldName);
            // The copy result is discarded, so a failed copy is only logged.
            copyStreamToFile(in, newFullPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(String fileName) {
        File file = new File(fileName);
        file.delete();
    }

    /**
     * Removes files and subdirectories depth first and then the directory itself. A file path or a
     * missing path is left alone.
     */
    public static void deleteDirectory(String delDirPath) {
        File dirFile = new File(delDirPath);
        if (dirFile.isFile() || !dirFile.exists()) return;
        String[] list = dirFile.list();

        for (int j = 0; j < list.length; j++) {
            File delFile;
            if (delDirPath.endsWith(File.separator)) {
                delFile = new File(delDirPath + list[j]);
            } else {
                delFile = new File(delDirPath + File.separator + list[j]);
            }
            if (delFile.isFile()) {
                deleteFile(delDirPath + "/" + delFile.getName());
            }
            if (delFile.isDirectory()) {
                deleteDirectory(delDirPath + "/" + list[j]);
            }
        }
        dirFile.delete();
    }

    /**
     * Returns null when the asset cannot be opened. It returns an empty string when hashing fails
     * inside computeMd5, which also closes the stream before this close.
     */
    public static String getAssetMd5(Context ctx, String assetname) {
        InputStream is;
        String md5 = null;
        try {
            is = ctx.getAssets().open(assetname);
            md5 = FileUtil.computeMd5(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public static String getExternalDirPath(Context ctx) {
        String dir = ctx.getExternalFilesDir(null).getAbsolutePath() + "/";
        return dir;
    }

    /**
     * [计算流内容的md5]
     *
     * @param is 文件的InputStream
     * @return 返回md5 String
     */
    public static String computeMd5(InputStream is) {
        // Reads the stream to its end and closes it. Any exception yields an empty string instead
        // of a hash.
        String computedMd5;
        try {
            //MD5实例
            MessageDigest m = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];//缓冲管道
            int length = -1;//每次捕获的大小
            while ((length = is.read(buffer, 0, 1024)) != -1)
                m.update(buffer, 0, length);
            is.close();
            //扫描完后 存放到数组内
            byte[] digest = m.digest();
            //使用 BigInteger (有符号整数类) 再以十六进制表示, 补足32位, 保留开头的0
            computedMd5 = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            computedMd5 = "";
            e.printStackTrace();
        }
        return computedMd5;
    }

    public static String readAssetText(Context ctx, String filename) {
        // This preset error message is returned instead of the text whenever opening or reading
        // throws an IOException.
        String result = "读取错误，请检查文件名";
        try {
            InputStream is = ctx.getAssets().open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            new DataInputStream(is).readFully(buffer);
            is.close();
            result = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false when the archive could not be read or an entry could not be written.
     */
    public static boolean unzip(String zipPath, String destDir) {
        try {
            File f = new File(destDir);
            if (!f.exists()) {
                f.mkdirs();
            }
            CheckedInputStream checkedInputStream = new CheckedInputStream(new FileInputStream(zipPath), new CRC32());
            ZipInputStream zis = new ZipInputStream(checkedInputStream);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                System.out.println(ze.getName());
                // destDir is joined to the entry name with no separator, so destDir must end with
                // one.
                f = new File(destDir + ze.getName());
                // Entries whose resolved path falls outside destDir, such as names containing ../,
                // are skipped.
                if (!isInsideDir(destDir, f)) {
                    zis.closeEntry();
                    continue;
                }
                if (!ze.getName().endsWith("/")) {
                    // mkdirs creates missing parent folders but also makes a folder at the file's
                    // own path. deleteDirectory removes that folder, or any directory already
                    // there, so createNewFile can make a plain file.
                    f.mkdirs();
                    FileUtil.deleteDirectory(destDir + ze.getName());
                    f.createNewFile();
                    FileOutputStream fos = new FileOutputStream(f);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();
                    fos.close();

                } else {
                    f.mkdirs();
                }
                zis.closeEntry();
            }
            zis.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The added separator keeps
     * /data/app2 from counting as inside /data/app, while the base path itself does count.
     */
    private static boolean isInsideDir(String dir, File f) throws IOException {
        String base = new File(dir).getAbsoluteFile().getCanonicalPath();
        String target = f.getAbsoluteFile().getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Passes the bare name of each file in the external files directory whose last three
     * characters are ttf or otf, compared case-insensitively. Names under five characters are
     * skipped.
     */
    public static void registerFonts(Context ctx) {
        String fontDirPath = getExternalDirPath(ctx);
        File fontDir = new File(fontDirPath);
        String fileNames[] = fontDir.list();
        for (int j = 0; j < fileNames.length; j++) {
            if (fileNames[j].length() < 5) continue;
            String ext = fileNames[j].substring(fileNames[j].length() - 3);
            if (ext.equalsIgnoreCase("ttf") || ext.equalsIgnoreCase("otf")) {
                MainController.instance.dawnAddFontName(fileNames[j]);
            }
        }
    }
}
