/*
 * Stand-in for the app's backend, which can't be had: the state and the replies of every REST call,
 * websocket event and upload that the app's services make (paths in README, "Backend stand-in").
 * All state is in memory and every reply is computed from what was sent before. BackendServer
 * carries the HTTP, the websockets and the RTMP ingest; this class is called under one lock.
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;

import okhttp3.WebSocket;
import okhttp3.mockwebserver.MockResponse;

/**
 * All server state sits in the maps below, and one counter numbers everything. The constructor
 * fills the route table, and handle() sends each request to the first route that matches.
 */
final class Backend {

    /** One HTTP request as the handlers read it. */
    static final class Req {
        /**
         * The HTTP verb is compared exactly with the first word of the route key, so it must be
         * upper case, as in "GET".
         */
        final String method;
        final String path;
        /**
         * The query parameters, which p() consults only when the body has no field of that name.
         */
        final Map<String, String> query;
        /** Form fields, text parts of a multipart body, or the members of a JSON body. */
        final Map<String, String> form;
        /** The file part of a multipart body, if any. */
        final StoredFile file;
        /**
         * The raw request bytes. chunk() takes them as one upload piece and requires their length
         * to equal the span named in Content-Range.
         */
        final byte[] body;
        /**
         * Looked up by lower-case names such as "content-range" and "session-id", so whoever
         * builds a Req must key the headers in lower case for chunk() to find them.
         */
        final Map<String, String> headers;

        Req(String method, String path, Map<String, String> query, Map<String, String> form,
            StoredFile file, byte[] body, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.file = file;
            this.body = body;
            this.headers = headers;
        }

        /** A field from the body, else from the query, "" when absent. */
        String p(String name) {
            // A body field wins over a query parameter of the same name. Because an absent name
            // gives "" and never null, handlers test isEmpty() rather than null.
            String v = form.get(name);
            if (v == null) v = query.get(name);
            return v == null ? "" : v;
        }

