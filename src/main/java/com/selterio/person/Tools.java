/*
 * Reports whether external storage is mounted, which decides whether camera photos are written to
 * a file.
 */
package com.selterio.person;

import android.os.Environment;

public class Tools {

	/**
	 * 获取SD状态
	 * 
	 * @return boolean
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
