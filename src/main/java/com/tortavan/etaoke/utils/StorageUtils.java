/*
 * Keeps one app folder named etaoke under the external storage root, with .cache, download, camera
 * and .log subfolders, and hands out their paths with a trailing slash. initExternalStorageDir
 * must run first: it fills the static path fields that the getters return, and until it runs they
 * are null. Most getters call checkDir first, and that call may recreate the download folder.
 * getDownloadDir, getCacheDirectory and saveScreenshot fall back to the internal cache dir when
 * isSDCardAvailable is false. Recursive deletion and free-space queries sit alongside these paths.
 */
package com.tortavan.etaoke.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tortavan.etaoke.async.CommonTaskExecutor;

import java.io.File;
import java.io.InputStream;

/** 存储目录管理类
 */
public class StorageUtils {
    /**
     * Root app folder ending in '/', set only by initExternalStorageDir; the four subfolder fields
     * below are built from it.
     */
    private static String FILE_DIR_APP;
    private static String FILE_DIR_APP_CACHE;
    private static String FILE_DIR_APP_DOWNLOAD;
    private static String FILE_DIR_APP_CAMERA;
    private static String FILE_DIR_APP_LOG;

    /**
     * External storage root with a trailing '/', kept so that a repeat call with the same root
     * leaves FILE_DIR_APP as it is.
     */
    private static String sExternalStoragePath = null;

    private static final String SN_FILE_NAME = "SYSTEM_DEVICE_SN";

    public static void initExternalStorageDir(Context context) {
        String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        // When the root has not changed this block is skipped, but the folder creation below still
        // runs, so a second call recreates deleted folders.
        if (!externalStoragePath.equals(sExternalStoragePath)) {
            sExternalStoragePath = externalStoragePath;

            // Both branches give the same path: getCurrAppDir returns root + "etaoke/" or null,
            // and null falls back to that same string; the call matters for its side effect of
            // creating download/ when etaoke/ already exists.
            FILE_DIR_APP = getCurrAppDir();
            if (FILE_DIR_APP == null) {
                FILE_DIR_APP = sExternalStoragePath + "etaoke/";
            }
        }

        // Subfolder paths are assigned only when FileUtils.createDirs reports success for the app
        // folder; otherwise they keep what an earlier call set, or null on the first call.
        // Subfolder creation results are ignored.
        if (FileUtils.createDirs(FILE_DIR_APP)) {
        	//cache
            FILE_DIR_APP_CACHE = FILE_DIR_APP + ".cache/";	
            FileUtils.createDirs(FILE_DIR_APP_CACHE);
            //download
            FILE_DIR_APP_DOWNLOAD = FILE_DIR_APP + "download/";
            FileUtils.createDirs(FILE_DIR_APP_DOWNLOAD);
            //camera
            FILE_DIR_APP_CAMERA = FILE_DIR_APP + "camera/";
            FileUtils.createDirs(FILE_DIR_APP_CAMERA);
            //log
            FILE_DIR_APP_LOG = FILE_DIR_APP + ".log/";
            FileUtils.createDirs(FILE_DIR_APP_LOG);
        } else {
            checkCreateFileFailure(context, FILE_DIR_APP);
        }
    }

