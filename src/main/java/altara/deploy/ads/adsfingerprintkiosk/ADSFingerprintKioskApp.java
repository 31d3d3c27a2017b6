/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * reach it, and builds one Volley request queue on first use that every later caller shares.
 */
package altara.deploy.ads.adsfingerprintkiosk;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The kiosk's Application: holds the one Volley queue that all server traffic goes through.
 */
public class ADSFingerprintKioskApp extends Application {

    private static ADSFingerprintKioskApp m_Instance;
    private RequestQueue m_RequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        m_Instance = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized ADSFingerprintKioskApp getInstance() {
        return m_Instance;
    }

    public RequestQueue getRequestQueue() {
        if (m_RequestQueue == null) {
            m_RequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return m_RequestQueue;
    }
}
