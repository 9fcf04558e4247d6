package com.evtetro.vch.utils;

import java.io.File;

/** Picture file helpers. */
public class BitMapUtil {

	public static void deleteTempFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
