/*
 * Wraps common file tasks on plain path strings: creating and checking directories, deleting files
 * and trees through FileOperateTool, measuring a folder, copying by streaming, and resolving a
 * media Uri to a path. Most methods do not report failure. Delete results are ignored, and
 * copyFile only logs an IOException through LogUtils.
 */
package com.tortavan.etaoke.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public final class FileUtils {

	private FileUtils() {
	}

	/** 目录已存在或创建成功时为 true */
	public static boolean createDirs(String dirPath) {
		File dir = new File(dirPath);
		// isDirectory is checked first because mkdirs returns false when the directory already
		// exists.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/** 目录可写（不存在时先创建） */
	public static boolean isWriteable(String dirPath) {
		// createDirs runs before canWrite, so this check creates the directory as a side effect
		// when it is missing.
		return dirPath != null && createDirs(dirPath) && new File(dirPath).canWrite();
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		// Directories are skipped here; delectDirs and delAllFile handle those.
		if (file.isFile()) {
			file.delete();
		}
	}

	/** 删除目录下所有文件和子目录，保留目录本身 */
	public static void delAllFile(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		// listFiles is null when the path is missing or is not a directory, and then nothing is
		// deleted.
		if (files == null) {
			return;
		}
		for (File file : files) {
			FileOperateTool.RecursionDeleteFile(file);
		}
	}

	/** 连同目录本身一起删除 */
	public static void delectDirs(String dirPath) {
		FileOperateTool.RecursionDeleteFile(new File(dirPath));
	}

	/** 目录大小，单位 MB */
	public static long getFolderSize(String dirPath) {
		// Integer division truncates, so a 1.9 MB folder reports 1 and anything under 1 MB reports
		// 0.
		return FileOperateTool.getFileSize(new File(dirPath)) / (1024 * 1024);
	}

	/** 以时间戳作上传图片的文件名 */
	public static String newUploadFileName() {
		// Two calls within the same millisecond produce the same name.
		return System.currentTimeMillis() + ".jpg";
	}

	public static void copyFile(String srcPath, String destPath) {
		try {
			// append is false, so an existing destination is truncated. writeFile closes the input
			// stream it is given.
			writeFile(new FileInputStream(srcPath), destPath, false);
		} catch (IOException e) {
			LogUtils.e(e);
		}
	}

	/** 把流写入文件（append 为追加），写完关闭流 */
	public static void writeFile(InputStream in, String path, boolean append) throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path, append);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed here, including the caller's input stream, so callers must
			// not reuse it afterward.
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/** 媒体库 Uri 对应的文件路径 */
	public static String getFilePathByUri(ContentResolver resolver, Uri uri) {
		// A file Uri already carries the path; any other scheme is looked up through the
		// MediaStore DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws if the provider has no DATA column. A cursor with
				// no rows leaves path null.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
