// Stand-in for the stock packs API (api.stock-packs.example/packs/) that PacksProvider reads: each subfolder of the picture folder is one album.
package standin.pictures;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PacksServer extends PictureServer {

	public PacksServer(File folder) throws IOException {
		super(folder);
	}

	/** The packs root the app is pointed at. */
	@Override
	public String baseUrl() {
		return super.baseUrl() + "packs/";
	}

	@Override
	protected Object answer(HttpExchange ex, String path, Map<String, String> params) throws Exception {
		String[] p = path.split("/");
		if (path.equals("/packs/")) {
			File[] dirs = folder.listFiles(File::isDirectory);
			Arrays.sort(dirs);
			JsonArray albums = new JsonArray();
			for (File d : dirs) {
				List<File> images = files(d);
				JsonObject a = new JsonObject();
				a.addProperty("id", d.getName());
				a.addProperty("title", title(d.getName()));
				a.addProperty("thumbnail", images.isEmpty() ? "" : images.get(0).getName());
				a.addProperty("count", images.size());
				albums.add(a);
			}
			JsonObject r = new JsonObject();
			r.add("albums", albums);
			return r;
		}
		if (p.length == 3 && p[1].equals("packs")) {
			JsonArray images = new JsonArray();
			for (File f : files(new File(folder, p[2]))) images.add(f.getName());
			JsonObject r = new JsonObject();
			r.add("images", images);
			return r;
		}
		if (p.length == 5 && p[1].equals("packs") && (p[3].equals("thumbnail") || p[3].equals("original"))) {
			return file(new File(folder, p[2]), p[4]);
		}
		throw new Status(404, "Not found: " + path);
	}

	/** "animals_free" gives "Animals Free". */
	private static String title(String id) {
		StringBuilder b = new StringBuilder();
		for (String w : id.split("_")) {
			if (w.isEmpty()) continue;
			b.append(b.length() == 0 ? "" : " ").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
		}
		return b.toString();
	}
}