        /**
         * Any value that is not a whole number gives 0, whether "", "abc" or "12.5". An absent id
         * therefore reads as 0, and nothing has that id because nextId starts at 1.
         */
        long l(String name) {
            try {
                return Long.parseLong(p(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** Paging: lm 0 (or absent) means no limit. */
        int lm() {
            // page() treats 0 or a negative limit as no limit, so a missing or unreadable "lm"
            // returns the whole list.
            return (int) l("lm");
        }

        /**
         * A negative or missing offset is clamped to 0 by page().
         */
        int off() {
            return (int) l("off");
        }
    }

    /**
     * A file as it was received and as /files/ serves it. store() keeps only the extension of the
     * name and assigns a fresh one.
     */
    static final class StoredFile {
        final String name;
        final String type;
        final byte[] data;

        StoredFile(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    static final class Account {
        /**
         * Taken from nextId, which media, comments, rooms and messages share, so no two things of
         * any kind get the same id.
         */
        long id;
        String username;
        String fullName = "";
        String email = "";
        /**
         * This is null for accounts made by social sign-in, so signIn() and changePassword()
         * reject every password for them.
         */
        String password;
        /**
         * The session key, 32 hex characters from token(16), that byHash() matches against the
         * "red", "hash" or "idHash" field of almost every request.
         */
        String hash;
        /**
         * The key under which inboxSockets holds this account's messenger sockets. deliver() sends
         * room messages to it.
         */
        String idInbox;
        /**
         * Set to "email" for registered accounts, or to the provider name ("facebook", "google",
         * "vk", "twitter") for social ones.
         */
        String accountType;
        String avatar = "";
        String wallpaper = "";
        String city = "";
        String country = "";
        String about = "";
        String mobileNumber = "";
        String moreEmail = "";
        boolean anonymous;
        /**
         * Only the ids this account follows are stored. Followers are found by scanning every
         * account's set, as followerCount() and followers() do.
         */
        final Set<Long> following = new LinkedHashSet<>();
        /**
         * Ids this account blocked. follow(), comment(), invite() and contacts() check it from the
         * other side.
         */
        final Set<Long> blocked = new LinkedHashSet<>();
        final Set<Long> voiceAllowed = new LinkedHashSet<>();
        /**
         * Followed tags in the lower-case form without "#" that tag() produces, so they compare
         * equal to the media tags.
         */
        final Set<String> tags = new LinkedHashSet<>();
        final Set<String> languages = new LinkedHashSet<>();
        /**
         * Each entry is "platform:devid", and logout removes entries by their ":did" suffix.
         */
        final Set<String> devices = new LinkedHashSet<>();
        /**
         * Each of the five notice switches starts as true, and saveNotices() overwrites all five
         * at once.
         */
        final Map<String, Boolean> push = notices();
        final Map<String, Boolean> mail = notices();
    }

    /** A video: uploaded ("video"), a live stream or a debater's stream ("live"), a scheduled event. */
    static final class Media {
        long id;
        Account owner;
        /**
         * Holds "video", "live" or "event". A scheduled event is changed to "live" by goLive()
         * when it goes on air.
         */
        String method;
        String title = "";
        String description = "";
        String location = "";
        String idChannel = "0";
        String idCategory = "";
        /**
         * Kept normalized by splitTags(), so the tag searches compare lower-case names without
         * "#".
         */
        List<String> tags = new ArrayList<>();
        /**
         * Creation time in milliseconds, and the first key of newestFirst().
         */
        long dateadded;
        /**
         * Length in seconds. For uploads it comes from the MP4 header when the last chunk arrives;
         * for lives it is set by endLive().
         */
        int duration;
        /** Uploads: announced size, bytes stored so far, the stored file once complete. */
        long size;
        long received;
        /**
         * The URL of the stored upload. A non-null value means the upload is complete, which
         * ready() and the early return in chunk() rely on.
         */
        String file;
        boolean published;
        boolean deleted;
        /** Lives: on air, its stream key and start; events: the start time as sent, the teaser. */
        boolean active;
        String streamKey;
        long startMillis;
        String startTime = "";
        /**
         * An uploaded video that videoInfo() plays in place of the stream while the event is not
         * on air.
         */
        Media teaser;
        /** Debater streams point at the host's live, which lists them. */
        Media host;
        final List<Media> debaters = new ArrayList<>();
        /**
         * Pairs of [rotation position, seconds since startMillis], reported by rotations().
         */
        final List<long[]> rotations = new ArrayList<>();
        int views;
        /**
         * The highest number of viewer sockets open at once, kept by mediaSocket().
         */
        int recordViewers;
        final List<Comment> comments = new ArrayList<>();
        /**
         * Triples of [second, type, color]. hearts() groups by the second alone.
         */
        final List<int[]> hearts = new ArrayList<>();
        /**
         * Because this is a set, a second flag from the same account is answered ALREADY_FLAGGED.
         */
        final Set<Long> flaggedBy = new LinkedHashSet<>();

        /**
         * Lives and events count as ready at once. An upload counts only after its last chunk has
         * stored the file.
         */
        boolean ready() {
            return !"video".equals(method) || file != null;
        }
    }

    static final class Comment {
        long id;
        Account user;
        /**
         * 0 for a text comment, 1 for a voice comment whose recording is at url.
         */
        int type;
        String text;
        String url;
        /**
         * The playback second the comment belongs to. comments() filters and groups by it.
         */
        int second;
        long dateadded;
    }

    static final class Room {
        String id;
        final List<Account> members = new ArrayList<>();
        /**
         * The same maps that deliver() sends. An invitation keeps a reference to its map, so
         * marking it invalid changes later room reads too.
         */
        final List<Map<String, Object>> messages = new ArrayList<>();
        /**
         * Unread counts by account id. deliver() raises them for everyone except the author, and
         * reading the room sets the reader's count back to 0.
         */
        final Map<Long, Integer> unread = new HashMap<>();
        long lastUpdate;
    }

    static final class Invitation {
        Account host;
        Account guest;
        Media live;
        /**
         * The very map stored in the room, so putting "valid" false here is what readers of the
         * room see.
         */
        Map<String, Object> message;
    }

    /**
     * One upload session, kept under "accountId/session-id". data is a growing buffer of which
     * only the first length bytes count.
     */
    static final class Upload {
        Media media;
        byte[] data = new byte[0];
        int length;
    }

    interface Handler {
        /**
         * params holds the path segments that matched "{}", in their order.
         */
        Object handle(Req r, String[] params);
    }

    /**
     * Matches a whole header such as "bytes 0-1999/5000". Group 1 is the start, group 2 the
     * inclusive end, group 3 the total size.
     */
    private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");
    /**
     * Takes the first filename value from Content-Disposition, with or without quotes, up to a
     * quote or semicolon.
     */
    private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]*)");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /**
     * The base URL put before "/files/" in every stored file's link.
     */
    private final String server;
    private final String rtmpHost;
    /**
     * A LinkedHashMap, so handle() tries routes in registration order and the first match wins.
     * "GET /messenger/room/list" is registered before "room/{}", so it is not taken as room id
     * "list".
     */
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    /**
     * Maps "provider:token" to the account that token signed in first.
     */
    private final Map<String, Account> social = new HashMap<>();
    private final Map<Long, Media> media = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<Invitation> invitations = new ArrayList<>();
    /**
     * Keyed by "accountId/session-id", so parallel sessions of one account stay separate.
     */
    private final Map<String, Upload> uploads = new HashMap<>();
    /**
     * Stored files by name, served through file().
     */
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, String> channelAvatars = new HashMap<>();
    /**
     * The open viewer sockets of each media id. toMedia() sends the live events to them.
     */
    private final Map<Long, Set<WebSocket>> mediaSockets = new HashMap<>();
    /**
     * The open messenger sockets of each idInbox.
     */
    private final Map<String, Set<WebSocket>> inboxSockets = new HashMap<>();
    /**
     * One counter for the ids of accounts, media, comments, rooms and messages and for stored file
     * names. Starting at 1 keeps 0, the result of unreadable ids, from naming anything.
     */
    private long nextId = 1;

    Backend(String server, String rtmpHost) {
        this.server = server;
        this.rtmpHost = rtmpHost;
        // The order of these four calls fixes the order in which handle() tries routes across the
        // groups.
        accountRoutes();
        videoRoutes();
        liveRoutes();
        messengerRoutes();
    }

    // ------------------------------------------------------------------ routing

    private void on(String method, String path, Handler handler) {
        // The key is "METHOD path". Registering the same key again replaces the handler but keeps
        // its first position in the map.
        routes.put(method + " " + path, handler);
    }

    /** A JSON-able reply (map or list), a MockResponse, or null when no route matches. */
    Object handle(Req r) {
        // For example, "/web/api/body/user/block/42" splits into seven segments starting with "".
        // It matches "body/user/block/{}" with params ["42"]. String.split drops trailing empty
        // strings, so a trailing slash changes nothing.
        String[] segments = r.path.split("/");
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            // Splits only at the first space, so the path part stays whole.
            String[] key = route.getKey().split(" ", 2);
            if (!key[0].equals(r.method)) continue;
            String[] pattern = key[1].split("/");
            // Segment counts must be equal, so each "{}" takes exactly one segment.
            if (pattern.length != segments.length) continue;
            List<String> params = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < pattern.length && match; i++) {
                if (pattern[i].equals("{}")) params.add(segments[i]);
                else match = pattern[i].equals(segments[i]);
            }
            // The handler's result is returned unchanged: a map or list for JSON, or a ready
            // MockResponse.
            if (match) return route.getValue().handle(r, params.toArray(new String[0]));
        }
        return null;
    }

    // ------------------------------------------------------------------ accounts and settings

    private void accountRoutes() {
        String api = "/web/api/";
        // Field "e" may hold an email or a username; signIn() tries email first.
        on("POST", api + "body/auth", (r, p) -> signIn(r.p("e"), r.p("p")));
        on("POST", api + "body/fresh/f/auth", (r, p) -> socialSignIn("facebook", r.p("p")));
        on("POST", api + "body/fresh/google/auth", (r, p) -> socialSignIn("google", r.p("id_token")));
        on("POST", api + "body/fresh/vk/auth", (r, p) -> socialSignIn("vk", r.p("access_token")));
        on("POST", api + "body/fresh/twitter/auth", (r, p) -> socialSignIn("twitter", r.p("oauth_token")));
        on("POST", api + "body/fresh/init", (r, p) -> register(r));
        // Only reports whether the address belongs to an account, NO_SUCH_MAIL or OK, and changes
        // nothing.
        on("POST", api + "body/profile/restore", (r, p) -> byEmail(r.p("eml")) == null ? err("NO_SUCH_MAIL") : err("OK"));
        on("POST", api + "body/profile/newpass", (r, p) -> changePassword(r));
        on("POST", api + "body/personal/moon/sed", (r, p) -> updateProfile(r));
        on("GET", api + "body/profile/info", (r, p) -> profile(r));
        on("POST", api + "body/user/lang/save", (r, p) -> language(r));
        on("POST", api + "body/user/notice/save", (r, p) -> saveNotices(r));
        on("GET", api + "body/user/notice/list", (r, p) -> {
            Account a = byHash(r.p("red"));
            return a == null ? err("INVALID_HASH") : obj("push", a.push, "email", a.mail);
        });
        on("POST", api + "body/logout", (r, p) -> {
            Account a = byHash(r.p("red"));
            if (a == null) return err("INVALID_HASH");
            // Removes every device ending in ":" plus did, whatever its platform prefix.
            a.devices.removeIf(d -> d.endsWith(":" + r.p("did")));
            return err("OK");
        });
        on("POST", api + "body/reg/devid", (r, p) -> {
            Account a = byHash(r.p("red"));
            if (a == null) return err("INVALID_HASH");
            // An empty devid is ignored, and the set keeps a repeated registration from adding a
            // duplicate.
            if (!r.p("devid").isEmpty()) a.devices.add(r.p("platform") + ":" + r.p("devid"));
            return err("OK");
        });
        on("POST", "/personal/ava", (r, p) -> picture(r, "ava"));
        on("POST", "/personal/wall", (r, p) -> picture(r, "wallpic"));
        on("POST", "/channel/ava", (r, p) -> picture(r, "channel"));
        // UserSet picks which id set of the account usersOf() lists.
        on("POST", api + "body/user/block/list", (r, p) -> usersOf(r.p("red"), a -> a.blocked));
        on("POST", api + "body/user/block/{}", (r, p) -> block(r, p[0], true));
        on("POST", api + "body/user/release/{}", (r, p) -> block(r, p[0], false));
        on("POST", api + "body/user/voice/list", (r, p) -> usersOf(r.p("red"), a -> a.voiceAllowed));
        on("POST", api + "body/allow/voice/{}", (r, p) -> voice(r, p[0], true));
        on("POST", api + "body/deny/voice/{}", (r, p) -> voice(r, p[0], false));
        on("POST", api + "body/media/subs/action", (r, p) -> follow(r, true));
        on("POST", api + "body/media/subs/down", (r, p) -> follow(r, false));
        // In the list routes 1 gives uid's followers and 2 those uid follows. The search routes
        // below pass the flag the other way, so 1/search lists whom idu follows.
        on("GET", api + "body/follow/1/list", (r, p) -> followers(r, r.p("hash"), r.l("uid"), false, null));
        on("GET", api + "body/follow/2/list", (r, p) -> followers(r, r.p("hash"), r.l("uid"), true, null));
        on("GET", api + "body/user/follow/1/search", (r, p) -> followers(r, r.p("red"), r.l("idu"), true, r.p("name")));
        on("GET", api + "body/user/follow/2/search", (r, p) -> followers(r, r.p("red"), r.l("idu"), false, r.p("name")));
        // An empty name matches every account, because contains() with "" is always true.
        on("GET", api + "body/my/follow/inter/list", (r, p) -> contacts(r, ""));
        on("GET", api + "body/my/follow/3/search", (r, p) -> contacts(r, r.p("name")));
        on("GET", api + "body/search/users", (r, p) -> {
            List<Object> found = new ArrayList<>();
            for (Account a : accounts.values()) {
                // Every account is searched, case-insensitively in username and full name. With no
                // viewer, reFollow and friend come out false.
                if (contains(a.username, r.p("frm")) || contains(a.fullName, r.p("frm"))) found.add(userInfo(a, null));
            }
            return page(found, r.off(), r.lm());
        });
        on("GET", api + "contents/media/users", (r, p) -> {
            Account viewer = byHash(r.p("hash"));
            List<Account> list = new ArrayList<>();
            for (Account a : accounts.values()) {
                // A signed-in viewer gets every account except itself and those it already
                // follows; without one, all accounts are listed. The stable sort keeps creation
                // order among equal follower counts.
                if (viewer == null || (a != viewer && !viewer.following.contains(a.id))) list.add(a);
            }
            list.sort(Comparator.comparingInt((Account a) -> -followerCount(a)));
            List<Object> out = new ArrayList<>();
            for (Account a : list) out.add(userInfo(a, viewer));
            return page(out, r.off(), r.lm());
        });
    }

    /**
     * Both lookups ignore case. Social accounts have a null password, so they always get
     * WRONG_CREDENTIALS. On success the reply is user(a), which carries the hash.
     */
    private Object signIn(String login, String password) {
        Account a = byEmail(login);
        if (a == null) a = byUsername(login);
        if (a == null || a.password == null || !a.password.equals(password)) return err("WRONG_CREDENTIALS");
        return user(a);
    }

    /** The provider's token stands for the person: the first sign-in with it makes the account. */
    private Object socialSignIn(String provider, String token) {
        if (token.trim().isEmpty()) return err("WRONG_FIELD");
        Account a = social.get(provider + ":" + token);
        if (a == null) {
            a = newAccount(null, provider);
            social.put(provider + ":" + token, a);
        }
        return user(a);
    }

    /**
     * The checks run in this order: fields, then username, then email. Email only has to contain
     * "@", and the username and email lookups ignore case. The reply is just OK, so the client
     * must sign in to get a hash.
     */
    private Object register(Req r) {
        String username = r.p("username").trim();
        String email = r.p("email").trim();
        if (username.isEmpty() || r.p("password").isEmpty() || !email.contains("@")) return err("WRONG_FIELD");
        if (byUsername(username) != null) return err("USER_EXIST");
        if (byEmail(email) != null) return err("EMAIL_EXIST");
        Account a = newAccount(username, "email");
        a.email = email;
        a.password = r.p("password");
        a.fullName = r.p("fullName");
        if (!r.p("lg").isEmpty()) a.languages.add(r.p("lg"));
        return err("OK");
    }

    /**
     * Accounts without a password (social ones) always get WRONG_PASSWORD, since nothing can equal
     * null.
     */
    private Object changePassword(Req r) {
        Account a = byHash(r.p("red"));
        if (a == null) return err("INVALID_HASH");
        if (a.password == null || !a.password.equals(r.p("oldPass"))) return err("WRONG_PASSWORD");
        if (r.p("newPass").isEmpty()) return err("WRONG_FIELD");
        a.password = r.p("newPass");
        return err("OK");
    }

    /**
     * Username and email may stay as they are, but may not belong to another account. Every other
     * listed field is overwritten, and an absent one becomes "".
     */
    private Object updateProfile(Req r) {
        Account a = byHash(r.p("idHash"));
        if (a == null) return err("INVALID_HASH");
        String username = r.p("username").trim();
        String email = r.p("email").trim();
        if (username.isEmpty() || email.isEmpty()) return err("NULL_FIELD_ERROR");
        Account other = byUsername(username);
        if (other != null && other != a) return err("USERNAME_EXISTED");
        other = byEmail(email);
        if (other != null && other != a) return err("EMAIL_EXIST");
        a.username = username;
        a.email = email;
        a.fullName = r.p("fullName");
        a.moreEmail = r.p("moreEmail");
        a.city = r.p("city");
        a.country = r.p("country");
        a.mobileNumber = r.p("mobileNumber");
        a.about = r.p("about");
        // Only "true", in any case, gives true. Anything else, including absence, clears the flag.
        a.anonymous = Boolean.parseBoolean(r.p("isAnonymous"));
        return err("NO_ERRORS");
    }

    /**
     * A uid of 0 or none means the caller's own account. Only one's own profile comes back as
     * user(), with the private fields and the hash. No hash and no uid gives NO_SUCH_USER.
     */
    private Object profile(Req r) {
        Account viewer = byHash(r.p("red"));
        Account a = r.l("uid") == 0 ? viewer : accounts.get(r.l("uid"));
        if (a == null) return err("NO_SUCH_USER");
        return a == viewer ? user(a) : userInfo(a, viewer);
    }

    private Object language(Req r) {
        Account a = byHash(r.p("red"));
        if (a == null) return err("INVALID_HASH");
        // "in" equal to "1" adds the language; any other value removes it.
        if (r.p("in").equals("1")) a.languages.add(r.p("lg"));
        else a.languages.remove(r.p("lg"));
        return err("OK");
    }

    private Object saveNotices(Req r) {
        Account a = byHash(r.p("red"));
        if (a == null) return err("INVALID_HASH");
        // Type "2" selects the email switches; any other type, including none, selects the push
        // switches.
        Map<String, Boolean> group = r.p("type").equals("2") ? a.mail : a.push;
        group.put("promo", Boolean.parseBoolean(r.p("promo")));
        group.put("follower", Boolean.parseBoolean(r.p("follower")));
        // The form field is "commented", but it is stored and listed under "comment".
        group.put("comment", Boolean.parseBoolean(r.p("commented")));
        group.put("inbox", Boolean.parseBoolean(r.p("inbox")));
        group.put("live", Boolean.parseBoolean(r.p("live")));
        return err("OK");
    }

    /** Avatar, wallpaper or a channel's avatar: the file is stored and served under /files/. */
    private Object picture(Req r, String what) {
        Account a = byHash(r.p("hash"));
        if (a == null) return err("INVALID_HASH");
        if (r.file == null) return err("WRONG_FIELD");
        String url = store(r.file);
        if (what.equals("ava")) a.avatar = url;
        else if (what.equals("wallpic")) a.wallpaper = url;
        else channelAvatars.put(r.p("ch"), url);
        return obj("error", "OK", what.equals("wallpic") ? "wallpic" : "ava", url);
    }

    private interface UserSet {
        Collection<Long> of(Account a);
    }

    /**
     * Lists users in the order the ids were added to the set.
     */
    private Object usersOf(String hash, UserSet set) {
        Account a = byHash(hash);
        if (a == null) return err("INVALID_HASH");
        List<Object> out = new ArrayList<>();
        for (long id : set.of(a)) out.add(userInfo(accounts.get(id), a));
        return out;
    }

    /** Blocking is sent to the live's viewers (type 5) when it happens on a video (idm). */
    private Object block(Req r, String idUser, boolean block) {
        Account a = byHash(r.p("red"));
        Account other = accounts.get(parse(idUser));
        if (a == null) return err("INVALID_HASH");
        if (other == null) return err("NO_SUCH_USER");
        if (block) {
            a.blocked.add(other.id);
            a.voiceAllowed.remove(other.id);
            toMedia(r.l("idm"), obj("type", 5, "idUser", other.id));
        } else {
            a.blocked.remove(other.id);
        }
        return err("OK");
    }

    /**
     * Event 6 is sent even when nothing changed, with "blocked" set to the opposite of allow.
     */
    private Object voice(Req r, String idUser, boolean allow) {
        Account a = byHash(r.p("red"));
        Account other = accounts.get(parse(idUser));
        if (a == null) return err("INVALID_HASH");
        if (other == null) return err("NO_SUCH_USER");
        if (allow) a.voiceAllowed.add(other.id);
        else a.voiceAllowed.remove(other.id);
        toMedia(r.l("idm"), obj("type", 6, "idUser", other.id, "blocked", !allow));
        return err("OK");
    }

    /**
     * Unfollowing always answers NO_ERRORS, even if a did not follow dest. Following is refused
     * when dest blocked a. "friend" tells whether dest already follows a back.
     */
    private Object follow(Req r, boolean follow) {
        Account a = byHash(r.p("idHash"));
        Account dest = accounts.get(r.l("dest"));
        if (a == null) return err("INVALID_HASH");
        if (dest == null || dest == a) return err("NO_SUCH_USER");
        if (!follow) {
            a.following.remove(dest.id);
            return err("NO_ERRORS");
        }
        if (dest.blocked.contains(a.id)) return err("BLOCKED");
        a.following.add(dest.id);
        return obj("error", "NO_ERRORS", "friend", dest.following.contains(a.id));
    }

    /** Who follows uid (following false) or whom uid follows, optionally filtered by name. */
    private Object followers(Req r, String hash, long uid, boolean following, String name) {
        Account viewer = byHash(hash);
        Account a = uid == 0 ? viewer : accounts.get(uid);
        if (a == null) return new ArrayList<>();
        List<Object> out = new ArrayList<>();
        for (Account other : accounts.values()) {
            boolean linked = following ? a.following.contains(other.id) : other.following.contains(a.id);
            if (linked && (name == null || contains(other.username, name) || contains(other.fullName, name))) {
                out.add(userInfo(other, viewer));
            }
        }
        return page(out, r.off(), r.lm());
    }

    /** The people one can write to, invite or share with: those one follows or is followed by. */
    private Object contacts(Req r, String name) {
        Account a = byHash(r.p("red"));
        if (a == null) return new ArrayList<>();
        List<Object> out = new ArrayList<>();
        for (Account other : accounts.values()) {
            boolean linked = a.following.contains(other.id) || other.following.contains(a.id);
            if (linked && !a.blocked.contains(other.id) && !other.blocked.contains(a.id)
                    && (contains(other.username, name) || contains(other.fullName, name))) {
                out.add(userInfo(other, a));
            }
        }
        return page(out, r.off(), r.lm());
    }

    // ------------------------------------------------------------------ videos, tags, comments

    private void videoRoutes() {
        String api = "/web/api/";
        on("GET", api + "contents/media/featured", (r, p) -> {
            List<Media> list = listed(null);
            // On-air media come first, because false sorts before true for !active; then come the
            // most viewed. Only the first ten are returned, and off and lm are not read.
            list.sort(Comparator.comparing((Media m) -> !m.active).thenComparingInt(m -> -m.views));
            return page(items(list), 0, 10);
        });
        on("GET", api + "contents/map/stat/list", (r, p) -> {
            List<Media> list = new ArrayList<>();
            // Only media with a location that latLng() can read are returned, newest first and
            // without paging.
            for (Media m : listed(null)) if (!latLng(m).isEmpty()) list.add(m);
            return items(newestFirst(list));
        });
        on("GET", api + "contents/media/trending", (r, p) -> {
            List<Media> list = listed(null);
            // The score is views plus hearts plus comments. For example, 10 views, 3 hearts and 2
            // comments give 15.
            list.sort(Comparator.comparingInt((Media m) -> -(m.views + m.hearts.size() + m.comments.size())));
            return page(items(list), r.off(), r.lm());
        });
        // Type 5 searches tag names; every other type searches videos.
        on("GET", api + "contents/search2/list", (r, p) -> r.l("type") == 5 ? tags(r.p("frm"), r) : searchVideos(r));
        on("GET", api + "contents/media/tags", (r, p) -> tags("", r));
        on("GET", api + "body/content/list/mine/{}", (r, p) -> {
            Account a = byHash(p[0]);
            return a == null ? new ArrayList<>() : page(items(newestFirst(listed(a))), r.off(), r.lm());
        });
        // The owner id is in the path. An unreadable id gives 0, which matches no account, so the
        // reply is an empty list.
        on("GET", api + "body/content/list/{}", (r, p) -> {
            Account a = accounts.get(parse(p[0]));
            return a == null ? new ArrayList<>() : page(items(newestFirst(listed(a))), r.off(), r.lm());
        });
        on("GET", api + "contents/mtag/list", (r, p) -> {
            // "tg" is normalized, so "#Cat" finds videos tagged "cat".
            String tag = tag(r.p("tg"));
            Account viewer = byHash(r.p("red"));
            List<Media> list = new ArrayList<>();
            for (Media m : newestFirst(listed(null))) if (m.tags.contains(tag)) list.add(m);
            // mcount counts all matches before paging, so it can be larger than the page in data.
            return obj("mcount", list.size(), "data", page(items(list), r.off(), r.lm()),
                    "reFollow", viewer != null && viewer.tags.contains(tag));
        });
        on("POST", api + "body/media/tag/follow", (r, p) -> followTags(r, true));
        on("POST", api + "body/media/tag/unfollow", (r, p) -> followTags(r, false));
        // The path reads /contents/media/{id}/full/{hash}/info, so the viewer's hash is the second
        // parameter.
        on("GET", api + "contents/media/{}/full/{}/info", (r, p) -> view(p[0], p[1]));
        on("GET", api + "contents/media/related/list", (r, p) -> related(r));
        on("GET", api + "contents/video/state/{}", (r, p) -> {
            Media m = media.get(parse(p[0]));
            // An unknown id is answered like a deleted video.
            if (m == null || m.deleted) return obj("progress", 0, "status", "deleted");
            return m.ready() ? obj("progress", 100, "status", "ready")
                    : obj("progress", m.size == 0 ? 0 : (int) (m.received * 100 / m.size), "status", "uploading");
        });
        on("GET", api + "contents/media/{}/comments", (r, p) -> comments(r, p[0]));
        // The comment's second is taken from "playerDuration".
        on("POST", api + "up/comment/publish", (r, p) -> comment(r.p("idHash"), r.l("idMedia"), 0, r.p("text"), null, (int) r.l("playerDuration")));
        on("POST", "/upload/voice/up", (r, p) -> {
            if (r.file == null) return err("WRONG_FIELD");
            return comment(r.p("hash"), r.l("idm"), 1, "", r.file, (int) r.l("pduration"));
        });
        on("GET", api + "contents/media/rates", (r, p) -> hearts(r));
        // Each request adds a heart; repeats are not merged. Event 12 carries no data beyond its
        // type.
        on("POST", api + "up/media/rate/action", (r, p) -> {
            Account a = byHash(r.p("idHash"));
            Media m = media.get(r.l("id_media"));
            if (a == null) return err("INVALID_HASH");
            if (m == null || m.deleted) return err("DELETED");
            m.hearts.add(new int[] {(int) r.l("duration"), (int) r.l("type"), (int) r.l("color")});
            toMedia(m.id, obj("type", 12));
            return err("OK");
        });
        on("POST", api + "body/media/flag/action", (r, p) -> {
            Account a = byHash(r.p("idHash"));
            Media m = media.get(r.l("id_media"));
            if (a == null) return err("INVALID_HASH");
            if (m == null || m.deleted) return err("DELETED");
            return m.flaggedBy.add(a.id) ? err("OK") : err("ALREADY_FLAGGED");
        });
        on("POST", api + "up/video/publish", (r, p) -> editVideo(r, r.l("idMedia"), true));
        on("POST", api + "body/media/edit", (r, p) -> editVideo(r, r.l("idMedia"), false));
        // An active live is ended first so its viewers get event 3. The media stays in the map,
        // marked deleted.
        on("POST", api + "body/content/remove", (r, p) -> {
            Object denied = owned(r.p("idHash"), r.l("idm"));
            if (denied != null) return denied;
            Media m = media.get(r.l("idm"));
            if (m.active) endLive(m);
            m.deleted = true;
            return err("OK");
        });
        on("GET", api + "contents/content/event/clip/list", (r, p) -> {
            List<Object> out = new ArrayList<>();
            for (Media m : listed(null)) {
                if (m.method.equals("video")) {
                    out.add(obj("id", String.valueOf(m.id), "url", fileUrl(m.file), "duration", m.duration,
                            "thumb", "", "defclip", m.id));
                }
            }
            return out;
        });
        // The upload route lies outside /web/api/.
        on("POST", "/rocket/sv", (r, p) -> chunk(r));
    }

    /**
     * Tags are compared with the normalized search text, so "#Cat" matches tag "cat". Title and
     * description are compared with the raw text, all case-insensitively.
     */
    private Object searchVideos(Req r) {
        List<Media> list = new ArrayList<>();
        for (Media m : newestFirst(listed(null))) {
            boolean tagged = false;
            for (String t : m.tags) tagged |= contains(t, tag(r.p("frm")));
            if (tagged || contains(m.title, r.p("frm")) || contains(m.description, r.p("frm"))) list.add(m);
        }
        return page(items(list), r.off(), r.lm());
    }

    /** Tags of the listed videos whose name holds the text, most used first. */
    private Object tags(String text, Req r) {
        // The TreeMap yields tags in alphabetical order, and the later sort is stable, so tags
        // with equal counts stay alphabetical. For instance, "cat" and "dog" both used twice come
        // before "bird" used once, with "cat" first.
        Map<String, Integer> counts = new TreeMap<>();
        for (Media m : listed(null)) {
            for (String t : m.tags) if (contains(t, tag(text))) counts.merge(t, 1, Integer::sum);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            int followers = 0;
            for (Account a : accounts.values()) if (a.tags.contains(e.getKey())) followers++;
            out.add(obj("name", e.getKey(), "followers", followers, "amount", e.getValue()));
        }
        out.sort(Comparator.comparingInt((Map<String, Object> t) -> -((Integer) t.get("amount"))));
        return page(new ArrayList<Object>(out), r.off(), r.lm());
    }

    private Object followTags(Req r, boolean follow) {
        Account a = byHash(r.p("idHash"));
        if (a == null) return err("INVALID_HASH");
        // The names are normalized by splitTags(), so "#Cat" follows the same tag as "cat".
        for (String t : splitTags(r.p("tags"))) {
            if (follow) a.tags.add(t);
            else a.tags.remove(t);
        }
        return err("OK");
    }

    /** The player's VideoInfo; reading it is a view, told to the live's viewers (type 8). */
    private Object view(String idMedia, String hash) {
        Media m = media.get(parse(idMedia));
        if (m == null || m.deleted) return err("DELETED");
        Account viewer = byHash(hash);
        if (viewer != m.owner) {
            m.views++;
            if (viewer != null) {
                toMedia(m.id, obj("type", 8, "idUser", viewer.id, "avatar", viewer.avatar, "username", viewer.username));
            }
        }
        return videoInfo(m, viewer);
    }

    /** Other videos sharing the most tags with idm, then the same owner's, ten a page. */
    private Object related(Req r) {
        Media of = media.get(r.l("idm"));
        if (of == null) return new ArrayList<>();
        List<Media> list = new ArrayList<>();
        for (Media m : newestFirst(listed(null))) if (m != of) list.add(m);
        list.sort(Comparator.comparingInt((Media m) -> {
            int shared = 0;
            for (String t : m.tags) if (of.tags.contains(t)) shared += 2;
            return -(shared + (m.owner == of.owner ? 1 : 0));
        }));
        return page(items(list), r.off(), 10);
    }

    /** Comments from the second given on, off comments skipped, grouped by second. */
    private Object comments(Req r, String idMedia) {
        Media m = media.get(parse(idMedia));
        Map<String, List<Object>> bySecond = new LinkedHashMap<>();
        if (m == null) return bySecond;
        List<Comment> list = new ArrayList<>();
        // With duration 5 and comments at seconds 3, 5, 5 and 12, the reply is {"5":[two
        // comments], "12":[one comment]}.
        for (Comment c : m.comments) if (c.second >= r.l("duration")) list.add(c);
        list.sort(Comparator.comparingInt((Comment c) -> c.second).thenComparingLong(c -> c.id));
        for (Object o : page(new ArrayList<Object>(list), r.off(), r.lm())) {
            Comment c = (Comment) o;
            bySecond.computeIfAbsent(String.valueOf(c.second), k -> new ArrayList<>()).add(obj(
                    "idUser", c.user.id, "commentType", c.type, "avatar", c.user.avatar, "username", c.user.username,
                    "text", c.text, "url", c.url, "duration", c.second, "voicePermission", voiceAllowed(m, c.user),
                    "idComment", String.valueOf(c.id), "tkey", c.second));
        }
        return bySecond;
    }

    /** A text (type 0) or voice (type 1) comment, sent to the video's viewers as event 0. */
    private Object comment(String hash, long idMedia, int type, String text, StoredFile voice, int second) {
        Account a = byHash(hash);
        Media m = media.get(idMedia);
        if (a == null) return err("INVALID_HASH");
        if (m == null || m.deleted) return err("DELETED");
        if (m.owner.blocked.contains(a.id)) return err("BLOCKED");
        if (type == 0 && text.trim().isEmpty()) return err("NULL_FIELD_ERROR");
        if (type == 1 && !voiceAllowed(m, a)) return err("VOICE_DENIED");
        Comment c = new Comment();
        c.id = nextId++;
        c.user = a;
        c.type = type;
        c.text = text.trim();
        // The voice recording gets its own stored name, and its URL goes into the comment.
        c.url = voice == null ? "" : store(voice);
        c.second = Math.max(0, second);
        c.dateadded = System.currentTimeMillis();
        m.comments.add(c);
        toMedia(m.id, obj("type", 0, "idUser", a.id, "username", a.username, "avatar", a.avatar, "text", c.text,
                "commentType", type, "duration", c.second, "dateadded", String.valueOf(c.dateadded), "url", c.url,
                "vPermit", voiceAllowed(m, a) ? 1 : 0));
        return err("OK");
    }

    /** Hearts counted by second: [{time, data:[{num}]}]. */
    private Object hearts(Req r) {
        Media m = media.get(r.l("idm"));
        Map<Integer, Integer> bySecond = new TreeMap<>();
        if (m != null) for (int[] h : m.hearts) bySecond.merge(h[0], 1, Integer::sum);
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : bySecond.entrySet()) {
            out.add(obj("time", e.getKey(), "data", Collections.singletonList(obj("num", e.getValue()))));
        }
        return page(out, r.off(), r.lm());
    }

