/*
 * Walks a file tree recursively, either deleting it bottom-up or adding up file lengths.
 */
package com.tortavan.etaoke.utils;

import java.io.File;

/**
 * 目录树操作
 */
public final class FileOperateTool {

	private FileOperateTool() {
	}

	/** 递归删除文件或目录 */
	public static void RecursionDeleteFile(File file) {
		// listFiles returns null for a plain file, a missing path or an unreadable directory, and
		// that null ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				RecursionDeleteFile(child);
			}
		}
		// Children are removed first because File.delete fails on a non-empty directory. Its
		// boolean result is ignored.
		file.delete();
	}

	/** 文件或目录（递归）的字节数 */
	public static long getFileSize(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			// A missing path is neither a directory nor a file, so it counts as 0.
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child);
		}
		return size;
	}
}
