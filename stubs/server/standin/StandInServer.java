// A stand-in for Tumblr's servers, for tests and the start command (not Tumblr's code). It answers,
// on one port of 127.0.0.1, the calls that the app makes once the system property tumblelog.server
// holds baseUrl() (Settings.url maps api.tumblr.com, www.tumblr.com and assets.tumblr.com to it).
// Its state lives in memory (State), seeded from seed.txt beside this file.
//
// Paths (BLOG is NAME.tumblr.com or the blog's own host; ID a post id):
//   POST /oauth/access_token  xAuth (x_auth_username = email, x_auth_password, x_auth_mode=client_auth),
//                             signed with the consumer only; answers oauth_token=..&oauth_token_secret=..
//   API v2, JSON {"meta":{"status","msg"},"response"}, OAuth 1.0a HMAC-SHA1 signed (401 otherwise):
//     GET /v2/user/info, /v2/user/dashboard, /v2/user/likes, /v2/user/following, /v2/user/tags (tracked tags)
//     POST /v2/user/follow, /v2/user/unfollow (url=), /v2/user/like, /v2/user/unlike (id=, reblog_key=),
//          /v2/user/tags/add, /v2/user/tags/remove (tag=)
//     GET /v2/tagged (tag=, before=), /v2/tag/discovery (offset= as the app counts it, post_offset=)
//     GET /v2/blog/BLOG/info, /posts[/TYPE], /posts/queue, /posts/draft, /posts/submission, /followers
//     POST /v2/blog/BLOG/post (201), /post/edit, /post/reblog (201), /post/delete, /ask (question=),
//          /question/reply, /fanmail (message=, sender=); date=now dates a new or edited post now
//     GET /v2/blog/BLOG/avatar[/SIZE] (a PNG, no signature needed)
//   Lists take offset= and limit= (20 by default). Uploads: form-encoded data or data[i] values
//   hold the file bytes; they are served back under /media/N.EXT.
//   Web: POST /login (email=, password=; sets a cookie), GET /spotlight, /spotlight/CATEGORY,
//   /blog/NAME/post/ID[/SLUG] (post_url of every post), /notes/ID?from=N (3 notes a page; the
//   "more notes" link is ":PORT/notes/ID?from=N", as the app puts "http://" + host before it),
//   /images/anonymous_avatar_64.gif, /img/WxH/RRGGBB.png (pictures made at run time).
//   Blog "url" fields are http://NAME.tumblr.com/ (the app takes blog names and avatar hosts from them).
//   Access tokens are made from the email and password, so they hold across server instances.
//   api(email, path) gives tests a GET of the API as that account, unsigned.
//
// Seed (seed.txt): sample account demo@example.com / demo, blogs "demo" (primary, takes asks) and
// "demo-photos"; alice@example.com / alice (blog "alice", takes asks), bob@example.com / bob ("bob",
// no asks), carol@example.com / carol ("carol", takes asks), dev@devstudio.example / dev ("devstudio",
// host devstudio.example). demo's published posts 101 text, 102 photo, 103 photoset, 104 quote,
// 105 link, 106 chat, 107 audio, 108 video, 109 answer, 118 text with an image; drafts 110 (text)
// and 111 (photo); queued 112 and 113; private 114; inbox: asks 115 (from alice) and 116
// (Anonymous), fan mail 117 (from bob).
// Post 101 has 5 notes (likes by alice, bob, carol; reblogs 206 by alice, 403 by carol). demo
// follows alice and bob, is followed by alice, bob and carol, likes 202, 301 and 401, and tracks
// the tags "cats" and "food". Spotlight categories: Art, Photography, Food and drink, Writing.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import standin.State.Blog;
import standin.State.Post;
import standin.State.User;

public final class StandInServer {

    private static final Charset LATIN1 = StandardCharsets.ISO_8859_1, UTF8 = StandardCharsets.UTF_8;
    private static final List<String> TYPES = Arrays.asList("text", "photo", "quote", "link", "chat", "audio", "video", "answer");
    private static final Map<Integer, String> MESSAGES = Map.of(200, "OK", 201, "Created", 400, "Bad Request",
            401, "Not Authorized", 403, "Forbidden", 404, "Not Found", 500, "Server Error");

    private final HttpServer _server;
    private final ExecutorService _pool = Executors.newFixedThreadPool(4);
    private final State _state;

