// Stands in for the book server: a small HTTP server (the JDK's com.sun.net.httpserver) on a free
// loopback port. It answers each URL that UrlManager and WebParamaters build, from the catalogue in
// bookserver/catalogue.json and from what it is sent, in the envelope the app reads
// ({"error_code":"0","error_msg":"","data":…}); web pages (/h5/…) are plain HTML, images (/img/…)
// PNGs. It keeps one user's state in memory: check-ins, bought chapters, notes, tasks, coins. The
// user starts with no vouchers and nothing bought; only a test's own setBalance gives vouchers.
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class BookServer {

    static final String PAY_TEXT = "本章为付费章节，购买后即可继续阅读";
    private static final int PAGE = 5;
    private static final long DAY = 86400000L;
    private static final String[][] PAGES = {{"/h5/store", "书城"}, {"/h5/free", "限时免费"}, {"/h5/classify", "分类"},
            {"/h5/rank", "排行"}, {"/h5/book/recommend", "猜你喜欢"}, {"/h5/user/center", "个人中心"},
            {"/h5/user/info", "账户信息"}, {"/h5/signin", "每日签到"}, {"/h5/signin/charge", "充值补签"},
            {"/h5/signin/vip", "VIP补签"}, {"/h5/book/comments", "书评"}, {"/h5/book/reward", "打赏作者"},
            {"/h5/book/share", "好书分享"}, {"/h5/recharge", "充值"}, {"/h5/vip", "至尊VIP"}, {"/h5/help", "帮助中心"},
            {"/h5/feedback", "我的反馈"}, {"/h5/pay", "购买章节"}, {"/h5/voucher", "代金券"},
            {"/h5/record/charge", "充值记录"}, {"/h5/record/consume", "消费记录"}, {"/h5/gift", "礼品中心"}};

    static class Catalogue {
        List<Map<String, String>> categories;
        List<Book> books;
        List<Rank> ranks;
        List<String> hotWords;
        List<GiftBag> giftBags;
        List<Menu> taskMenus;
        List<Task> tasks;
    }

    static class GiftBag {
        int id;
        String name;
        double probability;
    }

    static class Menu {
        int menuId;
        String menuName;
    }

    static class Book {
        String id, name, author, intro, category, color, copyRightTime;
        long hot, words, ntime;
        double price;
        boolean ads, migu;
        List<Volume> volumes;
    }

    static class Volume {
        String name;
        List<Chapter> chapters;
    }

    static class Chapter {
        String id, name, text;
        boolean vip;
    }

    static class Rank {
        String id, name, sort, category;
        List<Rank> sub;
    }

    static class Task {
        String taskId, taskName, taskReward, taskDescrpiton, kind, completeUrl;
        int menuId, need;
        boolean daily;
    }

    /** A refused request: answered with error_code "1" and the message. */
    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    /** The path and query of each request served, in order (tests check what the app sent). */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final Catalogue cat;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private double balance;
    private int coins;
    private int remind = 1;
    private int seq;
    private boolean noviceClaimed;
    private String reservedDate;
    private GiftBag reservedBag;
    private final Map<String, String> signed = new HashMap<>();
    private final Set<String> bought = new HashSet<>();
    private final Set<String> claimed = new HashSet<>();
    private final Map<String, Integer> autobuy = new HashMap<>();
    private final Map<String, JsonObject> notes = new LinkedHashMap<>();
    /** Comments ("comment:" + book id) and feedback ("feedback") sent, by kind. */
    private final Map<String, List<String>> posts = new HashMap<>();
    /** What the user did: {kind, date, key}. */
    private final List<String[]> events = new ArrayList<>();

    private BookServer() throws IOException {
        System.setProperty("java.awt.headless", "true");
        cat = gson.fromJson(new InputStreamReader(BookServer.class.getResourceAsStream("/bookserver/catalogue.json"),
                StandardCharsets.UTF_8), Catalogue.class);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "book-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts a server on a free loopback port. */
    public static BookServer start() {
        try {
            return new BookServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL to set as the app's server URL, e.g. http://127.0.0.1:40123. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Gives the user vouchers (书券) to buy chapters with. */
    public synchronized void setBalance(double vouchers) {
        balance = vouchers;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            requests.add(ex.getRequestURI().toString());
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/h5/") || path.startsWith("/interface/pay")) {
                send(ex, 200, "text/html; charset=utf-8", page(path, p, host).getBytes(StandardCharsets.UTF_8));
            } else {
                Object reply;
                synchronized (this) {
                    try {
                        reply = api(path, p, host);
                    } catch (Refusal r) {
                        reply = m("error_code", "1", "error_msg", r.getMessage());
                    }
                }
                if (reply == null) {
                    send(ex, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query and url-encoded form fields (multipart bodies are read but not parsed). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decode(String query, Map<String, String> p) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object data) {
        return m("error_code", "0", "error_msg", "", "data", data);
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    // ---------------------------------------------------------------- the JSON API

    private Object api(String path, Map<String, String> p, String host) {
        switch (path) {
            case "/api/book/info": return ok(bookInfo(book(p), host));
            case "/api/plugin": return ok(null);
            case "/api/book/ad": return ok(chapterAds(book(p)));
            case "/api/book/purchased": return ok(purchased(book(p)));
            case "/api/book/volumes": return ok(volumes(book(p), p));
            case "/api/book/charge": return ok(chargeChapters(book(p), num(p.get("start"), 0), num(p.get("end"), 0)));
            case "/api/book/chapter": return ok(chapter(book(p), p.get("chapterid"), host));
            case "/api/book/autobuy": return ok(autobuy(book(p), p.get("on")));
            case "/api/migu/balance": return ok(m("balance", balance));
            case "/api/migu/buy": return ok(buy(book(p), p.get("chapterid"), p.get("orderid")));
            case "/api/shelf/sync": return ok(sync(p.get("ids")));
            case "/api/signin": return ok(signInData());
            case "/api/signin/do": return ok(signIn(p.get("date"), num(p.get("type"), 1)));
            case "/api/signin/reserve": return ok(reserve(num(p.get("giftid"), -1)));
            case "/api/signin/wxcharge":
                return m("error_code", "0", "error_msg", "", "payType", "wx", "orderInfo", "signin_" + p.get("date") + "_" + (++seq));
            case "/api/signin/status": return ok(signed.containsKey(p.get("date")));
            case "/api/signin/remind":
                remind = num(p.get("type"), remind);
                return ok(m("signInPushType", remind));
            case "/api/gift/novice": return ok(m("giftid", noviceClaimed ? "-1" : "g1", "giftType", "2", "nextGiftTime", 0));
            case "/api/gift/award": return ok(awardNovice(p.get("giftid"), host));
            case "/api/user/info":
                String uid = p.getOrDefault("userid", "10086");
                return ok(m("uid", num(uid, 10086), "userName", "reader" + uid, "nickName", "书友" + uid,
                        "logo", host + "/img/avatar.png", "vipFlag", 0, "level", 1));
            case "/api/user/summary":
                return ok(m("readChapterCount", count("read", false), "readBookCount", events.stream().filter(e -> e[0].equals("read"))
                        .map(e -> e[2].split("/")[0]).distinct().count(), "noteCount", notes.size(), "shareCount", count("share", false)));
            case "/api/score/fav":
            case "/api/score/share":
                coins += 5;
                events.add(new String[]{path.substring(11), today(), p.get("bookid")});
                return ok(true);
            case "/api/note/create":
                String id = "n" + (++seq);
                notes.put(id, gson.fromJson(p.get("note_content"), JsonObject.class));
                events.add(new String[]{"note", today(), id});
                return ok(id);
            case "/api/note/update":
                if (!notes.containsKey(p.get("noteid"))) {
                    throw new Refusal("笔记不存在");
                }
                notes.put(p.get("noteid"), gson.fromJson(p.get("note_content"), JsonObject.class));
                return ok(true);
            case "/api/note/delete": return ok(notes.remove(p.get("noteid")) != null);
            case "/api/exit/alert": return ok(exitAlert(host));
            case "/api/search/hot": return ok(m("data", sorted("hot", null).stream().limit(10).map(b -> bookObj(b, host, true)).collect(Collectors.toList())));
            case "/api/search/words": return ok(m("data", searchWords(host)));
            case "/api/search": return ok(search(p.get("kw"), p.getOrDefault("kwType", ""), num(p.get("curpage"), 1), host));
            case "/api/rank/titles": return ok(m("data", cat.ranks.stream().map(r -> m("id", r.id, "name", r.name, "subPhb",
                    r.sub.stream().map(s -> m("id", s.id, "name", s.name)).collect(Collectors.toList()))).collect(Collectors.toList())));
            case "/api/rank/content": return ok(page(rankBooks(p.get("id")), num(p.get("curpage"), 1), host));
            case "/api/rank/books": return ok(rankBooks(p.get("id")).stream().map(b -> m("bookId", b.id, "bookImg", cover(b, host))).collect(Collectors.toList()));
            case "/api/generalize": return ok(promotions(num(p.get("type"), 0), host));
            case "/api/task/menu": return ok(m("menus", cat.taskMenus));
            case "/api/task/list": return ok(taskList(num(p.get("menuId"), 0), host));
            case "/api/task/reward": return ok(reward(p.get("taskId")));
            case "/api/task/center": return ok(taskCenter(host));
            case "/api/task/reddot": return ok(m("states", redDots()));
            case "/api/task/coins": return ok(m("copperCoin", String.valueOf(coins), "cashCoupon", String.valueOf((int) balance)));
            case "/api/book/comment":
                return ok(post("comment:" + book(p).id, p.get("content")));
            case "/api/feedback":
                return ok(post("feedback", p.get("content")));
            case "/api/user/headpic":
            case "/api/generalize/report":
            case "/api/report/share":
            case "/api/report/note":
            case "/api/report/readover":
            case "/interface/reportLog":
                return ok(true);
            case "/interface/checkUpdate": return ok(null);
            case "/interface/uploadClientId": return m("error_code", "0", "error_msg", "", "clientId", p.get("cid"));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- books

    private Book book(Map<String, String> p) {
        String id = p.getOrDefault("bookid", "").replace("MIGU_", "");
        for (Book b : cat.books) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        throw new Refusal("书籍不存在");
    }

    private static List<Chapter> chapters(Book b) {
        List<Chapter> list = new ArrayList<>();
        b.volumes.forEach(v -> list.addAll(v.chapters));
        return list;
    }

    private static String cover(Book b, String host) {
        return host + "/img/cover/" + b.id + ".png";
    }

    private Map<String, Object> bookInfo(Book b, String host) {
        return m("name", b.name, "authorName", b.author, "cover", cover(b, host), "description", b.intro,
                "chargeMode", "CHAPTER", "price", b.price, "offShelf", false,
                "shareText", "我正在读《" + b.name + "》（" + b.author + "）：" + b.intro, "shareImageUrl", cover(b, host));
    }

    /** A book as search and rank lists show it; img is a server path unless full is asked. */
    private Map<String, Object> bookObj(Book b, String host, boolean fullImg) {
        return m("bid", b.id, "pid", b.migu ? "migu" : "ixneren", "n", b.name, "a", b.author, "i1", b.intro,
                "img", fullImg ? cover(b, host) : "/img/cover/" + b.id + ".png", "dj", String.valueOf(b.hot));
    }

    private Map<String, Object> chapterAds(Book b) {
        List<Chapter> list = chapters(b);
        return m("action", b.ads ? "1" : "0", "chapters", b.ads ? list.subList(Math.min(2, list.size()), list.size()).stream()
                .filter(c -> !c.vip).map(c -> m("id", c.id, "name", c.name, "bookId", b.id)).collect(Collectors.toList()) : List.of());
    }

    private boolean purchased(Book b) {
        return bought.stream().anyMatch(k -> k.startsWith(b.id + "/"));
    }

    /** The chapter list (a page of size chapters when size > 0); isRed when ntime is older than the book's. */
    private Map<String, Object> volumes(Book b, Map<String, String> p) {
        int size = num(p.get("size"), -1), from = size > 0 ? (Math.max(1, num(p.get("page"), 1)) - 1) * size : 0;
        int to = size > 0 ? from + size : Integer.MAX_VALUE, i = 0;
        List<Object> vols = new ArrayList<>();
        for (Volume v : b.volumes) {
            List<Object> list = new ArrayList<>();
            for (Chapter c : v.chapters) {
                if (i >= from && i < to) {
                    list.add(m("id", c.id, "name", c.name, "bookId", b.id));
                }
                i++;
            }
            if (!list.isEmpty()) {
                vols.add(m("vn", v.name, "chapters", list));
            }
        }
        String ntime = p.get("ntime");
        return m("volumes", vols, "isRed", ntime != null && ntime.matches("\\d+") && Long.parseLong(ntime) < b.ntime);
    }

    private Map<String, Object> chargeChapters(Book b, int start, int end) {
        List<Chapter> list = chapters(b);
        List<Object> items = new ArrayList<>();
        for (int i = Math.max(0, start); i <= end && i < list.size(); i++) {
            Chapter c = list.get(i);
            if (c.vip) {
                items.add(m("id", c.id, "name", c.name, "price", b.price, "bought", bought.contains(b.id + "/" + c.id)));
            }
        }
        return m("bookId", b.id, "chapters", items);
    }

    private Chapter chapterOf(Book b, String id) {
        for (Chapter c : chapters(b)) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw new Refusal("章节不存在");
    }

    /** A readable chapter carries its text (data); a paid one not bought the pay text, its price and the pay page. */
    private Map<String, Object> chapter(Book b, String chapterId, String host) {
        Chapter c = chapterOf(b, chapterId);
        Map<String, Object> r = m("bookId", b.id, "chapterId", c.id, "chapterName", c.name);
        if (!c.vip || bought.contains(b.id + "/" + c.id)) {
            r.put("data", c.text);
            r.put("payInfo", c.vip ? "bought" : "free");
            events.add(new String[]{"read", today(), b.id + "/" + c.id});
        } else {
            r.put("text", PAY_TEXT);
            r.put("url", host + "/h5/pay?bookid=" + b.id + "&chapterid=" + c.id);
            r.put("price", b.price);
            r.put("balance", balance);
            if (b.migu) {
                r.put("orderId", "m" + b.id + "_" + c.id);
            }
        }
        return r;
    }

    /** Buys a paid chapter with the user's vouchers; the answer has pay info once it is bought. */
    private Map<String, Object> buy(Book b, String chapterId, String orderId) {
        Chapter c = chapterOf(b, chapterId);
        String key = b.id + "/" + c.id;
        if (c.vip && !bought.contains(key) && balance >= b.price) {
            balance -= b.price;
            bought.add(key);
        }
        Map<String, Object> r = m("bookId", b.id, "chapterId", c.id, "chapterName", c.name, "price", b.price, "balance", balance);
        if (!c.vip || bought.contains(key)) {
            r.put("payInfo", orderId == null || orderId.isEmpty() ? "order_" + (++seq) : orderId);
        } else {
            r.put("text", "书券余额不足");
        }
        return r;
    }

    /** 0 buys the next chapters automatically, 1 not, 2 a book with nothing to buy; with on, sets it. */
    private Object autobuy(Book b, String on) {
        if (on != null) {
            autobuy.put(b.id, "1".equals(on) ? 0 : 1);
            return true;
        }
        return chapters(b).stream().anyMatch(c -> c.vip) ? autobuy.getOrDefault(b.id, 1) : 2;
    }

    /** ids: [[bookId,ntime],…] as the app writes it (ids unquoted). One chapter is added a day, the last at ntime. */
    private List<Object> sync(String ids) {
        List<Object> list = new ArrayList<>();
        Matcher mt = Pattern.compile("\\[\\s*\"?([^,\\[\\]\"]+)\"?\\s*,\\s*\"?(-?\\d+)\"?\\s*]").matcher(ids == null ? "" : ids);
        while (mt.find()) {
            String id = mt.group(1).replace("MIGU_", "");
            long ntime = Long.parseLong(mt.group(2));
            for (Book b : cat.books) {
                if (b.id.equals(id) && (ntime != b.ntime || b.copyRightTime != null)) {
                    List<Chapter> cs = chapters(b);
                    int added = 0;
                    for (int i = 0; i < cs.size() && ntime > 0; i++) {
                        added += b.ntime - (cs.size() - 1 - i) * DAY > ntime ? 1 : 0;
                    }
                    list.add(m("bookId", mt.group(1), "ntime", String.valueOf(b.ntime), "newChapterCnt", added,
                            "lastChapterId", cs.get(cs.size() - 1).id, "copyRightTime", b.copyRightTime == null ? "" : b.copyRightTime));
                }
            }
        }
        return list;
    }

    private Map<String, Object> exitAlert(String host) {
        if (!noviceClaimed) {
            return m("type", "3", "title", "新手礼包", "content", "您的新手礼包还没有领取，确定要离开吗？", "okTxt", "去领取");
        }
        Book b = sorted("hot", null).get(0);
        return m("type", "1", "title", "今日推荐", "content", "《" + b.name + "》" + b.intro, "contentUrl", cover(b, host),
                "okTxt", "去看看", "rurl", "/h5/book/detail?bookid=" + b.id);
    }

    // ---------------------------------------------------------------- search and ranks

    private List<Book> sorted(String key, String category) {
        Comparator<Book> by = "category".equals(key) ? Comparator.comparing((Book b) -> b.category).reversed()
                : Comparator.comparingLong(b -> "words".equals(key) ? b.words : "ntime".equals(key) ? b.ntime : b.hot);
        return cat.books.stream().filter(b -> category == null || category.equals(b.category))
                .sorted(by.reversed()).collect(Collectors.toList());
    }

    /** The books of a sub-rank (or of a rank's first sub-rank), in its order. */
    private List<Book> rankBooks(String id) {
        for (Rank r : cat.ranks) {
            for (Rank s : r.sub) {
                if (s.id.equals(id) || r.id.equals(id) || r.id.equals("r" + id)) {
                    return sorted(s.sort, s.category);
                }
            }
        }
        throw new Refusal("榜单不存在");
    }

    private Map<String, Object> page(List<Book> books, int curpage, String host) {
        int total = Math.max(1, (books.size() + PAGE - 1) / PAGE), cur = Math.min(Math.max(1, curpage), total);
        return m("pageTotal", total, "pageIndex", cur, "data", books.subList((cur - 1) * PAGE, Math.min(books.size(), cur * PAGE))
                .stream().map(b -> bookObj(b, host, false)).collect(Collectors.toList()));
    }

    /** kwType "book" matches titles, "author" authors, "" both; with no match the best-liked books are suggested. */
    private Map<String, Object> search(String kw, String kwType, int curpage, String host) {
        String k = kw == null ? "" : kw.trim();
        List<Book> hits = cat.books.stream().filter(b -> !k.isEmpty() && (!"author".equals(kwType) && b.name.contains(k)
                || !"book".equals(kwType) && b.author.contains(k))).collect(Collectors.toList());
        return m("type", hits.isEmpty() ? "recommend" : "hit", "page", page(hits.isEmpty() ? sorted("hot", null) : hits, curpage, host));
    }

    /** Six words picked at random: hot words (a plain search) and book titles (leading to the book). */
    private List<Object> searchWords(String host) {
        List<Object> all = new ArrayList<>();
        cat.hotWords.forEach(w -> all.add(m("name", w, "url", "", "type", "word", "pid", "", "id", "")));
        cat.books.forEach(b -> all.add(m("name", b.name, "url", host + "/h5/book/detail?bookid=" + b.id, "type", "book",
                "pid", b.migu ? "migu" : "ixneren", "id", b.id)));
        Collections.shuffle(all);
        return all.subList(0, 6);
    }

    /** Three promotion items of an ad slot type, each leading to a book. */
    private List<Object> promotions(int type, String host) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Book b = cat.books.get((type + i) % cat.books.size());
            list.add(m("id", "ad" + type + "_" + i, "title", b.name, "imageUrl", cover(b, host), "provider", "DM",
                    "linkUrl", host + "/h5/book/detail?bookid=" + b.id, "genType", type, "position", i, "showType", 1, "nativeAd", true));
        }
        return list;
    }

    // ---------------------------------------------------------------- check-in and gifts

    private Map<String, Object> day(LocalDate d, LocalDate today) {
        String key = d.toString(), status = signed.get(key);
        boolean reserved = key.equals(reservedDate);
        return m("dateKey", key, "day", String.valueOf(d.getDayOfMonth()), "currentMonth", d.getMonth() == today.getMonth(),
                "signStatus", status != null ? status : reserved ? "5" : "1",
                "gitfbagName", reserved ? reservedBag.name : "铜币", "gitfbagMoney", 5,
                "gitfMultiple", d.getDayOfWeek() == DayOfWeek.SUNDAY ? 2 : 1,
                "vipSign", status == null && d.isBefore(today) && d.getMonth() == today.getMonth());
    }

    /** This month's calendar (whole weeks, from Sunday), today, tomorrow, the gift bags, the streak and the missed days. */
    private Map<String, Object> signInData() {
        LocalDate today = LocalDate.now(), first = today.withDayOfMonth(1), last = today.withDayOfMonth(today.lengthOfMonth());
        List<Object> month = new ArrayList<>();
        for (LocalDate d = first.minusDays(first.getDayOfWeek().getValue() % 7);
             !d.isAfter(last.plusDays(6 - last.getDayOfWeek().getValue() % 7)); d = d.plusDays(1)) {
            month.add(day(d, today));
        }
        int streak = 0, missed = 0;
        for (LocalDate d = signed.containsKey(today.toString()) ? today : today.minusDays(1); signed.containsKey(d.toString()); d = d.minusDays(1)) {
            streak++;
        }
        for (LocalDate d = first; d.isBefore(today); d = d.plusDays(1)) {
            missed += signed.containsKey(d.toString()) ? 0 : 1;
        }
        return m("toDayKey", today.toString(), "monthCalendar", month, "todayCalendar", day(today, today),
                "tomorrowCalendar", day(today.plusDays(1), today), "signGitfbags", cat.giftBags,
                "totalSignDay", String.valueOf(streak), "unSignDay", String.valueOf(missed),
                "signAmount", "300", "signAmountDesc", "3元");
    }

    /** type 1 signs today; 2 (VIP) and 3 (paid) make up a missed day, which this user (no VIP, nothing paid) cannot. */
    private boolean signIn(String date, int type) {
        String today = today();
        if (type != 1) {
            return false;
        }
        if (!today.equals(date)) {
            throw new Refusal("只能签到今天");
        }
        if (signed.containsKey(today)) {
            throw new Refusal("今天已经签到过了");
        }
        boolean reserved = today.equals(reservedDate);
        signed.put(today, reserved ? "6" : "2");
        coins += 5 * (LocalDate.now().getDayOfWeek() == DayOfWeek.SUNDAY ? 2 : 1)
                + (reserved ? num(reservedBag.name.replaceAll("\\D", ""), 0) : 0);
        events.add(new String[]{"signin", today, today});
        return true;
    }

    private boolean reserve(int giftId) {
        for (GiftBag bag : cat.giftBags) {
            if (bag.id == giftId) {
                reservedDate = LocalDate.now().plusDays(1).toString();
                reservedBag = bag;
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> awardNovice(String giftId, String host) {
        if (noviceClaimed || !"g1".equals(giftId)) {
            throw new Refusal("礼包已领取或不存在");
        }
        noviceClaimed = true;
        coins += 100;
        return m("msg", "恭喜您领取新手礼包", "data", m("popUrl", host + "/h5/store", "giftType", "2",
                "popTitle", "100铜币已放入您的账户", "popButtonDesc", "去书城逛逛", "popMall", sorted("hot", null).stream().limit(3)
                        .map(b -> m("bookId", b.id, "bookName", b.name, "bookImg", cover(b, host))).collect(Collectors.toList())));
    }

    // ---------------------------------------------------------------- tasks

    /** How often the user did kind (today only when daily); reads count distinct chapters. */
    private long count(String kind, boolean daily) {
        String today = today();
        return events.stream().filter(e -> e[0].equals(kind) && (!daily || e[1].equals(today))).map(e -> e[2]).distinct().count();
    }

    private String claimKey(Task t) {
        return t.daily ? t.taskId + "@" + today() : t.taskId;
    }

    /** "2" reward taken, "1" reward waiting, "4" reading in progress, "3" still to do. */
    private String state(Task t) {
        return claimed.contains(claimKey(t)) ? "2" : count(t.kind, t.daily) >= t.need ? "1" : "read".equals(t.kind) ? "4" : "3";
    }

    private Map<String, Object> taskList(int menuId, String host) {
        List<Object> tasks = new ArrayList<>();
        boolean waiting = false;
        for (Task t : cat.tasks) {
            if (t.menuId == menuId) {
                String state = state(t);
                long n = Math.min(count(t.kind, t.daily), t.need);
                waiting |= state.equals("1");
                tasks.add(m("taskId", t.taskId, "taskName", t.taskName, "taskReward", t.taskReward, "taskDescrpiton", t.taskDescrpiton,
                        "taskState", state, "taskProcess", String.valueOf(100 * n / t.need), "taskProcessText", n + "/" + t.need,
                        "completeUrl", state.equals("3") && t.completeUrl != null ? host + t.completeUrl : ""));
            }
        }
        return m("tasks", tasks, "state", waiting ? "1" : "0");
    }

    private Map<String, Object> reward(String taskId) {
        for (Task t : cat.tasks) {
            if (t.taskId.equals(taskId) && state(t).equals("1")) {
                claimed.add(claimKey(t));
                coins += num(t.taskReward, 0);
                return m("copperCoin", String.valueOf(coins));
            }
        }
        throw new Refusal("任务尚未完成");
    }

    private boolean allClaimed(int menuId) {
        return cat.tasks.stream().filter(t -> t.menuId == menuId).allMatch(t -> claimed.contains(claimKey(t)));
    }

    private boolean rewardWaiting() {
        return cat.tasks.stream().anyMatch(t -> state(t).equals("1"));
    }

    private List<Object> redDots() {
        return List.of(m("name", "任务福利", "location", "left", "state", rewardWaiting() ? "1" : "0"),
                m("name", "每日签到", "location", "left", "state", signed.containsKey(today()) ? "0" : "1"));
    }

    private Map<String, Object> taskCenter(String host) {
        String[][] left = {{"至尊VIP", "开通VIP免费畅读", "/h5/vip"}, {"充值好礼", "充值送书券", "/h5/recharge"},
                {"代金券", (int) balance + "张可用", "/h5/voucher"}, {"每日签到", signed.containsKey(today()) ? "今日已签到" : "签到领铜币", "/h5/signin"},
                {"任务福利", "做任务领铜币", "taskWelf"}, {"充值记录", "", "/h5/record/charge"},
                {"消费记录", "", "/h5/record/consume"}, {"礼品中心", "", "/h5/gift"}};
        List<Object> entries = new ArrayList<>();
        for (String[] e : left) {
            boolean dot = e[0].equals("任务福利") ? rewardWaiting() : e[0].equals("每日签到") && !signed.containsKey(today());
            entries.add(m("name", e[0], "desc", e[1], "color", "#FF7F50", "url", e[2].startsWith("/") ? host + e[2] : e[2], "showRedDot", dot ? "1" : "0"));
        }
        return m("left", entries, "bottom", List.of(m("name", "帮助与反馈", "desc", "", "color", "#999999", "url", host + "/h5/help", "showRedDot", "0")),
                "userCenter", host + "/h5/user/center", "newTaskComplete", allClaimed(1) ? "1" : "0",
                "everyDayTaskComplete", allClaimed(2) ? "1" : "0", "everyWeekTaskComplete", allClaimed(3) ? "1" : "0");
    }

    // ---------------------------------------------------------------- pages and images

    /** Keeps a comment or a feedback text (kind: see posts). */
    private boolean post(String kind, String text) {
        if (text == null || text.trim().isEmpty()) {
            throw new Refusal("内容不能为空");
        }
        posts.computeIfAbsent(kind, k -> new ArrayList<>()).add(text.trim());
        return true;
    }

    /** A plain page: a book's details, a list of books, the comments or feedback sent, or the page's title. */
    private String page(String path, Map<String, String> p, String host) {
        String title = path;
        for (String[] pg : PAGES) {
            title = pg[0].equals(path) ? pg[1] : title;
        }
        StringBuilder body = new StringBuilder();
        if (path.equals("/h5/book/detail")) {
            Book b = book(p);
            title = b.name;
            body.append("<p>作者：").append(b.author).append("</p><p>").append(b.intro).append("</p><ol>");
            chapters(b).forEach(c -> body.append("<li>").append(c.name).append(c.vip ? "（付费）" : "").append("</li>"));
            body.append("</ol>");
        } else if (path.equals("/h5/book/comments") || path.equals("/h5/feedback")) {
            synchronized (this) {
                posts.getOrDefault(path.equals("/h5/feedback") ? "feedback" : "comment:" + book(p).id, List.of())
                        .forEach(t -> body.append("<p>").append(t.replace("&", "&amp;").replace("<", "&lt;")).append("</p>"));
            }
        } else if (path.matches("/h5/(store|free|classify|rank|book/recommend)")) {
            String category = null;
            for (Book b : sorted(path.equals("/h5/rank") ? "hot" : path.equals("/h5/classify") ? "category" : "ntime", null)) {
                if (path.equals("/h5/classify") && !b.category.equals(category)) {
                    category = b.category;
                    String c = category;
                    body.append("<h4>").append(cat.categories.stream().filter(x -> x.get("id").equals(c)).findFirst()
                            .map(x -> x.get("name")).orElse(c)).append("</h4>");
                }
                if (!path.equals("/h5/free") || chapters(b).stream().noneMatch(c -> c.vip)) {
                    body.append("<p><a href=\"").append(host).append("/h5/book/detail?bookid=").append(b.id).append("\">")
                            .append(b.name).append("</a> ").append(b.author).append("</p>");
                }
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** A cover in the book's colour (other images grey), 90x120. */
    private byte[] png(String path) {
        Color color = Color.GRAY;
        for (Book b : cat.books) {
            color = path.equals("/img/cover/" + b.id + ".png") ? Color.decode(b.color) : color;
        }
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 90, 120);
        g.setColor(color.brighter());
        g.fillRect(8, 30, 74, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
