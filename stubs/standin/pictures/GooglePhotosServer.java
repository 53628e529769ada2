// Stand-in for the Google Photos Library API (photoslibrary.googleapis.com) that GooglePhotosProvider reads: the picture folder is the user's library.
package standin.pictures;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class GooglePhotosServer extends PictureServer {
	private final String token;
	private final int pageSize;

	/** Accepts only the OAuth token the account's AccountManager hands out; pages hold pageSize items. */
	public GooglePhotosServer(File folder, String token, int pageSize) throws IOException {
		super(folder);
		this.token = token;
		this.pageSize = pageSize;
	}

	@Override
	protected Object answer(HttpExchange ex, String path, Map<String, String> params) throws Exception {
		if (path.startsWith("/media/")) return file(folder, path.substring(7));
		if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			throw new Status(401, "Request had invalid authentication credentials.");
		}
		List<File> items = files(folder);
		JsonObject r = new JsonObject();
		if (path.equals("/v1/albums") && ex.getRequestMethod().equals("GET")) {
			JsonArray albums = new JsonArray();
			JsonObject a = new JsonObject();
			a.addProperty("id", "library");
			a.addProperty("title", folder.getName());
			a.addProperty("mediaItemsCount", String.valueOf(items.size()));
			albums.add(a);
			r.add("albums", albums);
			return r;
		}
		if (!path.equals("/v1/mediaItems:search") || !ex.getRequestMethod().equals("POST")) throw new Status(404, "Not found: " + path);
		// The page token here is the plain item offset, and pages always hold the constructor's
		// pageSize, whereas the real API's tokens are opaque and it honours the requested
		// pageSize.
		int from = number(params, "pageToken", 0);
		if (from < 0 || from > items.size()) throw new Status(400, "Invalid page token.");
		if (items.isEmpty()) return r;
		JsonArray media = new JsonArray();
		for (File f : items.subList(from, Math.min(items.size(), from + pageSize))) {
			JsonObject m = new JsonObject();
			m.addProperty("id", f.getName());
			m.addProperty("baseUrl", baseUrl() + "media/" + f.getName());
			m.addProperty("mimeType", mimeType(f));
			media.add(m);
		}
		r.add("mediaItems", media);
		if (from + pageSize < items.size()) r.addProperty("nextPageToken", String.valueOf(from + pageSize));
		return r;
	}
}
