/*
 * Stand-in for the sticker market server, which is not part of this project. It holds the
 * categories, images and shown-on-bar ids its caller gives it and serves, over HTTP on 127.0.0.1:
 *   /categories  {"sucs", "categoriesList":[...], "imagesList":[...]}   (StickerCategoryLoader)
 *   /showonbar   {"sucs", "ids":[...], "showOnBarCategoryList":[...]}    (ShowOnBarCategoryLoader)
 *   /images/<sCtId>/<imId>/<imUrl>   the image's bytes                    (StickerDownloadManager)
 * The JSON is computed from the held data on every request; "sucs" is false when the reply would
 * list no category. Unknown paths answer 404. Start: new StickerServer().start() on a free port;
 * point the app at it with the StickerUtils.SERVER_URL_KEY setting = getBaseUrl().
 */
package stubs.stickerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerServer {

    /** A category as the market lists it. */
    public static class Category {
        public final int id;
        public final int collectionId;
        public final String name;
        public boolean free;
        public boolean isNew;
        public double price;
        public int rank;
        public String description = "";
        public String bannerImage = "";
        public String detailImage = "";
        public String icon = "";
        public String textColor = "";
        public String themeColor = "";

        public Category(int id, int collectionId, String name) {
            this.id = id;
            this.collectionId = collectionId;
            this.name = name;
        }
    }

    private static class Image {
        int id;
        int categoryId;
        String name;
        int weight;
        byte[] bytes;
    }

    private final List<Category> categories = new ArrayList<>();
    private final List<Image> images = new ArrayList<>();
    private final Set<Integer> showOnBarIds = new LinkedHashSet<>();
    private HttpServer server;

    public synchronized StickerServer addCategory(Category category) {
        categories.add(category);
        return this;
    }

    public synchronized StickerServer addImage(int imageId, int categoryId, String name, int weight, byte[] bytes) {
        Image image = new Image();
        image.id = imageId;
        image.categoryId = categoryId;
        image.name = name;
        image.weight = weight;
        image.bytes = bytes;
        images.add(image);
        return this;
    }

    public synchronized StickerServer showOnBar(int... ids) {
        for (int id : ids) {
            showOnBarIds.add(id);
        }
        return this;
    }

    public StickerServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        exchange.getRequestBody().readAllBytes();
        byte[] body = null;
        String type = "application/json";
        try {
            if (path.equals("/categories")) {
                body = categoriesJson().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/showonbar")) {
                body = showOnBarJson().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/images/")) {
                body = imageBytes(path.substring("/images/".length()).split("/", 3));
                type = "application/octet-stream";
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String categoriesJson() throws JSONException {
        JSONArray categoriesList = new JSONArray();
        for (Category c : categories) {
            categoriesList.put(new JSONObject()
                    .put("cgBnrImg", c.bannerImage).put("txtColor", c.textColor).put("sctName", c.name)
                    .put("dtlImg", c.detailImage).put("icn", c.icon).put("dcpn", c.description)
                    .put("free", c.free).put("cgNw", c.isNew).put("prz", c.price)
                    .put("sClId", c.collectionId).put("sCtId", c.id).put("rnk", c.rank)
                    .put("thmColor", c.themeColor));
        }
        JSONArray imagesList = new JSONArray();
        for (Image image : images) {
            imagesList.put(new JSONObject().put("imId", image.id).put("sCtId", image.categoryId)
                    .put("imUrl", image.name).put("wt", image.weight));
        }
        return new JSONObject().put("sucs", categoriesList.length() > 0)
                .put("categoriesList", categoriesList).put("imagesList", imagesList).toString();
    }

    private synchronized String showOnBarJson() throws JSONException {
        JSONArray ids = new JSONArray();
        for (int id : showOnBarIds) {
            ids.put(id);
        }
        JSONArray list = new JSONArray();
        for (Category c : categories) {
            if (showOnBarIds.contains(c.id)) {
                list.put(new JSONObject().put("sClId", c.collectionId).put("sctName", c.name).put("sCtId", c.id));
            }
        }
        return new JSONObject().put("sucs", list.length() > 0).put("ids", ids)
                .put("showOnBarCategoryList", list).toString();
    }

    private synchronized byte[] imageBytes(String[] parts) {
        if (parts.length < 3) {
            return null;
        }
        for (Image image : images) {
            if (String.valueOf(image.categoryId).equals(parts[0]) && String.valueOf(image.id).equals(parts[1])
                    && image.name.equals(parts[2])) {
                return image.bytes;
            }
        }
        return null;
    }
}
