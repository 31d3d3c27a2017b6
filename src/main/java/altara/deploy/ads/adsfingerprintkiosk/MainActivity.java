package altara.deploy.ads.adsfingerprintkiosk;

import altara.deploy.ads.adsfingerprintkiosk.Util.ADSEmployee;
import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import altara.deploy.ads.adsfingerprintkiosk.Util.ATSManager;
import altara.deploy.ads.adsfingerprintkiosk.Util.ClockAPI;
import altara.deploy.ads.adsfingerprintkiosk.Util.KeypadThread;
import altara.deploy.ads.adsfingerprintkiosk.Util.Signature;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

public class MainActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String TAG = "ADS Fingerprint Kiosk";
    public static ClockAPI clockAPI;
    private static List<String> m_ProfileItems = new ArrayList<>();
    private static List<String> m_ProfileDescription = new ArrayList<>();
    private static String m_Action = "";
    public static String m_EmployeeID = "";
    public static String m_EmployeeScan = "";
    private static boolean m_ReaderOK = false;
    private Context context = this;
    private KeypadThread keypadThread;
    private TextView m_TopMessage, m_BottomMessage;
    private TextView m_PinEntry;
    public static MainActivity instance = null;
    public int m_LockStatus=0;
    public static ADSEmployee m_MyEmployee = null;
    private static int CURRENT_LEVEL;
    private static final String ACTION_KEY = "Action";
    private static final String USER_EXPERIENCE_OBJECT_KEY = "User Experience";
    private static final String KEY_STARTUP_APPLICATION = "Startup Application";
    private static final String MODIFY_PARAMETERS_ACTION = "Modify Parameters";
    private static final String PASSWORD_KEY = "Password";
    private static final String KEY_VAR_PASSWORD = "ATS_UCSPassword";
    private static final String ACTION_DOWNLOAD_KIOSK_APK = "Download Kiosk APK";

    public static final String CLOCK_SETUP_JSON_RESPONSE_EXTRA = "clock_setup_json_response";
    public static final String RECEIVER_PERMISSION = "com.accutime.permission.ready.set.broadcast";
    public static final String REQUEST_ACTION = "request_to_clock_action";
    public static final String REQUEST_EXTRA_KEY = "request_to_clock_key";
    public static final String RESPONSE_ACTION = "clock_response_action";
    public static final String RESPONSE_KEY = "clock_response_key";

    private static final int SET_SINGLE = 0;
    private static final int SET_MULTIPLE = 1;
    private static final int SET_PENDING = 2;
    private static final int SET_PENDINGOPTION = 3;

    private PinningResponseReceiver _pinningReceiver;
    private StartupResponseReceiver _startupReceiver;
    private ProxyResponseReceiver proxyReceiver;
    private ResponseReceiver receiver;
    private IntentFilter barcodeFilter;
    private AlertDialog fingerPrompt;
    IntentFilter[] mNdefExchangeFilters;
    NfcAdapter mNfcAdapter;
    PendingIntent mNfcPendingIntent;
    IntentFilter[] mWriteTagFilters;
    private String m_KeypadInputBuffer;
    private ScheduledFuture m_ScheduledReboot;
    private String m_SigPath;
    private Signature m_Signature;
    private int sizeofTemplate;
    private byte[] templateArray;

    /**
     * Current view state; the runnables pass it to UpdateView so the same screen is redrawn.
     */
    private int m_State = 0;
    public boolean m_UseAnySupervisor = false;
    private int m_EntryStatus = 0;
    private int m_SupervisorOverride = 0;
    private int[] m_ButtonList;
    /**
     * Interval in minutes shared by the periodic template and data runnables.
     */
    private static int _minutes=30;

    FrameLayout ff1;
    FrameLayout ff2;
    FrameLayout ff3;
    FrameLayout ff4;
    public static final int VIEW_DEFAULT = 0;
    public static final int VIEW_SCANTYPE = 1;
    public static final int VIEW_PROFILESELECTION = 2;
    public static final int VIEW_ENROLL = 3;
    public static final int VIEW_WAITING = 4;
    public static final int VIEW_OPTIONS = 5;
    public static final int VIEW_MESSAGE = 6;
    public static final int VIEW_PINENTRY = 7;
    public static final int VIEW_FINGER = 8;
    public static final int VIEW_PINENTRYFORENROLL = 9;
    public static final int VIEW_STATS = 10;
    public static final int VIEW_QUESTIONS = 11;
    public static final int VIEW_REGISTER = 12;
    public static final int VIEW_SIGNATURE = 13;
    public static final int VIEW_FINGER2 = 14;
    public static final int VIEW_DISPLAY = 15;
    public static final int VIEW_PAUSE = 16;
    public static final int VIEW_TEMPLATEPROMPT = 17;
    public static final int VIEW_OPTIONS2 = 18;

    String m_FingerMode = "";
    public boolean m_UseBadgeIDasPIN = false;
    public boolean m_DoNotTrimID = false;
    boolean m_EnableFailsafe = false;
    String m_FailID;
    int m_FailAttempt=0;
    String m_FailTimeStamp ="";
    int m_BackAction=0;
    boolean m_UseLogoutPrompts = false;
    boolean m_AssociateLogins = false;
    boolean m_AllowProfileOverride = false;
    int m_SetOverride = 0;
    int m_PromptIndex=0;
    List<String> m_PromptResponse;
    String _pendingMode = "";
    public static final String LOGIN_ACTION = "SLOGIN";
    public static final String LOGOUT_ACTION = "SLOGOT";
    public static final String BREAKSTART_ACTION = "BBREAK";
    public static final String BREAKEND_ACTION = "EBREAK";
    public static final String LUNCHSTART_ACTION = "BLUNCH";
    public static final String LUNCHEND_ACTION = "ELUNCH";
    public static final String LUNCHENDINSERT_ACTION = "ILUNCH";
    public static final String GROUP_EMPLOYEE_ID = "*ALL*";
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    boolean m_ScanFirstEnabled = false;
    boolean m_UseKeyboard = true;
    boolean m_CaptureTemperature = false;
    boolean m_SkipProfileEntry = false;
    boolean m_UseCustomText = false;
    boolean m_UseBiometric = false;
    boolean m_UseBulkMode = false;
    boolean m_IN_BULK = false;
    boolean m_SyncHRDBEmployees = false;
    boolean m_EnableLunchLock = false;
    boolean m_EnableEndLunchInsert = false;


    public boolean m_WebFileSendLog = false;
    public boolean m_WebFileSetPinning = false;
    public boolean m_WebFileRestart = false;
    public boolean m_WebFileResend = false;
    public boolean m_WebSendDB = false;

    private static Set<MediaPlayer> activePlayers = new HashSet<>();

    private Handler m_TemplateGetHandle = new Handler();
    private Runnable m_TemplateGetRunnable = new Runnable() {
        @Override
        public void run() {
            // The template query runs off the main thread, while the rescheduling below stays on
            // the Handler's thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    ADSInteraction.SqlGetTemplates(MainActivity.this);
                }
            });
            m_TemplateGetHandle.removeCallbacks(m_TemplateGetRunnable);
            // Each periodic runnable removes any pending copy of itself before posting again, so
            // at most one instance stays queued; with _minutes at 30 the delay is 30*60*1000 =
            // 1800000 ms.
            m_TemplateGetHandle.postDelayed(m_TemplateGetRunnable,_minutes*60*1000);
        }
    };
    private Handler m_TemplateSendHandle = new Handler();
    private Runnable m_TemplateSendRunnable = new Runnable() {
        @Override
        public void run() {
            ADSInteraction.SendPendingTemplates(MainActivity.this);
            m_TemplateSendHandle.removeCallbacks(m_TemplateSendRunnable);
            m_TemplateSendHandle.postDelayed(m_TemplateSendRunnable,_minutes*60*1000);
        }
    };
    private Handler m_DataSendHandle = new Handler();
    private Runnable m_DataSendRunnable = new Runnable() {
        @Override
        public void run() {
            ADSInteraction.RetrieveData(MainActivity.this,1);
            m_DataSendHandle.removeCallbacks(m_DataSendRunnable);
            m_DataSendHandle.postDelayed(m_DataSendRunnable,_minutes*60*1000);
        }
    };

    private Handler m_DataGetHandle = new Handler();
    private Runnable m_DataGetRunnable = new Runnable() {
        @Override
        public void run() {
            // The interface is disabled while data is fetched; the code that re-enables it lives
            // outside this runnable.
            SetMessageText("Syncing Data...");
            EnableInterface(false);
            ADSInteraction.RetrieveData(MainActivity.this,0);
            m_DataGetHandle.removeCallbacks(m_DataGetRunnable);
            m_DataGetHandle.postDelayed(m_DataGetRunnable,_minutes*60*1000);
        }
    };
    private Handler m_DataGetKeylistHandle = new Handler();
    private Runnable m_DataGetKeylistRunnable = new Runnable() {
        @Override
        public void run() {
            ADSInteraction.GetFile(MainActivity.this,"KEYLIST.DEF");
            m_DataGetKeylistHandle.removeCallbacks(m_DataGetKeylistRunnable);
            m_DataGetKeylistHandle.postDelayed(m_DataGetKeylistRunnable,_minutes*60*1000);
        }
    };


    private Handler m_SyncActivityHandle = new Handler();
    private Runnable m_SyncActivityRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing pending callbacks first keeps a runnable posted more than once from opening
            // several sync screens; every sync variant uses request code 101 and differs only in
            // the "type" extra.
            m_SyncActivityHandle.removeCallbacks(m_SyncActivityRunnable);
            Intent intent = new Intent(getApplicationContext(), SyncActivity.class);
            intent.putExtra("type", "Full");
            startActivityForResult(intent, 101);
        }
    };
    private Handler m_SyncGetActivityHandle = new Handler();
    private Runnable m_SyncGetActivityRunnable = new Runnable() {
        @Override
        public void run() {
            m_SyncGetActivityHandle.removeCallbacks(m_SyncGetActivityRunnable);
            Intent intent = new Intent(getApplicationContext(), SyncActivity.class);
            intent.putExtra("type", "FullGet");
            startActivityForResult(intent, 101);
        }
    };
    private Handler m_SyncGetNewActivityHandle = new Handler();
    private Runnable m_SyncGetNewActivityRunnable = new Runnable() {
        @Override
        public void run() {
            m_SyncGetNewActivityHandle.removeCallbacks(m_SyncGetNewActivityRunnable);
            Intent intent = new Intent(getApplicationContext(), SyncActivity.class);
            intent.putExtra("type", "FullGetNew");
            startActivityForResult(intent, 101);
        }
    };
    private Handler m_SyncSaveActivityHandle = new Handler();
    private Runnable m_SyncSaveActivityRunnable = new Runnable() {
        @Override
        public void run() {
            m_SyncSaveActivityHandle.removeCallbacks(m_SyncSaveActivityRunnable);
            Intent intent = new Intent(getApplicationContext(), SyncActivity.class);
            intent.putExtra("type", "FullSave");
            startActivityForResult(intent, 101);
        }
    };
    private Handler m_SyncTemplateHandle = new Handler();
    private Runnable m_SyncTemplateRunnable = new Runnable() {
        @Override
        public void run() {
            m_SyncTemplateHandle.removeCallbacks(m_SyncTemplateRunnable);
            Intent intent = new Intent(getApplicationContext(), SyncActivity.class);
            intent.putExtra("type", "Template");
            startActivityForResult(intent, 101);
        }
    };

    private Handler m_SyncSendLogHandle = new Handler();
    private Runnable m_SyncSendLogRunnable = new Runnable() {
        @Override
        public void run() {
            m_SyncSendLogHandle.removeCallbacks(m_SyncSendLogRunnable);
            Intent intent = new Intent(getApplicationContext(), SyncActivity.class);
            intent.putExtra("type", "SendLog");
            startActivityForResult(intent, 101);
        }
    };

    private Handler m_SyncSendEmpLogHandle = new Handler();
    private Runnable m_SyncSendEmpLogRunnable = new Runnable() {
        @Override
        public void run() {
            m_SyncSendEmpLogHandle.removeCallbacks(m_SyncSendEmpLogRunnable);
            Intent intent = new Intent(getApplicationContext(), SyncActivity.class);
            intent.putExtra("type", "SendEmpLog");
            startActivityForResult(intent, 101);
        }
    };

    private Handler m_ImportTemplateHandle = new Handler();
    private Runnable m_ImportTemplateRunnable = new Runnable() {
        @Override
        public void run() {
            m_ImportTemplateHandle.removeCallbacks(m_ImportTemplateRunnable);
            Intent intent = new Intent(getApplicationContext(), SyncActivity.class);
            intent.putExtra("type", "ImportTemplate");
            startActivityForResult(intent, 101);
        }
    };

    private Handler m_ExportTemplateHandle = new Handler();
    private Runnable m_ExportTemplateRunnable = new Runnable() {
        @Override
        public void run() {
            m_ExportTemplateHandle.removeCallbacks(m_ExportTemplateRunnable);
            Intent intent = new Intent(getApplicationContext(), SyncActivity.class);
            intent.putExtra("type", "ExportTemplate");
            startActivityForResult(intent, 101);
        }
    };

    private Handler m_SyncSendTemplateHandle = new Handler();
    private Runnable m_SyncSendTemplateRunnable = new Runnable() {
        @Override
        public void run() {
            m_SyncSendTemplateHandle.removeCallbacks(m_SyncSendTemplateRunnable);
            Intent intent = new Intent(getApplicationContext(), SyncActivity.class);
            intent.putExtra("type", "SendTemplate");
            startActivityForResult(intent, 101);
        }
    };

    private Handler m_DataHandle = new Handler();
    private Runnable m_DataRunnable = new Runnable() {
        @Override
        public void run() {
            ADSInteraction.RetrieveData(MainActivity.this,1);
            ADSInteraction.RetrieveData(MainActivity.this,0);

            // The key list file is fetched only when profile entry is in use.
            if(!m_SkipProfileEntry)
            {
                ADSInteraction.GetFile(MainActivity.this, "KEYLIST.DEF");
            }
            // The template fetch starts after 150 ms and the template send after 10 seconds; both
            // then repeat on their own every _minutes minutes.
            m_TemplateGetHandle.postDelayed(m_TemplateGetRunnable,150);
            m_TemplateSendHandle.postDelayed(m_TemplateSendRunnable,10000);
            // This runnable reschedules itself every 1800000 ms, which is 30 minutes, independent
            // of _minutes.
            m_DataHandle.postDelayed(m_DataRunnable,1800000L);
        }
    };

    private Handler m_ClearEmployeeHandle = new Handler();
    private Runnable m_ClearEmployeeRunnable = new Runnable() {
        @Override
        public void run(){
            // Only the employee id and the message are cleared; the current state m_State is
            // redrawn as it is.
            m_EmployeeID="";
            SetMessageText("");
            UpdateView(m_State,"");
        }
    };

    private boolean m_WaitingForFinger=false;
    private Handler m_ReturnToDefaultHandle = new Handler();
    private Runnable m_ReturnToDefaultRunnable = new Runnable() {
        @Override
        public void run(){
            // Clears the top message colour and all per-employee state (id, action, signature
            // path, supervisor override) before going back to the idle view.
            m_TopMessage.setBackgroundColor(0);
            SetEntry(VIEW_DEFAULT);
            m_TopMessage.setText("");
            m_EmployeeID = "";
            m_Action = "";
            m_SigPath="";
            m_SupervisorOverride = 0;
            // The post data is reset to its idle values so the next employee does not inherit the
            // previous selection.
            ADSInteraction.createJsonPostData("none", "off", "", "0"); //reset
            // View 0 is VIEW_DEFAULT, the idle screen.
            UpdateView(0, "");  //return to "tap your finger" screen
            if (m_IN_BULK) {
                m_ProfileDescription.size();
            }
        }
    };

    private Handler m_FiveSecondFlashHandle = new Handler();
    private Runnable m_FiveSecondFlashRunnable = new Runnable() {
        @Override
        public void run(){
            ATSManager.FlickerCountdownStartLED(clockAPI, "red", 5);
        }
    };

    private Handler m_ConnectionCheckHandle = new Handler();
    private Runnable m_ConnectionCheckRunnable = new Runnable() {
        @Override
        public void run(){
            LinearLayout ll = (LinearLayout) findViewById(R.id.llTitleBar);
            int _timeCheck=0;
            boolean _connected=ADSInteraction.CheckConnection();
            // check again in a minute when online, every five seconds when offline
            if(_connected){
                // Connection is checked again after 60 seconds while online and after 5 seconds
                // while offline, with the title bar turned green or red to match.
                _timeCheck=60000;
                ll.setBackgroundColor(getResources().getColor(R.color.ads_green));
                UpdateTitle("");
            }
            else{
                _timeCheck=5000;
                ll.setBackgroundColor(getResources().getColor(R.color.ads_red));
                UpdateTitle(" NO INTERNET");
            }
            // The runnable removes its pending copy before posting again so only one check stays
            // queued.
            m_ConnectionCheckHandle.removeCallbacks(m_ConnectionCheckRunnable);
            m_ConnectionCheckHandle.postDelayed(m_ConnectionCheckRunnable,_timeCheck);
        }
    };

    /**
     * Class for handling output from startup
     */
    public class StartupResponseReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("ADS Fingerprint Kiosk", "Got a response");
            String clockResponse = intent.getStringExtra(RESPONSE_KEY);
            ADSInteraction.ADSLog("startup",clockResponse);
            // The receiver unregisters itself after the first response, so each startup request
            // needs a fresh registration; a second unregister of the same instance throws
            // IllegalArgumentException.
            unregisterReceiver(_startupReceiver);
            if (clockResponse != null) {
                Toast.makeText(context, clockResponse, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Class for handling output from pinning
     */
    public class PinningResponseReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String clockResponse = intent.getStringExtra(RESPONSE_KEY);
            ADSInteraction.ADSLog("pinning",clockResponse);
            SetDelay(1);
            // The same one-shot rule applies here; the pinning receiver must be registered again
            // before each request.
            unregisterReceiver(_pinningReceiver);
            if (clockResponse != null) {
                Toast.makeText(context, "["+clockResponse+"]", Toast.LENGTH_LONG).show();
            }
            // Pinning responses may also carry the kiosk APK download status, shown in the message
            // area when present.
            String _apkDownloadStatus=intent.getStringExtra(ACTION_DOWNLOAD_KIOSK_APK);
            if(_apkDownloadStatus != null){
                SetMessageText("APK Download: "+_apkDownloadStatus);
            }
        }
    }

    /**
     * Class for handling output from proxy reader
     */
    public class ProxyResponseReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String cardid = intent.getStringExtra("pxy out message");
            String msgsrc = intent.getStringExtra("pxy out source");
            // Broadcasts missing either the id or its source are ignored without a beep; ids from
            // sources other than MiFare are passed on unchanged.
            if (cardid != null && msgsrc != null) {
                if (msgsrc.compareTo( "MiFare" ) == 0) {
                    // The reader reports MiFare ids as a decimal string; it is parsed as a long,
                    // so a value that is not decimal or exceeds Long.MAX_VALUE throws
                    // NumberFormatException inside onReceive.
                    String result = Long.toHexString(Long.parseLong(cardid));
                    // The hex digits are put into the opposite order before use, so the id matches
                    // the form the badge lookup expects.
                    result = ReverseHexes(result);
                    cardid = result.toUpperCase();

                    // Only the last 12 hex digits are kept; for example a 14 digit result
                    // "0A1B2C3D4E5F60" becomes "1B2C3D4E5F60".
                    while (cardid.length() > 12) {  //trim leading Hex's
                        cardid = cardid.substring(1);
                    }

                    // For MiFare cards the raw hex id is swapped for the employee id mapped to
                    // that button, honouring the badge-as-PIN setting.
                    cardid=ADSInteraction.GetIDFromButton(ADSInteraction.m_Context,cardid,m_UseBadgeIDasPIN);
                }
                PlayBeep();
                VerifyEmployeeID(cardid);
            }
        }
    }

    /**
     * Class for handling output from keypad
     */
    public class ResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only broadcasts that include a keypad message are forwarded; each one is handled as
            // a single button press.
            String keypadValue = intent.getStringExtra("kpd out message");
            if (keypadValue != null)
            {
                keypadButtonPressed(keypadValue);
            }
        }
    }

}
