// Stand-in for the Pixabay image search API (pixabay.com/api/) that StockRepository reads: searches the picture folder by file name.
package standin.pictures;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StockServer extends PictureServer {

	public StockServer(File folder) throws IOException {
		super(folder);
	}

	@Override
	protected Object answer(HttpExchange ex, String path, Map<String, String> params) throws Exception {
		if (path.startsWith("/web/") || path.startsWith("/full/")) {
			return file(folder, path.substring(path.indexOf('/', 1) + 1));
		}
		if (!path.equals("/")) throw new Status(404, "Not found: " + path);
		// Any key parameter is ignored here, whereas Pixabay rejects requests without a valid key.
		String q = params.containsKey("q") ? params.get("q").toLowerCase().trim() : "";
		List<File> hits = new ArrayList<>();
		for (File f : files(folder)) {
			boolean all = true;
			for (String word : q.split("\\s+")) all &= f.getName().toLowerCase().contains(word);
			if (all) hits.add(f);
		}
		int perPage = number(params, "per_page", 20), page = number(params, "page", 1);
		if (perPage < 3 || perPage > 200 || page < 1 || (page - 1) * perPage > hits.size()) throw new Status(400, "[ERROR 400] page or per_page out of range");
		JsonArray list = new JsonArray();
		for (File f : hits.subList((page - 1) * perPage, Math.min(hits.size(), page * perPage))) {
			JsonObject hit = new JsonObject();
			// Pixabay gives a numeric id; this stub uses the file name.
			hit.addProperty("id", f.getName());
			hit.addProperty("webformatURL", baseUrl() + "web/" + f.getName());
			hit.addProperty("fullHDURL", baseUrl() + "full/" + f.getName());
			list.add(hit);
		}
		JsonObject r = new JsonObject();
		r.addProperty("total", hits.size());
		r.addProperty("totalHits", hits.size());
		r.add("hits", list);
		return r;
	}
}
