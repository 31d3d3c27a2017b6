/*
 * Posts form-encoded requests to one fixed account endpoint and parses each reply as a JSON
 * object. Each public method only names an action and its fields, and all of them go through post.
 * Calls block for up to the connect and read timeouts. Any network or JSON error is thrown to the
 * caller.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Synchronous client of the vendor's account API: each call posts a form and returns the server's
 * JSON reply ({"Successful": ..., "Value": ...}).
 */
public class TimeClockRestAPI {

    private static final String URL_BASE = "https://api.timeclock-service.example/zInterface/TimeClockAccountAPI.aspx";

    public JSONObject registerAccountNew(String serial, String url, String name) throws Exception {
        return post("REGISTER", "SerialID", serial, "Url", url, "Name", name);
    }

    public JSONObject getSetupJim(String serial) throws Exception {
        return post("GETSETUP", "SerialID", serial);
    }

    public JSONObject saveSetupJim(String serial, String options) throws Exception {
        return post("SAVESETUP", "SerialID", serial, "Options", options);
    }

    public JSONObject saveAppVersion(String serial, String version) throws Exception {
        return post("SAVEVERSION", "SerialID", serial, "Version", version);
    }

    public JSONObject getAccountInformation(String serial) throws Exception {
        return post("ACCOUNTINFO", "SerialID", serial);
    }

    // posts ACTION and the name/value pairs as a form
    private JSONObject post(String action, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder("ACTION=" + action);
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append('&').append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1] == null ? "" : nameValues[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(URL_BASE).openConnection();
        try {
            conn.setConnectTimeout(7500);
            conn.setReadTimeout(7500);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // For codes of 400 and above the error stream is read, so the server's error body is
            // parsed and returned instead of getInputStream throwing.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The reply has to be a JSON object; anything else throws.
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
