package altara.deploy.ads.adsfingerprintkiosk.Util;

import altara.deploy.ads.adsfingerprintkiosk.MainActivity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Polls the clock's keypad, as the card reader is polled, and broadcasts each key as a
 * "KeypadAction" intent whose "kpd out message" is the key's code followed by a space.
 */
public class KeypadThread extends Thread {

    private final Context m_Context;
    /**
     * volatile so that terminate(), called from another thread, is seen by the loop.
     */
    private volatile boolean m_Running = true;

    public KeypadThread(Context context) {
        m_Context = context;
    }

    public void terminate() {
        m_Running = false;
    }

    @Override
    public void run() {
        // There is no pause between successful polls; a 204 or a 200 with no body is simply polled
        // again.
        while (m_Running) {
            try {
                Response<ResponseBody> response = MainActivity.clockAPI.getKeypadOneshot().execute();
                if (response.code() == 200 && response.body() != null) {
                    JSONObject key = new JSONObject(response.body().string());
                    Intent intent = new Intent("KeypadAction");
                    // For example, code 5 is sent as "5 ".
                    intent.putExtra("kpd out message", key.getInt("code") + " ");
                    m_Context.sendBroadcast(intent);
                }
            } catch (Exception e) {
                // the keypad is not reachable: try again a second later
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    // An interrupt during the back-off sleep ends the thread. Otherwise only
                    // terminate() stops it.
                    return;
                }
            }
        }
    }
}
