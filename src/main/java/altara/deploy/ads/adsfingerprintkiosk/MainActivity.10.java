package altara.deploy.ads.adsfingerprintkiosk;
import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import altara.deploy.ads.adsfingerprintkiosk.Util.ATSManager;
import altara.deploy.ads.adsfingerprintkiosk.Util.ClockAPI;
import altara.deploy.ads.adsfingerprintkiosk.Util.JSONParser;
import altara.deploy.ads.adsfingerprintkiosk.Util.TimeClockRestAPI;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static ClockAPI clockAPI;
    public static String m_EmployeeID = "";

    private TextView m_BottomMessage;

    private Context context = this;

    private int sizeofTemplate;
    private byte[] templateArray;

    String m_FingerMode = "";
    public boolean m_UseBadgeIDasPIN = false;
    private Handler m_ReturnToDefaultHandle = new Handler();

    private void StartEnroll(final String _empID) {
        // The kiosk falls back to its default screen after 15 seconds even if the capture call
        // never answers; a second 3-second return is queued once a response arrives.
        m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, 15000);

        Call <ResponseBody> req = clockAPI.CaptureTemplate(_empID);

        req.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                boolean bdone = false;

                try {
                    if (response.code() == 200) {
                        processResponse(response.body().string());

                        bdone = true;

                    } else {

                        // On a non-200 reply the error body is expected to be JSON carrying an
                        // "errorCode" field; anything else ends up in the JSONException branch and
                        // shows FAILED.
                        String errors = response.errorBody().string();
                        ADSInteraction.ADSLog("Enroll Response", errors);

                        JSONObject jobj = new JSONObject(errors);
                        String errormessage = "Error [" + jobj.getString("errorCode") + "]";
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    ADSInteraction.ADSLog("Enroll Error", e1.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    ADSInteraction.ADSLog("Enroll Error", e.getMessage());
                }

                // The order matters here: SaveActiveTemplate writes whatever processResponse just
                // left in templateArray and sizeofTemplate, so it is only reached after a 200
                // response was parsed.
                if (bdone) {
                    PlayConfirmation();
                    m_BottomMessage.setText("Finger Enrolled Successfully!");
                    SaveActiveTemplate(_empID);
                    // Enrollment records the bare employee ID as pending, while removal records
                    // the same ID prefixed with "-".
                    ADSInteraction.AddPendingTemplate(_empID);
                } else {
                    m_BottomMessage.setText("FAILED");
                }

                m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, 3000);
            }

            private String processResponse(String responseMessage) {
                Log.i("ADS Fingerprint Kiosk", "Response : " + responseMessage);
                String message = "";
                try {
                    JSONObject jresult = new JSONObject(responseMessage);
                    String base64Template = (String) jresult.getJSONArray("packets").get(0);

                    byte[] bintemplate = ADSInteraction.base64Decode(base64Template);

                    // sizeofTemplate is set before the copy because SaveActiveTemplate writes
                    // exactly this many bytes from templateArray later.
                    sizeofTemplate = bintemplate.length;

                    // This copies into the existing templateArray without resizing it, so
                    // templateArray must already be allocated and at least as long as the decoded
                    // template.
                    for (int ix = 0; ix < sizeofTemplate; ix++) {
                        templateArray[ix] = bintemplate[ix];
                    }

                    message = "New Quality [" + jresult.getString("Quality") + "]";

                } catch (JSONException e) {
                    Log.e("ADS Fingerprint Kiosk", e.toString());
                    message = "Failure";
                }

                return message;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("ADS Fingerprint Kiosk", t.toString());
            }
        });
    }

    public void SaveTemplate(String _empID, String _template) {
        SetActiveTemplate(_template);

        SaveActiveTemplate(_empID);
    }

    /**
     * Deleting a file that is not there is a no-op, and failures are ignored, so this can be
     * called for any employee ID.
     */
    private void RemoveTemplateFile(String _empID) {
        try {
            String filename = ADSInteraction.m_FolderPath + "/Templates/" + _empID + ".finger";

            File file = new File(filename);

            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Writes the first sizeofTemplate bytes of templateArray to <folder>/Templates/<empID>.finger,
     * replacing any earlier file for that employee. Any I/O error is dropped silently.
     */
    private void SaveActiveTemplate (String _empID) {
        try {
            String filename = ADSInteraction.m_FolderPath + "/Templates/" + _empID + ".finger";

            FileOutputStream fos = new FileOutputStream(filename);

            for (int ix = 0; ix < sizeofTemplate; ix++) {
                fos.write(templateArray[ix]);
            }

            fos.close();

        } catch (Exception e) {
        }
    }

    /**
     * Returns true only if the file opened and was read. At most templateArray.length bytes are
     * read. An empty file makes read return -1, so sizeofTemplate becomes -1 and a later save
     * writes nothing.
     */
    private boolean LoadActiveTemplate (String _empID) {
        boolean succeeded = false;

        try {
            String filename = ADSInteraction.m_FolderPath + "/Templates/" + _empID + ".finger";

            File file = new File(filename);
            FileInputStream fis = new FileInputStream(file);
            sizeofTemplate = fis.read(templateArray);
            fis.close();

            succeeded = true;
        } catch (Exception e) {
        }

        return succeeded;
    }

    ////////////////////////////////////////////////////
    private static boolean m_ReaderOK = false;

    /////////////////////////////////
    private void startBarcodeThread() {
        new Thread(new Runnable() {
            public void run() {
                clearBuffer();
                // m_ReaderOK is static and is checked only between requests, so PauseReader takes
                // effect after the current request finishes.
                while (m_ReaderOK) {
                    readFromReader();
                }
            }
        }).start();
    }

    /**
     * Drains readings left over from before the loop starts. Each pass makes two oneshot requests
     * and throws both results away. The loop stops once the second request of a pass returns null,
     * meaning no body or an I/O error.
     */
    private void clearBuffer(){
        do {
            getStringOneshot();
        } while (getStringOneshot() != null); //clear buffer.
    }

    private void readFromReader() {

        String message = getStringOneshot();
        if (message != null && !message.isEmpty()) {
            processResponse(message);
        }
    }

    /**
     * Returns null for a missing body or an I/O error, so callers treat null as "nothing read".
     */
    private String getStringOneshot() {
        Response<ResponseBody> response = null;
        try {
            response = clockAPI.getProxOneshot().execute();
            if (response == null) {
                return null;
            } else {
                if (response.body() != null) {
                    return response.body().string();
                } else {
                    return null;
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * This runs on the polling thread. The result is posted to the UI thread because PlayBeep and
     * VerifyEmployeeID touch the UI.
     */
    private void processResponse(String message) {
        Log.d("ADS Fingerprint Kiosk", "Processing : " + message);

        try {
            JSONObject js = new JSONObject(message);

            String source = js.getString("source");
            String readvalue = js.getString("readValue");
            js.toString();

            if (!readvalue.isEmpty()) {
                if (source.compareTo("MiFare") == 0) {
                    // readValue arrives as a decimal number. Example: "305419896" becomes hex
                    // "12345678", which is then passed through ReverseHexes and upper-cased.
                    String host = Long.toHexString(Long.parseLong(readvalue));
                    String hex = ReverseHexes(host).toUpperCase();

                    // keep only the last 12 hex digits
                    while (hex.length() > 12) {
                        hex = hex.substring(1);
                    }

                    // The barcode path builds an "NFC-MIFARE:"-prefixed ID directly, while
                    // ProxyResponseReceiver maps the same hex through GetIDFromButton.
                    readvalue = "NFC-MIFARE:" + hex;
                }

                final String readValue = readvalue;

                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String employeeID = readValue;

                        PlayBeep();

                        VerifyEmployeeID(employeeID);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ADSInteraction.ADSLog("json reader response", e.getMessage());
        }
    }

    /**
     * Produces {"Password":{"ATS_UCSPassword":...},"Action":...}. The nested object is added
     * before it is filled, which still works because the same instance is mutated.
     */
    private String createJsonRequest(String _uscPassword, String _action) throws JSONException {
        JSONObject jsonRoot = new JSONObject();

        JSONObject js = new JSONObject();
        jsonRoot.put("Password", js);
        js.put("ATS_UCSPassword", _uscPassword);

        jsonRoot.put("Action", _action);

        return jsonRoot.toString();
    }

    /**
     * Same shape as the shorter overload, plus a "Host" object holding URL, username and host
     * password. js is reassigned so the Password block gets its own object.
     */
    private String createJsonRequest(String _uscHost,
                                     String _uscUsername, String _uscPassword,
                                     String _uscPassword2, String _action) throws JSONException {
        JSONObject jsonRoot = new JSONObject();

        JSONObject js = new JSONObject();
        jsonRoot.put("Host", js);
        js.put("ATS_HostURL", _uscHost);
        js.put("ATS_HostUsername", _uscUsername);
        js.put("ATS_HostPassword", _uscPassword);

        js = new JSONObject();
        jsonRoot.put("Password", js);
        js.put("ATS_UCSPassword", _uscPassword2);

        jsonRoot.put("Action", _action);

        return jsonRoot.toString();
    }

    public void PauseReader() {
        m_ReaderOK = false;
    }

    /**
     * Every call starts a new polling thread. Calling it again while a thread is still running
     * leaves two threads reading the same reader.
     */
    public void ResumeReader() {
        m_ReaderOK = true;

        startBarcodeThread();
    }

    ////////////////
    // UCS
    ////////////////
    private void initUpgradeReceiver() {
    }

    private void sendBroadcastToClockSetup(String _request) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction("request_to_clock_action");
        intent.putExtra("request_to_clock_key", _request);

        String permission = "com.accutime.permission.ready.set.broadcast";

        this.sendBroadcast(intent, permission);
    }

    private PinningResponseReceiver _pinningReceiver;

    /**
     * The receiver unregisters itself after the first response, so StartPinning has to be called
     * again before every pinning broadcast that expects a reply.
     */
    public void StartPinning() {
        IntentFilter intentFilter = new IntentFilter("clock_response_action");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        _pinningReceiver = new PinningResponseReceiver();
        registerReceiver(_pinningReceiver, intentFilter);
    }

    private void sendPinningBroadcast (String _host, String _password, String _task) {
        JSONObject jsonRoot = new JSONObject();

        // Each field is set in its own try, so a failure on one key still lets the others and the
        // broadcast go out.
        try {
            JSONObject js = new JSONObject();
            jsonRoot.put("Kiosk_App_Settings", js);

            js.put("ATS_KioskPackageName", _host);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject js = new JSONObject();
            jsonRoot.put("Password", js);
            js.put("ATS_UCSPassword", _password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonRoot.put("Action", _task);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction("request_to_clock_action");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("request_to_clock_key", jsonRoot.toString());

        String permission = "com.accutime.permission.ready.set.broadcast";
        this.sendBroadcast(intent, permission);

        SetMessageText("waiting...");
    }

    private StartupResponseReceiver _startupReceiver = null;

    /**
     * Like pinning, this receiver is one-shot and also listens on "clock_response_action". If both
     * are registered, one response reaches both of them.
     */
    public void StartCreateStartup() {
        IntentFilter intentFilter = new IntentFilter("clock_response_action");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        _startupReceiver = new StartupResponseReceiver();
        this.registerReceiver(_startupReceiver, intentFilter);
    }

    public void setStartupApp(String _startupApp, String _password) {
        JSONObject jsonRoot = new JSONObject();

        try {
            JSONObject attr = new JSONObject();
            attr.put("Startup Application", _startupApp);

            jsonRoot.put("User Experience", attr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendStartupBroadcast(jsonRoot, _password);
    }

    /**
     * Mutates the caller's jsonRoot by adding Password and Action before sending it.
     */
    private void sendStartupBroadcast(JSONObject jsonRoot, String _password) {
        try {
            JSONObject attr = new JSONObject();
            attr.put("ATS_UCSPassword", _password);

            jsonRoot.put("Password", attr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonRoot.put("Action", "Modify Parameters");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction("request_to_clock_action");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("request_to_clock_key", jsonRoot.toString());

        String permission = "com.accutime.permission.ready.set.broadcast";
        this.sendBroadcast(intent, permission);
    }

    //////////////
    //Broadcast Receivers
    //////////////
    public class PinningResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("clock_response_key");

            ADSInteraction.ADSLog("pinning", message);

            // The receiver is unregistered on its first message, so any later progress broadcasts
            // carrying "Download Kiosk APK" are not received.
            SetDelay(1);

            MainActivity.this.unregisterReceiver(_pinningReceiver);

            if(message != null) {
                Toast.makeText(context,"[" + message + "]",Toast.LENGTH_LONG).show();
            }

            final String percentage = intent.getStringExtra("Download Kiosk APK");
            if (percentage != null) {
                SetMessageText("APK Download: " + percentage);
            }
        }
    }

    public class StartupResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("ADS Fingerprint Kiosk", "Got a response");

            String message = intent.getStringExtra("clock_response_key");

            ADSInteraction.ADSLog("startup", message);

            MainActivity.this.unregisterReceiver(_startupReceiver);

            if(message != null) {
                Toast.makeText(context,message,Toast.LENGTH_LONG).show();
            }
        }
    }

    public class ProxyResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("pxy out message");
            String source  = intent.getStringExtra("pxy out source");

            // Both extras are required; a reading that lacks its source is ignored.
            if (message != null && source != null) {

                if (source.compareTo("MiFare") == 0) {
                    String host = Long.toHexString(Long.parseLong(message));
                    String hex = ReverseHexes(host).toUpperCase();

                    // keep only the last 12 hex digits
                    while (hex.length() > 12) {
                        hex = hex.substring(1);
                    }

                    message = ADSInteraction.GetIDFromButton(ADSInteraction.m_Context, hex, m_UseBadgeIDasPIN);
                }

                PlayBeep();

                VerifyEmployeeID(message);
            }
        }
    }

    public class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("kpd out message");

            if (message != null) {
                keypadButtonPressed(message);
            }
        }
    }

    ///////////
    protected class AsyncRemoveFinger extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String employee_num = "";
                // This compares string references rather than contents; either way employee_num
                // ends up holding params[0] or "".
                if (params[0] != "") {
                    employee_num = (String) params[0];
                }

                // This runs off the UI thread, so SetMessageText and SetBottomMessageText are
                // called from a background thread.
                if (ATSManager.runDeleteTemplateNew(ADSInteraction.m_Context, clockAPI, employee_num)) {
                    ATSManager.FlickerLED(clockAPI, "green");
                    SetMessageText("Fingerprint Template Removed!");
                    // The local template file is removed only after the clock reports a successful
                    // delete, so a failed delete leaves the local copy in place.
                    ADSInteraction.AddPendingTemplate("-" + employee_num);
                    RemoveTemplateFile(employee_num);
                 } else {
                    ATSManager.FlickerLED(clockAPI, "red");
                    SetMessageText("Unable to remove template");
                }

                SetBottomMessageText(employee_num);
            } catch (Exception e) {
                ADSInteraction.ADSLog("async remove finger", e.getMessage());
            }

            String message = "";
            return message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String message) {
        }
    }

    protected class AsyncRegisterDevice extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String message = "";

            TimeClockRestAPI timeClockService = new TimeClockRestAPI();
            JSONObject result = null;
            try {
                // params must hold at least three values, in the order registerAccountNew expects.
                // A thrown exception's message is returned in place of the result message.
                result = timeClockService.registerAccountNew(
                        params[0],
                        params[1],
                        params[2]);

                JSONParser jParser = new JSONParser();
                message = jParser.getResultMessage(result);
            } catch (Exception e) {
                Log.d("AsyncLogin", e.getMessage());
                message = e.getMessage();
            }

            return message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Toast.makeText(MainActivity.this, "Registering Device...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    protected class AsyncEnrollFinger extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            try {

                // This reads the static ID once, so changes made to it after the task starts do
                // not affect this run.
                String m_EmployeeID = MainActivity.m_EmployeeID;

                // Outside verify mode, any existing template is deleted first so that the capture
                // replaces it instead of adding to it.
                if (m_FingerMode.compareTo(ATSManager.VERIFY_MODE) != 0) {
                    if (ATSManager.runDeleteTemplateNew(ADSInteraction.m_Context, clockAPI, m_EmployeeID)) {
                        ATSManager.FlickerLED(clockAPI, "green");
                    }
                }

                SetFingerImage (0);
                SetBottomMessageText("Place your finger on the scanner");
                ATSManager.startCaptureTemplate(ADSInteraction.m_Context, clockAPI, m_EmployeeID, m_FingerMode);

            } catch (Exception e) {
                ADSInteraction.ADSLog("async enroll finger", e.getMessage());
            }

            String message = "";

             return message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String message) {

        }
    }

    /**
     * Maps 0-9 to '0'-'9' and 10-15 to 'a'-'f'; for example, 11 gives 'b'. Inputs outside 0-15 are
     * not checked and give other characters.
     */
    public static char toHexChar(int i) {
        if (i >= 0 && i <= 9) {
            return (char)('0' + i);
        } else {
            return (char)('a' + (i-10));
        }
    }

    public void TestBeeping()
    {
    }

    public void cmdPause(View v) {

    }

}