    /** Publishing an uploaded video (publish) or editing one's video: the form's fields are taken. */
    private Object editVideo(Req r, long idMedia, boolean publish) {
        Object denied = owned(r.p("idHash"), idMedia);
        if (denied != null) return denied;
        Media m = media.get(idMedia);
        if (publish && !m.ready()) return err("NOT_UPLOADED");
        if (r.p("title").trim().isEmpty()) return err("WRONG_FIELD");
        m.title = r.p("title").trim();
        m.description = r.p("description");
        m.idCategory = r.p("idCategory");
        m.tags = splitTags(r.p("tags"));
        m.location = r.p("location");
        // "idch" wins over "idChannel". If both are empty the channel stays as it was.
        String channel = r.p("idch").isEmpty() ? r.p("idChannel") : r.p("idch");
        if (!channel.isEmpty()) m.idChannel = channel;
        if (publish) m.published = true;
        return err("OK");
    }

    /**
     * One chunk of a video upload (key = the user's hash): bytes start-end/size of the session. 201
     * while more are due (with the media id, which the app doesn't read; until the last chunk the
     * video's state shows the upload's progress), 200 with the new media id on the last, 200 with id
     * "null" when refused.
     */
    private Object chunk(Req r) {
        // The key is read from the query only, never from the form.
        Account a = byHash(r.query.get("key"));
        String range = r.headers.get("content-range");
        Matcher mt = RANGE.matcher(range == null ? "" : range);
        if (a == null || !mt.matches()) return obj("id", "null");
        long start = Long.parseLong(mt.group(1));
        long end = Long.parseLong(mt.group(2));
        long size = Long.parseLong(mt.group(3));
        // The body must fill exactly the stated span, and the span must end inside the stated
        // size.
        if (end - start + 1 != r.body.length || end >= size) return obj("id", "null");
        String key = a.id + "/" + r.headers.get("session-id");
        Upload u = uploads.get(key);
        if (u == null) {
            u = new Upload();
            u.media = newMedia(a, "video");
            u.media.size = size;
            String disposition = r.headers.get("content-disposition");
            Matcher name = FILENAME.matcher(disposition == null ? "" : disposition);
            // Any path up to the last "/" and the last extension are removed: "clips/My trip.mp4"
            // becomes the title "My trip".
            if (name.find()) u.media.title = name.group(1).replaceAll(".*/", "").replaceAll("\\.[^.]*$", "");
            uploads.put(key, u);
        }
        Media m = u.media;
        // Once an upload is complete, any later chunk of the same session is just answered with
        // its id again.
        if (m.file != null) return obj("id", String.valueOf(m.id));
        // A chunk is refused if the size changes or if it would leave a gap: with 2000 bytes held,
        // a chunk starting at 3000 gets "null".
        if (size != m.size || start > u.length) return obj("id", "null");
        // A chunk sent again (after a lost answer) replaces what followed its start
        u.length = (int) start;
        // The buffer grows to at least end+1, or double its size if that is more. From 2000 bytes
        // with end 4999 it grows to max(5000, 4000) = 5000.
        if (u.data.length < end + 1) u.data = Arrays.copyOf(u.data, (int) Math.max(end + 1, u.data.length * 2L));
        System.arraycopy(r.body, 0, u.data, u.length, r.body.length);
        u.length += r.body.length;
        m.received = u.length;
        if (m.received < m.size) {
            // A 201 can only be given as a MockResponse, so the JSON is serialized here by hand.
            return new MockResponse().setResponseCode(201).setBody(gson.toJson(obj("id", String.valueOf(m.id))));
        }
        byte[] video = Arrays.copyOf(u.data, u.length);
        // The session stays in the map, so later chunks hit the completed check above instead of
        // starting over.
        u.data = null;
        // Stored under the name its VideoInfo gave while it was uploading
        files.put(m.id + ".mp4", new StoredFile(m.id + ".mp4", "video/mp4", video));
        m.file = fileUrl(m.id + ".mp4");
        // The length in seconds is read from the movie header; it is 0 if the file has none.
        m.duration = mp4Seconds(video);
        return obj("id", String.valueOf(m.id));
    }

