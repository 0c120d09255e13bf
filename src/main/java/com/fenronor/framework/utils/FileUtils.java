/*
 * Deletes a single file by path; isFile is checked first, so a directory or a missing path gives
 * false and nothing is deleted.
 */
package com.fenronor.framework.utils;

import java.io.File;

public class FileUtils {

	/** Deletes the file at path; false when there was none or it could not be deleted. */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.isFile() && file.delete();
	}
}
