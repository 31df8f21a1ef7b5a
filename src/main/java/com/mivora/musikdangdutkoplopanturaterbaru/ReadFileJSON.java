/*
 * Reads the catalogue saved on external storage and turns it into list rows. CheckDataFromFiles
 * parses the stored file, and getJSONFromFiles builds one map per entry with its name and link,
 * plus a thumbnail fetched over the network when no image is stored for it. That fetch blocks, so
 * getJSONFromFiles must run off the main thread.
 */
package com.mivora.musikdangdutkoplopanturaterbaru;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadFileJSON {
	// The catalogue stored in Json/test.txt, null when there is none
	public JSONArray CheckDataFromFiles() {
		try {
			// A missing file, unreadable bytes or text that is not a JSON array all return null.
			return new JSONArray(new String(JSONParser.read(new FileInputStream("/sdcard/musikDangdut/Json/test.txt")), "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	// One row per stored song, null when no song is stored
	public ArrayList<HashMap<String, Object>> getJSONFromFiles() {
		JSONArray data = CheckDataFromFiles();
		// Null stands for no catalogue or an empty one; callers get null and never an empty list.
		if (data == null || data.length() == 0) {
			return null;
		}
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject c = data.optJSONObject(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			String name = c.optString("name");
			map.put("ImageName", name);
			map.put("ImagePathFull", c.optString("link"));
			Object bitmap = null;
			// A thumbnail already saved under the song's name skips the download and leaves the
			// bitmap null.
			if (!new File("/sdcard/musikDangdut/Image/" + name + ".png").exists()) {
				try {
					bitmap = BitmapFactory.decodeStream(new URL(c.optString("thumbnail_link")).openStream());
				} catch (Exception e) {
					Log.d("ReadFileJSON", e.toString());
				}
			}
			// The key is always present; its value is null when the image is stored or when the
			// download or decode failed.
			map.put("ImageThumBitmap", bitmap);
			list.add(map);
		}
		return list;
	}
}
