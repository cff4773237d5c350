/*
 * Stand-in for the action camera (a HERO4 Black on its own Wi-Fi, which no test machine has): a
 * small server on "camera.host" of hosts.properties answering what the SDK (com.torterex.wsdk) and
 * the repeater (com.sg.lanronia.library) ask of the camera, at the camera's own ports:
 * HTTP on 80 and 8080 (bacpac/cv, the gpControl settings.json, info, status, commands, settings,
 * pairing, preview start/stop), the notification socket on 8081, the UDP keep-alive on 8554 and
 * Wake-on-LAN on 9. It keeps its own state (power, mode, shutter, battery, SD card, preview) and
 * answers from it; while the preview is on it sends framed packets by UDP to port 8554 of the
 * phone that started it (see sendPreview). README, "Action-camera stand-in", says how to start it.
 */
package camera;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraServer {
    /** The camera's access point, as the phone's Wi-Fi sees it. */
    public static final String SSID = "GP-HERO4-Standin";
    public static final String MAC = "d8:96:85:05:05:09";
    /** Preview frame size; the phone receives the preview on this port. */
    public static final int WIDTH = 640, HEIGHT = 360, PREVIEW_PORT = 8554;
    private static final int NOTIFICATION_PORT = 8081, WOL_PORT = 9;
    private static final int PHOTO_KB = 4096, VIDEO_KB_PER_SECOND = 3840;
    /** The preview stops when this long passes with neither a keep-alive nor a restart. */
    private static final long KEEP_ALIVE_TIMEOUT_MS = 10000;
    private static final Pattern SETTING = Pattern.compile("/gp/gpControl/setting/(\\d+)/(\\d+)");

    private final InetAddress host;
    private final List<HttpServer> http = new ArrayList<>();
    private final ServerSocket notifications = new ServerSocket();
    private final DatagramSocket udp, wol;
    private final ScheduledExecutorService preview = Executors.newSingleThreadScheduledExecutor();
    private final List<Socket> listeners = new ArrayList<>();

    // the camera's state
    private boolean on = true, recording, locate, previewOn, notifying;
    private int modeGroup, subMode, sdStatus, photos, videos;
    private long freeKb = 30L * 1024 * 1024, recordingSince, onSince = System.currentTimeMillis();
    private final int batteryAtStart = 87;
    private final Map<String, Integer> settings = new TreeMap<>();
    private InetSocketAddress previewTo;
    private long previewAlive, previewStart, frames;

    /** Starts the camera on the address "camera.host" of hosts.properties. */
    public static CameraServer start() throws IOException {
        Properties hosts = new Properties();
        try (InputStream in = CameraServer.class.getResourceAsStream("/hosts.properties")) {
            hosts.load(in);
        }
        return new CameraServer(InetAddress.getByName(hosts.getProperty("camera.host")));
    }

    public static void main(String[] args) throws Exception {
        CameraServer camera = start();
        System.out.println("Action-camera stand-in " + SSID + " on " + camera.host.getHostAddress()
                + ": HTTP 80 and 8080, notifications 8081, UDP 8554 and 9 (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private CameraServer(InetAddress host) throws IOException {
        this.host = host;
        settings.put("2", 9);
        settings.put("3", 8);
        for (int port : new int[]{80, 8080}) {
            HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 10);
            server.createContext("/", this::answer);
            server.setExecutor(Executors.newCachedThreadPool(CameraServer::daemon));
            server.start();
            http.add(server);
        }
        notifications.setReuseAddress(true);
        notifications.bind(new InetSocketAddress(host, NOTIFICATION_PORT));
        udp = bound(PREVIEW_PORT);
        wol = bound(WOL_PORT);
        daemon(this::acceptListeners).start();
        daemon(this::receiveKeepAlives).start();
        daemon(this::receiveWakeOnLan).start();
        preview.scheduleAtFixedRate(this::sendPreview, 33, 33, TimeUnit.MILLISECONDS);
    }

    /** Closes every port. */
    public void stop() throws IOException {
        preview.shutdownNow();
        for (HttpServer server : http) {
            server.stop(0);
        }
        notifications.close();
        udp.close();
        wol.close();
        synchronized (this) {
            for (Socket socket : listeners) {
                socket.close();
            }
        }
    }

    public synchronized boolean isPreviewOn() {
        return previewOn;
    }

    private DatagramSocket bound(int port) throws IOException {
        // the phone binds the preview port on all its addresses too
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(host, port));
        return socket;
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "camera stand-in");
        thread.setDaemon(true);
        return thread;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int code = 200;
        byte[] body;
        synchronized (this) {
            Matcher setting = SETTING.matcher(path);
            if (path.equals("/bacpac/cv")) {
                // status 0, Wi-Fi module firmware 5, camera model 13 (gpControl)
                body = new byte[]{0, 5, 13};
            } else if (path.equals("/gp/gpControl")) {
                body = json(settingsJson());
            } else if (path.equals("/gp/gpControl/info")) {
                JsonObject info = new JsonObject();
                info.add("info", info());
                body = json(info);
            } else if (path.equals("/gp/gpControl/status")) {
                body = json(status());
            } else if (path.equals("/gp/gpControl/command/wireless/pair")
                    || path.equals("/gp/gpControl/command/wireless/pair/complete")) {
                // not in pairing mode: the phone is let in as it is
                body = json(new JsonObject());
            } else if (path.equals("/gp/gpControl/notifications")) {
                notifying = "1".equals(query.get("status"));
                body = json(new JsonObject());
            } else if (!on) {
                code = 503;
                body = error(1);
            } else if (setting.matches()) {
                settings.put(setting.group(1), Integer.parseInt(setting.group(2)));
                body = json(new JsonObject());
            } else {
                code = command(path, query, exchange.getRemoteAddress().getAddress());
                body = code == 200 ? json(new JsonObject()) : error(code == 404 ? 2 : 1);
            }
        }
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
        notifyListeners();
    }

    /** A state-changing command: 200, 403 when the state refuses it, 404 for an unknown one. */
    private int command(String path, Map<String, String> query, InetAddress phone) {
        String p = query.get("p");
        switch (path) {
            case "/gp/gpControl/command/mode":
                stopRecording();
                modeGroup = Integer.parseInt(p);
                subMode = 0;
                return 200;
            case "/gp/gpControl/command/sub_mode":
                stopRecording();
                modeGroup = Integer.parseInt(query.get("mode"));
                subMode = Integer.parseInt(query.get("sub_mode"));
                return 200;
            case "/gp/gpControl/command/shutter":
                return shutter("1".equals(p));
            case "/gp/gpControl/command/system/locate":
                locate = "1".equals(p);
                return 200;
            case "/gp/gpControl/command/system/sleep":
                stopRecording();
                on = false;
                previewOn = false;
                return 200;
            case "/gp/gpControl/execute":
            case "/gp/gpExec":
                // p1=gpStream (gpStreamA9 through gpExec), c1=restart or stop
                if (!String.valueOf(query.get("p1")).startsWith("gpStream")) return 404;
                previewOn = "restart".equals(query.get("c1"));
                previewTo = new InetSocketAddress(phone, PREVIEW_PORT);
                previewAlive = previewStart = System.currentTimeMillis();
                frames = 0;
                return 200;
            default:
                if (path.startsWith("/gp/gpControl/camera/PV/")) {
                    // the legacy preview switch: 2 on, 0 off; the stream itself starts with gpStream
                    previewOn = previewOn && !path.endsWith("/0");
                    return 200;
                }
                return 404;
        }
    }

    /** Video records while the shutter is on; photo and multi-shot take one picture a press. */
    private int shutter(boolean press) {
        if (press && freeKb < PHOTO_KB) {
            sdStatus = 1;
            return 403;
        }
        if (modeGroup == 0) {
            if (press && !recording) {
                recording = true;
                recordingSince = System.currentTimeMillis();
            } else if (!press) {
                stopRecording();
            }
        } else if (press) {
            // Burst and time-lapse count one photo per press here, while a real camera takes
            // several photos for a burst and keeps shooting in time-lapse until the shutter is
            // released.
            photos++;
            freeKb -= PHOTO_KB;
        }
        return 200;
    }

    private void stopRecording() {
        if (recording) {
            recording = false;
            videos++;
            freeKb = Math.max(0, freeKb - recordedSeconds() * VIDEO_KB_PER_SECOND);
        }
    }

    private long recordedSeconds() {
        return recording ? (System.currentTimeMillis() - recordingSince + 999) / 1000 : 0;
    }

    /** The status ids the SDK reads (StandardStatusCommand), and the settings. */
    private JsonObject status() {
        long free = Math.max(0, freeKb - recordedSeconds() * VIDEO_KB_PER_SECOND);
        // one percent a minute while on
        int battery = Math.max(0, batteryAtStart - (int) ((System.currentTimeMillis() - onSince) / 60000));
        JsonObject status = new JsonObject();
        status.addProperty("1", 1);
        status.addProperty("2", battery > 66 ? 3 : battery > 33 ? 2 : battery > 10 ? 1 : 0);
        // Battery level here is worked out from the minutes since power-on, counting down from 87
        // at one percent a minute, while a real camera reports its measured charge.
        status.addProperty("70", battery);
        status.addProperty("8", 0);
        status.addProperty("10", recording ? 1 : 0);
        status.addProperty("13", recordedSeconds());
        status.addProperty("32", previewOn ? 1 : 0);
        status.addProperty("33", free < PHOTO_KB ? 1 : sdStatus);
        status.addProperty("34", free / PHOTO_KB);
        status.addProperty("35", free / VIDEO_KB_PER_SECOND);
        status.addProperty("38", photos);
        status.addProperty("39", videos);
        status.addProperty("43", modeGroup);
        status.addProperty("44", subMode);
        status.addProperty("45", locate ? 1 : 0);
        status.addProperty("54", free);
        status.addProperty("55", 1);
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        answer.add("settings", new Gson().toJsonTree(settings));
        if (!on) {
            JsonObject state = new JsonObject();
            state.addProperty("shutdown_pending", true);
            answer.add("state", state);
        }
        return answer;
    }

    private JsonObject info() {
        JsonObject info = new JsonObject();
        // Every value here is fixed, while a real camera reports its own model, firmware, serial
        // number and access-point details.
        info.addProperty("model_number", 13);
        info.addProperty("model_name", "HERO4 Black");
        info.addProperty("firmware_version", "HD4.02.05.00.00");
        info.addProperty("serial_number", "C3141324505509");
        info.addProperty("board_type", "0x05");
        info.addProperty("ap_mac", MAC);
        info.addProperty("ap_ssid", SSID);
        info.addProperty("ap_has_default_credentials", "0");
        return info;
    }

    /**
     * The camera's settings.json (GsonSettingModels): version 5.0 of this firmware, older than the
     * app's bundled 5.1, with the video settings only.
     */
    private JsonObject settingsJson() {
        JsonObject json = new JsonObject();
        json.addProperty("version", 5.0);
        json.add("info", info());
        JsonArray commands = new JsonArray();
        String[][] commandList = {{"GPCAMERA_SHUTTER", "/command/shutter"}, {"GPCAMERA_MODE", "/command/mode"},
                {"GPCAMERA_SUBMODE", "/command/sub_mode"}, {"GPCAMERA_POWER_ID", "/command/system/sleep"},
                {"GPCAMERA_CHANGE_SETTING", "/setting"}, {"GPCAMERA_LOCATE_ID", "/command/system/locate"},
                {"GPCAMERA_PREVIEW_ENABLED", "/execute?p1=gpStream&c1=restart"},
                {"GPCAMERA_WIRELESS_PAIRING_COMPLETE", "/command/wireless/pair/complete"}};
        for (String[] command : commandList) {
            JsonObject item = new JsonObject();
            item.addProperty("key", command[0]);
            item.addProperty("url", command[1]);
            JsonArray networks = new JsonArray();
            networks.add("wifi");
            item.add("network_types", networks);
            commands.add(item);
        }
        json.add("commands", commands);
        JsonArray modes = new JsonArray();
        Object[][] modeList = {{"Video", "Video", 0, 0}, {"Photo", "Photo", 1, 0}, {"Burst", "Multishot", 2, 0},
                {"TimeLapse", "Multishot", 2, 1}};
        for (Object[] mode : modeList) {
            JsonObject item = new JsonObject();
            item.addProperty("mode", (String) mode[0]);
            item.addProperty("group", (String) mode[1]);
            item.addProperty("group_value", (Integer) mode[2]);
            item.addProperty("sub_mode_value", (Integer) mode[3]);
            modes.add(item);
        }
        json.add("modes", modes);
        JsonArray settingList = new JsonArray();
        settingList.add(setting(2, "Resolution", 9, "1080", 12, "720"));
        settingList.add(setting(3, "Frames Per Second", 5, "60", 8, "30"));
        json.add("settings", settingList);
        JsonObject section = new JsonObject();
        section.addProperty("key", "GPCAMERA_GROUP_VIDEO");
        section.addProperty("display_name", "Video Settings");
        JsonArray ids = new JsonArray();
        ids.add(2);
        ids.add(3);
        section.add("setting_ids", ids);
        JsonArray sections = new JsonArray();
        sections.add(section);
        json.add("sections", sections);
        return json;
    }

    private static JsonObject setting(int id, String name, Object... options) {
        JsonObject setting = new JsonObject();
        setting.addProperty("id", id);
        setting.addProperty("display_name", name);
        setting.addProperty("widget_type", "select");
        JsonArray list = new JsonArray();
        for (int i = 0; i < options.length; i += 2) {
            JsonObject option = new JsonObject();
            option.addProperty("value", (Integer) options[i]);
            option.addProperty("display_name", (String) options[i + 1]);
            list.add(option);
        }
        setting.add("options", list);
        return setting;
    }

    /** The notification socket: while notifications are on, each answer pushes the status. */
    private void acceptListeners() {
        try {
            while (true) {
                Socket socket = notifications.accept();
                synchronized (this) {
                    listeners.add(socket);
                }
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    private void notifyListeners() {
        byte[] message;
        List<Socket> to;
        synchronized (this) {
            if (!notifying || listeners.isEmpty()) return;
            message = ("STATUS\r\n" + status() + "\r\n").getBytes(StandardCharsets.UTF_8);
            to = new ArrayList<>(listeners);
        }
        for (Socket socket : to) {
            try {
                socket.getOutputStream().write(message);
            } catch (IOException gone) {
                synchronized (this) {
                    listeners.remove(socket);
                }
            }
        }
    }

    /** "_GPHD_:0:0:2:0.000000" keeps the preview going. */
    private void receiveKeepAlives() {
        byte[] buffer = new byte[256];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                if (new String(buffer, 0, packet.getLength(), StandardCharsets.US_ASCII).startsWith("_GPHD_:")) {
                    synchronized (this) {
                        previewAlive = System.currentTimeMillis();
                    }
                }
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    /** A magic packet for this camera's MAC (6 x 0xFF, then the MAC 16 times) wakes it. */
    private void receiveWakeOnLan() {
        byte[] buffer = new byte[256];
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(MAC.split(":")[i], 16);
        }
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                wol.receive(packet);
                boolean magic = packet.getLength() == 102;
                for (int i = 0; magic && i < 102; i++) {
                    magic = buffer[i] == (i < 6 ? (byte) 0xFF : mac[(i - 6) % 6]);
                }
                if (magic) {
                    synchronized (this) {
                        if (!on) {
                            on = true;
                            onSince = System.currentTimeMillis();
                        }
                    }
                }
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    /**
     * Every 33 ms while the preview is on: a video and an audio packet, each second first the
     * stream's configuration and a key frame. A packet: kind (0 video, 1 audio, 2 configuration),
     * flags (1 key frame), pts in microseconds (8 bytes, big-endian), then the data; the
     * configuration's data is the width and height (2 bytes each) and the codec configuration.
     */
    private void sendPreview() {
        InetSocketAddress to;
        long number;
        synchronized (this) {
            if (previewOn && System.currentTimeMillis() - previewAlive > KEEP_ALIVE_TIMEOUT_MS) {
                previewOn = false;
            }
            if (!previewOn || !on) return;
            to = previewTo;
            number = frames++;
        }
        long pts = number * 33333;
        boolean key = number % 30 == 0;
        try {
            if (key) {
                ByteBuffer config = ByteBuffer.allocate(4 + 12).putShort((short) WIDTH).putShort((short) HEIGHT);
                config.put(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1}).rewind();
                send(to, 2, 0, pts, config.array());
            }
            // The video and audio payloads hold only a short header and the frame number, with no
            // encoded picture or sound, while a real camera streams actual video and audio.
            byte[] frame = new byte[1000];
            ByteBuffer.wrap(frame).putInt(1).put((byte) (key ? 0x65 : 0x41)).putLong(number);
            send(to, 0, key ? 1 : 0, pts, frame);
            byte[] audio = new byte[64];
            ByteBuffer.wrap(audio).putLong(number);
            send(to, 1, 0, pts, audio);
        } catch (IOException e) {
            // the phone is not listening (yet): the stream goes on
        }
    }

    private void send(InetSocketAddress to, int kind, int flags, long pts, byte[] data) throws IOException {
        ByteBuffer packet = ByteBuffer.allocate(10 + data.length);
        packet.put((byte) kind).put((byte) flags).putLong(pts).put(data);
        udp.send(new DatagramPacket(packet.array(), packet.capacity(), to));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new TreeMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return query;
    }

    private static byte[] json(JsonObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A refused command's answer, as the SDK reads it (StatusResponseException). */
    private static byte[] error(int status) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        return json(json);
    }
}
