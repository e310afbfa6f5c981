/*
 * Installs itself as the process's default uncaught-exception handler and logs crashes to a file.
 * On a crash it schedules a task on CommonTaskExecutor. That task appends the stack trace to
 * log.txt, in the external log dir or in the internal one if the external dir isn't writable,
 * skips traces whose hash is already recorded, then kills the process. Each record is a "#hash"
 * line, a "*length" line, then a header line and the stack. The length lets readers skip a
 * record's body. getExceptionLog reads both files back without duplicates, and deleteExceptionFile
 * removes both. init must run before any crash, because mContext is used for the internal dir and
 * the version code.
 */
package com.tortavan.etaoke.app;

import android.content.Context;
import android.os.Build;

import com.tortavan.etaoke.async.CommonTaskExecutor;
import com.tortavan.etaoke.utils.FileUtils;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.StorageUtils;
import com.tortavan.etaoke.utils.SystemUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并将错误信息记录到log日志文件.
 */
public class EtsUncatchExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context mContext;
    /**
     * Eager singleton: the constructor is private, so getInstance always returns this one object.
     */
    private static EtsUncatchExceptionHandler INSTANCE = new EtsUncatchExceptionHandler();

    private EtsUncatchExceptionHandler() {
    }

    public static EtsUncatchExceptionHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any existing default handler and stores the Context that the logging task needs
     * later.
     */
    public void init(Context ctx) {
        mContext = ctx;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);
    }

    /**
     * 自定义错误处理, 将错误信息追加到log日志文件(已记录过的异常不再重复记录), 然后结束进程.
     * 每条记录的格式: "#堆栈哈希值" 行, "*记录长度" 行, 然后是头信息和堆栈.
     */
    private void handleException(final Throwable ex) {
        if (ex == null) {
            return;
        }

        // Logging and the process kill happen on the executor's thread, so uncaughtException
        // returns as soon as the task is scheduled.
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String logDir = StorageUtils.getExternalLogDir();
                    if (!FileUtils.isWriteable(logDir)) {
                        logDir = StorageUtils.getInternalLogDir(mContext);
                    }
                    // Mode "rw" creates the file if it is absent, and the pointer starts at 0, so
                    // isExistsException scans from the beginning.
                    RandomAccessFile rf = new RandomAccessFile(logDir + "/log.txt", "rw");
                    if (isExistsException(ex, rf)) {
                        return;
                    } else {
                        StringWriter stackTrace = new StringWriter();
                        PrintWriter writter = new PrintWriter(stackTrace);
                        ex.printStackTrace(writter);
                        StringBuilder exception = new StringBuilder();
                        String time = getTime();
                        String androidversion = Build.VERSION.RELEASE;
                        if (androidversion == null) {
                            androidversion = "";
                        }
                        exception.append(time).append(",").append("versionCode=")
                                .append(SystemUtils.getVersionCode(mContext)).append(",").append("sdk=")
                                .append(androidversion).append("\n");

                        // The hash of the full stack-trace text is the duplicate key, so two
                        // crashes with identical trace text share one record.
                        byte[] hashSB = ("#" + stackTrace.toString().hashCode() + "\n").getBytes();

                        byte[] exceptionSB = exception.toString().getBytes();
                        byte[] stackTraceSB = stackTrace.toString().getBytes();

                        // The size covers only the header and stack bytes, not the "#" and "*"
                        // lines. Skipping that many bytes after the "*" line therefore lands on
                        // the next "#" line. Example: a 40-byte header and a 500-byte stack give
                        // "*540".
                        byte[] sizeSB = ("*" + (exceptionSB.length + stackTraceSB.length) + "\n").getBytes();

                        // The file is grown first, then written from its old end, so each new
                        // record follows the existing ones.
                        long rfLen = rf.length();
                        rf.setLength(rfLen + hashSB.length + sizeSB.length + exceptionSB.length + stackTraceSB.length);

                        rf.seek(rfLen);
                        rf.write(hashSB);
                        rf.write(sizeSB);
                        rf.write(exceptionSB);
                        rf.write(stackTraceSB);
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                } finally {
                    // Runs on every path, including the duplicate case that returns inside try and
                    // the case where writing throws.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    // log日志文件中是否已存在此异常
    private boolean isExistsException(Throwable ex, RandomAccessFile rf) {
        StringWriter stackTrace;
        PrintWriter writter;
        try {
            stackTrace = new StringWriter();
            writter = new PrintWriter(stackTrace);
            ex.printStackTrace(writter);
            // Computed exactly as in handleException, so equal traces compare equal.
            int exceptionHashCode = stackTrace.toString().hashCode();
            // 按行读取输入流
            while (true) {
                String tmp = rf.readLine();
                if (tmp == null) {
                    break;
                } else if (tmp.startsWith("*")) {
                    tmp = tmp.replace("*", "");
                    int size = Integer.parseInt(tmp);
                    rf.skipBytes(size);
                } else {
                    tmp = tmp.replace("#", "");
                    if (Integer.parseInt(tmp) == exceptionHashCode) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return false;
    }

    private String getTime() {
        return SystemUtils.getFormattedDateTime("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取log日志
     */
    public static String getExceptionLog(Context ctx) {
        StringBuilder result = new StringBuilder();
        String pathSD = StorageUtils.getExternalLogDir() + "log.txt";
        String path = StorageUtils.getInternalLogDir(ctx) + "log.txt";
        RandomAccessFile rf = null;
        String tmp;
        // Hashes found in the external file, used to drop the same records from the internal file.
        Set<String> exceptionHeaderSet = new HashSet<String>();
        // 获取当前存储卡的log日志
        if (StorageUtils.isSDCardAvailable()) {
            File file = new File(pathSD);
            if (file.exists()) {
                try {
                    rf = new RandomAccessFile(file, "r");
                    while (true) {
                        tmp = rf.readLine();
                        if (tmp == null) {
                            rf.close();
                            break;
                        } else if (tmp.startsWith("#") || tmp.startsWith("*")) {
                            if (tmp.startsWith("#")) {
                                tmp = tmp.replace("#", "");
                                exceptionHeaderSet.add(tmp);
                            }
                            continue;
                        } else {
                            result.append(tmp);
                            result.append("\n");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }
        // 获取app缓存中的log日志
        File file = new File(path);
        // 如果已经存在该异常则直接跳过
        boolean isSkip = false;
        // A "#" line whose hash is already known sets isSkip, and the following "*" line then
        // skips that record's body.
        if (file.exists()) {
            try {
                rf = new RandomAccessFile(file, "r");
                // 按行读取输入流
                while (true) {
                    tmp = rf.readLine();
                    if (tmp == null) {
                        rf.close();
                        break;
                    } else if (tmp.startsWith("*") && isSkip) {
                        isSkip = false;
                        tmp = tmp.replace("*", "");
                        int size = Integer.parseInt(tmp);
                        rf.skipBytes(size);
                    } else if (exceptionHeaderSet.contains(tmp.replace("#", ""))) {
                        isSkip = true;
                    } else if (!tmp.startsWith("#") && !tmp.startsWith("*")) {
                        result.append(tmp);
                        result.append("\n");
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        // Holds external records first, then internal ones not already seen; it is empty if
        // neither file exists.
        return result.toString();
    }

    /**
     * 删除log日志文件
     */
    public static void deleteExceptionFile(Context ctx) {
        String pathSD = StorageUtils.getExternalLogDir() + "log.txt";
        String path = StorageUtils.getInternalLogDir(ctx) + "log.txt";
        FileUtils.deleteFile(pathSD);
        FileUtils.deleteFile(path);
    }
}