    // ------------------------------------------------------------------ live, debates, events

    private void liveRoutes() {
        String api = "/web/api/";
        on("POST", api + "uplive/live/publish", (r, p) -> goLive(r, false));
        on("POST", api + "uplive/event/publish", (r, p) -> goLive(r, true));
        // Only the owner can stop a live. Stopping a debater's stream this way notifies the host's
        // viewers with event 15.
        on("GET", api + "uplive/live/stop", (r, p) -> {
            Object denied = owned(r.p("red"), r.l("idl"));
            if (denied != null) return denied;
            endLive(media.get(r.l("idl")));
            return err("OK");
        });
        // Does the same as live/stop: the owner ends the given stream, which endLive() treats as
        // host or debater.
        on("GET", api + "uplive/live/debate/stop", (r, p) -> {
            Object denied = owned(r.p("red"), r.l("idl"));
            if (denied != null) return denied;
            endLive(media.get(r.l("idl")));
            return err("OK");
        });
        on("GET", api + "uplive/media/rotation/{}", (r, p) -> {
            Object denied = owned(r.p("hash"), parse(p[0]));
            if (denied != null) return denied;
            Media m = media.get(parse(p[0]));
            // The time is in whole seconds since startMillis, when the stream went on air.
            m.rotations.add(new long[] {r.l("position"), (System.currentTimeMillis() - m.startMillis) / 1000});
            // A host's own rotation goes to its viewers as event 11. A debater's rotation goes to
            // the host's viewers as event 16 with the debater's media id.
            if (m.host == null) toMedia(m.id, obj("type", 11, "rotate", r.l("position")));
            else toMedia(m.host.id, obj("type", 16, "rotate", r.l("position"), "idMedia", m.id));
            return err("OK");
        });
        on("POST", api + "uplive/live/debate/init", (r, p) -> joinDebate(r));
        on("GET", api + "body/event/list/mine/{}", (r, p) -> {
            Account a = byHash(p[0]);
            List<Media> list = new ArrayList<>();
            // listed() already holds only published, undeleted media. Once an event goes on air
            // its method is "live", so it drops out of this list.
            if (a != null) for (Media m : listed(a)) if (m.method.equals("event")) list.add(m);
            return page(items(list), r.off(), r.lm());
        });
        on("POST", api + "uplive/live/schedule", (r, p) -> schedule(r));
        on("POST", api + "body/debate/invite", (r, p) -> invite(r));
        on("POST", api + "body/debate/cancel/invite", (r, p) -> {
            Account host = byHash(r.p("hash"));
            if (host == null) return err("INVALID_HASH");
            // Only the first invitation from this host to idu is cancelled. The guest's active
            // streams in that live end as well.
            for (Invitation i : new ArrayList<>(invitations)) {
                if (i.host == host && i.guest.id == r.l("idu")) {
                    invitations.remove(i);
                    i.message.put("valid", false);
                    for (Media d : i.live.debaters) if (d.owner == i.guest && d.active) endLive(d);
                    return err("OK");
                }
            }
            return err("NOT_FOUND");
        });
    }

