/*
 * Stand-in for the car site's backend (https://www.carsite.example/wp-json/...) and the geocoder
 * route the app calls: the state (users, cars, photo sets, comments, mail, content) kept in memory,
 * seeded from seed.json, and the rules each route applies. BackendServer carries the HTTP side.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

final class Store {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final Pattern USER_NAME = Pattern.compile("[\\p{L}0-9 _.@-]{1,60}");
    static final String[] METAS = {"first_name", "last_name", "phone", "mobile", "fax", "wechat", "user_url",
            "companyname", "location_address", "address", "description", "company_logo", "user_posts_emails",
            "account_emails", "map_latitude", "map_longitude", "map_zoom", "show_map_to_visitors"};
    static final String[] SAME_KEYS = {"car_engine_size", "car_price", "car_year", "car_mileage", "car_vin",
            "car_engine_additional", "car_doors_count", "car_owner_number"};
    static final int MAX_PHOTOS = 20;

    static final class User {
        int id;
        String name, email, pass = "", display = "", role, open = "", reset = "";
        int purchase, newsletters;
        JsonObject metas = new JsonObject();
    }

    static final class Car {
        int id, user;
        String date, title = "", excerpt = "", status = "publish", set;
        JsonObject data = new JsonObject();
        List<JsonObject> comments = new ArrayList<>();
    }

    static final class Photo {
        String name;
        byte[] bytes;
        int user;
    }

    final String base;
    final JsonObject options, required, roles;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Car> cars = new LinkedHashMap<>();
    final Map<String, List<Photo>> sets = new HashMap<>();
    final List<JsonObject> news = new ArrayList<>();
    final List<JsonObject> mails = new ArrayList<>();
    final JsonArray sliders, ads;
    final Map<String, byte[]> placeholders = new HashMap<>();
    int nextUser = 1, nextPost = 1, nextFile = 1;

    Store(String base) {
        this.base = base;
        JsonObject seed = new Gson().fromJson(new InputStreamReader(
                Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), JsonObject.class);
        options = seed.getAsJsonObject("options");
        required = seed.getAsJsonObject("required");
        roles = seed.getAsJsonObject("roles");
        expandAdvancedOptions();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = newUser(s(u, "name"), s(u, "email"), s(u, "password"), s(u, "role"));
            user.display = s(u, "display");
            for (Map.Entry<String, JsonElement> m : u.getAsJsonObject("metas").entrySet()) {
                user.metas.addProperty(m.getKey(), image(m.getValue().getAsString()));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            n.addProperty("id", nextPost++);
            news.add(n);
        }
        for (JsonElement e : seed.getAsJsonArray("cars")) {
            JsonObject c = e.getAsJsonObject();
            User owner = users.get(c.get("user").getAsInt());
            String set = newSet();
            for (JsonElement color : c.getAsJsonArray("photos")) {
                addPhoto(set, owner.id, "photo.png", png(color.getAsString(), 480, 360));
            }
            JsonObject body = c.getAsJsonObject("car");
            body.addProperty("photo_set_hash", set);
            Car car = cars.get(postCar(owner, body).getAsJsonObject("succeed").get("post_id").getAsInt());
            car.date = s(c, "date");
            car.data.addProperty("car_is_featured", s(c, "featured").isEmpty() ? "0" : s(c, "featured"));
            car.data.addProperty("car_is_sold", s(c, "sold").isEmpty() ? "0" : s(c, "sold"));
            car.status = "1".equals(s(c, "draft")) ? "draft" : "publish";
            if (c.has("comments")) {
                for (JsonElement ce : c.getAsJsonArray("comments")) {
                    JsonObject cm = ce.getAsJsonObject();
                    car.comments.add(comment(car, users.get(cm.get("user").getAsInt()), s(cm, "text"), "0", s(cm, "date")));
                }
            }
        }
        sliders = slides(seed.getAsJsonArray("sliders"));
        ads = slides(seed.getAsJsonArray("ads"));
    }

    // ---- helpers -------------------------------------------------------------------------

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            j.add((String) kv[i], el(kv[i + 1]));
        }
        return j;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(el(x));
            }
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonObject err(String message) {
        return o("errors", o("message", message));
    }

    static JsonObject ok(Object... kv) {
        return o("succeed", o(kv));
    }

    /** The value as text: "" when absent or null, the JSON text for arrays and objects. */
    static String s(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    /** A whole number from text such as "12500", "12500.0" or "12,500"; null when there is none. */
    static Long num(String v) {
        String t = v == null ? "" : v.replace(",", "").trim();
        try {
            return Long.parseLong(t);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(t);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    static int toInt(String v, int fallback) {
        Long n = num(v);
        return n == null ? fallback : n.intValue();
    }

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    /** Seed values "ph:rrggbb" name a placeholder image served here. */
    String image(String v) {
        return v.startsWith("ph:") ? base + "/wp-content/uploads/ph/" + v.substring(3) + ".png" : v;
    }

    /** A solid-colour PNG; the colour is "rrggbb" (grey when it is not). */
    static byte[] png(String color, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = color.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(color, 16) : 0x808080;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    byte[] placeholder(String color) {
        return placeholders.computeIfAbsent(color, c -> png(c, 480, 270));
    }

    // ---- options -------------------------------------------------------------------------

    /** Seed options are short ("key": "Name" or ["Name", choices...]); the app reads full SearchOptions. */
    private void expandAdvancedOptions() {
        for (Map.Entry<String, JsonElement> g : options.getAsJsonObject("advanced_options").entrySet()) {
            JsonObject data = g.getValue().getAsJsonObject().getAsJsonObject("data");
            for (Map.Entry<String, JsonElement> opt : data.entrySet()) {
                JsonArray choices = new JsonArray();
                String name;
                if (opt.getValue().isJsonArray()) {
                    JsonArray a = opt.getValue().getAsJsonArray();
                    name = a.get(0).getAsString();
                    for (int i = 1; i < a.size(); i++) {
                        choices.add(a.get(i));
                    }
                } else {
                    name = opt.getValue().getAsString();
                }
                boolean select = choices.size() > 0;
                opt.setValue(o("name", name, "checkbox", select ? "" : "1", "textinput", "", "description", "",
                        "type", select ? "select" : "checkbox", "select", choices));
            }
        }
        JsonObject general = options.getAsJsonObject("advanced_options").getAsJsonObject("General").getAsJsonObject("data");
        JsonArray high = new JsonArray();
        for (JsonElement key : options.getAsJsonArray("high_priority_advanced_options")) {
            high.add(o(key.getAsString(), general.get(key.getAsString())));
        }
        options.add("high_priority_advanced_options", high);
    }

    /** The options, with the price, year and mileage bounds widened to cover the stored cars. */
    JsonObject getOptions() {
        JsonObject j = options.deepCopy();
        widen(j.getAsJsonObject("carprices"), "car_price", 1000);
        widen(j.getAsJsonObject("carmileage"), "car_mileage", 1000);
        widen(j.getAsJsonObject("caryear"), "car_year", 1);
        JsonObject year = j.getAsJsonObject("caryear");
        year.addProperty("max_value", Math.max(year.get("max_value").getAsInt(), Year.now().getValue() + 1));
        for (JsonElement c : j.getAsJsonArray("cities")) {
            c.getAsJsonObject().remove("lat");
            c.getAsJsonObject().remove("lng");
        }
        return j;
    }

    private void widen(JsonObject range, String key, long step) {
        long max = range.get("max_value").getAsLong();
        for (Car c : cars.values()) {
            Long v = num(s(c.data, key));
            if (v != null && v > max) {
                max = (v + step - 1) / step * step;
            }
        }
        range.addProperty("max_value", max);
    }

    JsonObject map(String table) {
        return options.getAsJsonObject(table);
    }

    /** A key of an option table becomes its label; a label (or unknown text) stays as it is. */
    String label(String table, String v) {
        JsonObject m = map(table);
        return m.has(v) ? m.get(v).getAsString() : v;
    }

    /** A filter value (key or label, any case) against a stored label. */
    boolean same(String table, String filter, String stored) {
        return filter.equalsIgnoreCase(stored) || label(table, filter).equalsIgnoreCase(stored);
    }

    static boolean any(String v) {
        return v == null || v.isEmpty() || v.equals("0") || v.equalsIgnoreCase("all") || v.equalsIgnoreCase("any");
    }

    JsonObject make(int id) {
        for (JsonElement m : options.getAsJsonArray("carproducer")) {
            if (m.getAsJsonObject().get("producer_id").getAsInt() == id) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject model(JsonObject make, int id) {
        for (JsonElement m : make.getAsJsonArray("models")) {
            if (m.getAsJsonObject().get("model_id").getAsInt() == id) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** The display name of the advanced group that defines this option, or null. */
    String groupOf(String option) {
        for (Map.Entry<String, JsonElement> g : options.getAsJsonObject("advanced_options").entrySet()) {
            JsonObject group = g.getValue().getAsJsonObject();
            for (Map.Entry<String, JsonElement> opt : group.getAsJsonObject("data").entrySet()) {
                if (s(opt.getValue().getAsJsonObject(), "name").equals(option)) {
                    return s(group, "name");
                }
            }
        }
        return null;
    }

    // ---- content -------------------------------------------------------------------------

    private JsonArray slides(JsonArray seed) {
        JsonArray a = new JsonArray();
        int id = 1;
        for (JsonElement e : seed) {
            JsonObject x = e.getAsJsonObject();
            String img = image("ph:" + s(x, "color"));
            a.add(o("id", String.valueOf(id), "background", img, "backgroundId", id, "backgroundThumb", img,
                    "thumbnail", img, "thumbnailId", String.valueOf(id), "post_offset", "0", "3d_transitions", null,
                    "2d_transitions", "fade", "custom_3d_transitions", null, "custom_2d_transitions", null,
                    "slidedelay", s(x, "delay"), "timeshift", "0", "layer_link", s(x, "link"),
                    "layer_link_target", "_blank", "deeplink", "", "skip", "0"));
            id++;
        }
        return a;
    }

    JsonObject homeSliders() {
        return o("sliders_properties", sliders.deepCopy());
    }

    JsonObject adImages() {
        return o("ad_images_properties", ads.deepCopy());
    }

    JsonObject newsList(String category, int size, int page) {
        List<JsonObject> all = news.stream().filter(n -> category == null || category.equals(s(n, "cat")))
                .sorted(Comparator.comparing((JsonObject n) -> s(n, "date")).reversed()).collect(Collectors.toList());
        JsonArray list = new JsonArray();
        for (JsonObject n : page(all, size, page)) {
            String img = image("ph:" + s(n, "color"));
            JsonObject item = o("post", o("ID", n.get("id"), "post_title", s(n, "title"), "post_date", s(n, "date"),
                    "post_excerpt", s(n, "text"), "post_type", "post"), "featured_image", img,
                    "detail_html", base + "/news-detail/" + n.get("id").getAsInt());
            if (n.has("video")) {
                item.add("meta_post_type", o("post_type_values", o("video_duration_second", n.get("duration"),
                        "video", s(n, "video"), "video_cover_image", img)));
            }
            list.add(item);
        }
        String prefix = category == null ? "news" : "categorynews";
        return o(prefix + "_list", list, prefix + "_total_number", all.size());
    }

    /** The page a news item's detail_html points at; null when there is no such post. */
    String newsPage(int id) {
        for (JsonObject n : news) {
            if (n.get("id").getAsInt() == id) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(s(n, "title"))
                        + "</title></head><body><h1>" + html(s(n, "title")) + "</h1><p>" + html(s(n, "date"))
                        + "</p><img src=\"" + image("ph:" + s(n, "color")) + "\" width=\"100%\"><p>"
                        + html(s(n, "text")) + "</p>" + (n.has("video") ? "<p><a href=\"" + html(s(n, "video"))
                        + "\">Watch the video</a></p>" : "") + "</body></html>";
            }
        }
        return null;
    }

    static String html(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static <T> List<T> page(List<T> all, int size, int page) {
        if (size <= 0 || page <= 0) {
            return new ArrayList<>();
        }
        long from = (long) (page - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    // ---- users ---------------------------------------------------------------------------

    private User newUser(String name, String email, String pass, String role) {
        User u = new User();
        u.id = nextUser++;
        u.name = name;
        u.email = email;
        u.pass = pass;
        u.role = role;
        for (String k : METAS) {
            u.metas.addProperty(k, "");
        }
        u.metas.addProperty("user_posts_emails", "1");
        u.metas.addProperty("account_emails", "1");
        users.put(u.id, u);
        return u;
    }

    User user(String id) {
        return users.get(toInt(id, -1));
    }

    User byLogin(String login) {
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(login) || (!u.email.isEmpty() && u.email.equalsIgnoreCase(login))) {
                return u;
            }
        }
        return null;
    }

    String nameProblem(String name) {
        if (!USER_NAME.matcher(name).matches()) {
            return "Please enter a valid user name (letters, digits, spaces and _ . @ -).";
        }
        return byLogin(name) != null ? "This user name is already taken." : null;
    }

    String emailProblem(String email, User self) {
        if (!EMAIL.matcher(email).matches()) {
            return "Please enter a valid e-mail address.";
        }
        User other = byLogin(email);
        return other != null && other != self ? "This e-mail address is already registered." : null;
    }

    JsonObject validateName(JsonObject b) {
        String p = nameProblem(s(b, "username"));
        return p != null ? err(p) : ok("message", "The user name is available.");
    }

    JsonObject validateEmail(JsonObject b) {
        String p = emailProblem(s(b, "useremail"), null);
        return p != null ? err(p) : ok("message", "The e-mail address is available.");
    }

    JsonObject register(JsonObject b) {
        String name = s(b, "username"), email = s(b, "useremail"), pass = b.has("password") ? b.get("password").getAsString() : "";
        String p = nameProblem(name);
        if (p == null) {
            p = emailProblem(email, null);
        }
        if (p == null && pass.isEmpty()) {
            p = "Please enter a password.";
        }
        if (p != null) {
            return err(p);
        }
        User u = newUser(name, email, pass, "private");
        u.purchase = toInt(s(b, "checkbox_purchase"), 0);
        u.newsletters = toInt(s(b, "checkbox_newsletters"), 0);
        return ok("message", "Registration complete.", "user_id", u.id);
    }

    JsonObject login(JsonObject b) {
        User u = byLogin(s(b, "username"));
        if (u == null) {
            return o("loginstatus", false, "error_info", "Unknown user name or e-mail.");
        }
        if (u.pass.isEmpty() || !u.pass.equals(b.has("password") ? b.get("password").getAsString() : "")) {
            return o("loginstatus", false, "error_info", "The password is incorrect.");
        }
        return o("loginstatus", true, "user_info", userInfo(u));
    }

    JsonObject socialRegister(JsonObject b) {
        String type = s(b, "opentype"), id = s(b, "id");
        if (type.isEmpty() || id.isEmpty()) {
            return o("loginstatus", false, "error_info", "The sign-in account is missing.");
        }
        String key = type + ":" + id;
        for (User u : users.values()) {
            if (u.open.equals(key)) {
                return o("loginstatus", true, "user_info", userInfo(u));
            }
        }
        String name = s(b, "username").isEmpty() ? type + id : s(b, "username");
        String unique = name;
        for (int i = 2; byLogin(unique) != null; i++) {
            unique = name + i;
        }
        String email = s(b, "email");
        User u = newUser(unique, email.isEmpty() || emailProblem(email, null) != null ? "" : email, "", "private");
        u.open = key;
        u.display = s(b, "displayname");
        u.purchase = toInt(s(b, "checkbox_purchase"), 0);
        u.newsletters = toInt(s(b, "checkbox_newsletters"), 0);
        return o("loginstatus", true, "user_info", userInfo(u));
    }

    JsonObject retrieve(JsonObject b) {
        User u = byLogin(s(b, "userlogin"));
        if (u == null) {
            return err("There is no user registered with that user name or e-mail.");
        }
        if (u.email.isEmpty()) {
            return err("This account has no e-mail address.");
        }
        u.reset = UUID.randomUUID().toString().replace("-", "");
        mails.add(o("to", u.email, "subject", "Password reset", "messagebody",
                "Your password reset key is " + u.reset + ".", "date", now()));
        return ok("message", "Check your e-mail for the password reset key.");
    }

    JsonObject saveProfile(String userId, JsonObject b) {
        User u = user(userId);
        if (u == null) {
            return err("Please log in again.");
        }
        String email = s(b, "user_email");
        if (!email.isEmpty() && !email.equalsIgnoreCase(u.email)) {
            String p = emailProblem(email, u);
            if (p != null) {
                return err(p);
            }
        }
        String p1 = b.has("password1") ? b.get("password1").getAsString() : "";
        if (!p1.isEmpty() && !p1.equals(b.has("password2") ? b.get("password2").getAsString() : "")) {
            return err("The two passwords do not match.");
        }
        if (!email.isEmpty()) {
            u.email = email;
        }
        if (!p1.isEmpty()) {
            u.pass = p1;
        }
        if (!s(b, "display_name").isEmpty()) {
            u.display = s(b, "display_name");
        }
        for (String k : METAS) {
            if (b.has(k) && !k.equals("company_logo")) {
                u.metas.addProperty(k, s(b, k));
            }
        }
        return ok("message", "Your profile has been saved.");
    }

    /** user_info as login returns it, rebuilt from the stored data on every call. */
    JsonObject userInfo(User u) {
        JsonObject role = roles.getAsJsonObject(u.role);
        List<Car> mine = cars.values().stream().filter(c -> c.user == u.id).sorted(NEWEST).collect(Collectors.toList());
        long used = usedSpace(u.id), quota = role.get("space_mb").getAsLong() * 1_000_000L;
        long featured = mine.stream().filter(c -> flag(c, "car_is_featured")).count();
        return o("user_id", u.id, "user_name", u.name, "user_email", u.email, "user_display_name", u.display,
                "user_metas", u.metas.deepCopy(),
                "user_cars_numbers", o("featured_cars_number", featured, "owned_cars_number", mine.size(),
                        "user_cars_max_number", role.get("cars_max"), "user_featured_cars_max_number", role.get("featured_max")),
                "user_published_cars", carList(mine, c -> c.status.equals("publish")),
                "user_draft_cars", carList(mine, c -> c.status.equals("draft")),
                "user_file_space", o("user_total_space", role.get("space_mb").getAsLong() + " MB",
                        "user_used_space", used < 1_000_000 ? String.format(Locale.ROOT, "%.1f kb", used / 1000.0)
                                : String.format(Locale.ROOT, "%.1f MB", used / 1e6),
                        "user_free_space", String.format(Locale.ROOT, "%.1f MB", Math.max(0, quota - used) / 1e6)),
                "user_role_options", o("user_role_key", u.role, "user_role_name", role.get("name"),
                        "enable_video", role.get("enable_video")));
    }

    JsonObject carList(List<Car> mine, Predicate<Car> which) {
        List<Car> l = mine.stream().filter(which).collect(Collectors.toList());
        return o("usercars_total_number", l.size(),
                "usercars_sold_number", l.stream().filter(c -> flag(c, "car_is_sold")).count(),
                "usercars_featured_number", l.stream().filter(c -> flag(c, "car_is_featured")).count(),
                "usercars_list", json(l));
    }

    JsonObject dealerInfo(String dealerId) {
        User u = user(dealerId);
        if (u == null) {
            return err("No such dealer.");
        }
        List<Car> pub = published().filter(c -> c.user == u.id).collect(Collectors.toList());
        JsonObject info = o("company_logo", s(u.metas, "company_logo"), "companyname", s(u.metas, "companyname"),
                "user_owned_cars_number", pub.size(),
                "user_featured_cars_number", pub.stream().filter(c -> flag(c, "car_is_featured")).count(),
                "user_email", u.email);
        for (String k : new String[]{"location_address", "phone", "mobile", "fax", "wechat", "user_url",
                "description", "map_latitude", "map_longitude", "map_zoom"}) {
            info.addProperty(k, s(u.metas, k));
        }
        JsonObject list = carList(pub, c -> true);
        list.addProperty("show_number", 10);
        return o("dealer_info", info, "dealer_publish_cars", list);
    }

    // ---- cars ----------------------------------------------------------------------------

    static final Comparator<Car> NEWEST = Comparator.comparing((Car c) -> c.date).thenComparingInt(c -> c.id).reversed();

    static boolean flag(Car c, String key) {
        return "1".equals(s(c.data, key));
    }

    java.util.stream.Stream<Car> published() {
        return cars.values().stream().filter(c -> c.status.equals("publish"));
    }

    Car owned(String userId, String postId) {
        Car c = cars.get(toInt(postId, -1));
        return c != null && c.user == toInt(userId, -2) ? c : null;
    }

    JsonArray json(List<Car> list) {
        JsonArray a = new JsonArray();
        for (Car c : list) {
            a.add(json(c));
        }
        return a;
    }

    /** The car as every list and screen reads it; the cover photo comes first. */
    JsonObject json(Car c) {
        List<Photo> photos = new ArrayList<>(sets.getOrDefault(c.set, new ArrayList<>()));
        String cover = s(c.data, "car_cover_image");
        photos.sort(Comparator.comparing((Photo p) -> !p.name.equals(cover)));
        JsonArray thumbs = new JsonArray(), mains = new JsonArray(), comments = new JsonArray();
        for (Photo p : photos) {
            thumbs.add(url(c.set, p, true));
            mains.add(url(c.set, p, false));
        }
        for (JsonObject cm : c.comments) {
            comments.add(cm.deepCopy());
        }
        return o("ID", c.id, "user_id", c.user, "post_title", c.title, "post_excerpt", c.excerpt, "post_date", c.date,
                "post_status", c.status, "photos_thumb", thumbs, "photos_main", mains, "comments", comments,
                "data", c.data.deepCopy());
    }

    String url(String set, Photo p, boolean thumb) {
        return base + "/wp-content/uploads/" + set + (thumb ? "/thumb/" : "/") + p.name;
    }

    JsonObject recent(boolean featuredOnly, int size, int page) {
        List<Car> all = published().filter(c -> !featuredOnly || flag(c, "car_is_featured")).sorted(NEWEST)
                .collect(Collectors.toList());
        String prefix = featuredOnly ? "featuredcars" : "cars";
        return o(prefix + "_list", json(page(all, size, page)), prefix + "_total_number", all.size());
    }

    /** The 19-segment advanced search; "all", "Any", "0" and empty mean no filter. */
    JsonObject search(Map<String, String> q) {
        String city = q.get("city"), body = q.get("body");
        int producer = toInt(q.get("carproducer"), 0), doors = toInt(q.get("doors_count"), 0);
        String[][] tables = {{"condition", "car_condition_types", "car_condition"},
                {"transmission", "car_transmission_types", "car_transmission"},
                {"fuel_type", "car_fuel_types", "car_fuel_type"},
                {"exterior_color", "car_exterior_color_types", "car_exterior_color"},
                {"interior_color", "car_interior_color_types", "car_interior_color"}};
        JsonObject opts = getOptions();
        List<Car> all = published().filter(c -> {
            if (!any(city) && !c.data.getAsJsonArray("car_carlocation").contains(new JsonPrimitive(city))) {
                return false;
            }
            if (!any(body) && !same("car_body_types", body, s(c.data, "car_body"))) {
                return false;
            }
            if (producer != 0 && toInt(s(c.data, "car_make_id"), -1) != producer
                    && toInt(s(c.data, "car_model_id"), -1) != producer) {
                return false;
            }
            for (String[] t : tables) {
                String f = q.get(t[0]);
                if (!any(f) && !same(t[1], f, s(c.data, t[2]))) {
                    return false;
                }
            }
            return (doors == 0 || toInt(s(c.data, "car_doors_count"), -1) == doors)
                    && inRange(c, "car_price", q, "price", opts.getAsJsonObject("carprices"))
                    && inRange(c, "car_year", q, "year", opts.getAsJsonObject("caryear"))
                    && inRange(c, "car_mileage", q, "mileage", opts.getAsJsonObject("carmileage"));
        }).collect(Collectors.toList());
        Comparator<Car> order;
        switch (q.getOrDefault("sortby", "")) {
            case "car_price_asc": order = Comparator.comparingLong(c -> value(c, "car_price", Long.MAX_VALUE)); break;
            case "car_price_desc": order = Comparator.comparingLong(c -> -value(c, "car_price", 0)); break;
            case "car_mileage_asc": order = Comparator.comparingLong(c -> value(c, "car_mileage", Long.MAX_VALUE)); break;
            case "car_year_desc": order = Comparator.comparingLong(c -> -value(c, "car_year", 0)); break;
            default: order = (a, b) -> 0;
        }
        all.sort(order.thenComparing(NEWEST));
        int size = toInt(q.get("posts_per_page"), 10), page = toInt(q.get("paged"), 1);
        return o("advancedlist", json(page(all, size, page)), "cars_total_number", all.size());
    }

    static long value(Car c, String key, long fallback) {
        Long v = num(s(c.data, key));
        return v == null ? fallback : v;
    }

    /** Inclusive; a car without the value passes only when the range is the whole default one. */
    static boolean inRange(Car c, String key, Map<String, String> q, String name, JsonObject bounds) {
        Long low = num(q.get(name + "_low")), high = num(q.get(name + "_high")), v = num(s(c.data, key));
        if (v == null) {
            return (low == null || low <= bounds.get("min_value").getAsLong())
                    && (high == null || high >= bounds.get("max_value").getAsLong());
        }
        return (low == null || v >= low) && (high == null || v <= high);
    }

    JsonObject similar(String id) {
        Car car = cars.get(toInt(id, -1));
        List<Car> l = new ArrayList<>();
        if (car != null) {
            long price = value(car, "car_price", 0);
            l = published().filter(c -> c.id != car.id && (s(c.data, "car_body").equals(s(car.data, "car_body"))
                            || s(c.data, "car_make_id").equals(s(car.data, "car_make_id"))))
                    .sorted(Comparator.comparingLong(c -> Math.abs(value(c, "car_price", 0) - price)))
                    .limit(10).collect(Collectors.toList());
        }
        return o("similar_cars_list", json(l), "similar_cars_show_number", 6);
    }

    /** The checks of the required-fields table (postusercar/required) and the option tables. */
    String carProblem(JsonObject b) {
        String[][] need = {{"car_state", "condition"}, {"car_body", "body type"}, {"car_year", "year"},
                {"car_mileage", "mileage"}, {"car_transmission", "transmission"}, {"car_fuel_type", "fuel type"},
                {"car_doors_count", "number of doors"}, {"car_vin", "VIN"}, {"car_exterior_color", "exterior colour"},
                {"car_interrior_color", "interior colour"}, {"car_engine_size", "engine size"},
                {"car_engine_additional", "engine details"}};
        for (String[] n : need) {
            if (required.get(n[0]).getAsInt() > 0 && s(b, n[0]).isEmpty()) {
                return "Please enter the " + n[1] + ".";
            }
        }
        if (num(s(b, "car_price")) == null) {
            return "Please enter the price as a number.";
        }
        List<Integer> ids = ints(b.getAsJsonObject("car_taxonomies"), "carproducer");
        JsonObject make = ids.isEmpty() ? null : make(ids.get(0));
        if ((required.get("car_make").getAsInt() > 0 || !ids.isEmpty()) && make == null) {
            return "Please choose the make.";
        }
        if ((required.get("car_model").getAsInt() > 0 || ids.size() > 1) && (ids.size() < 2 || model(make, ids.get(1)) == null)) {
            return "Please choose the model.";
        }
        if (required.get("car_carlocation").getAsInt() > 0 && strings(b.get("car_carlocation")).size() != 3) {
            return "Please choose the location.";
        }
        JsonObject year = getOptions().getAsJsonObject("caryear");
        Long y = num(s(b, "car_year"));
        if (!s(b, "car_year").isEmpty() && (y == null || y < year.get("min_value").getAsLong() || y > year.get("max_value").getAsLong())) {
            return "The year must be between " + year.get("min_value") + " and " + year.get("max_value") + ".";
        }
        if (required.get("car_adv_desc").getAsInt() > 0 && s(b.getAsJsonObject("car_description"), "desc").isEmpty()) {
            return "Please enter a description.";
        }
        return null;
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> l = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                l.add(x.getAsInt());
            }
        }
        return l;
    }

    static List<String> strings(JsonElement e) {
        List<String> l = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                l.add(x.getAsString());
            }
        }
        return l;
    }

    /** Maps what the post form sends to what the app reads back (see the class comment of BackendServer). */
    void fill(Car c, JsonObject b) {
        JsonObject d = c.data;
        for (String k : SAME_KEYS) {
            d.addProperty(k, s(b, k));
        }
        d.addProperty("car_condition", label("car_condition_types", s(b, "car_state")));
        d.addProperty("car_body", label("car_body_types", s(b, "car_body")));
        d.addProperty("car_transmission", label("car_transmission_types", s(b, "car_transmission")));
        d.addProperty("car_fuel_type", label("car_fuel_types", s(b, "car_fuel_type")));
        d.addProperty("car_exterior_color", label("car_exterior_color_types", s(b, "car_exterior_color")));
        d.addProperty("car_interior_color", label("car_interior_color_types", s(b, "car_interrior_color")));
        d.add("car_carlocation", el(strings(b.get("car_carlocation"))));
        d.add("cars_videos", el(strings(b.get("cars_videos"))));
        List<Integer> ids = ints(b.getAsJsonObject("car_taxonomies"), "carproducer");
        JsonObject make = ids.isEmpty() ? null : make(ids.get(0)), model = ids.size() > 1 ? model(make, ids.get(1)) : null;
        JsonArray producer = new JsonArray();
        if (make != null) {
            JsonObject term = o("term_id", ids.get(0), "name", make.get("producer_name"));
            if (model != null) {
                term.add("childs", el(List.of(o("term_id", ids.get(1), "name", model.get("model_name")))));
            }
            producer.add(term);
        }
        d.add("car_producer_data", producer);
        d.addProperty("car_producer", make == null ? "" : s(make, "producer_name") + (model == null ? "" : "/" + s(model, "model_name")));
        d.addProperty("car_make_id", make == null ? "" : String.valueOf(ids.get(0)));
        d.addProperty("car_model_id", model == null ? "" : String.valueOf(ids.get(1)));
        JsonObject advanced = new JsonObject();
        JsonElement tmm = b.get("tmm_advanced");
        if (tmm != null && tmm.isJsonObject()) {
            for (Map.Entry<String, JsonElement> g : tmm.getAsJsonObject().entrySet()) {
                if (!g.getValue().isJsonObject()) {
                    continue;
                }
                for (Map.Entry<String, JsonElement> opt : g.getValue().getAsJsonObject().entrySet()) {
                    String group = groupOf(opt.getKey());
                    group = group == null ? g.getKey() : group;
                    if (!advanced.has(group)) {
                        advanced.add(group, new JsonObject());
                    }
                    advanced.getAsJsonObject(group).addProperty(opt.getKey(), opt.getValue().getAsString());
                }
            }
        }
        d.add("advanced", advanced);
        c.excerpt = s(b.getAsJsonObject("car_description"), "desc");
        c.title = !s(b, "post_title").isEmpty() ? s(b, "post_title")
                : (s(b, "car_year") + " " + d.get("car_producer").getAsString().replace("/", " ")).trim();
        List<Photo> photos = sets.get(c.set);
        String cover = s(b, "car_cover_image");
        if (photos.stream().noneMatch(p -> p.name.equals(cover))) {
            d.addProperty("car_cover_image", photos.isEmpty() ? "" : photos.get(0).name);
        } else {
            d.addProperty("car_cover_image", cover);
        }
        d.addProperty("photo_set_hash", c.set);
    }

    JsonObject postCar(User u, JsonObject b) {
        if (u == null) {
            return err("Please log in to post a car.");
        }
        JsonObject role = roles.getAsJsonObject(u.role);
        if (cars.values().stream().filter(c -> c.user == u.id).count() >= role.get("cars_max").getAsInt()) {
            return err("You have reached the limit of " + role.get("cars_max") + " cars for your account.");
        }
        String problem = carProblem(b);
        if (problem != null) {
            return err(problem);
        }
        Car c = new Car();
        c.id = nextPost++;
        c.user = u.id;
        c.date = now();
        String hash = s(b, "photo_set_hash");
        c.set = pending(hash, u) ? hash : newSet();
        c.data.addProperty("car_is_featured", "0");
        c.data.addProperty("car_is_sold", "0");
        fill(c, b);
        cars.put(c.id, c);
        return ok("post_id", c.id, "message", "Your car has been posted.");
    }

    JsonObject saveCar(String userId, String postId, JsonObject b) {
        Car c = owned(userId, postId);
        if (c == null) {
            return err("This car is not one of yours.");
        }
        String problem = carProblem(b);
        if (problem != null) {
            return err(problem);
        }
        String hash = s(b, "photo_set_hash");
        if (!hash.equals(c.set) && pending(hash, users.get(c.user))) {
            sets.get(c.set).addAll(sets.remove(hash));
        }
        fill(c, b);
        return ok("message", "Your car has been saved.");
    }

    JsonObject postCarInfo(String userId, String postId) {
        Car c = owned(userId, postId);
        return c == null ? err("This car is not one of yours.") : o("user_post_car_info", el(List.of(json(c))));
    }

    JsonObject deleteCar(String userId, String postId) {
        Car c = owned(userId, postId);
        if (c == null) {
            return err("This car is not one of yours.");
        }
        cars.remove(c.id);
        sets.remove(c.set);
        return ok("message", "Your car has been deleted.");
    }

    /** setsold, setfeatured and setdraft; codes 131/132 featured on/off, 133/134 sold, 135/136 draft/published. */
    JsonObject setFlag(String which, String userId, String postId, String value) {
        Car c = owned(userId, postId);
        if (c == null) {
            return err("This car is not one of yours.");
        }
        boolean on = toInt(value, 0) > 0;
        switch (which) {
            case "setfeatured":
                if (on) {
                    if (flag(c, "car_is_sold")) {
                        return err("A sold car cannot be featured.");
                    }
                    JsonObject role = roles.getAsJsonObject(users.get(c.user).role);
                    long featured = cars.values().stream().filter(x -> x.user == c.user && flag(x, "car_is_featured")).count();
                    if (!flag(c, "car_is_featured") && featured >= role.get("featured_max").getAsInt()) {
                        return err("You can feature at most " + role.get("featured_max") + " cars.");
                    }
                }
                c.data.addProperty("car_is_featured", on ? "1" : "0");
                return ok("code", on ? 131 : 132, "message", on ? "The car is now featured." : "The car is no longer featured.");
            case "setsold":
                c.data.addProperty("car_is_sold", on ? "1" : "0");
                if (on) {
                    c.data.addProperty("car_is_featured", "0");
                }
                return ok("code", on ? 133 : 134, "message", on ? "The car is marked as sold." : "The car is for sale again.");
            default:
                c.status = on ? "draft" : "publish";
                return ok("code", on ? 135 : 136, "message", on ? "The car was moved to drafts." : "The car is published.");
        }
    }

    // ---- photos --------------------------------------------------------------------------

    String newSet() {
        String id;
        do {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        } while (sets.containsKey(id));
        sets.put(id, new ArrayList<>());
        return id;
    }

    /** A set minted by getphotosethash, not yet on a car, holding no other user's photos. */
    boolean pending(String hash, User u) {
        return sets.containsKey(hash) && cars.values().stream().noneMatch(c -> c.set.equals(hash))
                && sets.get(hash).stream().allMatch(p -> p.user == u.id);
    }

    /** The set an upload or delete names: a pending set, or one of the user's cars by id or set. */
    String resolveSet(User u, String hash) {
        for (Car c : cars.values()) {
            if (c.user == u.id && (hash.equals(String.valueOf(c.id)) || hash.equals(c.set))) {
                return c.set;
            }
        }
        return pending(hash, u) ? hash : null;
    }

    Photo addPhoto(String set, int user, String filename, byte[] bytes) {
        Photo p = new Photo();
        p.name = "f" + (nextFile++) + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
        p.bytes = bytes;
        p.user = user;
        sets.get(set).add(p);
        return p;
    }

    long usedSpace(int user) {
        return sets.values().stream().flatMap(List::stream).filter(p -> p.user == user).mapToLong(p -> p.bytes.length).sum();
    }

    JsonObject space(User u) {
        long quota = roles.getAsJsonObject(u.role).get("space_mb").getAsLong() * 1_000_000L, used = usedSpace(u.id);
        return o("user_file_max_space", quota, "user_file_space", used, "size_left", Math.max(0, quota - used));
    }

    /** Failures of the two upload routes come under "succeed" too: the app reads only that. */
    static JsonObject uploadFailure(String message) {
        return ok("code", 0, "message", message);
    }

    String uploadProblem(User u, byte[] file) {
        if (u == null) {
            return "Please log in to upload photos.";
        }
        if (file == null || file.length == 0) {
            return "No file was received.";
        }
        long quota = roles.getAsJsonObject(u.role).get("space_mb").getAsLong() * 1_000_000L;
        return usedSpace(u.id) + file.length > quota ? "Your file space is full." : null;
    }

    JsonObject uploadCarPhoto(String userId, JsonObject fields, String filename, byte[] file) {
        User u = user(userId);
        String problem = uploadProblem(u, file);
        if (problem != null) {
            return uploadFailure(problem);
        }
        String set = resolveSet(u, s(fields, "photo_set_hash"));
        if (set == null) {
            return uploadFailure("Unknown photo set.");
        }
        if (sets.get(set).size() >= MAX_PHOTOS) {
            return uploadFailure("A car can have at most " + MAX_PHOTOS + " photos.");
        }
        addPhoto(set, u.id, s(fields, "filename").isEmpty() ? filename : s(fields, "filename"), file);
        JsonArray files = new JsonArray();
        for (Photo p : sets.get(set)) {
            files.add(o("name", p.name, "url", url(set, p, false), "thumb", url(set, p, true)));
        }
        return ok("code", 144, "message", "The photo has been uploaded.", "photo_set_hash", set,
                "response", o("files", files, "user_file_space", space(u)));
    }

    JsonObject deleteCarPhoto(String userId, JsonObject b) {
        User u = user(userId);
        String set = u == null ? null : resolveSet(u, s(b, "photo_set_hash"));
        if (set == null) {
            return err("Unknown photo set.");
        }
        String name = s(b, "delete");
        List<Photo> photos = sets.get(set);
        if (!photos.removeIf(p -> p.name.equals(name))) {
            return err("There is no photo named " + name + ".");
        }
        for (Car c : cars.values()) {
            if (c.set.equals(set) && s(c.data, "car_cover_image").equals(name)) {
                c.data.addProperty("car_cover_image", photos.isEmpty() ? "" : photos.get(0).name);
            }
        }
        return ok("code", 143, "message", "The photo has been deleted.", "response", o("user_file_space", space(u)));
    }

    JsonObject uploadLogo(String userId, String filename, byte[] file) {
        User u = user(userId);
        String problem = uploadProblem(u, file);
        if (problem != null) {
            return uploadFailure(problem);
        }
        String set = "logo" + u.id;
        sets.put(set, new ArrayList<>());
        Photo p = addPhoto(set, u.id, filename, file);
        u.metas.addProperty("company_logo", url(set, p, false));
        return ok("code", 144, "message", "The logo has been uploaded.", "response",
                o("files", el(List.of(o("name", p.name, "url", url(set, p, false)))), "user_file_space", space(u)));
    }

    /** The stored file of a set, for the image routes; null when there is none. */
    byte[] file(String set, String name) {
        for (Photo p : sets.getOrDefault(set, new ArrayList<>())) {
            if (p.name.equals(name)) {
                return p.bytes;
            }
        }
        return null;
    }

    // ---- comments, mail, geocoder --------------------------------------------------------

    JsonObject comment(Car car, User u, String text, String parent, String date) {
        return o("comment_ID", car.comments.size() + 1, "comment_post_ID", car.id,
                "comment_author", u.display.isEmpty() ? u.name : u.display, "user_id", u.id,
                "comment_date", date, "comment_content", text, "comment_parent", parent.isEmpty() ? "0" : parent);
    }

    JsonObject createComment(JsonObject b) {
        Car car = cars.get(toInt(s(b, "comment_post_ID"), -1));
        User u = user(s(b, "user_id"));
        if (car == null) {
            return err("There is no such car.");
        }
        if (u == null) {
            return err("Please log in to write a review.");
        }
        if (s(b, "comment_content").isEmpty()) {
            return err("Please write your review.");
        }
        JsonObject c = comment(car, u, s(b, "comment_content"), s(b, "comment_parent"), now());
        car.comments.add(0, c);
        return ok("message", "Your review has been posted.", "new_comment", c.deepCopy());
    }

    JsonObject sendMail(JsonObject b) {
        // SendEmailActivity lets the user send without a message, so only name and email are required.
        for (String k : new String[]{"name", "email"}) {
            if (s(b, k).isEmpty()) {
                return err("Please fill in the " + k + ".");
            }
        }
        if (!EMAIL.matcher(s(b, "email")).matches()) {
            return err("Please enter a valid e-mail address.");
        }
        String to = "site";
        if (!s(b, "post_id").isEmpty()) {
            Car car = cars.get(toInt(s(b, "post_id"), -1));
            if (car == null) {
                return err("There is no such car.");
            }
            to = users.get(car.user).email;
        }
        JsonObject mail = b.deepCopy();
        mail.addProperty("to", to);
        mail.addProperty("date", now());
        mails.add(mail);
        return ok("message", "Your message has been sent.");
    }

    /** Answers from the stored addresses of users and the city tree, most specific first. */
    JsonObject geocode(String address) {
        String q = address == null ? "" : address.trim().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        if (!q.isEmpty()) {
            for (User u : users.values()) {
                String a = s(u.metas, "location_address").toLowerCase(Locale.ROOT);
                Long lat = num(s(u.metas, "map_latitude"));
                if (!a.isEmpty() && lat != null && (a.contains(q) || q.contains(a))) {
                    results.add(place(s(u.metas, "location_address"), Double.parseDouble(s(u.metas, "map_latitude")),
                            Double.parseDouble(s(u.metas, "map_longitude"))));
                }
            }
            List<JsonObject> cities = new ArrayList<>();
            for (JsonElement e : options.getAsJsonArray("cities")) {
                String name = s(e.getAsJsonObject(), "name").toLowerCase(Locale.ROOT);
                if (q.contains(name) || name.contains(q)) {
                    cities.add(e.getAsJsonObject());
                }
            }
            cities.sort(Comparator.comparingInt(c -> -path(c).size()));
            for (JsonObject c : cities) {
                results.add(place(String.join(", ", path(c)), c.get("lat").getAsDouble(), c.get("lng").getAsDouble()));
            }
        }
        // An empty or absent address gives ZERO_RESULTS here, unlike Google's geocoder, which
        // answers INVALID_REQUEST when no address is given; this stub never returns any status
        // other than OK or ZERO_RESULTS.
        return o("results", results, "status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
    }

    /** The names from a city up to its country. */
    List<String> path(JsonObject city) {
        List<String> names = new ArrayList<>();
        for (JsonObject c = city; c != null; ) {
            names.add(s(c, "name"));
            String parent = s(c, "parent_id");
            c = null;
            for (JsonElement e : options.getAsJsonArray("cities")) {
                if (!parent.equals("0") && s(e.getAsJsonObject(), "id").equals(parent)) {
                    c = e.getAsJsonObject();
                }
            }
        }
        return names;
    }

    static JsonObject place(String address, double lat, double lng) {
        return o("formatted_address", address, "geometry", o("location", o("lat", lat, "lng", lng)));
    }
}
