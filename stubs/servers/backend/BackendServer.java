/*
 * Stand-in for the app's backend, which can't be had (state and replies: Backend). One process on
 * loopback, at the addresses of src/main/resources/hosts.properties: MockWebServer carries the REST
 * calls, the chunked upload, the stored files and the two websockets on "server"; a plain TCP
 * listener on "rtmp.host" stands in for the RTMP ingest and counts what arrives.
 * README, "Backend stand-in", gives the paths and the start command.
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class BackendServer {

    /** Kept so that the level set on it stays: MockWebServer logs every request at INFO. */
    private static final Logger MOCK_WEB_SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    private static final String RUNNING = "backend.stand-in.running";
    private static BackendServer running;

    private final Gson gson = new Gson();
    private final MockWebServer http = new MockWebServer();
    private final ServerSocket ingest = new ServerSocket();
    private final AtomicLong ingestBytes = new AtomicLong();
    private final AtomicInteger ingestConnections = new AtomicInteger();
    private final Backend backend;
    private final String server;

    /**
     * Starts the stand-in once per JVM; later calls return the running one, or null when it runs
     * under another class loader of this JVM (each Robolectric sandbox loads this class anew).
     */
    public static synchronized BackendServer start() throws IOException {
        if (running == null && System.getProperty(RUNNING) != null) return null;
        if (running == null) {
            Properties hosts = new Properties();
            try (InputStream in = BackendServer.class.getResourceAsStream("/hosts.properties")) {
                hosts.load(in);
            }
            running = new BackendServer(hosts.getProperty("server"), hosts.getProperty("rtmp.host"));
            System.setProperty(RUNNING, "true");
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start();
        System.out.println("Backend stand-in: REST, websockets and uploads on " + s.server
                + ", RTMP ingest on " + s.ingest.getLocalSocketAddress() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private BackendServer(String server, String rtmpHost) throws IOException {
        this.server = server;
        backend = new Backend(server, rtmpHost);
        MOCK_WEB_SERVER_LOG.setLevel(Level.WARNING);
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return BackendServer.this.dispatch(request);
            }
        });
        HttpUrl url = HttpUrl.parse(server);
        http.start(InetAddress.getByName(url.host()), url.port());
        String[] rtmp = rtmpHost.split(":");
        ingest.setReuseAddress(true);
        ingest.bind(new InetSocketAddress(InetAddress.getByName(rtmp[0]), Integer.parseInt(rtmp[1])));
        daemon(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
    }

    /** The root URL ("server" of hosts.properties). */
    public String url() {
        return server;
    }

    /** Bytes that arrived at the RTMP ingest, all connections together. */
    public long ingestBytes() {
        return ingestBytes.get();
    }

    public int ingestConnections() {
        return ingestConnections.get();
    }

    private MockResponse dispatch(RecordedRequest request) {
        try {
            // The request log is not read: drop what it holds
            http.takeRequest(0, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        HttpUrl url = request.getRequestUrl();
        String path = "/" + String.join("/", url.pathSegments());
        String last = url.pathSegments().get(url.pathSegments().size() - 1);
        if (path.startsWith("/ws/media/") || path.startsWith("/ws/inbox/")) {
            return webSocket(path.startsWith("/ws/media/"), last);
        }
        if (request.getMethod().equals("GET") && path.startsWith("/files/")) {
            Backend.StoredFile file;
            synchronized (backend) {
                file = backend.file(last);
            }
            if (file == null) return json(404, Backend.err("NOT_FOUND"));
            return new MockResponse().setHeader("Content-Type", file.type).setBody(new Buffer().write(file.data));
        }
        Object reply;
        synchronized (backend) {
            reply = backend.handle(read(request, url, path));
        }
        if (reply == null) return json(404, Backend.err("NOT_FOUND"));
        return reply instanceof MockResponse ? (MockResponse) reply : json(200, reply);
    }

    private MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body));
    }

    /** Live media events (/ws/media/{idMedia}) or a user's inbox (/ws/inbox/{idInbox}). */
    private MockResponse webSocket(final boolean mediaEvents, final String id) {
        final long idMedia = mediaEvents ? parseLong(id) : 0;
        synchronized (backend) {
            if (mediaEvents ? !backend.hasMedia(idMedia) : !backend.hasInbox(id)) {
                return json(404, Backend.err("NOT_FOUND"));
            }
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                opened(webSocket, true);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                opened(webSocket, false);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                opened(webSocket, false);
            }

            private void opened(WebSocket webSocket, boolean open) {
                synchronized (backend) {
                    if (mediaEvents) backend.mediaSocket(idMedia, webSocket, open);
                    else backend.inboxSocket(id, webSocket, open);
                }
            }
        });
    }

    /** Query, and the body's fields: form-encoded, multipart (text parts and one file) or JSON. */
    private static Backend.Req read(RecordedRequest request, HttpUrl url, String path) {
        Map<String, String> query = new HashMap<>();
        for (String name : url.queryParameterNames()) query.put(name, url.queryParameter(name));
        Map<String, String> headers = new HashMap<>();
        for (String name : request.getHeaders().names()) {
            headers.put(name.toLowerCase(Locale.ROOT), request.getHeader(name));
        }
        byte[] body = request.getBody().readByteArray();
        String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
        Map<String, String> form = new HashMap<>();
        Backend.StoredFile file = null;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                form.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        } else if (type.startsWith("multipart/")) {
            file = multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), form);
        } else if (type.startsWith("application/json") && body.length > 0) {
            JsonObject json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                JsonElement v = e.getValue();
                form.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return new Backend.Req(request.getMethod(), path, query, form, file, body, headers);
    }

    /** Text parts go to form; the part with a filename is returned. */
    private static Backend.StoredFile multipart(byte[] body, String boundary, Map<String, String> form) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Backend.StoredFile file = null;
        // The body starts with the delimiter less its CRLF
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (at >= 0) {
            int start = at + delimiter.length - 2;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int contentStart = indexOf(body, headerEnd, start);
            if (contentStart < 0) break;
            String partHeaders = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
            contentStart += headerEnd.length;
            int next = indexOf(body, delimiter, contentStart);
            if (next < 0) break;
            byte[] content = Arrays.copyOfRange(body, contentStart, next);
            Matcher name = PART_NAME.matcher(partHeaders);
            Matcher filename = PART_FILENAME.matcher(partHeaders);
            if (filename.find()) {
                Matcher type = PART_TYPE.matcher(partHeaders);
                file = new Backend.StoredFile(filename.group(1), type.find() ? type.group(1).trim() : "application/octet-stream", content);
            } else if (name.find()) {
                form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i + part.length <= data.length; i++) {
            for (int k = 0; k < part.length; k++) {
                if (data[i + k] != part[k]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The RTMP ingest: every connection is read to its end and its bytes counted. */
    private void accept() {
        while (!ingest.isClosed()) {
            try {
                final Socket socket = ingest.accept();
                ingestConnections.incrementAndGet();
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        byte[] buffer = new byte[8192];
                        long received = 0;
                        // Unlike a real RTMP ingest, the connection is only read: no handshake
                        // reply (S0, S1, S2) is ever written back and no chunk is parsed. A client
                        // that waits for the server's handshake before it publishes therefore
                        // stalls, and only its C0 and C1 bytes are counted.
                        try (InputStream in = socket.getInputStream()) {
                            for (int n; (n = in.read(buffer)) > 0; received += n) ingestBytes.addAndGet(n);
                        } catch (IOException e) {
                            // the sender went away: what arrived is counted
                        }
                        System.out.println("RTMP ingest: " + received + " bytes from " + socket.getRemoteSocketAddress());
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        t.start();
    }
}
