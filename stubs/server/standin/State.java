// A stand-in for Tumblr's servers, for tests and the start command (not Tumblr's code): the state
// that StandInServer keeps in memory (users, blogs, posts of every type and state, likes, follows,
// inbox messages, tracked tags, spotlight categories, uploaded files), seeded from seed.txt, with
// the reads and writes that its requests make. Callers hold the lock on this object.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

final class State {

    static final int NOTES_PAGE = 3, TAG_ROWS = 10, TAG_POSTS = 3;

    static final class User {
        String email, password;
        final List<Blog> blogs = new ArrayList<>();
        final Map<Long, Long> likes = new LinkedHashMap<>();       // post id -> time liked
        final Map<Blog, Long> follows = new LinkedHashMap<>();     // blog -> time followed
        final Map<String, long[]> tracked = new LinkedHashMap<>(); // tag -> {id, time tracked}

        Blog primary() {
            return blogs.get(0);
        }
    }

    static final class Blog {
        String name, host, title, description;
        boolean ask;
        User owner;

        String url() {
            return "http://" + host + "/";
        }
    }

    static final class Post {
        long id, time, scheduled, from;
        Blog blog;
        String type, state = "published", slug = "", reblogKey, comment;
        List<String> tags = new ArrayList<>();
        final Map<String, Object> fields = new LinkedHashMap<>(); // the type's JSON fields
    }

    final String base;
    String consumerKey, consumerSecret;
    final List<User> users = new ArrayList<>();
    final Map<String, Blog> blogs = new LinkedHashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final Map<String, List<Blog>> spotlight = new LinkedHashMap<>();
    final Map<String, byte[]> media = new HashMap<>();
    private final long _start = now();
    private long _nextId = 1, _nextTag = 1, _nextMedia = 1;
    private final Random _random = new Random();