    /** A request: its parameters are {name, value, name bytes, value bytes} (bytes as Latin-1 text). */
    private static final class Request {
        final String method, path;
        final Headers headers;
        final List<String[]> params = new ArrayList<>();

        Request(String method, String path, Headers headers) {
            this.method = method;
            this.path = path;
            this.headers = headers;
        }

        String get(String name) {
            return State.get(params, name);
        }

        int num(String name, int otherwise) {
            String v = get(name);
            return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v);
        }

        long id() {
            String v = get("id");
            return v == null ? -1 : Long.parseLong(v.trim());
        }

        /** The bytes of the uploaded files: the values of data and data[i], in order. */
        List<byte[]> files() {
            List<byte[]> result = new ArrayList<>();
            for (String[] p : params) {
                if (p[0].startsWith("data")) {
                    result.add(p[3].getBytes(LATIN1));
                }
            }
            return result;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String cookie;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private StandInServer() throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(StandInServer.class.getResourceAsStream("seed.txt"), UTF8))) {
            _state = new State(baseUrl(), reader);
        }
        _server.createContext("/", this::handle);
        _server.setExecutor(_pool);
        _server.start();
    }

    /** Starts a server with the seed data on a free port of 127.0.0.1. */
    public static StandInServer start() {
        try {
            return new StandInServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Such as http://127.0.0.1:PORT, the value for the system property tumblelog.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
        _pool.shutdownNow();
    }

    /**
     * Answers a GET of an API path (such as "/v2/user/likes" or "/v2/blog/demo.tumblr.com/posts/draft")
     * as the account with this email gets it, without signing; for tests that check the state.
     */
    public String api(String email, String pathAndQuery) {
        int q = pathAndQuery.indexOf('?');
        Request r = new Request("GET", q < 0 ? pathAndQuery : pathAndQuery.substring(0, q), new Headers());
        if (q >= 0) {
            parseForm(pathAndQuery.substring(q + 1).getBytes(LATIN1), UTF8, r.params);
        }
        synchronized (_state) {
            User user = null;
            for (User u : _state.users) {
                user = u.email.equalsIgnoreCase(email) ? u : user;
            }
            return new String(api(r, r.path.split("/"), user).body, UTF8);
        }
    }

    public static void main(String[] args) {
        System.out.println(start().baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = new Request(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getRawPath(), ex.getRequestHeaders());
            if (ex.getRequestURI().getRawQuery() != null) {
                parseForm(ex.getRequestURI().getRawQuery().getBytes(LATIN1), UTF8, r.params);
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = r.headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                Matcher cs = Pattern.compile("charset=([\\w-]+)").matcher(type);
                parseForm(body, cs.find() ? Charset.forName(cs.group(1)) : LATIN1, r.params);
            }
            synchronized (_state) {
                reply = route(r);
            }
        } catch (NumberFormatException e) {
            reply = envelope(400, null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = envelope(500, null);
        }
        if (reply.cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply route(Request r) throws Exception {
        String[] seg = r.path.split("/");
        String first = seg.length > 1 ? seg[1] : "";
        User user = null;
        String auth = r.headers.getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            Object[] signer = verify(r, auth);
            if (signer == null) {
                return first.equals("oauth") ? text(401, "Invalid signature.") : envelope(401, null);
            }
            user = (User) signer[0];
        }
        if (first.equals("oauth") && r.path.equals("/oauth/access_token")) {
            User u = _state.user(String.valueOf(r.get("x_auth_username")), r.get("x_auth_password"));
            if (auth == null || u == null || !"client_auth".equals(r.get("x_auth_mode"))) {
                return text(401, "Invalid xAuth credentials.");
            }
            return text(200, "oauth_token=" + token(u, "token") + "&oauth_token_secret=" + token(u, "secret"));
        }
        return first.equals("v2") ? api(r, seg, user) : web(r, seg);
    }

    // ---- OAuth 1.0a

    /** Checks the HMAC-SHA1 signature of a signed request; gives {the token's user or null}, or null when it is wrong. */
    private Object[] verify(Request r, String auth) throws Exception {
        Map<String, String> oauth = new HashMap<>();
        List<String[]> all = new ArrayList<>(r.params);
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
        while (m.find()) {
            String value = decode(m.group(2).getBytes(LATIN1), 0, m.group(2).length(), false);
            oauth.put(m.group(1), value);
            if (!m.group(1).equals("oauth_signature") && !m.group(1).equals("realm")) {
                all.add(new String[] {m.group(1), value, m.group(1), value});
            }
        }
        String token = oauth.get("oauth_token"), secret = "";
        User user = null;
        for (User u : _state.users) {
            if (token != null && token.equals(token(u, "token"))) {
                user = u;
                secret = token(u, "secret");
            }
        }
        if (token != null && !token.isEmpty() && user == null) {
            return null;
        }
        // The base string: method, URL and the sorted, encoded parameters of the query, body and header.
        TreeMap<String, TreeSet<String>> sorted = new TreeMap<>();
        for (String[] p : all) {
            sorted.computeIfAbsent(encode(p[2]), k -> new TreeSet<>()).add(encode(p[3]));
        }
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, TreeSet<String>> e : sorted.entrySet()) {
            for (String v : e.getValue()) {
                params.append(params.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(v);
            }
        }
        String host = String.valueOf(r.headers.getFirst("Host")).toLowerCase().replaceFirst(":80$", "");
        String base = r.method + "&" + encode("http://" + host + r.path) + "&" + encode(params.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode(_state.consumerSecret) + "&" + encode(secret)).getBytes(LATIN1), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(LATIN1)));
        return _state.consumerKey.equals(oauth.get("oauth_consumer_key")) && signature.equals(oauth.get("oauth_signature"))
                ? new Object[] {user} : null;
    }

    /**
     * An access token or its secret: made from the account's email and password, so that it holds
     * for a later server too while they are unchanged (the app keeps its token for the process).
     */
    private static String token(User u, String what) throws Exception {
        byte[] hash = java.security.MessageDigest.getInstance("SHA-1").digest((what + "\n" + u.email + "\n" + u.password).getBytes(UTF8));
        return String.format("%040x", new java.math.BigInteger(1, hash));
    }

    /** Percent-encodes each char (a byte) but the unreserved ones, as OAuth's base string wants. */
    private static String encode(String bytes) {
        StringBuilder sb = new StringBuilder();
        for (char c : bytes.toCharArray()) {
            if (c < 128 && (Character.isLetterOrDigit(c) || "-._~".indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02X", c & 0xFF));
            }
        }
        return sb.toString();
    }

    /** Decodes %XX (and + as a space in forms) into bytes, given back as Latin-1 text. */
    private static String decode(byte[] s, int from, int to, boolean form) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(to - from);
        for (int i = from; i < to; i++) {
            if (s[i] == '%' && i + 2 < to) {
                out.write(Integer.parseInt(new String(s, i + 1, 2, LATIN1), 16));
                i += 2;
            } else {
                out.write(form && s[i] == '+' ? ' ' : s[i]);
            }
        }
        return new String(out.toByteArray(), LATIN1);
    }

    private static void parseForm(byte[] s, Charset charset, List<String[]> out) {
        for (int i = 0, amp; i < s.length; i = amp + 1) {
            for (amp = i; amp < s.length && s[amp] != '&'; amp++) {
                // finds the end of this pair
            }
            int eq = i;
            while (eq < amp && s[eq] != '=') {
                eq++;
            }
            if (amp > i) {
                String name = decode(s, i, eq, true), value = eq < amp ? decode(s, eq + 1, amp, true) : "";
                out.add(new String[] {new String(name.getBytes(LATIN1), charset), eq < amp ? new String(value.getBytes(LATIN1), charset) : null, name, value});
            }
        }
    }

    // ---- API v2

    private Reply api(Request r, String[] seg, User user) {
        String area = seg.length > 2 ? seg[2] : "", what = seg.length > 4 ? seg[4] : "", sub = seg.length > 5 ? seg[5] : null;
        Blog b = area.equals("blog") && seg.length > 3 ? _state.find(seg[3]) : null;
        if (what.equals("avatar") && b != null) {
            // Any size is clamped to 16..512 here, while Tumblr's API takes only 16, 24, 30, 40,
            // 48, 64, 96, 128 and 512.
            int size = Math.min(Math.max(sub == null ? 64 : Integer.parseInt(sub), 16), 512);
            return new Reply(200, "image/png", png(size, size, Color.HSBtoRGB((b.name.hashCode() & 0xFF) / 255f, 0.5f, 0.8f)));
        }
        if (user == null) {
            return envelope(401, null);
        }
        // The limit is not capped here, while Tumblr's API takes only 1 to 20.
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        switch (area) {
        case "user":
            return user(r, seg.length > 3 ? seg[3] : "", seg.length > 4 ? seg[4] : null, user, offset, limit);
        case "tagged":
            String tag = r.get("tag");
            return tag == null ? envelope(400, null)
                    : ok(_state.json(State.page(_state.tagged(tag, r.num("before", 0)), 0, limit), user));
        case "tag":
            return ok(_state.discovery(offset, r.num("post_offset", 0), user));
        case "blog":
            return b == null ? envelope(404, null) : blog(r, b, what, sub, user, offset, limit);
        default:
            return envelope(404, null);
        }
    }

    private Reply user(Request r, String what, String sub, User user, int offset, int limit) {
        switch (what) {
        case "info":
            return ok(State.map("user", _state.json(user)));
        case "dashboard":
            return ok(State.map("posts", _state.json(State.page(_state.dashboard(user), offset, limit), user)));
        case "likes": {
            List<Post> list = _state.liked(user);
            return ok(State.map("liked_posts", _state.json(State.page(list, offset, limit), user), "liked_count", list.size()));
        }
        case "following": {
            List<Object> list = _state.following(user);
            return ok(State.map("blogs", State.page(list, offset, limit)));
        }
        case "follow":
        case "unfollow": {
            Blog b = _state.find(r.get("url"));
            if (b == null) {
                return envelope(404, null);
            }
            if (what.equals("follow")) {
                user.follows.putIfAbsent(b, State.now());
            } else {
                user.follows.remove(b);
            }
            return ok(State.map());
        }
        case "like":
        case "unlike": {
            Post p = _state.posts.get(r.id());
            if (p == null || !_state.visible(p, user) || !p.reblogKey.equals(r.get("reblog_key"))) {
                return envelope(404, null);
            }
            if (what.equals("like")) {
                user.likes.putIfAbsent(p.id, State.now());
            } else {
                user.likes.remove(p.id);
            }
            return ok(State.map());
        }
        case "tags":
            String tag = r.get("tag");
            if (sub == null) {
                return ok(State.map("tags", _state.trackedTags(user)));
            } else if (tag == null || tag.trim().isEmpty()) {
                return envelope(400, null);
            } else if (sub.equals("add")) {
                return ok(State.map("id", _state.track(user, tag.trim())));
            }
            return !sub.equals("remove") || user.tracked.remove(tag.trim()) == null ? envelope(404, null) : ok(State.map());
        default:
            return envelope(404, null);
        }
    }

    private Reply blog(Request r, Blog b, String what, String sub, User user, int offset, int limit) {
        boolean own = user != null && b.owner == user;
        switch (what) {
        case "info":
            return ok(State.map("blog", _state.json(b, user)));
        case "posts": {
            if (sub != null && !TYPES.contains(sub)) {
                if (!own || !Arrays.asList("queue", "draft", "submission").contains(sub)) {
                    return envelope(own ? 404 : 403, null);
                }
                List<Post> list = _state.inState(b, sub);
                return ok(State.map("posts", _state.json(State.page(list, offset, limit), user), "total_posts", list.size()));
            }
            List<Post> list = _state.blogPosts(b, user, sub);
            return ok(State.map("blog", _state.json(b, user), "posts", _state.json(State.page(list, offset, limit), user),
                    "total_posts", list.size()));
        }
        case "followers": {
            List<Object> list = _state.followers(b);
            return own ? ok(State.map("users", State.page(list, offset, limit))) : envelope(403, null);
        }
        case "post": {
            if (!own) {
                return envelope(403, null);
            }
            if (sub == null) {
                return TYPES.contains(r.get("type")) ? envelope(201, State.map("id", _state.create(b, r.get("type"), r.params, r.files()).id))
                        : envelope(400, null);
            }
            Post p = _state.posts.get(r.id());
            if (sub.equals("reblog")) {
                boolean found = p != null && _state.visible(p, user) && p.reblogKey.equals(r.get("reblog_key"));
                return found ? envelope(201, State.map("id", _state.reblog(b, p, r.params).id)) : envelope(404, null);
            } else if (p == null || p.blog != b) {
                return envelope(404, null);
            } else if (sub.equals("edit")) {
                _state.apply(p, r.params);
                _state.attach(p, r.files());
            } else if (sub.equals("delete")) {
                _state.posts.remove(p.id);
            } else {
                return envelope(404, null);
            }
            return ok(State.map("id", p.id));
        }
        case "ask": {
            String question = r.get("question");
            if (!b.ask) {
                return envelope(403, null);
            }
            return question == null || question.trim().isEmpty() ? envelope(400, null)
                    : ok(State.map("id", _state.message(b, "answer", question, user.primary().name).id));
        }
        case "question": {
            // Answers an ask of the blog's inbox (id=), publicly or, with is_private=true, privately.
            Post p = _state.posts.get(r.id());
            if (!own || !"reply".equals(sub)) {
                return envelope(own ? 404 : 403, null);
            } else if (p == null || p.blog != b || !p.state.equals("submission")) {
                return envelope(404, null);
            }
            List<String[]> params = new ArrayList<>(r.params);
            if ("true".equals(r.get("is_private")) || r.get("state") == null) {
                params.add(new String[] {"state", "true".equals(r.get("is_private")) ? "private" : "published"});
            }
            _state.apply(p, params);
            return ok(State.map("id", p.id));
        }
        case "fanmail": {
            Blog from = _state.find(r.get("sender"));
            String message = r.get("message");
            if (from == null || from.owner != user) {
                return envelope(403, null);
            }
            return message == null || message.trim().isEmpty() ? envelope(400, null)
                    : ok(State.map("id", _state.message(b, "postcard", message, from.name).id));
        }
        default:
            return envelope(404, null);
        }
    }

    private static Reply ok(Object response) {
        return envelope(200, response);
    }

    private static Reply envelope(int status, Object response) {
        Object body = State.map("meta", State.map("status", status, "msg", MESSAGES.get(status)), "response", response == null ? List.of() : response);
        StringBuilder sb = new StringBuilder();
        json(sb, body);
        return new Reply(status, "application/json; charset=utf-8", sb.toString().getBytes(UTF8));
    }

    private static void json(StringBuilder sb, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                json(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object v : (Collection<?>) o) {
                sb.append(sep);
                json(sb, v);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            sb.append('"');
        }
    }

    // ---- web pages, read by the app's jsoup code

    private Reply web(Request r, String[] seg) {
        String first = seg.length > 1 ? seg[1] : "";
        if (first.equals("login")) {
            User u = _state.user(String.valueOf(r.get("email")), r.get("password"));
            Reply reply = html(u == null ? 403 : 200, u == null ? "<p>Wrong email or password.</p>" : "<p>Signed in.</p>");
            reply.cookie = u == null ? null : "pfe=" + UUID.randomUUID() + "; Path=/";
            return reply;
        } else if (first.equals("spotlight") && seg.length == 2) {
            StringBuilder sb = new StringBuilder("<ul class=\"chrome_nav\">");
            for (String category : _state.spotlight.keySet()) {
                sb.append("<li><a class=\"chrome\" href=\"/spotlight/").append(category.toLowerCase().replace(' ', '+'))
                        .append("\">").append(esc(category)).append("</a></li>");
            }
            return html(200, sb.append("</ul>").toString());
        } else if (first.equals("spotlight")) {
            for (Map.Entry<String, List<Blog>> e : _state.spotlight.entrySet()) {
                if (e.getKey().toLowerCase().replace(' ', '+').equals(seg[2])) {
                    StringBuilder sb = new StringBuilder("<div id=\"spotlight_cards\">");
                    for (Blog b : e.getValue()) {
                        sb.append("<a class=\"card\" id=\"card_").append(b.name).append("\" href=\"").append(b.url())
                                .append("\"><div class=\"photo\" style=\"background-image:url(").append(baseUrl()).append("/v2/blog/")
                                .append(b.host).append("/avatar/128);\"></div><div class=\"title\">").append(esc(b.title))
                                .append("</div><div class=\"desc\">").append(esc(b.description)).append("</div></a>");
                    }
                    return html(200, sb.append("</div>").toString());
                }
            }
        } else if (first.equals("blog") && seg.length > 4 && seg[3].equals("post") || first.equals("notes") && seg.length > 2) {
            Post p = _state.posts.get(Long.parseLong(seg[first.equals("notes") ? 2 : 4]));
            if (p != null && p.state.equals("published")) {
                return html(200, first.equals("notes") ? notes(p, r.num("from", 0)) : page(p));
            }
        } else if (first.equals("images")) {
            return new Reply(200, "image/png", png(64, 64, 0x9999aa));
        } else if (first.equals("img") && seg.length > 3) {
            String[] size = seg[2].split("x");
            return new Reply(200, "image/png", png(Math.min(Integer.parseInt(size[0]), 1280), Math.min(Integer.parseInt(size[1]), 1280),
                    Integer.parseInt(seg[3].replace(".png", ""), 16)));
        } else if (first.equals("media") && _state.media.containsKey(r.path)) {
            String ext = r.path.substring(r.path.lastIndexOf('.') + 1);
            String type = Map.of("png", "image/png", "gif", "image/gif", "jpg", "image/jpeg", "wav", "audio/wav", "mp3", "audio/mpeg",
                    "mp4", "video/mp4").getOrDefault(ext, "application/octet-stream");
            return new Reply(200, type, _state.media.get(r.path));
        }
        return html(404, "<p>Not found.</p>");
    }

    /** A post's page: its content, and the note count whose onclick holds the notes page's address. */
    private String page(Post p) {
        StringBuilder sb = new StringBuilder("<div class=\"post\" id=\"post_" + p.id + "\">");
        for (String k : new String[] {"title", "question", "text", "body", "caption", "answer", "source", "description"}) {
            if (p.fields.get(k) instanceof String && !((String) p.fields.get(k)).isEmpty()) {
                sb.append("<div class=\"").append(k).append("\">").append(p.fields.get(k)).append("</div>");
            }
        }
        if (p.fields.get("photos") instanceof List) {
            for (Object photo : (List<?>) p.fields.get("photos")) {
                sb.append("<img src=\"").append(((Map<?, ?>) ((Map<?, ?>) photo).get("original_size")).get("url")).append("\">");
            }
        }
        return sb.append("</div><a class=\"footer_note_count\" href=\"").append(_state.postUrl(p)).append("\" onclick=\"showNotes('")
                .append(baseUrl()).append("/notes/").append(p.id).append("');return false;\">").append(_state.notes(p).size())
                .append(" notes</a>").toString();
    }

    /**
     * A page of notes. The "more notes" address leaves out the scheme and host, which the app puts
     * before it from the post's URL: "http://" + host only, so it starts with this server's ":PORT".
     */
    private String notes(Post p, int from) {
        List<Object[]> notes = _state.notes(p);
        StringBuilder sb = new StringBuilder("<ol class=\"notes\">");
        for (Object[] n : State.page(notes, from, State.NOTES_PAGE)) {
            Blog who = (Blog) n[1];
            Post reblog = (Post) n[2];
            String link = "<a href=\"" + who.url() + "\" class=\"tumblelog\">" + esc(who.name) + "</a>";
            if (reblog == null) {
                sb.append("<li class=\"note like tumblelog_").append(who.name).append(" without_commentary\"><span class=\"action\">")
                        .append(link).append(" likes this</span></li>");
            } else {
                boolean comment = reblog.comment != null && !reblog.comment.isEmpty();
                sb.append("<li class=\"note reblog tumblelog_").append(who.name).append(comment ? " with_commentary" : " without_commentary")
                        .append("\"><span class=\"action\">").append(link).append(" reblogged this from <a href=\"").append(p.blog.url())
                        .append("\">").append(esc(p.blog.name)).append("</a></span>")
                        .append(comment ? "<blockquote><a href=\"" + _state.postUrl(reblog) + "\">" + reblog.comment + "</a></blockquote>" : "")
                        .append("</li>");
            }
        }
        if (from + State.NOTES_PAGE < notes.size()) {
            sb.append("<li class=\"more_notes_link_container\"><a class=\"more_notes_link\" href=\"#\" onclick=\"tumblrReq.open('GET',':")
                    .append(_server.getAddress().getPort()).append("/notes/").append(p.id).append("?from=").append(from + State.NOTES_PAGE)
                    .append("',true);return false;\">Show more notes</a></li>");
        }
        return sb.append("</ol>").toString();
    }

    private static Reply html(int status, String body) {
        return new Reply(status, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(UTF8));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(UTF8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A picture of one colour, made at run time. */
    private static byte[] png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[img.getWidth() * img.getHeight()];
        Arrays.fill(pixels, rgb);
        img.setRGB(0, 0, img.getWidth(), img.getHeight(), pixels, 0, img.getWidth());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
