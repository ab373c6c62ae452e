package com.symerel.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend: the interface host's /cgi-bin/ endpoints and the picture hosts,
 * served on 127.0.0.1:80 (stubs/hosts points the app's host names here). It keeps its own state in
 * memory, seeded from stubs/data/seed.json, and answers in the JSON shapes the app parses. Errors
 * come back as HTTP 200 with {"result": code}. Security codes and new passwords, which the real
 * service sends by SMS, are printed.
 */
public final class Backend {

    /** Entries per page of every paged list. */
    public static final int PAGE_SIZE = 5;

    private static HttpServer server;
    private static JsonObject state;
    private static Path uploads;
    private static int nextId;
    private static final Map<String, String> seccodes = new HashMap<>();
    private static final Map<String, String> failures = new HashMap<>();
    private static final Random random = new Random();
    private static final Gson gson = new Gson();

    private Backend() {
    }

    /** Starts the server once per JVM and sets the state back to the seed. */
    public static synchronized void start() throws IOException {
        reset();
        if (server != null) {
            return;
        }
        uploads = Files.createTempDirectory("backend-uploads");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        server.createContext("/", Backend::handle);
        server.start();
    }

    public static synchronized void reset() {
        InputStream in = Backend.class.getResourceAsStream("/seed.json");
        state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (String list : new String[] {"orders", "favorites", "recommends", "opinions", "shopApplications"}) {
            state.add(list, new JsonArray());
        }
        nextId = 1000;
        int i = 1;
        for (JsonElement t : state.getAsJsonArray("topics")) {
            t.getAsJsonObject().addProperty("id", String.valueOf(i++));
            t.getAsJsonObject().add("images", new JsonArray());
        }
        seccodes.clear();
        failures.clear();
    }

    /**
     * For a test: the next request to endpoint (as "topic/detail.html") is answered with page, an
     * HTML page sent as HTTP 200, or with HTTP 404 when page is null, as a failing server does.
     */
    public static synchronized void failNext(String endpoint, String page) {
        failures.put(endpoint, page);
    }

    /** The backend's state, for a test to read what the app stored. */
    public static synchronized JsonObject state() {
        return state;
    }

    /** The last security code issued for a phone. */
    public static synchronized String seccode(String phone) {
        return seccodes.get(phone);
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=UTF-8";
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/cgi-bin/")) {
                Map<String, String> form = parseBody(ex);
                String endpoint = path.substring("/cgi-bin/".length());
                if (failures.containsKey(endpoint)) {
                    String page = failures.remove(endpoint);
                    body = page == null ? null : page.getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=UTF-8";
                } else {
                    body = api(endpoint, form).toString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                body = picture(path.substring(1));
                type = "image/png";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- requests ----

    private static Map<String, String> parseBody(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new HashMap<>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0], form);
            return form;
        }
        for (String pair : new String(raw, StandardCharsets.ISO_8859_1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(name, value.isEmpty() ? null : value);
        }
        return form;
    }

    /** Text parts go into form; each file part is saved and its picture path added under its name. */
    private static void parseMultipart(byte[] raw, String boundary, Map<String, String> form) throws IOException {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename == null) {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                String picture = "upload/" + (nextId++) + "-" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
                Files.write(uploads.resolve(picture.substring("upload/".length())), content.getBytes(StandardCharsets.ISO_8859_1));
                String held = form.get(name);
                form.put(name, held == null ? picture : held + "," + picture);
            }
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }

    // ---- pictures ----

    /** An uploaded file by its path; any other path is drawn as a plain square of its own colour. */
    private static byte[] picture(String path) throws IOException {
        if (path.startsWith("upload/")) {
            Path file = uploads.resolve(path.substring("upload/".length()));
            return Files.exists(file) ? Files.readAllBytes(file) : null;
        }
        if (path.isEmpty() || path.endsWith("null")) {
            return null;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(0x404040 | (path.hashCode() & 0xBFBFBF));
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- endpoints ----

    private static JsonElement api(String endpoint, Map<String, String> f) {
        switch (endpoint) {
        case "user/login.html": return login(f);
        case "user/register.html": return register(f);
        case "user/seccode.html": return seccode(f);
        case "find-password.html": return findPassword(f);
        case "save-password.html": return savePassword(f);
        case "save-info.html":
        case "save-info-noimg.html": return saveInfo(f);
        case "home.html": return home(f.get("communityId"));
        case "convenient.html": return convenient(f.get("communityId"));
        case "merchant/recommend.html": return page(merchantsByRecommend(f.get("communityId")), f.get("pageNo"), Backend::merchantView);
        case "merchant/search.html": return merchantSearch(f);
        case "merchant/home.html": return merchantHome(f.get("merchantId"));
        case "merchant/more-goods.html": return moreGoods(f);
        case "order/reserve.html": return reserve(f);
        case "user/order/cancel.html": return cancelOrder(f.get("orderId"));
        case "circle.html": return state.getAsJsonArray("topicTypes");
        case "user/favorites/add.html": return keep("favorites", "favoritesId", "favoritesType", f);
        case "user/favorites/my-for-android.html": return myFavorites(f);
        case "topic/list.html": return topicList(f);
        case "topic/detail.html": return topicDetail(f.get("id"));
        case "topic/add.html":
        case "topic/add-noimg.html": return addTopic(f);
        case "user/recommend/add.html": return keep("recommends", "recommendId", "recommendType", f);
        case "user/comment/add.html": return addComment(f);
        case "user/comment/list.html": return commentList(f);
        case "onsale.html": return onSale(f);
        case "community/search.html": return communities(f.get("name"));
        case "user/opinion/add.html": return store("opinions", f, f.get("title"), f.get("content"));
        case "user/order/my.html": return myOrders(f);
        case "agreement.html": return object("content", state.get("agreement").getAsString());
        case "apply-shop.html": return store("shopApplications", f, f.get("name"), f.get("phone"), f.get("address"));
        case "user/topic/my.html": return page(newestFirst(filter(topics(), t -> eq(t, "userId", f.get("userId")))), f.get("pageNo"), Backend::topicView);
        case "user/topic/delete.html": return deleteTopic(f.get("id"));
        case "ucenter.html": return ucenter(f.get("userId"));
        case "service-tel.html": return object("tel", state.get("serviceTel").getAsString());
        default: return result(0);
        }
    }

    private static JsonElement login(Map<String, String> f) {
        JsonObject user = first(users(), u -> eq(u, "account", f.get("account")) && eq(u, "password", f.get("password")));
        if (user == null) {
            return result(-1);
        }
        JsonObject answer = object("userId", str(user, "userId"));
        answer.addProperty("nickname", str(user, "nickname"));
        return answer;
    }

    private static JsonElement seccode(Map<String, String> f) {
        String phone = f.get("phone");
        if (phone == null || !phone.matches("\\d{11}")) {
            return result(-1);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        seccodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": security code " + code);
        return result(1);
    }

    private static JsonElement register(Map<String, String> f) {
        String phone = f.get("phone");
        if (!seccodes.containsKey(phone)) {
            return result(-1);
        }
        if (!seccodes.get(phone).equals(f.get("seccode"))) {
            return result(-2);
        }
        if (first(users(), u -> eq(u, "phone", phone)) != null) {
            return result(-3);
        }
        if (first(users(), u -> eq(u, "account", f.get("account"))) != null) {
            return result(-4);
        }
        seccodes.remove(phone);
        JsonObject user = object("userId", String.valueOf(nextId++));
        for (String key : new String[] {"account", "password", "phone", "nickname", "communityId"}) {
            user.addProperty(key, f.get(key));
        }
        users().add(user);
        JsonObject answer = object("userId", str(user, "userId"));
        answer.addProperty("communityId", f.get("communityId"));
        return answer;
    }

    private static JsonElement findPassword(Map<String, String> f) {
        JsonObject user = first(users(), u -> eq(u, "account", f.get("account")) && eq(u, "phone", f.get("phone")));
        if (user == null) {
            return result(-999);
        }
        String password = String.format("%06d", random.nextInt(1000000));
        user.addProperty("password", password);
        System.out.println("[backend] SMS to " + f.get("phone") + ": new password " + password);
        return result(1);
    }

    /** -999: no such user; 0: the old password is wrong. */
    private static JsonElement savePassword(Map<String, String> f) {
        JsonObject user = user(f.get("userId"));
        if (user == null) {
            return result(-999);
        }
        if (!eq(user, "password", f.get("oldPassword")) || f.get("newPassword") == null) {
            return result(0);
        }
        user.addProperty("password", f.get("newPassword"));
        return result(1);
    }

    private static JsonElement saveInfo(Map<String, String> f) {
        JsonObject user = user(f.get("userId"));
        if (user == null || f.get("nickname") == null || f.get("password") == null) {
            return result(0);
        }
        user.addProperty("nickname", f.get("nickname"));
        user.addProperty("password", f.get("password"));
        if (f.get("header") != null) {
            user.addProperty("header", f.get("header"));
        }
        return result(1);
    }

    private static JsonElement home(String communityId) {
        JsonObject home = new JsonObject();
        String[] keys = {"serviceOne", "serviceTwo", "serviceThree"};
        JsonArray groups = state.getAsJsonArray("serviceGroups");
        for (int i = 0; i < keys.length; i++) {
            JsonObject group = groups.get(i).getAsJsonObject();
            JsonObject service = object("parent", str(group, "id"));
            service.addProperty("parentName", str(group, "name"));
            service.add("childList", group.get("children"));
            home.add(keys[i], service);
        }
        home.add("listOnSale", page(onSaleGoods(communityId), "1", g -> g));
        home.add("listTopic", page(newestFirst(filter(topics(), t -> eq(t, "communityId", communityId))), "1", Backend::topicView));
        home.add("listRecommend", page(merchantsByRecommend(communityId), "1", m -> {
            JsonObject r = object("id", str(m, "id"));
            r.addProperty("name", str(m, "name"));
            r.addProperty("description", str(m, "description"));
            return r;
        }));
        home.add("community", first(state.getAsJsonArray("communities"), c -> eq(c, "id", communityId)));
        return home;
    }

    private static JsonElement convenient(String communityId) {
        JsonObject community = first(state.getAsJsonArray("communities"), c -> eq(c, "id", communityId));
        JsonObject answer = object("communityId", communityId);
        answer.addProperty("communityName", community == null ? null : str(community, "name"));
        JsonArray around = new JsonArray();
        for (JsonElement g : state.getAsJsonArray("serviceGroups")) {
            JsonObject type = object("id", str(g.getAsJsonObject(), "id"));
            type.addProperty("name", str(g.getAsJsonObject(), "name"));
            type.add("childType", g.getAsJsonObject().get("children"));
            around.add(type);
        }
        answer.add("communityAround", community == null ? new JsonArray() : around);
        return answer;
    }

    private static JsonElement communities(String name) {
        JsonArray found = new JsonArray();
        for (JsonElement c : state.getAsJsonArray("communities")) {
            if (name == null || str(c.getAsJsonObject(), "name").contains(name)) {
                found.add(c);
            }
        }
        return found;
    }

    /** Every merchant of the type in the community: the app asks for no page. */
    private static JsonElement merchantSearch(Map<String, String> f) {
        JsonArray found = new JsonArray();
        for (JsonObject m : filter(state.getAsJsonArray("merchants"),
                m -> eq(m, "communityId", f.get("communityId")) && eq(m, "typeId", f.get("typeId")))) {
            found.add(merchantView(m));
        }
        return found;
    }

    private static List<JsonObject> merchantsByRecommend(String communityId) {
        List<JsonObject> merchants = filter(state.getAsJsonArray("merchants"), m -> eq(m, "communityId", communityId));
        merchants.sort(Comparator.comparingInt((JsonObject m) -> m.get("recommend").getAsInt()).reversed());
        return merchants;
    }

    private static JsonObject merchantView(JsonObject m) {
        JsonObject v = new JsonObject();
        for (String key : new String[] {"id", "name", "logo", "address", "contacts", "description", "shopHours"}) {
            v.addProperty(key, str(m, key));
        }
        v.addProperty("favorites", m.get("favorites").getAsString());
        v.addProperty("recommend", m.get("recommend").getAsString());
        v.addProperty("commentCounts", String.valueOf(filter(state.getAsJsonArray("comments"),
                c -> eq(c, "infoType", "MERCHANT") && eq(c, "infoId", str(m, "id"))).size()));
        return v;
    }

    private static JsonElement merchantHome(String merchantId) {
        JsonObject m = merchant(merchantId);
        if (m == null) {
            return result(0);
        }
        JsonObject answer = new JsonObject();
        answer.add("merchant", merchantView(m));
        JsonArray images = new JsonArray();
        for (JsonElement image : m.getAsJsonArray("images")) {
            images.add(object("image", image.getAsString()));
        }
        answer.add("merchantImage", images);
        answer.add("goodsList", page(goods(m), "1", g -> g));
        return answer;
    }

    private static JsonElement moreGoods(Map<String, String> f) {
        JsonObject m = merchant(f.get("merchantId"));
        return m == null ? result(0) : object("goodsList", page(goods(m), f.get("pageNo"), g -> g));
    }

    private static List<JsonObject> goods(JsonObject m) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement e : m.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.addProperty("merchantId", str(m, "id"));
            g.addProperty("merchantName", str(m, "name"));
            goods.add(g);
        }
        return goods;
    }

    private static List<JsonObject> onSaleGoods(String communityId) {
        List<JsonObject> onSale = new ArrayList<>();
        for (JsonObject m : filter(state.getAsJsonArray("merchants"), m -> eq(m, "communityId", communityId))) {
            for (JsonObject g : goods(m)) {
                if (Float.parseFloat(str(g, "price")) > Float.parseFloat(str(g, "saleprice"))) {
                    JsonObject s = object("merchantId", str(m, "id"));
                    s.addProperty("merchantName", str(m, "name"));
                    s.addProperty("goodsId", str(g, "id"));
                    s.addProperty("goodsName", str(g, "name"));
                    s.addProperty("goodsPrice", str(g, "price"));
                    s.addProperty("goodsSaleprice", str(g, "saleprice"));
                    s.addProperty("goodsImage", str(g, "image"));
                    onSale.add(s);
                }
            }
        }
        return onSale;
    }

    private static JsonElement onSale(Map<String, String> f) {
        JsonObject answer = object("communityId", f.get("communityId"));
        answer.addProperty("pageNo", f.get("pageNo"));
        answer.add("saleList", page(onSaleGoods(f.get("communityId")), f.get("pageNo"), g -> g));
        return answer;
    }

    private static JsonElement reserve(Map<String, String> f) {
        if (user(f.get("userId")) == null) {
            return result(-999);
        }
        JsonObject m = merchant(f.get("merchantId"));
        JsonObject g = m == null ? null : first(goods(m), x -> eq(x, "id", f.get("goodsId")));
        int count;
        try {
            count = Integer.parseInt(f.get("goodsCounts"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (g == null || count < 1 || f.get("orderAddress") == null) {
            return result(0);
        }
        JsonObject order = object("orderId", String.valueOf(nextId++));
        for (String key : new String[] {"userId", "merchantName", "goodsId", "goodsName", "goodsPrice", "orderAddress"}) {
            order.addProperty(key, f.get(key));
        }
        order.addProperty("goodsCount", String.valueOf(count));
        order.addProperty("totalMoney", String.valueOf(Float.parseFloat(f.get("goodsPrice")) * count));
        order.addProperty("goodsImage", str(g, "image"));
        order.addProperty("orderTime", now());
        order.addProperty("cancelOrder", "1");
        order.addProperty("orderStatus", "待处理");
        state.getAsJsonArray("orders").add(order);
        return result(1);
    }

    /** An order can be cancelled once: its cancelOrder "1" becomes "0". */
    private static JsonElement cancelOrder(String orderId) {
        JsonObject order = first(state.getAsJsonArray("orders"), o -> eq(o, "orderId", orderId));
        if (order == null || !eq(order, "cancelOrder", "1")) {
            return result(-1);
        }
        order.addProperty("cancelOrder", "0");
        order.addProperty("orderStatus", "已取消");
        return result(1);
    }

    private static JsonElement myOrders(Map<String, String> f) {
        List<JsonObject> orders = filter(state.getAsJsonArray("orders"), o -> eq(o, "userId", f.get("userId")));
        return page(newestFirst(orders), f.get("pageNo"), o -> o);
    }

    /** A favourite or a recommendation, once per user and item, counted on a merchant. */
    private static JsonElement keep(String list, String idKey, String typeKey, Map<String, String> f) {
        if (user(f.get("userId")) == null) {
            return result(-999);
        }
        String id = f.get(idKey), type = f.get(typeKey);
        JsonObject target = "TOPIC".equals(type) ? topic(id) : merchant(id);
        if (target == null) {
            return result(0);
        }
        if (first(state.getAsJsonArray(list), k -> eq(k, "userId", f.get("userId")) && eq(k, "id", id) && eq(k, "type", type)) != null) {
            return result(-1);
        }
        JsonObject kept = object("userId", f.get("userId"));
        kept.addProperty("id", id);
        kept.addProperty("type", type);
        kept.addProperty("keptId", String.valueOf(nextId++));
        state.getAsJsonArray(list).add(kept);
        String counter = list.equals("favorites") ? "favorites" : "recommend";
        if (!"TOPIC".equals(type)) {
            target.addProperty(counter, target.get(counter).getAsInt() + 1);
        }
        return result(1);
    }

    private static JsonElement myFavorites(Map<String, String> f) {
        List<JsonObject> kept = newestFirst(filter(state.getAsJsonArray("favorites"), k -> eq(k, "userId", f.get("userId"))));
        JsonObject answer = object("userId", f.get("userId"));
        answer.addProperty("pageNo", f.get("pageNo"));
        answer.add("favoritesList", page(kept, f.get("pageNo"), k -> {
            JsonObject item = object("favoritesId", str(k, "keptId"));
            item.addProperty("type", str(k, "type"));
            if ("TOPIC".equals(str(k, "type"))) {
                JsonObject t = topic(str(k, "id"));
                item.add("topicData", t == null ? null : topicView(t));
            } else {
                JsonObject m = merchant(str(k, "id"));
                item.add("merchantData", m == null ? null : merchantView(m));
            }
            return item;
        }));
        return answer;
    }

    private static JsonElement topicList(Map<String, String> f) {
        String typeId = f.get("typeId");
        List<JsonObject> found = filter(topics(),
                t -> eq(t, "communityId", f.get("communityId")) && (typeId == null || eq(t, "typeId", typeId)));
        JsonObject answer = object("typeId", typeId);
        answer.addProperty("pageNo", f.get("pageNo"));
        answer.add("topicList", page(newestFirst(found), f.get("pageNo"), Backend::topicView));
        return answer;
    }

    private static JsonObject topicView(JsonObject t) {
        JsonObject v = t.deepCopy();
        v.remove("images");
        JsonObject type = first(state.getAsJsonArray("topicTypes"), y -> eq(y, "id", str(t, "typeId")));
        v.addProperty("typeName", type == null ? null : str(type, "name"));
        JsonObject author = user(str(t, "userId"));
        if (author != null) {
            v.addProperty("userNickname", str(author, "nickname"));
            v.addProperty("userHeader", str(author, "header"));
        }
        v.addProperty("image", t.getAsJsonArray("images").size() == 0 ? "" : t.getAsJsonArray("images").get(0).getAsString());
        return v;
    }

    private static JsonElement topicDetail(String id) {
        JsonObject t = topic(id);
        if (t == null) {
            return result(0);
        }
        JsonObject answer = new JsonObject();
        answer.add("topic", topicView(t));
        JsonArray images = new JsonArray();
        for (JsonElement image : t.getAsJsonArray("images")) {
            images.add(object("image", image.getAsString()));
        }
        answer.add("topicImageList", images);
        answer.add("commentList", gson.toJsonTree(comments("TOPIC", id)));
        return answer;
    }

    private static JsonElement addTopic(Map<String, String> f) {
        if (user(f.get("userId")) == null) {
            return result(-999);
        }
        if (f.get("title") == null || f.get("typeId") == null || f.get("communityId") == null) {
            return result(0);
        }
        JsonObject t = object("id", String.valueOf(nextId++));
        for (String key : new String[] {"communityId", "typeId", "title", "content", "userId"}) {
            t.addProperty(key, f.get(key));
        }
        t.addProperty("origin", "USER");
        t.addProperty("createDate", now());
        JsonArray images = new JsonArray();
        if (f.get("file") != null) {
            for (String picture : f.get("file").split(",")) {
                images.add(picture);
            }
        }
        t.add("images", images);
        topics().add(t);
        return result(1);
    }

    private static JsonElement deleteTopic(String id) {
        JsonObject t = topic(id);
        if (t == null) {
            return result(0);
        }
        topics().remove(t);
        return result(1);
    }

    /** -999: no such user; 0: empty text or unknown item. */
    private static JsonElement addComment(Map<String, String> f) {
        JsonObject user = user(f.get("userId"));
        if (user == null) {
            return result(-999);
        }
        String id = f.get("infoId");
        boolean known = "TOPIC".equals(f.get("infoType")) ? topic(id) != null : merchant(id) != null;
        if (!known || f.get("content") == null || f.get("content").trim().isEmpty()) {
            return result(0);
        }
        JsonObject c = object("infoType", f.get("infoType"));
        c.addProperty("infoId", id);
        c.addProperty("userId", f.get("userId"));
        c.addProperty("content", f.get("content"));
        c.addProperty("createDate", now());
        state.getAsJsonArray("comments").add(c);
        return result(1);
    }

    private static List<JsonObject> comments(String infoType, String infoId) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject c : newestFirst(filter(state.getAsJsonArray("comments"),
                c -> eq(c, "infoType", infoType) && eq(c, "infoId", infoId)))) {
            JsonObject v = object("content", str(c, "content"));
            v.addProperty("createDate", str(c, "createDate"));
            JsonObject author = user(str(c, "userId"));
            v.addProperty("userNickname", author == null ? null : str(author, "nickname"));
            views.add(v);
        }
        return views;
    }

    private static JsonElement commentList(Map<String, String> f) {
        JsonObject answer = object("infoType", f.get("infoType"));
        answer.addProperty("infoId", f.get("infoId"));
        answer.addProperty("userId", f.get("userId"));
        answer.addProperty("pageNo", f.get("pageNo"));
        answer.add("commentList", page(comments(f.get("infoType"), f.get("infoId")), f.get("pageNo"), c -> c));
        return answer;
    }

    private static JsonElement store(String list, Map<String, String> f, String... required) {
        if (f.containsKey("userId") && user(f.get("userId")) == null) {
            return result(-999);
        }
        for (String value : required) {
            if (value == null) {
                return result(0);
            }
        }
        state.getAsJsonArray(list).add(gson.toJsonTree(f));
        return result(1);
    }

    private static JsonElement ucenter(String userId) {
        JsonObject user = user(userId);
        if (user == null) {
            return result(-999);
        }
        JsonObject info = object("nickname", str(user, "nickname"));
        info.addProperty("header", str(user, "header"));
        info.addProperty("orderCounts", String.valueOf(filter(state.getAsJsonArray("orders"), o -> eq(o, "userId", userId)).size()));
        info.addProperty("favoritesCounts", String.valueOf(filter(state.getAsJsonArray("favorites"), k -> eq(k, "userId", userId)).size()));
        info.addProperty("topicCounts", String.valueOf(filter(topics(), t -> eq(t, "userId", userId)).size()));
        JsonObject answer = new JsonObject();
        answer.add("app", new JsonObject());
        answer.add("userInfo", info);
        return answer;
    }

    // ---- helpers ----

    private static JsonArray users() {
        return state.getAsJsonArray("users");
    }

    private static JsonArray topics() {
        return state.getAsJsonArray("topics");
    }

    private static JsonObject user(String userId) {
        return first(users(), u -> eq(u, "userId", userId));
    }

    private static JsonObject merchant(String id) {
        return first(state.getAsJsonArray("merchants"), m -> eq(m, "id", id));
    }

    private static JsonObject topic(String id) {
        return first(topics(), t -> eq(t, "id", id));
    }

    private static boolean eq(JsonObject o, String key, String value) {
        return value != null && value.equals(str(o, key));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<JsonObject> filter(Iterable<? extends JsonElement> list, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list) {
            if (test.test(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private static JsonObject first(Iterable<? extends JsonElement> list, Predicate<JsonObject> test) {
        List<JsonObject> found = filter(list, test);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Later entries first: the order they were added in, reversed. */
    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> reversed = new ArrayList<>(list);
        Collections.reverse(reversed);
        return reversed;
    }

    /** Page pageNo (from 1; a missing or lower number is page 1) of the list, each entry viewed. */
    private static JsonArray page(List<JsonObject> list, String pageNo, Function<JsonObject, JsonObject> view) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageNo));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            items.add(view.apply(list.get(i)));
        }
        return items;
    }

    private static JsonObject object(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject result(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
