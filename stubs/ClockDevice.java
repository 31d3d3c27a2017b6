// Stand-in for the clock device's REST API (fingerprint sensor, card reader, keypad, LEDs), served
// on https://127.0.0.1:443 as the device serves it on localhost. Holds the device's state; the
// template of a finger is derived from the finger's name, so the same finger gives the same template.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ClockDevice {
    public volatile String mode = "verify";
    public final Map<String, String> templates = new ConcurrentHashMap<>();   // id -> base64 template
    public final Map<String, String> leds = new TreeMap<>();                  // colour -> on/off
    public final BlockingQueue<String[]> cards = new LinkedBlockingQueue<>(); // {source, value}
    public final BlockingQueue<Integer> keys = new LinkedBlockingQueue<>();   // key codes
    public volatile String finger = null;                                    // name of the finger on the sensor
    public final java.util.List<String> ledLog = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HttpsServer server;

    // key names as typed, to the codes the keypad reports
    public static int keyCode(String name) {
        switch (name.toUpperCase()) {
            case "0": return 39;
            case "ENTER": return 40;
            case "CLEAR": return 42;
            default:
                if (name.matches("[1-9]")) return 29 + Integer.parseInt(name);
                if (name.toUpperCase().matches("F[1-8]")) return 57 + Integer.parseInt(name.substring(1));
                throw new IllegalArgumentException("no such key: " + name);
        }
    }

    public static String templateOf(String fingerName) throws Exception {
        byte[] seed = MessageDigest.getInstance("SHA-256").digest(fingerName.getBytes(StandardCharsets.UTF_8));
        byte[] template = new byte[384];
        for (int i = 0; i < template.length; i++) template[i] = (byte) (seed[i % seed.length] ^ (i * 31));
        return Base64.getEncoder().encodeToString(template);
    }

    public void start() throws Exception {
        server = Https.server("127.0.0.1", Integer.getInteger("stubs.clockPort", 443));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private static boolean print(String s) {
        System.out.println("[clock] " + s);
        return false;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = Https.body(ex);
            Map<String, String> form = Https.form(ex, body);
            if (!path.endsWith("/oneshot")) System.out.println("[clock] " + method + " " + path + (form.isEmpty() ? "" : " " + form.keySet()));
            if (path.startsWith("/api/fingerprint/capture/")) {
                if (finger == null) { Https.reply(ex, 400, "{\"errorCode\":\"NO_FINGER\"}"); return; }
                Https.reply(ex, 200, new JSONObject().put("packets", new JSONArray().put(templateOf(finger))).put("Quality", 90).toString());
            } else if (path.equals("/api/fingerprint/verify")) {
                if (finger == null) { Https.reply(ex, 400, "{\"errorCode\":\"NO_FINGER\"}"); return; }
                if (templateOf(finger).equals(form.get("templates"))) {
                    Https.reply(ex, 200, new JSONObject().put("badge", form.get("count")).put("score", 99).toString());
                } else {
                    Https.reply(ex, 500, "{\"errorCode\":\"NO_MATCH\"}");
                }
            } else if (path.equals("/api/fingerprint/identify")) {
                String live = finger == null ? null : templateOf(finger);
                for (Map.Entry<String, String> e : templates.entrySet()) {
                    if (e.getValue().equals(live)) {
                        Https.reply(ex, 200, new JSONObject().put("badge", e.getKey()).put("score", 99).toString());
                        return;
                    }
                }
                Https.reply(ex, 404, "{\"errorCode\":\"NOT_FOUND\"}");
            } else if (path.equals("/api/fingerprint/mode")) {
                if (method.equals("POST")) mode = form.get("mode");
                Https.reply(ex, 200, new JSONObject().put("mode", mode).toString());
            } else if (path.equals("/api/templates")) {
                Https.reply(ex, 200, new JSONObject().put("badges", new JSONArray(new TreeMap<>(templates).keySet())).toString());
            } else if (path.startsWith("/api/templates/")) {
                String id = path.substring("/api/templates/".length());
                if (method.equals("POST")) {
                    templates.put(id, form.get("template"));
                    Https.reply(ex, 200, "{}");
                } else if (!templates.containsKey(id)) {
                    Https.reply(ex, 404, "{\"errorCode\":\"NOT_FOUND\"}");
                } else if (method.equals("DELETE")) {
                    templates.remove(id);
                    Https.reply(ex, 200, "{}");
                } else {
                    Https.reply(ex, 200, new JSONObject().put("template", templates.get(id)).toString());
                }
            } else if (path.equals("/api/led")) {
                JSONObject led = new JSONObject(new String(body, StandardCharsets.UTF_8));
                synchronized (leds) { leds.put(led.getString("colour"), led.getString("mode")); }
                ledLog.add(led.getString("colour") + " " + led.getString("mode"));
                Https.reply(ex, 200, "{}");
            } else if (path.equals("/api/reader/oneshot")) {
                String[] card = cards.poll(1, TimeUnit.SECONDS);
                if (card == null) Https.reply(ex, 204, null);
                else if (print("card " + card[1])) return;
                else Https.reply(ex, 200, new JSONObject().put("source", card[0]).put("readValue", card[1]).toString());
            } else if (path.equals("/api/keypad/oneshot")) {
                Integer key = keys.poll(1, TimeUnit.SECONDS);
                if (key == null) Https.reply(ex, 204, null);
                else if (print("key " + key)) return;
                else Https.reply(ex, 200, new JSONObject().put("code", key).toString());
            } else {
                Https.reply(ex, 404, "{\"errorCode\":\"NO_SUCH_CALL\"}");
            }
        } catch (java.io.IOException e) {
            ex.close(); // the client went away
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }
}
