// Stand-in for the kiosk vendor's servers (file, sync, status, account, database upload and FieldTrack
// hosts). The hosts file beside this file maps their names to 127.0.0.2, where this serves http on 80
// and https on 443. Data is kept per CompanyID/Folder under the data folder: it serves FIELDDEF.TXT
// (the field definition reply), KEYLIST.DEF and timeclock/*.txt command files from there, and stores
// what the kiosk sends under received/. The account call always answers not licensed ("0").
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONObject;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves plain HTTP and HTTPS on one host address, and both servers pass every request to the same
 * handler. The handler keys on the last segment of the URL path, parses the form fields and
 * replies with status 200, or with 500 and an ERROR line if handling throws. Most replies are
 * fields joined by the delimiter marker. Account setups are kept in memory by serial and clock
 * statuses by product id, while uploads are written or appended under received folders in the data
 * folder. start must run before any request arrives, and stop shuts both servers down at once.
 */
public class VendorServer {
    static final String D = "<adsdelimiter>";
    public final File root;
    public final Map<String, String> setups = new ConcurrentHashMap<>();     // serial -> options string
    public final Map<String, Map<String, String>> statuses = new ConcurrentHashMap<>(); // serial -> clock status
    private HttpServer http;
    private HttpsServer https;

    public VendorServer(File root) {
        this.root = root;
    }

    public void start() throws Exception {
        String host = System.getProperty("stubs.vendorHost", "127.0.0.2");
        http = HttpServer.create(new InetSocketAddress(host, Integer.getInteger("stubs.vendorHttpPort", 80)), 50);
        https = Https.server(host, Integer.getInteger("stubs.vendorHttpsPort", 443));
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    public File folder(String company, String folder) {
        File f = new File(root, company + "/" + folder);
        f.mkdirs();
        return f;
    }

    private String read(File f) throws Exception {
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    private void store(File dir, String name, String content, boolean append) throws Exception {
        File received = new File(dir, "received");
        received.mkdirs();
        Files.write(new File(received, name).toPath(), content.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
    }

    private void handle(HttpExchange ex) {
        try {
            String page = ex.getRequestURI().getPath();
            page = page.substring(page.lastIndexOf('/') + 1);
            byte[] body = Https.body(ex);
            Map<String, String> f = Https.form(ex, body);
            String host = ex.getRequestHeaders().getFirst("Host");
            System.out.println("[vendor] " + host + " " + page + " " + f.getOrDefault("ACTION", f.getOrDefault("Action", f.getOrDefault("action", ""))));
            Https.reply(ex, 200, answer(page, f, body));
        } catch (Exception e) {
            e.printStackTrace();
            try { Https.reply(ex, 500, "ERROR" + D + e + D); } catch (Exception ignored) { ex.close(); }
        }
    }

    private String answer(String page, Map<String, String> f, byte[] body) throws Exception {
        switch (page) {
            case "getfielddefex.php":
            case "getfielddefextest.php": {
                String[] cf = f.getOrDefault("Folder", "/").split("/", 2);
                File def = new File(folder(cf[0], cf.length > 1 ? cf[1] : ""), "FIELDDEF.TXT");
                return def.isFile() ? read(def) : "SUCCESS" + D;
            }
            case "runfiles.php": {
                File file = new File(folder(f.get("CompanyID"), f.get("folder")), new File(f.get("fname")).getName());
                return file.isFile() ? "SUCCESS" + D + read(file) + D : "NOFILE";
            }
            case "gettimeclockfile.php": {
                File[] files = new File(folder(f.get("COMPANYID"), f.get("FOLDER")), "timeclock").listFiles();
                StringBuilder out = new StringBuilder("SUCCESS" + D);
                if (files != null) {
                    java.util.Arrays.sort(files);
                    for (File file : files) out.append(file.getName()).append(D).append(read(file)).append(D);
                }
                return out.toString();
            }
            case "adsdtdataexandroid.php": {
                File dir = f.containsKey("COMPANYID") ? folder(f.get("COMPANYID"), f.get("FOLDER")) : folder(f.getOrDefault("FOLDER", "unknown"), "");
                String action = f.get("ACTION");
                if ("RawSend".equals(action)) {
                    String raw = f.getOrDefault("RAWFILE", "");
                    store(dir, "RawSend-" + f.get("TABLETID") + ".txt", raw, true);
                    return "SUCCESSUPLOAD" + D + raw.length() + D;
                }
                if ("LogSend".equals(action) || "LogAppend".equals(action)) {
                    String log = f.getOrDefault("LOGFILE", "");
                    store(dir, "log-" + new File(f.getOrDefault("LOGNAME", "log")).getName(), log, "LogAppend".equals(action));
                    return "SUCCESSUPLOAD" + D + log.length() + D;
                }
                return "ERROR" + D + "unknown action " + action + D;
            }
            case "TimeClockStatusAPI.aspx":
                statuses.put(f.getOrDefault("PRODUCTID", ""), f);
                return "SUCCESS";
            case "TimeClockEmployeeStatusAPI.aspx":
            case "TimeClockFingerprintAPI.aspx":
                store(folder("status", ""), page + ".txt", f + "\n", true);
                return "SUCCESS";
            case "adsfp_uploaddatabase.aspx":
                store(folder("uploads", ""), new File(f.getOrDefault("strFileName", "upload.db")).getName(), f.getOrDefault("employee", ""), false);
                return "SUCCESS";
            case "empjsontest.aspx":
                return read(new File(root, "testbadges.txt"));
            case "fieldevents":
                store(folder("fieldtrack", ""), "events.json", new String(body, StandardCharsets.UTF_8) + "\n", true);
                return "{\"status\":\"ok\"}";
            case "TimeClockAccountAPI.aspx":
                return account(f).toString();
            default:
                return "ERROR" + D + "no such page " + page + D;
        }
    }

    private JSONObject account(Map<String, String> f) throws Exception {
        String serial = f.getOrDefault("SerialID", "");
        switch (f.getOrDefault("ACTION", "")) {
            case "GETSETUP":
                return setups.containsKey(serial)
                        ? new JSONObject().put("Successful", true).put("Value", setups.get(serial))
                        : new JSONObject().put("Successful", false).put("Value", "");
            case "SAVESETUP":
                setups.put(serial, f.getOrDefault("Options", ""));
                return new JSONObject().put("Successful", true).put("Value", "Saved");
            case "ACCOUNTINFO":
                // this stand-in never licenses a kiosk
                return new JSONObject().put("Successful", true).put("Value", "0");
            default:
                store(folder("account", ""), serial + ".txt", f + "\n", true);
                return new JSONObject().put("Successful", true).put("Value", "OK");
        }
    }
}
