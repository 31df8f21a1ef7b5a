// Stand-in for the music server musicserver.example, which can't be had here. It serves a folder on
// 127.0.0.1:80 (stubs/hosts points the server's names at it): each <name>.mp3 is a song, <name>.png its thumbnail.
package com.mivora.musikdangdutkoplopanturaterbaru;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicServer {
	private final File folder;
	private final HttpServer server;

	private MusicServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static MusicServer start(File folder) throws IOException {
		return new MusicServer(folder);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		try {
			if (path.equals("/music/music.php")) {
				answer(exchange, 200, catalogue().toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/musik/tes.php")) {
				// the link comes unencoded: the song's name is what follows its last slash
				String name = query.substring(query.lastIndexOf('/') + 1);
				boolean known = new File(folder, URLDecoder.decode(name, "UTF-8") + ".mp3").isFile();
				answer(exchange, known ? 200 : 404, ("/musik/" + name + ".mp3").getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/gcm/gcm.php")) {
				Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				try (FileWriter out = new FileWriter(new File(folder, "registrations.txt"), true)) {
					out.write(form.get("app") + " " + form.get("regId") + "\n");
				}
				answer(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
			} else {
				File file = new File(folder, new File(path).getName());
				answer(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
			}
		} catch (Exception e) {
			answer(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONArray catalogue() throws Exception {
		JSONArray songs = new JSONArray();
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			if (name.endsWith(".mp3")) {
				name = name.substring(0, name.length() - 4);
				String encoded = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
				songs.put(new JSONObject().put("name", name)
						.put("thumbnail_link", "http://musicserver.example/image/" + encoded + ".png")
						.put("link", "http://musicserver.example/lagu/" + encoded));
			}
		}
		return songs;
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] field = pair.split("=", 2);
			fields.put(URLDecoder.decode(field[0], "UTF-8"), field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
