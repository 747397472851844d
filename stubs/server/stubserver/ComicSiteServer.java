/*
 * Stand-in for the comic site (APIManager.RELEASE_HOST), which cannot be had: a small working
 * server that answers the calls of ../shared/API.md from site-data.json (beside this file) and
 * from what it is sent (users, sessions, subscriptions, comments, all kept in memory).
 *
 * Run it alone (after `mvn -q test-compile`):
 *   java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.3.1/gson-2.3.1.jar \
 *        stubserver.ComicSiteServer 8080
 * and set the app's "host" setting to the URL it prints (0 as the port takes any free one).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ComicSiteServer implements HttpHandler {
    private static final int CHAPTER_PAGE_SIZE = 20;
    private static final long DAY = 24L * 3600 * 1000;

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final Data mData;
    private final long mStartTime = System.currentTimeMillis();
    private final Map<Integer, Book> mBooks = new LinkedHashMap<>();
    private final Map<Integer, Chapter> mChapters = new HashMap<>();
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, Account> mSessions = new HashMap<>();
    private final Map<Integer, List<Comment>> mComments = new HashMap<>();
    private HttpServer mServer;
    private ExecutorService mExecutor;

    // the data file
    static class Data {
        String postUser;
        int pagesPerChapter;
        List<String> hotWords;
        List<Slide> slides;
        List<Book> books;
    }

    static class Slide {
        int book;
        String title;
        String img;
    }

    /** A run of chapters of one type: count of them, the newest latest days ago, one every every days. */
    static class Run {
        int type;
        int count;
        double latest;
        double every;
    }

    static class Book {
        int id;
        String title;
        String author;
        String state;
        String explain;
        int category;
        boolean recommended;
        List<Run> chapters;
        transient List<Chapter> newestFirst = new ArrayList<>();
    }

    static class Chapter {
        int id;
        int no;
        int type;
        int sort;
        double daysAgo;
        Book book;
    }

    static class Account {
        long id;
        String email;
        String password;
        Set<Integer> subscribed = new LinkedHashSet<>();
    }

    static class Comment {
        String email;
        String content;
        long time;
    }

    private ComicSiteServer() throws IOException {
        InputStreamReader in = new InputStreamReader(ComicSiteServer.class.getResourceAsStream("site-data.json"), "UTF-8");
        mData = mGson.fromJson(in, Data.class);
        in.close();
        for (Book book : mData.books) {
            book.newestFirst = new ArrayList<>();
            for (Run run : book.chapters) {
                for (int no = 1; no <= run.count; no++) {
                    Chapter c = new Chapter();
                    c.no = no;
                    c.type = run.type;
                    c.daysAgo = run.latest + (run.count - no) * run.every;
                    c.book = book;
                    book.newestFirst.add(c);
                }
            }
            // oldest first gives ids and sort order, then newest first for the answers
            Collections.sort(book.newestFirst, new Comparator<Chapter>() {
                @Override
                public int compare(Chapter a, Chapter b) {
                    return a.daysAgo != b.daysAgo ? Double.compare(b.daysAgo, a.daysAgo) : a.no - b.no;
                }
            });
            for (int i = 0; i < book.newestFirst.size(); i++) {
                Chapter c = book.newestFirst.get(i);
                c.sort = i + 1;
                c.id = book.id * 1000 + c.sort;
                mChapters.put(c.id, c);
            }
            Collections.reverse(book.newestFirst);
            mBooks.put(book.id, book);
        }
    }

    public static ComicSiteServer start(int port) throws IOException {
        ComicSiteServer site = new ComicSiteServer();
        site.mServer = HttpServer.create(new InetSocketAddress(port), 0);
        site.mServer.createContext("/", site);
        site.mExecutor = Executors.newCachedThreadPool();
        site.mServer.setExecutor(site.mExecutor);
        site.mServer.start();
        return site;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ComicSiteServer site = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Comic site stand-in at http://127.0.0.1:" + site.getPort() + "/");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
            } else if (path.startsWith("/ReadComicBooksToIso/")) {
                String html = chapterPage(Integer.parseInt(path.substring(21)), base);
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? new byte[0] : html.getBytes("UTF-8"));
            } else {
                Object answer = answer(path, query(ex.getRequestURI().getRawQuery()), ex, base);
                send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        answer == null ? new byte[0] : mGson.toJson(answer).getBytes("UTF-8"));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private synchronized Object answer(String path, Map<String, String> q, HttpExchange ex, String base) {
        Account user = sessionUser(ex);
        switch (path) {
            case "/ComicBooks/GetLanternSlide": {
                List<Object> list = new ArrayList<>();
                for (Slide s : mData.slides) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Id", mBooks.get(s.book).newestFirst.get(0).id);
                    m.put("Title", s.title);
                    m.put("Img", base + "/img/" + s.img + ".png");
                    list.add(m);
                }
                return Collections.singletonMap("List", list);
            }
            case "/ComicBooks/GetHotKeyword":
                return mData.hotWords;
            case "/ComicBooks/GetChapterList": {
                Book book = mBooks.get(intParam(q, "id", -1));
                List<Chapter> all = book == null ? new ArrayList<Chapter>() : book.newestFirst;
                int index = intParam(q, "PageIndex", 0);
                List<Object> list = new ArrayList<>();
                for (Chapter c : slice(all, index, CHAPTER_PAGE_SIZE)) {
                    list.add(chapterJson(c, base));
                }
                return ok(page(list, index, all.size()), "");
            }
            case "/ComicBooks/GetAllBook": {
                List<Book> books = new ArrayList<>();
                int index = 0;
                int size = Integer.MAX_VALUE;
                if (q.containsKey("Title")) {
                    for (Book b : mBooks.values()) {
                        if (b.title.toLowerCase().contains(q.get("Title").toLowerCase())) books.add(b);
                    }
                } else if (q.containsKey("ClassifyId")) {
                    for (Book b : mBooks.values()) {
                        if (String.valueOf(b.category).equals(q.get("ClassifyId"))) books.add(b);
                    }
                    index = intParam(q, "PageIndex", 0);
                    size = intParam(q, "Size", 10);
                } else if (q.containsKey("Recommended")) {
                    for (Book b : mBooks.values()) {
                        if (b.recommended) books.add(b);
                    }
                } else if (q.containsKey("Days")) {
                    if (user == null) return notLoggedIn();
                    for (int id : user.subscribed) {
                        if (mBooks.get(id).newestFirst.get(0).daysAgo <= intParam(q, "Days", 7)) books.add(mBooks.get(id));
                    }
                } else {
                    return error("-3", "参数错误");
                }
                return bookList(slice(books, index, size), index, books.size(), base);
            }
            case "/ComicBooks/GetSubscribe": {
                if (user == null) return notLoggedIn();
                List<Book> books = new ArrayList<>();
                for (int id : user.subscribed) books.add(mBooks.get(id));
                return bookList(books, 0, books.size(), base);
            }
            case "/ComicBooks/GetLastChapterForBookIds": {
                List<Object> list = new ArrayList<>();
                for (int id : mGson.fromJson(q.get("idJson"), int[].class)) {
                    if (mBooks.containsKey(id)) list.add(chapterJson(mBooks.get(id).newestFirst.get(0), base));
                }
                return ok(Collections.singletonMap("List", list), "");
            }
            case "/ComicBooks/Subscribe": {
                if (user == null) return notLoggedIn();
                int bookId = intParam(q, "bookId", -1);
                if (!mBooks.containsKey(bookId)) return error("-4", "没有这本漫画");
                if (Boolean.parseBoolean(q.get("isSubscribe"))) {
                    user.subscribed.add(bookId);
                } else {
                    user.subscribed.remove(bookId);
                }
                return ok(null, "");
            }
            case "/ComicBooks/AddComment": {
                if (user == null) return notLoggedIn();
                int chapterId = intParam(q, "chapterId", -1);
                if (!mChapters.containsKey(chapterId)) return error("-4", "没有这一话");
                Comment c = new Comment();
                c.email = user.email;
                c.content = q.get("content");
                c.time = System.currentTimeMillis();
                if (!mComments.containsKey(chapterId)) mComments.put(chapterId, new ArrayList<Comment>());
                mComments.get(chapterId).add(0, c);
                return ok(null, "");
            }
            case "/UserCenter/Regedit": {
                String email = q.get("Email");
                String password = q.get("Password");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+") || password == null || !password.matches("[0-9a-fA-F]{32}")) {
                    return error("-3", "格式错误");
                }
                if (mAccounts.containsKey(email.toLowerCase())) return error("-2", "邮箱已被注册");
                Account a = new Account();
                a.id = 1000 + mAccounts.size();
                a.email = email;
                a.password = password.toLowerCase();
                mAccounts.put(email.toLowerCase(), a);
                return ok(userJson(a), "");
            }
            case "/UserCenter/Login": {
                Account a = q.get("Email") == null ? null : mAccounts.get(q.get("Email").toLowerCase());
                if (a == null) return error("-3", "用户不存在");
                if (!a.password.equalsIgnoreCase(String.valueOf(q.get("Password")))) return error("-2", "密码错误");
                String sid = UUID.randomUUID().toString().replace("-", "");
                mSessions.put(sid, a);
                ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
                return ok(userJson(a), "0");
            }
            default:
                return null;
        }
    }

    private synchronized String chapterPage(int chapterId, String base) {
        Chapter c = mChapters.get(chapterId);
        if (c == null) return null;
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>");
        sb.append(html(c.book.title + " " + chapterTitle(c))).append("</title>"
                + "<style>img{display:block;width:100%}#comments p{border-bottom:1px solid #ddd}</style></head><body><h3>")
                .append(html(c.book.title + " " + chapterTitle(c))).append("</h3>");
        for (int i = 1; i <= mData.pagesPerChapter; i++) {
            sb.append("<img src=\"").append(base).append("/img/page-").append(c.id).append('-').append(i).append(".png\">");
        }
        sb.append("<h4>评论</h4><div id=\"comments\">");
        List<Comment> comments = mComments.get(chapterId);
        if (comments == null) {
            sb.append("<p>暂无评论</p>");
        } else {
            for (Comment m : comments) {
                sb.append("<p><b>").append(html(m.email.replaceAll("@.*", ""))).append("</b> ")
                        .append(format("yyyy-MM-dd HH:mm", m.time)).append("<br>").append(html(m.content)).append("</p>");
            }
        }
        // desc() fetches this page again and swaps in its comments
        sb.append("</div><script>function desc(){var x=new XMLHttpRequest();x.onload=function(){"
                + "var d=new DOMParser().parseFromString(x.responseText,'text/html');"
                + "document.getElementById('comments').innerHTML=d.getElementById('comments').innerHTML;};"
                + "x.open('GET',location.pathname+'?t='+Date.now());x.send();}</script></body></html>");
        return sb.toString();
    }

    private Account sessionUser(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String part : header.split("[;,]")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("PHPSESSID") && mSessions.containsKey(kv[1])) return mSessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    private Map<String, Object> bookList(List<Book> books, int index, int count, String base) {
        List<Object> list = new ArrayList<>();
        for (Book b : books) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", b.id);
            m.put("Title", b.title);
            m.put("Author", b.author);
            m.put("FrontCover", base + "/img/cover-" + b.id + ".png");
            m.put("Explain", b.explain);
            m.put("SerializedState", b.state);
            m.put("ClassifyId", b.category);
            m.put("LastChapterNo", b.newestFirst.get(0).no);
            m.put("LastChapter", chapterJson(b.newestFirst.get(0), base));
            list.add(m);
        }
        return ok(page(list, index, count), "");
    }

    private Map<String, Object> chapterJson(Chapter c, String base) {
        long time = mStartTime - (long) (c.daysAgo * DAY);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", c.id);
        m.put("Title", chapterTitle(c));
        m.put("Sort", c.sort);
        m.put("FrontCover", base + "/img/cover-" + c.book.id + ".png");
        m.put("Images", null);
        m.put("RefreshTime", format("yyyy-MM-dd'T'HH:mm:ss", time));
        m.put("RefreshTimeStr", format("yyyy-MM-dd HH:mm:ss", time));
        m.put("Book", null);
        m.put("PostUser", mData.postUser);
        m.put("ChapterNo", c.no);
        m.put("Reel", c.type == 1 ? c.no : 0);
        m.put("BookId", c.book.id);
        m.put("ChapterType", c.type);
        return m;
    }

    private static String chapterTitle(Chapter c) {
        return c.type == 0 ? "第" + c.no + "话" : c.type == 1 ? "第" + c.no + "卷" : "番外" + c.no;
    }

    private static Map<String, Object> userJson(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", a.id);
        m.put("Email", a.email);
        return m;
    }

    private static Map<String, Object> page(List<?> list, int index, int count) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("List", list);
        m.put("PageIndex", index);
        m.put("ListCount", count);
        return m;
    }

    private static Map<String, Object> ok(Object ret, String code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IsError", false);
        m.put("ErrCode", code);
        m.put("ErrMsg", "");
        m.put("Return", ret);
        return m;
    }

    private static Map<String, Object> error(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IsError", true);
        m.put("ErrCode", code);
        m.put("ErrMsg", msg);
        return m;
    }

    private static Map<String, Object> notLoggedIn() {
        return error("-1", "未登录");
    }

    private static <T> List<T> slice(List<T> all, int index, int size) {
        long from = Math.min((long) index * size, all.size());
        return new ArrayList<>(all.subList((int) from, (int) Math.min(from + size, all.size())));
    }

    private static int intParam(Map<String, String> q, String name, int def) {
        try {
            return Integer.parseInt(q.get(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return q;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A plain one-colour placeholder picture; its colour comes from its name. */
    private static byte[] png(String name) throws IOException {
        int w = name.startsWith("page") ? 300 : name.startsWith("slider") ? 640 : 120;
        int h = name.startsWith("page") ? 420 : name.startsWith("slider") ? 260 : 160;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