    /**
     * Reads the seed lines (see seed.txt for the format); blog lines belong to the user line above
     * them, and a post must come after the post it reblogs.
     */
    State(String base, BufferedReader seed) throws IOException {
        this.base = base;
        for (String line; (line = seed.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split(" \\| ");
            String[] head = parts[0].trim().split("\\s+");
            List<String[]> fields = new ArrayList<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                fields.add(new String[] {parts[i].substring(0, Math.max(eq, 0)), parts[i].substring(eq + 1).replace("\\n", "\n")
                        .replace("\"/img/", "\"" + base + "/img/")});
            }
            switch (head[0]) {
            case "consumer":
                consumerKey = head[1];
                consumerSecret = head[2];
                break;
            case "user": {
                User u = new User();
                u.email = head[1];
                u.password = head[2];
                users.add(u);
                break;
            }
            case "blog": {
                Blog b = new Blog();
                b.name = head[1];
                b.ask = head[2].equals("ask");
                b.host = head.length > 3 ? head[3] : b.name + ".tumblr.com";
                b.title = parts[1];
                b.description = parts[2];
                b.owner = users.get(users.size() - 1);
                b.owner.blogs.add(b);
                blogs.put(b.name, b);
                break;
            }
            case "follow":
                blogs.get(head[1]).owner.follows.put(blogs.get(head[2]), ago(head[3]));
                break;
            case "like":
                blogs.get(head[1]).owner.likes.put(Long.parseLong(head[2]), ago(head[3]));
                break;
            case "track":
                blogs.get(head[1]).owner.tracked.put(head[2], new long[] {_nextTag++, ago(head[3])});
                break;
            case "spotlight": {
                List<Blog> list = new ArrayList<>();
                for (String n : parts[1].trim().split("\\s+")) {
                    list.add(blogs.get(n));
                }
                spotlight.put(line.substring(10, line.indexOf(" | ")).trim(), list);
                break;
            }
            case "post": {
                Post p = new Post();
                p.id = Long.parseLong(head[1]);
                _nextId = Math.max(_nextId, p.id + 1);
                p.blog = blogs.get(head[2]);
                p.type = head[3];
                p.state = head[4];
                p.time = ago(head[5]);
                p.reblogKey = key();
                if (p.state.equals("queue")) {
                    p.scheduled = 2 * _start - p.time;
                    p.time = _start;
                }
                if (p.type.equals("reblog")) {
                    Post src = posts.get(Long.parseLong(get(fields, "from")));
                    p.type = src.type;
                    p.fields.putAll(src.fields);
                    p.from = src.id;
                    addComment(p, get(fields, "comment"));
                }
                apply(p, fields);
                if (head.length > 6) {
                    p.tags = new ArrayList<>(Arrays.asList(head[6].split(",")));
                }
                posts.put(p.id, p);
                break;
            }
            default:
                throw new IOException("Unknown seed line: " + line);
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private long ago(String minutes) {
        return _start - 60 * Long.parseLong(minutes);
    }

    private String key() {
        return Long.toString(_random.nextLong() >>> 1 | 1L << 61, 36).substring(0, 8);
    }

    static String get(List<String[]> params, String name) {
        for (String[] p : params) {
            if (p[0].equals(name)) {
                return p[1];
            }
        }
        return null;
    }

    // ---- lookups

    /** Finds a blog by name, host or URL ("bob", "bob.tumblr.com", "http://bob.tumblr.com/"). */
    Blog find(String ident) {
        if (ident == null) {
            return null;
        }
        String host = ident.replaceFirst("^https?://", "").replaceFirst("[/?#].*$", "");
        for (Blog b : blogs.values()) {
            if (b.host.equalsIgnoreCase(host)) {
                return b;
            }
        }
        return blogs.get(host.endsWith(".tumblr.com") ? host.substring(0, host.length() - 11) : host);
    }

    User user(String email, String password) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email) && u.password.equals(password)) {
                return u;
            }
        }
        return null;
    }

    boolean visible(Post p, User viewer) {
        return p.state.equals("published") || p.blog.owner == viewer;
    }

    private List<Post> select(java.util.function.Predicate<Post> which) {
        List<Post> result = new ArrayList<>();
        for (Post p : posts.values()) {
            if (which.test(p)) {
                result.add(p);
            }
        }
        result.sort(Comparator.comparingLong((Post p) -> p.time).thenComparingLong(p -> p.id).reversed());
        return result;
    }

    /** Posts the viewer sees on a blog: published ones, and private ones of the viewer's own blogs. */
    List<Post> blogPosts(Blog b, User viewer, String type) {
        return select(p -> p.blog == b && (p.state.equals("published") || p.state.equals("private") && b.owner == viewer)
                && (type == null || p.type.equals(type)));
    }

    /** A blog's drafts, queue (in publishing order) or inbox ("submission"). */
    List<Post> inState(Blog b, String state) {
        List<Post> result = select(p -> p.blog == b && p.state.equals(state));
        if (state.equals("queue")) {
            result.sort(Comparator.comparingLong(p -> p.scheduled));
        }
        return result;
    }

    List<Post> dashboard(User u) {
        return select(p -> p.state.equals("published") && (u.blogs.contains(p.blog) || u.follows.containsKey(p.blog)));
    }

    List<Post> liked(User u) {
        List<Map.Entry<Long, Long>> likes = new ArrayList<>(u.likes.entrySet());
        likes.sort(Map.Entry.<Long, Long>comparingByValue().reversed());
        List<Post> result = new ArrayList<>();
        for (Map.Entry<Long, Long> e : likes) {
            Post p = posts.get(e.getKey());
            if (p != null && visible(p, u)) {
                result.add(p);
            }
        }
        return result;
    }

    List<Post> tagged(String tag, long before) {
        return select(p -> p.state.equals("published") && (before <= 0 || p.time < before) && hasTag(p, tag));
    }

    private static boolean hasTag(Post p, String tag) {
        for (String t : p.tags) {
            if (t.equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    /** Likes and published reblogs of a post, newest first: {time, Blog, reblog post or null}. */
    List<Object[]> notes(Post p) {
        List<Object[]> result = new ArrayList<>();
        for (User u : users) {
            Long t = u.likes.get(p.id);
            if (t != null) {
                result.add(new Object[] {t, u.primary(), null});
            }
        }
        for (Post q : posts.values()) {
            if (q.from == p.id && q.state.equals("published")) {
                result.add(new Object[] {q.time, q.blog, q});
            }
        }
        result.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        return result;
    }

    static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + Math.max(limit, 0), list.size())));
    }

    // ---- JSON shapes (maps and lists that StandInServer writes out)

    String postUrl(Post p) {
        return base + "/blog/" + p.blog.name + "/post/" + p.id + (p.slug.isEmpty() ? "" : "/" + p.slug);
    }

    Map<String, Object> json(Post p, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("blog_name", p.blog.name);
        m.put("id", p.id);
        m.put("post_url", postUrl(p));
        m.put("slug", p.slug);
        m.put("type", p.type);
        m.put("timestamp", p.time);
        m.put("state", p.state);
        m.put("reblog_key", p.reblogKey);
        m.put("tags", p.tags);
        m.put("note_count", notes(p).size());
        m.put("liked", viewer != null && viewer.likes.containsKey(p.id));
        if (p.state.equals("queue")) {
            m.put("scheduled_publish_time", p.scheduled);
        }
        m.putAll(p.fields);
        if (p.type.equals("chat")) {
            List<Object> dialogue = new ArrayList<>();
            for (String line : String.valueOf(p.fields.get("body")).split("\n")) {
                int colon = line.indexOf(':');
                String name = colon < 0 ? "" : line.substring(0, colon).trim();
                if (!line.trim().isEmpty()) {
                    dialogue.add(map("label", colon < 0 ? "" : name + ":", "name", name, "phrase", line.substring(colon + 1).trim()));
                }
            }
            m.put("dialogue", dialogue);
        }
        return m;
    }

    List<Object> json(List<Post> list, User viewer) {
        List<Object> result = new ArrayList<>();
        for (Post p : list) {
            result.add(json(p, viewer));
        }
        return result;
    }

    private long updated(Blog b) {
        List<Post> list = blogPosts(b, null, null);
        return list.isEmpty() ? 0 : list.get(0).time;
    }

    Map<String, Object> json(Blog b, User viewer) {
        // Here "share_likes" is always false and "ask_anon" simply copies "ask", whereas Tumblr's
        // blog info reports each of these as the blog's own setting.
        Map<String, Object> m = map("name", b.name, "title", b.title, "description", b.description, "url", b.url(),
                "updated", updated(b), "posts", blogPosts(b, viewer, null).size(), "ask", b.ask, "ask_anon", b.ask,
                "share_likes", false, "likes", b.owner.likes.size());
        if (viewer != null) {
            m.put("followed", viewer.follows.containsKey(b));
            m.put("can_send_fan_mail", b.owner != viewer);
        }
        return m;
    }

    Map<String, Object> json(User u) {
        List<Object> list = new ArrayList<>();
        for (Blog b : u.blogs) {
            Map<String, Object> m = json(b, u);
            // Here every blog gets type "public" and "N" for both "tweet" and "facebook", whereas
            // Tumblr's user info reports each blog's actual type and sharing settings.
            m.putAll(map("type", "public", "tweet", "N", "facebook", "N", "followers", followers(b).size(),
                    "primary", b == u.primary(), "drafts", inState(b, "draft").size(),
                    "queue", inState(b, "queue").size(), "messages", inState(b, "submission").size()));
            list.add(m);
        }
        return map("name", u.primary().name, "likes", liked(u).size(), "following", u.follows.size(), "blogs", list);
    }

    /** Followers of a blog, newest first, in the shape of /followers. */
    List<Object> followers(Blog b) {
        List<User> list = new ArrayList<>();
        for (User u : users) {
            if (u.follows.containsKey(b)) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparingLong((User u) -> u.follows.get(b)).reversed());
        List<Object> result = new ArrayList<>();
        for (User u : list) {
            result.add(map("name", u.primary().name, "url", u.primary().url(), "updated", updated(u.primary()),
                    "following", b.owner.follows.containsKey(u.primary())));
        }
        return result;
    }

    /** Blogs a user follows, newest follow first, in the shape of /user/following. */
    List<Object> following(User u) {
        List<Map.Entry<Blog, Long>> list = new ArrayList<>(u.follows.entrySet());
        list.sort(Map.Entry.<Blog, Long>comparingByValue().reversed());
        List<Object> result = new ArrayList<>();
        for (Map.Entry<Blog, Long> e : list) {
            Blog b = e.getKey();
            result.add(map("name", b.name, "title", b.title, "description", b.description, "url", b.url(), "updated", updated(b)));
        }
        return result;
    }

    List<Object> trackedTags(User u) {
        List<Object> result = new ArrayList<>();
        for (Map.Entry<String, long[]> e : u.tracked.entrySet()) {
            int unread = 0;
            for (Post p : tagged(e.getKey(), 0)) {
                unread += p.time > e.getValue()[1] ? 1 : 0;
            }
            result.add(map("id", e.getValue()[0], "name", e.getKey(), "unread_count", unread));
        }
        return result;
    }

    /**
     * Tags of published posts that have posts from postOffset, most used first; each row holds
     * TAG_POSTS of those posts. The app counts one more than the rows it got each page, so offset
     * k * (TAG_ROWS + 1) asks for page k.
     */
    Map<String, Object> discovery(int offset, int postOffset, User viewer) {
        Map<String, List<Post>> byTag = new TreeMap<>();
        for (Post p : select(p -> p.state.equals("published"))) {
            for (String t : p.tags) {
                byTag.computeIfAbsent(t.toLowerCase(), k -> new ArrayList<>()).add(p);
            }
        }
        List<String> tags = new ArrayList<>(byTag.keySet());
        tags.removeIf(t -> byTag.get(t).size() <= postOffset);
        tags.sort(Comparator.comparingInt((String t) -> byTag.get(t).size()).reversed());
        List<Object> rows = new ArrayList<>();
        for (String t : page(tags, offset / (TAG_ROWS + 1) * TAG_ROWS, TAG_ROWS)) {
            rows.add(map("tag_name", t, "posts", json(page(byTag.get(t), postOffset, TAG_POSTS), viewer)));
        }
        return map("total_tags", tags.size(), "rows", rows);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // ---- writes

    Post create(Blog b, String type, List<String[]> params, List<byte[]> files) {
        Post p = new Post();
        p.id = _nextId++;
        p.blog = b;
        p.type = type;
        p.time = now();
        p.reblogKey = key();
        apply(p, params);
        attach(p, files);
        posts.put(p.id, p);
        return p;
    }

    Post reblog(Blog b, Post src, List<String[]> params) {
        Post p = create(b, src.type, Collections.emptyList(), Collections.emptyList());
        p.fields.putAll(src.fields);
        p.from = src.id;
        addComment(p, get(params, "comment"));
        apply(p, params);
        return p;
    }

    /** The reblog comment follows the type's main text. */
    private static void addComment(Post p, String comment) {
        p.comment = comment;
        String field = Map.of("text", "body", "quote", "source", "link", "description", "answer", "answer").getOrDefault(p.type, "caption");
        if (comment != null && !comment.isEmpty() && !p.type.equals("chat")) {
            p.fields.put(field, p.fields.getOrDefault(field, "") + comment);
        }
    }

    /** Sets the state, tags, slug and type fields that a create, edit, reply or seed line gives. */
    void apply(Post p, List<String[]> params) {
        List<Object> photos = new ArrayList<>();
        for (String[] kv : params) {
            String k = kv[0], v = kv[1] == null ? "" : kv[1];
            switch (k) {
            case "title": case "body": case "caption": case "url": case "description": case "question": case "answer":
            case "asking_name": case "artist": case "album": case "track_name":
                p.fields.put(k, v);
                break;
            case "quote":
                p.fields.put("text", v);
                break;
            case "conversation":
                p.fields.put("body", v);
                break;
            case "source":
                if (p.type.equals("photo")) {
                    photos.add(photo(v, 500, 375));
                } else {
                    p.fields.put(k, v);
                }
                break;
            case "photo": // seed only: WIDTHxHEIGHT/RRGGBB, an image made at run time
                String[] s = v.split("[x/]");
                photos.add(photo(base + "/img/WxH/" + s[2] + ".png", Integer.parseInt(s[0]), Integer.parseInt(s[1])));
                break;
            case "embed":
                video(p, v.replaceFirst("^https?://www\\.youtube\\.com/watch\\?v=", "http://www.youtube.com/embed/"));
                break;
            case "external_url":
                audio(p, v);
                break;
            case "audio": // seed only: a second of silence made at run time
                audio(p, store(silence()));
                break;
            case "tags":
                p.tags = new ArrayList<>();
                for (String t : v.split(",")) {
                    if (!t.trim().isEmpty()) {
                        p.tags.add(t.trim());
                    }
                }
                break;
            case "date": // only "now", the app's value, is read
                p.time = v.equals("now") ? now() : p.time;
                break;
            case "slug":
                p.slug = v.trim().replaceAll("[^A-Za-z0-9-]+", "-");
                break;
            case "state":
                if (Arrays.asList("published", "draft", "queue", "private").contains(v) && !v.equals(p.state)) {
                    if (v.equals("published")) {
                        p.time = now();
                    } else if (v.equals("queue")) {
                        p.scheduled = publishOn(p.blog, get(params, "publish-on"));
                    }
                    p.state = v;
                }
                break;
            }
        }
        if (!photos.isEmpty()) {
            p.fields.put("photos", photos);
        }
        // The fields that the app's parsers require of each type.
        Object[] defaults = switch (p.type) {
            case "text", "chat" -> new Object[] {"title", "", "body", ""};
            case "quote" -> new Object[] {"text", "", "source", ""};
            case "link" -> new Object[] {"title", null, "url", "", "description", ""};
            case "answer" -> new Object[] {"question", "", "answer", "", "asking_name", "Anonymous"};
            case "postcard" -> new Object[] {"body", "", "asking_name", "Anonymous"};
            case "photo" -> new Object[] {"caption", "", "photos", List.of()};
            case "audio" -> new Object[] {"caption", "", "audio_url", "", "player", ""};
            default -> new Object[] {"caption", "", "player", List.of()};
        };
        for (int i = 0; i < defaults.length; i += 2) {
            p.fields.putIfAbsent((String) defaults[i], defaults[i + 1]);
        }
    }

    private long publishOn(Blog b, String when) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(when).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            long last = now();
            for (Post q : inState(b, "queue")) {
                last = Math.max(last, q.scheduled);
            }
            return last + 3600;
        }
    }

    /** Uploaded files (the data or data[i] form values) become the post's photos, audio or video. */
    void attach(Post p, List<byte[]> files) {
        List<Object> photos = new ArrayList<>();
        for (byte[] data : files) {
            String url = store(data);
            if (p.type.equals("photo")) {
                BufferedImage img = null;
                try {
                    img = ImageIO.read(new ByteArrayInputStream(data));
                } catch (IOException e) {
                    // not an image the JDK reads: shown at a default size
                }
                photos.add(photo(url, img == null ? 500 : img.getWidth(), img == null ? 375 : img.getHeight()));
            } else if (p.type.equals("audio")) {
                audio(p, url);
            } else if (p.type.equals("video")) {
                video(p, "https://www.tumblr.com/video/" + p.blog.name + "/" + p.id + "/W/");
                p.fields.put("video_url", url);
            }
        }
        if (!photos.isEmpty()) {
            p.fields.put("photos", photos);
        }
    }

    /** A photo entry with sizes from widest to narrowest; a WxH in the URL gives each size its own image. */
    private static Map<String, Object> photo(String url, int w, int h) {
        List<Object> sizes = new ArrayList<>();
        // Tumblr's alt_sizes list more widths than this, while here there are at most three
        // entries: the original width, then 250 and 100, with the narrower two only for "WxH" URLs
        // narrower than the original.
        for (int sw : new int[] {w, 250, 100}) {
            if (sw == w && sizes.isEmpty() || sw < w && url.contains("WxH")) {
                sizes.add(map("width", sw, "height", h * sw / w, "url", url.replace("WxH", sw + "x" + h * sw / w)));
            }
        }
        return map("caption", "", "alt_sizes", sizes, "original_size", sizes.get(0));
    }

    private void video(Post p, String src) {
        List<Object> players = new ArrayList<>();
        for (int w : new int[] {250, 400, 500}) {
            players.add(map("width", w, "embed_code", "<iframe width=\"" + w + "\" height=\"" + w * 9 / 16 + "\" src=\""
                    + src.replace("/W/", "/" + w + "/") + "\" frameborder=\"0\"></iframe>"));
        }
        p.fields.put("player", players);
        p.fields.put("thumbnail_url", base + "/img/250x140/445566.png");
    }

    private void audio(Post p, String url) {
        p.fields.put("audio_url", url);
        p.fields.put("player", "<embed type=\"audio/mpeg\" src=\"" + url + "\"></embed>");
        // "plays" is always 0 here, whereas Tumblr reports the audio post's actual play count.
        p.fields.put("plays", 0);
        p.fields.putIfAbsent("album_art", base + "/img/100x100/aa6633.png");
    }

    /** Keeps the bytes and gives the URL under which StandInServer serves them. */
    String store(byte[] data) {
        String head = new String(data, 0, Math.min(data.length, 12), java.nio.charset.StandardCharsets.ISO_8859_1);
        String ext = head.startsWith("\u0089PNG") ? "png" : head.startsWith("GIF8") ? "gif" : head.startsWith("\u00ff\u00d8") ? "jpg"
                : head.startsWith("RIFF") ? "wav" : head.startsWith("ID3") ? "mp3" : head.startsWith("ftyp", 4) ? "mp4" : "bin";
        String path = "/media/" + _nextMedia++ + "." + ext;
        media.put(path, data);
        return base + path;
    }

    private static byte[] silence() {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] pcm = new byte[16000];
            javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new ByteArrayInputStream(pcm),
                    new javax.sound.sampled.AudioFormat(8000, 16, 1, true, false), pcm.length / 2),
                    javax.sound.sampled.AudioFileFormat.Type.WAVE, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An ask or a fan mail: a post in the receiving blog's inbox. */
    Post message(Blog to, String type, String text, String asker) {
        Post p = create(to, type, List.of(new String[] {type.equals("answer") ? "question" : "body", text},
                new String[] {"asking_name", asker}), Collections.emptyList());
        p.state = "submission";
        return p;
    }

    long track(User u, String tag) {
        return u.tracked.computeIfAbsent(tag, t -> new long[] {_nextTag++, now()})[0];
    }
}