    /** A new live (or a scheduled event going on air): its RTMP URL and id. */
    private Object goLive(Req r, boolean event) {
        Account a = byHash(r.p("idHash"));
        if (a == null) return err("INVALID_HASH");
        Media m;
        if (event || r.l("idLive") != 0) {
            m = media.get(r.l("idLive"));
            if (m == null || m.deleted || m.owner != a) return err("NOT_FOUND");
            if (m.method.equals("live") && !m.active) return err("LIVE_ENDED");
        } else {
            m = newMedia(a, "live");
        }
        // Only a start sets a new stream key and start time. Title and tags are kept when left
        // blank, while description and location are always overwritten.
        if (!m.active) {
            m.method = "live";
            m.active = true;
            m.published = true;
            m.startTime = "";
            m.startMillis = System.currentTimeMillis();
            m.streamKey = token(8);
            if (!r.p("title").trim().isEmpty()) m.title = r.p("title").trim();
            if (!r.p("tg").trim().isEmpty()) m.tags = splitTags(r.p("tg"));
            m.description = r.p("description");
            m.location = r.p("location");
        }
        return obj("rtmpUrl", rtmpUrl(m), "idLive", m.id, "error", "OK");
    }

    /** Ends a live: the viewers get 3, a host gets 15 for its debater; the host's debaters end too. */
    private void endLive(Media m) {
        // Returns early for a live already ended, so each end happens once and its duration is not
        // recomputed.
        if (!m.active) return;
        m.active = false;
        m.duration = (int) ((System.currentTimeMillis() - m.startMillis) / 1000);
        if (m.host != null) {
            toMedia(m.host.id, obj("type", 15, "idMedia", m.id));
        } else {
            // Each debater's end sends event 15 to this live's viewers before the viewers get
            // event 3.
            for (Media d : m.debaters) endLive(d);
            // Its debate invitations can no longer be taken up
            for (Invitation i : new ArrayList<>(invitations)) {
                if (i.live == m) {
                    invitations.remove(i);
                    i.message.put("valid", false);
                }
            }
            toMedia(m.id, obj("type", 3));
        }
    }

