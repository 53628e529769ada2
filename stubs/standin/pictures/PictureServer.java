// Shared part of the picture stand-ins (stock search, packs, Google Photos): a 127.0.0.1 server over a folder of test pictures.
package standin.pictures;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.backend.BackendServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

abstract class PictureServer {

	static class Status extends Exception {
		final int code;
		Status(int code, String msg) { super(msg); this.code = code; }
	}

	protected final File folder;
	private final HttpServer http;

	PictureServer(File folder) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/**
	 * Plain http on a port picked at start, where the real services answer over https on fixed
	 * hosts.
	 */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Answers a request: a File is sent as the picture, anything else as JSON text. */
	protected abstract Object answer(HttpExchange ex, String path, Map<String, String> params) throws Exception;

	private void serve(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			Map<String, String> params = BackendServer.form(ex.getRequestURI().getRawQuery());
			String body = new String(BackendServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			if (!body.startsWith("{")) params.putAll(BackendServer.form(body));
			Object r = answer(ex, URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8"), params);
			if (r instanceof File) {
				out = Files.readAllBytes(((File) r).toPath());
				type = mimeType((File) r);
			} else {
				out = r.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Status s) {
			status = s.code;
			out = ("{\"error\":{\"code\":" + s.code + ",\"message\":\"" + s.getMessage() + "\"}}").getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 400;
			out = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** The files of a folder by name; a missing folder or file is a 404. */
	static List<File> files(File dir) throws Status {
		File[] list = dir.listFiles(File::isFile);
		if (list == null) throw new Status(404, "Not found: " + dir.getName());
		Arrays.sort(list);
		return new ArrayList<>(Arrays.asList(list));
	}

	static File file(File dir, String name) throws Status {
		File f = new File(dir, name);
		if (!f.isFile() || name.contains("/") || name.contains("..")) throw new Status(404, "Not found: " + name);
		return f;
	}

	static String mimeType(File f) {
		String n = f.getName().toLowerCase();
		int dot = n.lastIndexOf('.');
		String ext = dot < 0 ? "" : n.substring(dot + 1);
		switch (ext) {
			case "jpg": case "jpeg": return "image/jpeg";
			case "png": case "bmp": case "gif": case "webp": return "image/" + ext;
			case "mp4": return "video/mp4";
			default: return "application/octet-stream";
		}
	}

	static int number(Map<String, String> params, String key, int def) {
		String v = params.get(key);
		return v == null || v.isEmpty() ? def : Integer.parseInt(v);
	}
}
