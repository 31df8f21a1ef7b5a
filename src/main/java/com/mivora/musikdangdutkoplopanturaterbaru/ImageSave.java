/*
 * Downloads the bytes at a URL and writes them as the title plus .png in the app's image folder,
 * logging any failure instead of passing it on.
 */
package com.mivora.musikdangdutkoplopanturaterbaru;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

public class ImageSave {
	// Fetches the thumbnail and stores it where the list reads it
	public void save(String url, String title) {
		try {
			byte[] image = JSONParser.read(new URL(url).openStream());
			// FileOutputStream creates no folders, so the image folder must already exist or the
			// write fails and is only logged.
			try (FileOutputStream out = new FileOutputStream(new File("/sdcard/musikDangdut/Image/", title + ".png"))) {
				out.write(image);
			}
		} catch (Exception e) {
			Log.d("ImageSave", e.toString());
		}
	}
}