    /** The invited guest joins the host's live (idLive) with a stream of its own. */
    private Object joinDebate(Req r) {
        Account guest = byHash(r.p("idHash"));
        Media live = media.get(r.l("idLive"));
        if (guest == null) return err("INVALID_HASH");
        boolean invited = false;
        for (Invitation i : invitations) invited |= i.guest == guest && i.live == live;
        if (live == null || !live.active || !invited) return err("LIVE_ENDED");
        Media d = newMedia(guest, "live");
        d.host = live;
        d.active = true;
        d.title = live.title;
        d.startMillis = System.currentTimeMillis();
        d.streamKey = token(8);
        live.debaters.add(d);
        toMedia(live.id, obj("type", 13, "idUser", guest.id, "rtmp_url", rtmpUrl(d), "avatar", guest.avatar,
                "username", guest.username));
        return obj("rtmpUrl", rtmpUrl(d), "idLive", d.id, "error", "OK");
    }

    /**
     * "stime" must be a nonzero number, stored as the text it was sent as. The teaser comes from
     * idMedia, or from defclip if idMedia is absent. It is dropped unless it is an undeleted
     * upload.
     */
    private Object schedule(Req r) {
        Account a = byHash(r.p("idHash"));
        if (a == null) return err("INVALID_HASH");
        long start = r.l("stime");
        if (start == 0 || r.p("title").trim().isEmpty()) return err("WRONG_FIELD");
        Media m = newMedia(a, "event");
        m.title = r.p("title").trim();
        m.tags = splitTags(r.p("tags"));
        m.location = r.p("location");
        m.startTime = String.valueOf(start);
        m.published = true;
        Media teaser = media.get(r.l("idMedia") != 0 ? r.l("idMedia") : r.l("defclip"));
        if (teaser != null && teaser.method.equals("video") && !teaser.deleted) m.teaser = teaser;
        return err("OK");
    }

    /** The host (on air) invites a user: a debate message (type 6) in their room. */
    private Object invite(Req r) {
        Account host = byHash(r.p("hash"));
        Account guest = accounts.get(r.l("idu"));
        Media live = media.get(r.l("idLive"));
        if (host == null) return err("INVALID_HASH");
        if (guest == null || guest == host) return err("NO_SUCH_USER");
        if (guest.blocked.contains(host.id)) return err("BLOCKED");
        if (live == null || live.owner != host || !live.active) return err("LIVE_ENDED");
        Invitation i = new Invitation();
        i.host = host;
        i.guest = guest;
        i.live = live;
        i.message = message(room(host, guest), host, 6, live.title, "");
        i.message.put("id_media", live.id);
        i.message.put("valid", true);
        i.message.put("position", r.p("position"));
        invitations.add(i);
        deliver(room(host, guest), i.message);
        return err("OK");
    }

    // ------------------------------------------------------------------ messenger

    private void messengerRoutes() {
        String m = "/messenger/";
        // Without a valid hash the reply is an empty list. Otherwise the caller's rooms come most
        // recently updated first.
        on("GET", m + "room/list", (r, p) -> {
            Account a = byHash(r.p("hash"));
            List<Room> list = new ArrayList<>();
            if (a != null) for (Room room : rooms.values()) if (room.members.contains(a)) list.add(room);
            list.sort(Comparator.comparingLong((Room room) -> -room.lastUpdate));
            List<Object> out = new ArrayList<>();
            for (Room room : list) out.add(roomItem(room, a));
            return out;
        });
        on("GET", m + "room/info/{}", (r, p) -> {
            Account a = byHash(r.p("hash"));
            Room room = rooms.get(p[0]);
            if (a == null) return err("INVALID_HASH");
            return room == null || !room.members.contains(a) ? err("NOT_FOUND") : roomItem(room, a);
        });
        on("GET", m + "room/{}", (r, p) -> {
            Account a = byHash(r.p("hash"));
            Room room = rooms.get(p[0]);
            if (a == null || room == null || !room.members.contains(a)) return new ArrayList<>();
            // Reading the room sets the caller's unread count to 0.
            room.unread.put(a.id, 0);
            List<Object> newestFirst = new ArrayList<Object>(room.messages);
            Collections.reverse(newestFirst);
            // "pg" is used directly as an item offset, not a page number: pg 20 with lm 20 gives
            // the 21st to 40th newest messages.
            return page(newestFirst, (int) r.l("pg"), r.lm());
        });
        on("POST", m + "room/publish", (r, p) -> {
            Account a = byHash(r.p("hash"));
            Room room = rooms.get(r.p("id_room"));
            if (a == null) return err("INVALID_HASH");
            if (room == null || !room.members.contains(a)) return err("NOT_FOUND");
            if (r.p("body").trim().isEmpty()) return err("NULL_FIELD_ERROR");
            // The message type is taken from the form as sent, and 0 if absent.
            Map<String, Object> msg = message(room, a, (int) r.l("type"), r.p("body"), "");
            deliver(room, msg);
            return obj("error", "NO_ERRORS", "id_msg", msg.get("id_msg"));
        });
        on("POST", m + "room/add", (r, p) -> {
            Account a = byHash(r.p("hash"));
            Account other = accounts.get(r.l("id_user"));
            if (a == null) return err("INVALID_HASH");
            if (other == null || other == a) return err("NO_SUCH_USER");
            // Replies with the id of the two users' room, existing or new.
            return obj("result", room(a, other).id);
        });
        on("POST", "/upload/inbox/image/up", (r, p) -> chatFile(r, 4));
        on("POST", "/upload/inbox/video/up", (r, p) -> chatFile(r, 3));
        on("POST", "/upload/inbox/voice/up", (r, p) -> chatFile(r, 2));
        on("POST", "/web/api/body/content/sharing", (r, p) -> {
            Account a = byHash(r.p("red"));
            Media video = media.get(r.l("idm"));
            if (a == null) return err("INVALID_HASH");
            if (video == null || video.deleted) return err("DELETED");
            // Ids come comma-separated. Unknown ids and the sender's own id are skipped, and each
            // recipient gets a type 5 message naming the video and its author.
            for (String id : r.p("users").split(",")) {
                Account other = accounts.get(parse(id));
                if (other == null || other == a) continue;
                Room room = room(a, other);
                Map<String, Object> msg = message(room, a, 5, video.title, "");
                msg.put("id_media", video.id);
                msg.put("author", video.owner.username);
                deliver(room, msg);
            }
            return err("OK");
        });
    }

