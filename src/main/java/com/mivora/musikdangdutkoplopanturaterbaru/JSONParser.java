/*
 * Fetches a URL and parses its body as a JSON array, with a stream-reading helper that other
 * classes also use for files and images.
 */
package com.mivora.musikdangdutkoplopanturaterbaru;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;

public class JSONParser {
	// The JSON array that the URL answers; an empty one when there is none
	public JSONArray getJSONFromUrl1(String url) {
		try {
			// Bytes are decoded as UTF-8 whatever the server declares; network, decode and parse
			// errors all give an empty array, so callers cannot tell a failure from an empty
			// catalogue.
			return new JSONArray(new String(read(new URL(url).openStream()), "UTF-8"));
		} catch (Exception e) {
			Log.d("JSONParser", e.toString());
			return new JSONArray();
		}
	}

	/**
	 * Copies the stream 4096 bytes at a time until end of stream and always closes it, even when a
	 * read throws; a 10000-byte body takes reads of 4096, 4096 and 1808 bytes.
	 */
	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4 * 1024];
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
