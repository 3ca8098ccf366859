/*
 * Stand-in for the app's HTTP server (index.php?s=/Api/Artic/<name>.html), for the tests and the
 * local start. Keeps users, posts, votes and comments in memory and answers from them. JDK only.
 */
package com.app.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    private static final String LEVEL_ICON = "http://app-server.example:8081/levelicon.png";
    private static final int PAGE_SIZE = 10;
    /** 附近列表的半径，公里 */
    private static final int RANGE_KM = 5;

    private static class User {
        String uid, mid, longitude, latitude;
    }

    private static class Post {
        int id;
        String title, content, uid, longitude, latitude, contentType;
        boolean pushed, deleted;
        int support, against, comment, reports;
        long createTime;
        Map<String, String> votes = new HashMap<>();
    }

    private static class Cmt {
        int id;
        Post post;
        String uid, content, longitude, latitude;
        long createTime;
        int support;
        boolean deleted;
        Map<String, String> votes = new HashMap<>();
    }

    private HttpServer mServer;
    private Map<String, String> mOptions = new HashMap<>();
    private long mStartTime = now();
    private Map<String, User> mUsersByMid = new HashMap<>();
    private Map<String, User> mUsers = new HashMap<>();
    private List<Post> mPosts = new ArrayList<>();
    private List<Cmt> mComments = new ArrayList<>();
    /** uid -> 上次 checkNew 时最大的评论 id */
    private Map<String, Integer> mChecked = new HashMap<>();

    /** Starts on 127.0.0.1:port. options: "releaseCode=2", "releaseName=1.1", "releaseUrl=...", "releaseNotes=..." */
    public static StubServer start(int port, String... options) throws IOException {
        final StubServer stub = new StubServer();
        for (String option : options) {
            int eq = option.indexOf('=');
            if (eq > 0) {
                stub.mOptions.put(option.substring(0, eq), option.substring(eq + 1));
            }
        }
        stub.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        stub.mServer.start();
        return stub;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(8081, args);
        System.out.println("StubServer listening on 127.0.0.1:8081");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/levelicon.png")) {
                File icon = new File("stubs/levelicon.png");
                if (icon.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                return;
            }
            String releaseUrl = mOptions.get("releaseUrl");
            if (releaseUrl != null && path.equals(URI.create(releaseUrl).getPath())) {
                send(exchange, 200, "application/vnd.android.package-archive", "stub apk".getBytes("UTF-8"));
                return;
            }
            if (!path.equals("/index.php")) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), p);
            String s = str(p, "s");
            String name = s.startsWith("/Api/Artic/") && s.endsWith(".html")
                    ? s.substring("/Api/Artic/".length(), s.length() - ".html".length()) : "";
            Object[] answer = dispatch(name, p);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", answer[0]);
            body.put("info", answer[1]);
            send(exchange, 200, "application/json; charset=utf-8", toJson(body).getBytes("UTF-8"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    /** 返回 {status, info} */
    private Object[] dispatch(String name, Map<String, String> p) {
        String uid = str(p, "uid");
        switch (name) {
            case "setAccount": {
                String mid = str(p, "mid");
                if (mid.isEmpty()) {
                    return fail();
                }
                User user = mUsersByMid.get(mid);
                if (user == null) {
                    user = new User();
                    user.uid = String.valueOf(mUsers.size() + 1);
                    user.mid = mid;
                    mUsersByMid.put(mid, user);
                    mUsers.put(user.uid, user);
                }
                user.longitude = coord(p, "longitude");
                user.latitude = coord(p, "latitude");
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("uid", user.uid);
                info.put("im_account", "im" + user.uid);
                info.put("levelicon", LEVEL_ICON);
                return ok(info);
            }
            case "getAccount": {
                User user = mUsers.get(uid);
                if (user == null) {
                    return fail();
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("name", "菠萝" + user.uid);
                info.put("score", String.valueOf(score(uid)));
                info.put("range", String.valueOf(RANGE_KM));
                info.put("levelicon", LEVEL_ICON);
                return ok(info);
            }
            case "addArtic": {
                String content = str(p, "content");
                if (content.trim().isEmpty()) {
                    return fail();
                }
                Post post = new Post();
                post.id = mPosts.size() + 1;
                post.title = str(p, "title");
                post.content = content;
                post.uid = uid;
                post.longitude = coord(p, "longitude");
                post.latitude = coord(p, "latitude");
                post.pushed = "0".equals(p.get("current_type"));
                post.contentType = p.containsKey("content_type") ? str(p, "content_type") : "0";
                post.createTime = now();
                mPosts.add(post);
                return ok(post.id);
            }
            case "getList": {
                String contentType = p.containsKey("content_type") ? str(p, "content_type") : "0";
                boolean nearby = !"2".equals(p.get("type"));
                double lat = num(p.get("latitude"));
                double lng = num(p.get("longitude"));
                List<Post> list = new ArrayList<>();
                for (Post post : mPosts) {
                    if (post.deleted || !post.contentType.equals(contentType)) {
                        continue;
                    }
                    if (nearby ? distanceKm(lat, lng, num(post.latitude), num(post.longitude)) <= RANGE_KM
                            : post.pushed) {
                        list.add(post);
                    }
                }
                Collections.reverse(list);
                if ("2".equals(p.get("order"))) {
                    // 按支持数排序，相同时新的在前（sort 是稳定的）
                    Collections.sort(list, new Comparator<Post>() {
                        @Override
                        public int compare(Post a, Post b) {
                            return b.support - a.support;
                        }
                    });
                }
                List<Object> page = postPage(list, p, uid);
                return page.isEmpty() ? noMore() : ok(page);
            }
            case "getInfo": {
                Post post = findPost(p);
                return post == null ? fail() : ok(postJson(post, uid));
            }
            case "support": {
                Post post = findPost(p);
                String type = str(p, "type");
                if (post == null || post.votes.containsKey(uid) || !(type.equals("1") || type.equals("2"))) {
                    return fail();
                }
                post.votes.put(uid, type);
                if (type.equals("1")) {
                    post.support++;
                } else {
                    post.against++;
                }
                return ok(postJson(post, uid));
            }
            case "deleteSupport": {
                Post post = findPost(p);
                String type = post == null ? null : post.votes.remove(uid);
                if (type == null) {
                    return fail();
                }
                if (type.equals("1")) {
                    post.support--;
                } else {
                    post.against--;
                }
                return ok(postJson(post, uid));
            }
            case "addComment": {
                Post post = findPost(p);
                String content = str(p, "content");
                if (post == null || content.trim().isEmpty()) {
                    return fail();
                }
                Cmt c = new Cmt();
                c.id = mComments.size() + 1;
                c.post = post;
                c.uid = uid;
                c.content = content;
                c.longitude = coord(p, "longitude");
                c.latitude = coord(p, "latitude");
                c.createTime = now();
                mComments.add(c);
                post.comment++;
                return ok(c.id);
            }
            case "getCommentList": {
                String id = str(p, "id");
                List<Cmt> list = new ArrayList<>();
                for (Cmt c : liveComments()) {
                    if (String.valueOf(c.post.id).equals(id)) {
                        list.add(c);
                    }
                }
                return commentPage(list, p, uid);
            }
            case "supportComment": {
                Cmt c = findComment(p);
                String type = str(p, "type");
                if (c == null || c.votes.containsKey(uid) || !(type.equals("1") || type.equals("2"))) {
                    return fail();
                }
                c.votes.put(uid, type);
                c.support += type.equals("1") ? 1 : -1;
                return ok(c.support);
            }
            case "deleteCommentSupport": {
                Cmt c = findComment(p);
                String type = c == null ? null : c.votes.remove(uid);
                if (type == null) {
                    return fail();
                }
                c.support -= type.equals("1") ? 1 : -1;
                return ok(commentJson(c, uid));
            }
            case "delArtic": {
                Post post = findPost(p);
                if (post == null || !post.uid.equals(uid)) {
                    return fail();
                }
                post.deleted = true;
                return ok(1);
            }
            case "delComment": {
                Cmt c = findComment(p);
                if (c == null || !c.uid.equals(uid)) {
                    return fail();
                }
                c.deleted = true;
                c.post.comment--;
                return ok(1);
            }
            case "getMyList": {
                List<Post> list = new ArrayList<>();
                for (Post post : mPosts) {
                    if (!post.deleted && post.uid.equals(uid)) {
                        list.add(0, post);
                    }
                }
                return ok(postPage(list, p, uid));
            }
            case "getMyCommentList": {
                List<Cmt> list = new ArrayList<>();
                for (Cmt c : liveComments()) {
                    if (c.uid.equals(uid)) {
                        list.add(c);
                    }
                }
                return commentPage(list, p, uid);
            }
            case "getMsgList": {
                List<Object> page = new ArrayList<>();
                for (Cmt c : page(noticesFor(uid, 0), p)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("news_id", String.valueOf(c.post.id));
                    m.put("content", c.content);
                    m.put("create_time", c.createTime);
                    m.put("latitude", c.latitude);
                    m.put("longitude", c.longitude);
                    page.add(m);
                }
                return page.isEmpty() ? noMore() : ok(page);
            }
            case "checkNew": {
                Integer seen = mChecked.get(uid);
                List<Cmt> list = noticesFor(uid, seen == null ? 0 : seen);
                mChecked.put(uid, mComments.size());
                List<Object> result = new ArrayList<>();
                for (Cmt c : list) {
                    result.add(commentJson(c, uid));
                }
                return result.isEmpty() ? ok("0") : ok(result);
            }
            case "report": {
                Post post = findPost(p);
                if (post == null) {
                    return fail();
                }
                post.reports++;
                return ok(1);
            }
            case "getVersion": {
                String code = mOptions.get("releaseCode");
                if (code == null || Integer.parseInt(code) <= (int) num(p.get("id"))) {
                    return ok("0");
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("id", "1");
                info.put("version", opt("releaseName"));
                info.put("android_path", opt("releaseUrl"));
                info.put("create_time", String.valueOf(mStartTime));
                info.put("content", opt("releaseNotes"));
                info.put("version_code", code);
                return ok(info);
            }
            case "getBgNum": {
                int max = 1;
                for (Post post : mPosts) {
                    if (!post.deleted) {
                        max = Math.max(max, post.support);
                    }
                }
                return ok(max);
            }
            default:
                return fail();
        }
    }

    // ---- 数据 ----

    private Post findPost(Map<String, String> p) {
        for (Post post : mPosts) {
            if (!post.deleted && String.valueOf(post.id).equals(p.get("id"))) {
                return post;
            }
        }
        return null;
    }

    private Cmt findComment(Map<String, String> p) {
        for (Cmt c : liveComments()) {
            if (String.valueOf(c.id).equals(p.get("id"))) {
                return c;
            }
        }
        return null;
    }

    /** 未删除的评论（所在帖子也未删除），新的在前 */
    private List<Cmt> liveComments() {
        List<Cmt> list = new ArrayList<>();
        for (Cmt c : mComments) {
            if (!c.deleted && !c.post.deleted) {
                list.add(0, c);
            }
        }
        return list;
    }

    /** 别人在 uid 的帖子下的评论，id 大于 afterId，新的在前 */
    private List<Cmt> noticesFor(String uid, int afterId) {
        List<Cmt> list = new ArrayList<>();
        for (Cmt c : liveComments()) {
            if (c.id > afterId && c.post.uid.equals(uid) && !c.uid.equals(uid)) {
                list.add(c);
            }
        }
        return list;
    }

    private int score(String uid) {
        int score = 0;
        for (Post post : mPosts) {
            if (!post.deleted && post.uid.equals(uid)) {
                score += 10 + post.support;
            }
        }
        for (Cmt c : liveComments()) {
            if (c.uid.equals(uid)) {
                score += 2 + Math.max(c.support, 0);
            }
        }
        return score;
    }

    private static List<Object> postPage(List<Post> list, Map<String, String> p, String uid) {
        List<Object> page = new ArrayList<>();
        for (Post post : page(list, p)) {
            page.add(postJson(post, uid));
        }
        return page;
    }

    private Object[] commentPage(List<Cmt> list, Map<String, String> p, String uid) {
        List<Object> page = new ArrayList<>();
        for (Cmt c : page(list, p)) {
            page.add(commentJson(c, uid));
        }
        return page.isEmpty() ? noMore() : ok(page);
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int page = Math.max(1, (int) num(p.get("page")));
        int from = (page - 1) * PAGE_SIZE;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static Map<String, Object> postJson(Post post, String uid) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(post.id));
        m.put("title", post.title);
        m.put("content", post.content);
        m.put("uid", post.uid);
        m.put("longitude", post.longitude);
        m.put("latitude", post.latitude);
        m.put("is_support", vote(post.votes, uid));
        m.put("support", post.support);
        m.put("against", post.against);
        m.put("comment", post.comment);
        m.put("create_time", post.createTime);
        return m;
    }

    private static Map<String, Object> commentJson(Cmt c, String uid) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(c.id));
        m.put("news_id", String.valueOf(c.post.id));
        m.put("uid", c.uid);
        m.put("content", c.content);
        m.put("create_time", c.createTime);
        m.put("support", c.support);
        m.put("is_support", vote(c.votes, uid));
        m.put("latitude", c.latitude);
        m.put("longitude", c.longitude);
        return m;
    }

    private static String vote(Map<String, String> votes, String uid) {
        String v = votes.get(uid);
        return v == null ? "0" : v;
    }

    /** 球面距离，公里 */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- 参数与应答 ----

    private static Object[] ok(Object info) {
        return new Object[]{1, info};
    }

    private static Object[] fail() {
        return new Object[]{0, "-1"};
    }

    private static Object[] noMore() {
        return new Object[]{0, "-2"};
    }

    private String opt(String key) {
        String v = mOptions.get(key);
        return v == null ? "" : v;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    /** 坐标原样保存，缺省为 "0" */
    private static String coord(Map<String, String> p, String key) {
        String v = str(p, key).trim();
        return v.isEmpty() ? "0" : v;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** 小型 JSON 输出：Map、List、String、Number */
    private static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(o, sb);
        return sb.toString();
    }

    private static void writeJson(Object o, StringBuilder sb) {
        if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) o).size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                writeJson(((List<?>) o).get(i), sb);
            }
            sb.append(']');
        } else if (o instanceof Number) {
            sb.append(o);
        } else if (o == null) {
            sb.append("null");
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