    /** A picture (4), video (3) or voice (2) sent to a room: stored, then delivered as a message. */
    private Object chatFile(Req r, int type) {
        Account a = byHash(r.p("hash"));
        Room room = rooms.get(r.p("id_room"));
        if (a == null) return err("INVALID_HASH");
        if (room == null || !room.members.contains(a)) return err("NOT_FOUND");
        if (r.file == null) return err("WRONG_FIELD");
        Map<String, Object> msg = message(room, a, type, "", store(r.file));
        deliver(room, msg);
        return obj("error", "NO_ERRORS", "url", msg.get("url"), "id_msg", msg.get("id_msg"));
    }

    /** The one room of two people, made on first use. */
    private Room room(Account a, Account b) {
        for (Room room : rooms.values()) {
            if (room.members.size() == 2 && room.members.contains(a) && room.members.contains(b)) return room;
        }
        Room room = new Room();
        room.id = "r" + nextId++;
        room.members.add(a);
        room.members.add(b);
        room.lastUpdate = System.currentTimeMillis();
        rooms.put(room.id, room);
        return room;
    }

    private Map<String, Object> message(Room room, Account author, int type, String body, String url) {
        // Each message uses up one id from the shared counter. id_msg is a string, while id_user
        // and dateadded stay numbers.
        return obj("id_msg", String.valueOf(nextId++), "id_room", room.id, "id_user", author.id,
                "username", author.username, "avatar", author.avatar, "type", type, "body", body, "url", url,
                "dateadded", System.currentTimeMillis());
    }

    /** Stores a message and sends it to every member's inbox socket. */
    private void deliver(Room room, Map<String, Object> msg) {
        room.messages.add(msg);
        // The room's last activity becomes the message's time, which orders room/list.
        room.lastUpdate = (Long) msg.get("dateadded");
        for (Account member : room.members) {
            if (member.id != (Long) msg.get("id_user")) room.unread.merge(member.id, 1, Integer::sum);
            // The author's own inbox sockets get the message too. Members with no open socket are
            // skipped by send().
            send(inboxSockets.get(member.idInbox), msg);
        }
    }

    private Map<String, Object> roomItem(Room room, Account viewer) {
        // "other" ends up as the last member that is not the viewer. It falls back to the viewer
        // only if the viewer is the sole member.
        Account other = viewer;
        for (Account member : room.members) if (member != viewer) other = member;
        Map<String, Object> last = room.messages.isEmpty() ? null : room.messages.get(room.messages.size() - 1);
        return obj("id_room", room.id, "username", other.username, "avatar", other.avatar,
                "message", last == null ? "" : last.get("body"), "last_update", room.lastUpdate,
                "unread_count", room.unread.getOrDefault(viewer.id, 0));
    }

    // ------------------------------------------------------------------ websockets and files

    boolean hasMedia(long id) {
        // Deleted media still count, since they stay in the map.
        return media.containsKey(id);
    }

    boolean hasInbox(String idInbox) {
        for (Account a : accounts.values()) if (a.idInbox.equals(idInbox)) return true;
        return false;
    }

    /** A viewer's socket opened or closed: everyone on the video gets the count (type 2). */
    void mediaSocket(long id, WebSocket socket, boolean open) {
        Set<WebSocket> set = mediaSockets.computeIfAbsent(id, k -> new LinkedHashSet<>());
        // Only a real change counts. A repeated open, or closing a socket that is not in the set,
        // sends nothing. The new count also reaches the socket that just opened.
        if (open ? set.add(socket) : set.remove(socket)) {
            Media m = media.get(id);
            if (m != null) m.recordViewers = Math.max(m.recordViewers, set.size());
            toMedia(id, obj("type", 2, "vcnt", set.size()));
        }
    }

    void inboxSocket(String idInbox, WebSocket socket, boolean open) {
        Set<WebSocket> set = inboxSockets.computeIfAbsent(idInbox, k -> new LinkedHashSet<>());
        if (open) set.add(socket);
        else set.remove(socket);
    }

    StoredFile file(String name) {
        return files.get(name);
    }

    private void toMedia(long id, Map<String, Object> event) {
        send(mediaSockets.get(id), event);
    }

    private void send(Set<WebSocket> sockets, Object event) {
        if (sockets == null) return;
        // The event is serialized once and the same text is sent to every socket.
        String text = gson.toJson(event);
        for (WebSocket s : sockets) s.send(text);
    }

    private String store(StoredFile f) {
        // Only the extension, from the last dot, is kept: "clip.M4A" stored as id 57 becomes
        // "57.M4A". A name without a dot gets none.
        String extension = f.name.lastIndexOf('.') < 0 ? "" : f.name.substring(f.name.lastIndexOf('.'));
        String name = (nextId++) + extension;
        files.put(name, new StoredFile(name, f.type, f.data));
        return fileUrl(name);
    }

    private String fileUrl(String name) {
        // null gives "", a name that already starts with "http" is returned unchanged, and
        // anything else is served from this server's /files/.
        return name == null ? "" : name.startsWith("http") ? name : server + "/files/" + name;
    }

    // ------------------------------------------------------------------ models as the app reads them

    private Map<String, Object> userInfo(Account a, Account viewer) {
        List<String> followsBadges = new ArrayList<>();
        List<String> followersBadges = new ArrayList<>();
        for (Account other : accounts.values()) {
            if (a.following.contains(other.id) && followsBadges.size() < 3) followsBadges.add(other.avatar);
            if (other.following.contains(a.id) && followersBadges.size() < 3) followersBadges.add(other.avatar);
        }
        return obj("idUser", a.id, "username", a.username, "avatar", a.avatar, "country", a.country,
                "city", a.city, "about", a.about, "wallpic", a.wallpaper, "follows_bage", followsBadges,
                "followers_bage", followersBadges, "flwnum", followerCount(a), "fcount", a.following.size(),
                "channels_cnt", 0, "reFollow", viewer != null && viewer.following.contains(a.id),
                "friend", viewer != null && viewer.following.contains(a.id) && a.following.contains(viewer.id),
                "verified", false, "location", (a.city + " " + a.country).trim(), "stars", "0");
    }

    /** The signed-in account: its public info plus the private fields and its hash. */
    private Map<String, Object> user(Account a) {
        // userInfo(a, a) gives reFollow and friend false, since follow() refuses to let an account
        // follow itself. putAll then adds the private fields over the public ones.
        Map<String, Object> u = userInfo(a, a);
        u.putAll(obj("accountType", a.accountType, "anonymous", a.anonymous, "birthday", "", "email", a.email,
                "error", "OK", "fullName", a.fullName, "hash", a.hash, "idInbox", a.idInbox,
                "mobileNumber", a.mobileNumber, "moreEmail", a.moreEmail, "type", "user"));
        return u;
    }

    private Map<String, Object> item(Media m) {
        // For a live on air the duration grows with each read, because duration() computes it from
        // the clock.
        Map<String, Object> i = obj("idMedia", m.id, "title", m.title, "duration", duration(m),
                "dateadded", m.dateadded, "idUser", m.owner.id, "username", m.owner.username, "isLive", m.active,
                "amount", m.views, "avatar", m.owner.avatar, "thumb", "", "liked", m.hearts.size(),
                "location", m.location, "currentTime", System.currentTimeMillis(), "latLng", latLng(m),
                "tags", m.tags, "channelTitle", "", "method", m.method);
        // Only events carry start_time, holding the start as it was sent.
        if (m.method.equals("event")) i.put("start_time", m.startTime);
        return i;
    }