    /** 递归删除文件
     *
     * @param saveDir 是否保留当前目录?
     */
    public static boolean delDir(File dirFile, boolean saveDir) {
        // saveDir is passed down the recursion, so true keeps every subdirectory and removes only
        // files (a/b/c.txt loses c.txt, a and b stay). The result is true for a null argument or a
        // file that is gone afterwards; for a kept directory it is the AND of its children; for a
        // removed directory it is that directory's own delete(), which is false while any child
        // remains.
        boolean flag = true;
        if (dirFile != null) {
            if (dirFile.isDirectory()) {
                File[] tmpFiles = dirFile.listFiles();
                // listFiles gives null on an I/O error or denied access; the children are then
                // skipped.
                if(tmpFiles != null) {
                    for(File tmpFile : tmpFiles) {
                        flag &= delDir(tmpFile, saveDir);
                    }
                }

                if (!saveDir) {
                    flag = dirFile.delete();
                }
            } else {
                if (!dirFile.exists() || dirFile.delete()) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        }

        return flag;
    }

    /** 外部存储卡是否存在? */
    public static boolean isSDCardAvailable() {
        return SystemUtils.isSDCardAvailable();
    }

    /** 获取外部存储卡剩余空间 */
    public static long getExternalSpace() {
        return SystemUtils.getExternalSpace();
    }

    /** 获取内部缓存地址(以'/'结尾) */
    public static String getCachePath(Context context) {
        // May return null, and getDownloadDir and getCacheDirectory pass that null on.
        File file = context.getCacheDir();

        return (file == null ? null : (file.getAbsolutePath() + "/"));
    }

    /** 获取内部缓存剩余空间 */
    public static long getCacheSpace(Context context) {
        // Stays -1 when any step throws.
        long space = -1;

        try {
            String path = getCachePath(context);
            StatFs stat = new StatFs(path);
            // Casting before the multiply keeps it in long, e.g. 3,000,000 blocks of 4096 bytes is
            // about 12 GB, past the int range.
            space = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return space;
    }

    /** 获取外部存储卡目录(以'/'结尾) */
    public static String getExternalStorageDir() {
        // Null until initExternalStorageDir runs.
        return sExternalStoragePath;
    }

    /** 获取应用外部存储卡目录(以'/'结尾) */
    public static String getExternalAppDir() {
        // checkDir's result is ignored; the path is returned even when the folder is missing.
        checkDir();

        return FILE_DIR_APP;
    }

    /** 获取应用下载目录(以'/'结尾) */
    public static String getDownloadDir(Context context) {
        String dir;
        // Without a usable card the internal cache path is returned instead.
        if (isSDCardAvailable()) {
            checkDir();

            dir = FILE_DIR_APP_DOWNLOAD;
        } else {
            LogUtils.w("SDCard is not available or writable, switch to cache dir");

            dir = getCachePath(context);
        }

        return dir;

    }

    /**
     * Unlike getDownloadDir there is no fallback; the external path is returned even with no card.
     */
    public static String getExternalDownloadDir() {
        checkDir();

        return FILE_DIR_APP_DOWNLOAD;
    }

    /** 获取应用拍摄目录(以'/'结尾) */
    public static String getExternalCameraDir() {
        checkDir();

        return FILE_DIR_APP_CAMERA;
    }

    /** 获取应用cache目录(以'/'结尾) */
    public static String getCacheDirectory(Context context) {
        String dir;
        if (isSDCardAvailable()) {
            checkDir();

            dir = FILE_DIR_APP_CACHE;
        } else {
            LogUtils.w("SDCard is not available or writable, switch to cache dir");

            dir = getCachePath(context);
        }

        return dir;
    }

    public static String getExternalCacheDir() {
        checkDir();

        return FILE_DIR_APP_CACHE;
    }

    /** 获取日志目录(以'/'结尾) */
    public static String getExternalLogDir() {
        checkDir();

        return FILE_DIR_APP_LOG;
    }

    /** 获取内部日志目录(以'/'结尾) */
    public static String getInternalLogDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /** 获取内部文件目录(以'/'结尾) */
    public static String getInternalFilesDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /** 是否缓存目录? */
    public static boolean isCachePath(Context context, String path) {
        // A plain prefix test against the absolute cache path, which has no trailing slash.
        if ((context == null) || (path == null)) {
            return false;
        }

        String cachePath = context.getCacheDir().getAbsolutePath();
        return path.startsWith(cachePath);
    }

    /** 是否外部目录? */
    public static boolean isExternalPath(String path) {
        if (path == null) return false;

        // Uses the live storage root, not sExternalStoragePath, so it works before
        // initExternalStorageDir.
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.startsWith(externalPath);
    }

    /** 保存截图 */
    public static String saveScreenshot(Context context, String key, InputStream is) {
        String path;

        // On external storage the key is the file name as is; in the internal cache it goes
        // through Base64.encodeToString first. Returns the full file path, or null when a folder
        // cannot be made or writing throws.
        if (isSDCardAvailable()) {
            checkDir();

            // checkDir's result is not used, so both folders are made here before writing.
            if (!FileUtils.createDirs(FILE_DIR_APP)) {
                return null;
            }

            if (!FileUtils.createDirs(FILE_DIR_APP_CAMERA)) {
                return null;
            }

            path = FILE_DIR_APP_CAMERA + key;
        } else {
            LogUtils.w("SDCard is not available or writable, switch to cache dir");

            String cachePath = context.getCacheDir().getAbsolutePath();
            if (!FileUtils.createDirs(cachePath)) {
                return null;
            }

            path = cachePath + "/" + Base64.encodeToString(key);
        }

        try {
            FileUtils.writeFile(is, path, true);
        } catch (Exception e) {
            LogUtils.e(e);

            path = null;
        }

        return path;
    }

    /** 检测创建文件失败 */
    public static void checkCreateFileFailure(final Context context, final String path) {
        // Runs on CommonTaskExecutor, off the caller's thread, and builds a message that tells
        // apart unmounted storage with its state, a missing root, a root that cannot be written,
        // and a writable root where creation still failed.
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File dirSD = Environment.getExternalStorageDirectory();

                String state = Environment.getExternalStorageState();
                String message;
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    if (!dirSD.exists()) {
                        message = dirSD.getAbsolutePath() + " does not exist, create " + path + " failed";
                    } else if (!dirSD.canWrite()) {
                        message = dirSD.getAbsolutePath() + " cannot write, create " + path + " failed";
                    } else {
                        message = dirSD.getAbsolutePath() + " can write but create " + path + " failed";
                    }
                } else {
                    message = dirSD.getAbsolutePath() + " state " + state + ", create " + path + " failed";
                }
            }
        });
    }

    /** 检测目录可用性
     *
     * @return 可用状态, true-可用;false-不可用
     */
    public static boolean checkDir() {
        // True only when FILE_DIR_APP is set, that folder exists and download/ exists or mkdirs
        // creates it, so this check can create download/.
        boolean state = false;

        if (!TextUtils.isEmpty(FILE_DIR_APP)) {
            File dirEtaoke = new File(FILE_DIR_APP);
            if (dirEtaoke.exists() && checkDirState(FILE_DIR_APP_DOWNLOAD)) {
                state = true;
            }
        }

        return state;
    }

    /**
     * A folder that exists or is created counts as usable; an empty path or a thrown exception
     * gives false.
     */
    private static boolean checkDirState(String path) {
        boolean state = false;

        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    state = true;
                } else {
                    state = file.mkdirs();
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return state;
    }
    /**
     * Returns root + "etaoke/" only when that folder already exists and its download/ subfolder
     * exists or can be made; otherwise null.
     */
    public static String getCurrAppDir(){
    	String path = sExternalStoragePath + "etaoke/";
    	File file = new File(path);
		if (!file.exists()
				|| !checkDirState(path + "download/")) {
			path = null;
		}
		return path;
    }

    /**
     * Parses the string Build.VERSION.SDK; API level 14 is Android 4.0, Ice Cream Sandwich. A
     * parse failure is swallowed and gives false.
     */
    public static final boolean isICSOrAbove() {
        boolean isIcsOrAbove = false;
        try {
            int sdkVer = Integer.parseInt(Build.VERSION.SDK);
            if (sdkVer >= 14) {
                isIcsOrAbove = true;
            }

        } catch (Exception e) {
        }
        return isIcsOrAbove;
    }
}