    private List<Object> items(List<Media> list) {
        List<Object> out = new ArrayList<>();
        for (Media m : list) out.add(item(m));
        return out;
    }

    private Map<String, Object> videoInfo(Media m, Account viewer) {
        Map<String, Object> i = item(m);
        List<Object> debaters = new ArrayList<>();
        for (Media d : m.debaters) {
            // startID is how many seconds after the host's start the debater began, and both URLs
            // of a debater are its RTMP URL.
            debaters.add(obj("idMedia", d.id, "startID", (d.startMillis - m.startMillis) / 1000, "duration", duration(d),
                    "rtmp_url", rtmpUrl(d), "hls_url", rtmpUrl(d), "rotations", rotations(d)));
        }
        // An upload plays its file under the name chunk() stores it as, whether or not the upload
        // has finished. An event off air with a teaser plays the teaser. Everything else plays its
        // RTMP URL, which is "" before a first start.
        String play = m.method.equals("video") ? fileUrl(m.id + ".mp4")
                : m.teaser != null && !m.active && m.method.equals("event") ? fileUrl(m.teaser.file) : rtmpUrl(m);
        // Once ready, the progress reads 0. Math.max(1, size) keeps an upload with no size from
        // dividing by zero.
        i.putAll(obj("latlong", latLng(m), "progress", m.ready() ? 0 : (int) (m.received * 100 / Math.max(1, m.size)),
                "mode", 0, "blocked", viewer != null && m.owner.blocked.contains(viewer.id),
                "voice", viewer != null && voiceAllowed(m, viewer),
                "liveProps", obj("hls_url", play, "rtmp_url", rtmpUrl(m)), "debaters", debaters,
                "rotations", rotations(m), "storyboard", "",
                "stats", obj("record_viewers", m.recordViewers, "likes", m.hearts.size()),
                "time_start", m.method.equals("event") ? m.startTime : "",
                "currentTime", String.valueOf(System.currentTimeMillis())));
        return i;
    }

    private List<Object> rotations(Media m) {
        List<Object> out = new ArrayList<>();
        for (long[] r : m.rotations) out.add(obj("rotation", r[0], "time", r[1]));
        return out;
    }

    private int duration(Media m) {
        // While on air the duration is counted from startMillis, and after endLive() the stored
        // value is used.
        return m.active ? (int) ((System.currentTimeMillis() - m.startMillis) / 1000) : m.duration;
    }

    private String rtmpUrl(Media m) {
        // Without a stream key, which only lives get, the URL is "".
        return m.streamKey == null ? "" : "rtmp://" + rtmpHost + "/live/" + m.streamKey;
    }

    /** The app sends a location as "longitude latitude"; the map reads "lat,lng". */
    private static String latLng(Media m) {
        // "30.52 50.45" gives "50.45,30.52". One part, three parts or a non-number gives "".
        String[] parts = m.location.trim().split("\\s+");
        if (parts.length != 2) return "";
        try {
            return Double.parseDouble(parts[1]) + "," + Double.parseDouble(parts[0]);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    // ------------------------------------------------------------------ helpers

    private Account newAccount(String username, String type) {
        Account a = new Account();
        a.id = nextId++;
        // Social accounts get a username made of the provider and the id, like "facebook12".
        a.username = username != null ? username : type + a.id;
        a.accountType = type;
        a.hash = token(16);
        a.idInbox = token(8);
        accounts.put(a.id, a);
        return a;
    }

    private Media newMedia(Account owner, String method) {
        // The new media is stored at once but is unpublished, so listed() leaves it out until it
        // is published or goes live.
        Media m = new Media();
        m.id = nextId++;
        m.owner = owner;
        m.method = method;
        m.dateadded = System.currentTimeMillis();
        media.put(m.id, m);
        return m;
    }

    /** Everything shown in lists (of one owner, or of all): published, not deleted, not a debater's. */
    private List<Media> listed(Account owner) {
        List<Media> list = new ArrayList<>();
        for (Media m : media.values()) {
            // Debater streams point at a host, so they never appear on their own in lists.
            if (m.published && !m.deleted && m.host == null && (owner == null || m.owner == owner)) list.add(m);
        }
        return list;
    }

    private static List<Media> newestFirst(List<Media> list) {
        // Sorts in place and returns the same list. The id decides among media made in the same
        // millisecond.
        list.sort(Comparator.comparingLong((Media m) -> -m.dateadded).thenComparingLong(m -> -m.id));
        return list;
    }

    /** null when hash owns the video, else the error to answer. */
    private Object owned(String hash, long idMedia) {
        Account a = byHash(hash);
        Media m = media.get(idMedia);
        if (a == null) return err("INVALID_HASH");
        if (m == null || m.deleted) return err("DELETED");
        return m.owner == a ? null : err("ACCESS_DENIED");
    }

    private boolean voiceAllowed(Media m, Account a) {
        // The owner may always speak. Others need to be in the owner's voiceAllowed set, which
        // belongs to the account, not to one video.
        return a == m.owner || m.owner.voiceAllowed.contains(a.id);
    }

    private int followerCount(Account a) {
        int n = 0;
        for (Account other : accounts.values()) if (other.following.contains(a.id)) n++;
        return n;
    }

    private Account byHash(String hash) {
        // The match is exact and case-sensitive. A null or unknown hash gives null.
        for (Account a : accounts.values()) if (a.hash.equals(hash)) return a;
        return null;
    }

    private Account byEmail(String email) {
        // Accounts with an empty email, such as social ones, never match. The given address is
        // trimmed and compared without regard to case.
        for (Account a : accounts.values()) if (!a.email.isEmpty() && a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private Account byUsername(String username) {
        for (Account a : accounts.values()) if (a.username.equalsIgnoreCase(username.trim())) return a;
        return null;
    }

    /** Tags as the app sends them: "#a #b " or "a,b,". */
    private static List<String> splitTags(String tags) {
        List<String> out = new ArrayList<>();
        // Splits on "#", commas and whitespace, normalizes each piece and drops duplicates: "#Cat
        // #dog, cat" gives ["cat", "dog"].
        for (String t : tags.split("[#,\\s]+")) if (!t.isEmpty() && !out.contains(tag(t))) out.add(tag(t));
        return out;
    }

    private static String tag(String t) {
        // Only one leading "#" is removed; the splitter above has already removed the others.
        return t.trim().replaceFirst("^#", "").toLowerCase(Locale.ROOT);
    }

    private static boolean contains(String text, String part) {
        // An empty or blank part matches any non-null text.
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    private static List<Object> page(List<Object> list, int offset, int limit) {
        // With 7 items, off 5 and lm 5 gives items 5 and 6. An offset of 9 gives an empty list.
        // The result is a copy, not a view of the list.
        int from = Math.min(Math.max(offset, 0), list.size());
        int to = limit <= 0 ? list.size() : Math.min(list.size(), from + limit);
        return new ArrayList<>(list.subList(from, to));
    }

    private static long parse(String id) {
        try {
            // A blank or non-numeric id gives 0, which matches nothing.
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        // Each byte becomes two lower-case hex digits, so token(16) is 32 characters long.
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** Length in seconds from the MP4's movie header (mvhd), 0 when there is none. */
    static int mp4Seconds(byte[] data) {
        // The first "mvhd" in the file is used. The bound guarantees that the longest read, a
        // version 1 duration ending 35 bytes past the match, stays inside the array.
        for (int i = 0; i + 36 <= data.length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                // The version byte follows the box type. Version 1 has 8-byte times, which puts
                // timescale at +24 and the 8-byte duration at +28, against +16 and +20 in version
                // 0.
                boolean wide = data[i + 4] == 1;
                long timescale = bigEndian(data, i + (wide ? 24 : 16), 4);
                long duration = bigEndian(data, i + (wide ? 28 : 20), wide ? 8 : 4);
                // Whole seconds, rounded down: timescale 1000 with duration 125500 gives 125.
                return timescale == 0 ? 0 : (int) (duration / timescale);
            }
        }
        return 0;
    }

    private static long bigEndian(byte[] data, int at, int length) {
        long v = 0;
        // Reads length bytes, most significant first. Masking with 0xff keeps bytes of 0x80 or
        // more from turning negative.
        for (int k = 0; k < length; k++) v = (v << 8) | (data[at + k] & 0xff);
        return v;
    }

    private static Map<String, Boolean> notices() {
        Map<String, Boolean> m = new LinkedHashMap<>();
        for (String key : new String[] {"promo", "follower", "comment", "inbox", "live"}) m.put(key, true);
        return m;
    }

    static Map<String, Object> err(String code) {
        return obj("error", code);
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Keys and values alternate and every key must be a String. A repeated key keeps its first
        // position and takes the last value.
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }
}
