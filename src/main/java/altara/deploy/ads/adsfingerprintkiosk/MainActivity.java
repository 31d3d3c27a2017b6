/*
 * Runs a time-clock kiosk. IDs from the hardware keypad broadcast, a reader polled on a background
 * thread, card broadcasts or typed text all end in VerifyEmployeeID. That method either runs a
 * maintenance action for a fixed code, or resolves the ID and hands it to FinishEmployee, which
 * leads through profile, prompt and fingerprint views to EndFinger, where the punch records are
 * written. UpdateView swaps the fragment inside viewMain and records the screen in m_State, and
 * the Handlers behind SetDelay bring back the default screen after a timeout. Options live in
 * fields loaded by LoadOptions; syncs, reboots and pinning go through SyncActivity, a scheduled
 * executor and broadcasts.
 */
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
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.gesture.GestureOverlayView;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.File;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Response;
import altara.deploy.ads.adsfingerprintkiosk.Util.ADSBadges;
import altara.deploy.ads.adsfingerprintkiosk.Util.JSONParser;
import altara.deploy.ads.adsfingerprintkiosk.Util.TimeClockRestAPI;
import android.app.ActivityManager;
import android.graphics.Color;
import android.view.View;
import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import altara.deploy.ads.adsfingerprintkiosk.Util.BadgeButtonInfo;
import android.graphics.Point;
import android.view.Display;
import android.widget.EditText;
import altara.deploy.ads.adsfingerprintkiosk.Util.CustomGestureListener;
import altara.deploy.ads.adsfingerprintkiosk.Util.Utils;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import java.io.FileOutputStream;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ToggleButton;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import altara.deploy.ads.adsfingerprintkiosk.Util.FieldTrackInterface;
import java.net.HttpURLConnection;
import retrofit2.Callback;
import java.io.FileInputStream;

public class MainActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String TAG = "ADS Fingerprint Kiosk";
    /**
     * Retrofit interface to the clock's local REST service, built once by createClockAPIObject
     * during onCreate. The reader thread, the LED helpers, sensor-mode changes and fingerprint
     * capture and verification all call through it, so it has to exist before startBarcodeThread
     * runs and before the first template work.
     */
    public static ClockAPI clockAPI;
    /**
     * Parallel lists filled as profile buttons are clicked: badge tags here and their captions in
     * m_ProfileDescription, one entry per level chosen. EndFinger writes each non-empty tag as its
     * own record ahead of the action, and FormatProfileString joins the captions for display. They
     * are static, so they outlive this instance. A non-bulk punch clears both together, while bulk
     * entry keeps them so every following scan reuses the same profile.
     */
    private static List<String> m_ProfileItems = new ArrayList<String>();
    private static List<String> m_ProfileDescription = new ArrayList<String>();
    /**
     * Punch action of the current interaction: one of the *_ACTION codes, or "ENROLL" from the F4
     * key. Empty means no punch button was pressed, which FinishEmployee treats as an idle or
     * scan-first entry rather than a punch, and which EndFinger uses to skip the action record.
     */
    private static String m_Action = "";

    /**
     * ID of the interaction in progress. VerifyEmployeeID sets it from the raw entry and empties
     * it on exit unless FinishEmployee returned 1; FinishEmployee replaces it with the resolved
     * punch ID. AsyncEnrollFinger reads it through the class from a worker thread.
     */
    public static String m_EmployeeID = "";
    /**
     * The scanned value passed to FinishEmployee as EmployeeScan, stored next to m_EmployeeID once
     * that employee is accepted as active.
     */
    public static String m_EmployeeScan = "";

    ////////////////////////////////////////////////////
    private static boolean m_ReaderOK = false;//used to see if the reader was initted.
    /**
     * The activity itself, kept in a field so KeypadThread can be given it and the scheduled
     * reboot task can reach it through getInstance().context.
     */
    private Context context = this;
    /**
     * Started in onCreate after the receivers are registered; the database-upload code in
     * VerifyEmployeeID calls terminate on it before the upload begins.
     */
    private KeypadThread keypadThread;
    /**
     * Message views of the current screen. UpdateView looks up m_BottomMessage and m_PinEntry
     * again whenever it inflates frag_default, because removing the previous fragment detached the
     * views held here.
     */
    private TextView m_TopMessage, m_BottomMessage;
    private TextView m_PinEntry;

    //region (GLOBALS)
    public static MainActivity instance;
    /**
     * 1 while this activity has asked for lock-task mode, 0 otherwise. onBackPressed passes the
     * key on to the framework only at 0, and the lock toggle code in VerifyEmployeeID sets it from
     * the actual lock state reported by ActivityManager.
     */
    public int m_LockStatus=0;
    /**
     * Details of the employee being processed. FinishEmployee reads its sequence, supervisor and
     * no-finger fields, EndFinger its button and ID, and FormatEmpName its ID, badge and name;
     * initGlobalItems starts it as a fresh object.
     */
    public static ADSEmployee m_MyEmployee = null;

    /**
     * Index into ADSInteraction.m_Levels and m_Filter for the profile level now on screen.
     * StartProfileSelection resets it to 0, a button click or a level with no items moves it up,
     * ProfileBackClick moves it down, and each step passes over levels whose names are wrapped in
     * parentheses.
     */
    private static int CURRENT_LEVEL = 0;
    /**
     * Keys and values of the JSON requests broadcast to the clock setup service;
     * createJsonRequest, sendPinningBroadcast and sendStartupBroadcast show the object shapes
     * built from them.
     */
    private static final String ACTION_KEY = "Action";
    private static final String USER_EXPERIENCE_OBJECT_KEY = "User Experience";
    private static final String KEY_STARTUP_APPLICATION = "Startup Application";
    private static final String MODIFY_PARAMETERS_ACTION = "Modify Parameters";
    private static final String PASSWORD_KEY = "Password";
    private static final String KEY_VAR_PASSWORD = "ATS_UCSPassword";
    private static final String ACTION_DOWNLOAD_KIOSK_APK = "Download Kiosk APK";

    /**
     * Broadcast contract with the clock setup service. Requests go out as REQUEST_ACTION with JSON
     * under REQUEST_EXTRA_KEY and reach only receivers holding RECEIVER_PERMISSION; replies come
     * back as RESPONSE_ACTION with text under RESPONSE_KEY and are read by the pinning and startup
     * receivers.
     */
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
    /**
     * Registered by StartPinning and unregistered by itself after its first response. The lock
     * toggle code calls StartPinning only while this field is still null, so that path registers
     * it at most once per instance.
     */
    private PinningResponseReceiver _pinningReceiver;

    /**
     * Registered by StartCreateStartup from initScreenLock; like the pinning receiver, it
     * unregisters itself when the first RESPONSE_ACTION arrives.
     */
    private StartupResponseReceiver _startupReceiver = null;
    private ProxyResponseReceiver proxyReceiver;
    private ResponseReceiver receiver;
    private IntentFilter barcodeFilter;
    private AlertDialog fingerPrompt;
    /**
     * NFC foreground-dispatch setup built in initNFC. onResume passes the exchange filters and the
     * pending intent to enableForegroundDispatch, so tag scans reach onNewIntent while this
     * activity is in front.
     */
    IntentFilter[] mNdefExchangeFilters;
    NfcAdapter mNfcAdapter;
    PendingIntent mNfcPendingIntent;
    IntentFilter[] mWriteTagFilters;
    /**
     * Characters typed on the hardware keypad since the last ENTER or CLEAR. SendKeypress mirrors
     * it into m_PinEntry and submits it to VerifyEmployeeID on ENTER, then empties it.
     */
    private String m_KeypadInputBuffer;
    /**
     * Reboot scheduled by SetRebootTime. Each new call cancels this one without interrupting a run
     * that already started, then may schedule another.
     */
    private ScheduledFuture m_ScheduledReboot;
    /**
     * Set by saveSignature only after the image file is written, passed with the prompt answers to
     * SqlSavePrompts, and emptied again by the return-to-default runnable.
     */
    private String m_SigPath;// path of the signature file.

    ////////////////////////////////////
    // Signature controller.
    private Signature m_Signature;			// Signature object.
    /**
     * Count of valid bytes in templateArray, rewritten by every base64 decode and by
     * LoadActiveTemplate. base64Encode, SaveActiveTemplate and the verify path read only this many
     * bytes.
     */
    private int sizeofTemplate;

    /**
     * Byte Array for moving a Template in and out.
     * templateArray may be larger than the template, so sizeofTemplate holds the count of valid
     * bytes.
     */
    private byte[] templateArray;

    /**
     * VIEW_* code of the screen last built. UpdateView writes it at its very end, so code inside
     * UpdateView still sees the previous screen. It starts at -1 from initGlobalItems.
     * VerifyEmployeeID routes an entry to device registration or template deletion by this value,
     * and SendKeypress restarts the timeout only while it equals VIEW_PINENTRY.
     */
    private int m_State = 0;

    //Configs
    public boolean m_UseAnySupervisor = false;
    /**
     * The return-to-default runnable calls SetEntry(VIEW_DEFAULT), and VIEW_DEFAULT is 0, so
     * waiting or supervisor-verify mode lasts only until the next timeout fires and then falls
     * back to 0.
     */
    private int m_EntryStatus=0;//0:Waiting Verify, 1:Waiting, 2: DailyVerify
    /**
     * 1 when a supervisor override is active. VIEW_FINGER then accepts the punch without a scan,
     * runFinger skips the identify scan, and EndFinger writes a SUPERVISOROVERRIDE record and
     * clears the flag. The F3 and F7 keys set it in waiting mode, and CheckFailSafe sets it after
     * repeated failures.
     */
    private int m_SupervisorOverride = 0;
    /**
     * Resource IDs of the six punch buttons from LoadButtonList. EnableInterface walks exactly six
     * entries by index, so LoadButtonList has to run before it.
     */
    private int[] m_ButtonList;
    /**
     * Period of the repeating sync runnables in minutes: 30 gives 30 * 60 * 1000 = 1,800,000 ms
     * between runs, the same value m_DataRunnable uses as a literal.
     */
    private static int _minutes=30;

    /**
     * Frames of the four option tabs, looked up each time the options layout is inflated. The tab
     * click handlers use them, so those handlers work only while that layout is on screen.
     */
    FrameLayout ff1;
    FrameLayout ff2;
    FrameLayout ff3;
    FrameLayout ff4;
    /**
     * Screen codes for UpdateView and m_State. The value of VIEW_DEFAULT, 0, is also passed to
     * SetEntry as the idle entry status.
     */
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
    /**
     * Configured finger mode, ATSManager.VERIFY_MODE or IDENTIFY_MODE; LoadOptions stores
     * VERIFY_MODE when the option is empty. In verify mode the stored template of the entered ID
     * is sent for matching; in identify mode the reader's identify event is awaited without an ID.
     */
    String m_FingerMode = "";
    /**
     * When true, IDs shorter than six digits are left-padded with zeros instead of trimmed, the
     * badge number becomes the punch ID, and FormatEmpName shows the badge rather than the
     * employee ID.
     */
    public boolean m_UseBadgeIDasPIN = false;//used for punches, (default: false)
    /**
     * When true, VerifyEmployeeID keeps leading zeros even for ID forms that would otherwise be
     * trimmed.
     */
    public boolean m_DoNotTrimID=false;
    /**
     * Turns on counting of repeated failures in CheckFailSafe; the three fields below hold that
     * count between attempts.
     */
    boolean m_EnableFailsafe = false;
    /**
     * Key of the last failure: employee ID followed by action, e.g. "1234" and "SLOGIN" give
     * "1234SLOGIN". A failure adds to m_FailAttempt only when this key matches and the previous
     * failure, stamped in m_FailTimeStamp, is at most 45 seconds old.
     */
    String m_FailID;
    int m_FailAttempt=0;
    String m_FailTimeStamp ="";
    int m_BackAction=0;
    /**
     * Option flags loaded by LoadOptions and rewritten by cmdSaveOptions_click. Logout prompts
     * send a logout through the question screen, associated logins let EndFinger date a punch on
     * the previous punch's day, and profile override shows the override buttons.
     */
    boolean m_UseLogoutPrompts = false;
    boolean m_AssociateLogins = false;
    boolean m_AllowProfileOverride = false;
    int m_SetOverride = 0; // options tab layouts
    int m_PromptIndex = 0; // index of the current prompt
    /**
     * Answers from the question screen, "YES" or "NO" per prompt in order. LoadPrompt pads it to
     * three entries with empty strings and may append "DBFAIL"; EndFinger reads it on logout, and
     * cmdScanButton starts a fresh list on each button press.
     */
    List<String> m_PromptResponse;
    /**
     * Finger mode chosen with cmdSetFingermode but not yet saved. cmdSaveOptions_click applies it
     * when it is not empty, and StartOptions empties it each time the options open.
     */
    String _pendingMode = "";
    /**
     * Action codes saved as punch records and compared with the last status read back for the
     * employee, which has the form action;timestamp.
     */
    public static final String LOGIN_ACTION = "SLOGIN";
    public static final String LOGOUT_ACTION = "SLOGOT";
    public static final String BREAKSTART_ACTION = "BBREAK";
    public static final String BREAKEND_ACTION = "EBREAK";
    public static final String LUNCHSTART_ACTION = "BLUNCH";
    public static final String LUNCHEND_ACTION = "ELUNCH";
    public static final String LUNCHENDINSERT_ACTION = "ILUNCH";
    /**
     * Status owner used by the lunch-for-all codes, so a single status entry stands for every
     * employee.
     */
    public static final String GROUP_EMPLOYEE_ID = "*ALL*";
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    /**
     * Option flags filled by LoadOptions. m_UseKeyboard defaults to true when its option is empty;
     * the others start false.
     */
    boolean m_ScanFirstEnabled = false;
    boolean m_UseKeyboard = true;
    boolean m_CaptureTemperature = false;
    boolean m_SkipProfileEntry = false;
    boolean m_UseCustomText = false;
    boolean m_UseBiometric = false;
    boolean m_UseBulkMode = false;
    /**
     * True while bulk entry runs. After each scan SetFingerDelay restarts scanning for the next
     * person instead of returning home, and profile and action are kept. SetEntry(0) and
     * runClearScreen end it.
     */
    boolean m_IN_BULK = false;
    boolean m_SyncHRDBEmployees = false;
    boolean m_EnableLunchLock = false;
    boolean m_EnableEndLunchInsert = false;


    /**
     * Flags read by ProcessWebFile after SyncActivity returns RESULT_OK; each one is cleared when
     * it is handled.
     */
    public boolean m_WebFileSendLog = false;
    public boolean m_WebFileSetPinning = false;
    public boolean m_WebFileRestart = false;
    public boolean m_WebFileResend = false;
    public boolean m_WebSendDB = false;
    /**
     * Media players started by PlayConfirmation and PlayInvalid. Holding them here keeps each one
     * reachable until releaseOnFinishListener releases it and removes it.
     */
    private static Set<MediaPlayer> activePlayers = new HashSet<MediaPlayer>();

    /**
     * Each repeating runnable below removes its own pending callback before posting itself again,
     * so an extra post, such as the 150 ms one from m_DataRunnable, collapses into a single
     * schedule after the next run.
     */
    private Handler m_TemplateGetHandle = new Handler();
    private Runnable m_TemplateGetRunnable = new Runnable() {
        @Override
        public void run() {
            // The template download runs on an AsyncTask worker instead of the main thread that
            // runs this Handler; only the rescheduling below happens on the main thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    ADSInteraction.SqlGetTemplates(MainActivity.this);
                }
            });
            m_TemplateGetHandle.removeCallbacks(m_TemplateGetRunnable);
            // Next download in _minutes minutes: 30 * 60 * 1000 = 1,800,000 ms.
            m_TemplateGetHandle.postDelayed(m_TemplateGetRunnable,_minutes*60*1000);
        }
    };
    private Handler m_TemplateSendHandle = new Handler();
    private Runnable m_TemplateSendRunnable = new Runnable() {
        @Override
        public void run() {
            // Uploads the templates queued through AddPendingTemplate by enrollments and
            // deletions, on the main thread, and repeats every _minutes.
            ADSInteraction.SendPendingTemplates(MainActivity.this);
            m_TemplateSendHandle.removeCallbacks(m_TemplateSendRunnable);
            m_TemplateSendHandle.postDelayed(m_TemplateSendRunnable,_minutes*60*1000);
        }
    };
    private Handler m_DataSendHandle = new Handler();
    private Runnable m_DataSendRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends with RetrieveData mode 1; m_DataGetRunnable uses mode 0 and the system log
            // code in VerifyEmployeeID uses mode 3.
            ADSInteraction.RetrieveData(MainActivity.this,1);
            m_DataSendHandle.removeCallbacks(m_DataSendRunnable);
            m_DataSendHandle.postDelayed(m_DataSendRunnable,_minutes*60*1000);
        }
    };

    private Handler m_DataGetHandle = new Handler();
    private Runnable m_DataGetRunnable = new Runnable() {
        @Override
        public void run() {
            // The punch buttons are hidden with EnableInterface(false) while data is fetched; this
            // runnable does not show them again itself.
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
            // Fetches the profile key list file, then repeats every _minutes.
            ADSInteraction.GetFile(MainActivity.this,"KEYLIST.DEF");
            m_DataGetKeylistHandle.removeCallbacks(m_DataGetKeylistRunnable);
            m_DataGetKeylistHandle.postDelayed(m_DataGetKeylistRunnable,_minutes*60*1000);
        }
    };


    private Handler m_SyncActivityHandle = new Handler();
    private Runnable m_SyncActivityRunnable = new Runnable() {
        @Override
        public void run() {
            m_SyncActivityHandle.removeCallbacks(m_SyncActivityRunnable);
            // Each sync runnable launches SyncActivity with a type extra and request code 101.
            // onActivityResult handles 101 by rescheduling m_SyncActivityRunnable, whichever type
            // was launched.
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
            // Sends with mode 1, fetches with mode 0, and fetches the key list unless profile
            // entry is skipped. It then starts the template download in 150 ms, the template
            // upload in 10 s, and itself again in 1,800,000 ms, which is 30 minutes.
            ADSInteraction.RetrieveData(MainActivity.this,1);
            ADSInteraction.RetrieveData(MainActivity.this,0);

            if(!m_SkipProfileEntry)
            {
                ADSInteraction.GetFile(MainActivity.this, "KEYLIST.DEF");
            }
            // These posts are not preceded by removeCallbacks, so a download already queued stays
            // queued; the first of the two to run removes the other when it reposts itself.
            m_TemplateGetHandle.postDelayed(m_TemplateGetRunnable,150);
            m_TemplateSendHandle.postDelayed(m_TemplateSendRunnable,10000);
            m_DataHandle.postDelayed(m_DataRunnable,1800000L);
        }
    };

    /***
     * Clears the interaction state of the MainActivity
     */
    private Handler m_ClearEmployeeHandle = new Handler();
    private Runnable m_ClearEmployeeRunnable = new Runnable() {
        @Override
        public void run(){
            // Unlike the return-to-default runnable, this keeps m_Action and the screen type: it
            // clears the ID and the top message and rebuilds the current screen. ClearEmployee
            // schedules it for the scan-first wait.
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
            // Full reset of the interaction: banner colour, entry status (SetEntry(VIEW_DEFAULT)
            // is SetEntry(0), which also ends bulk entry), message, ID, action, signature path and
            // override, then the default screen.
            m_TopMessage.setBackgroundColor(0);
            SetEntry(VIEW_DEFAULT);
            m_TopMessage.setText("");
            m_EmployeeID = "";
            m_Action = "";
            m_SigPath="";
            m_SupervisorOverride = 0;
            ADSInteraction.createJsonPostData("none", "off", "", "0"); //reset
            UpdateView(VIEW_DEFAULT, "");  //return to "tap your finger" screen
        }
    };

    private Handler m_FiveSecondFlashHandle = new Handler();
    private Runnable m_FiveSecondFlashRunnable = new Runnable() {
        @Override
        public void run() {
            // Red LED countdown of 5; SetDelay schedules this five seconds before the return to
            // default for delays over 9 seconds.
            int desiredCountdown = 5;

            ATSManager.FlickerCountdownStartLED(clockAPI, "red", desiredCountdown);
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
                _timeCheck=60000;
                ll.setBackgroundColor(getResources().getColor(R.color.ads_green));
                UpdateTitle("");
            }
            else{
                _timeCheck=5000;
                ll.setBackgroundColor(getResources().getColor(R.color.ads_red));
                UpdateTitle(" NO INTERNET");
            }
            // Removing first keeps a single pending check when the initial post from onCreate and
            // this repost overlap.
            m_ConnectionCheckHandle.removeCallbacks(m_ConnectionCheckRunnable);
            m_ConnectionCheckHandle.postDelayed(m_ConnectionCheckRunnable,_timeCheck);
        }
    };

    /**
     * Class for handling output from startup
     */
    public class StartupResponseReceiver extends BroadcastReceiver{

        /**
         * Logs and toasts the reply to the startup-application request. Both this and
         * PinningResponseReceiver filter on RESPONSE_ACTION, so a reply reaches whichever of them
         * is registered at that moment, and each unregisters itself after its first.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Got a response");
            String clockResponse = intent.getStringExtra(RESPONSE_KEY);
            ADSInteraction.ADSLog("startup",clockResponse);
            unregisterReceiver(_startupReceiver);
            // The reply extra may be absent; a toast appears only when it is present.
            if (clockResponse != null) {
                Toast.makeText(context, clockResponse, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Class for handling output from pinning
     */
    public class PinningResponseReceiver extends BroadcastReceiver{

        /**
         * Handles the reply to a pinning or clock-setup request: logs it, returns home after one
         * second, unregisters, toasts the reply in brackets and shows any APK download status.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String clockResponse = intent.getStringExtra(RESPONSE_KEY);
            ADSInteraction.ADSLog("pinning",clockResponse);
            SetDelay(1);
            unregisterReceiver(_pinningReceiver);
            if (clockResponse != null) {
                Toast.makeText(context, "["+clockResponse+"]", Toast.LENGTH_LONG).show();
            }
            // ACTION_DOWNLOAD_KIOSK_APK also names the upgrade request built in VerifyEmployeeID;
            // here the same string is read as an extra holding that download's status.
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
        /**
         * Turns a reader broadcast into an ID and submits it. Both extras must be present; MiFare
         * values arrive as decimal numbers and become byte-reversed hex, while other sources are
         * used as sent.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String cardid = intent.getStringExtra("pxy out message");
            String msgsrc = intent.getStringExtra("pxy out source");
            if (cardid != null && msgsrc != null) {
                if (msgsrc.compareTo( "MiFare" ) == 0) {
                    // Worked example: "305419896" is 0x12345678, so toHexString gives "12345678"
                    // and ReverseHexes swaps the byte order to "78563412". Longer results keep
                    // only their last 12 digits after the loop below.
                    String result = Long.toHexString(Long.parseLong(cardid));
                    result = ReverseHexes(result);
                    cardid = result.toUpperCase();

                    while (cardid.length() > 12) {  //trim leading Hex's
                        cardid = cardid.substring(1);
                    }

                    // Unlike the polled reader path, no NFC-MIFARE prefix is added here; the hex
                    // is looked up with GetIDFromButton before VerifyEmployeeID gets it.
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
            // The keypad thread broadcasts scan codes such as "30 " under this extra;
            // keypadButtonPressed maps them to keys.
            String keypadValue = intent.getStringExtra("kpd out message");
            if (keypadValue != null)
            {
                keypadButtonPressed(keypadValue);
            }
        }
    }

    private GestureOverlayView gestureOverlayView = null;
    private Button redrawButton = null;
    private Button saveButton = null;

    // releases finished players and drops them from the active set
    MediaPlayer.OnCompletionListener releaseOnFinishListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.release();
            MainActivity.activePlayers.remove(player);
        }
    };

    /**
     * Badge IDs to push to the reader and the index of the next one, set by BeginImportTemplates
     * and advanced by one on each RunNextTemplate call.
     */
    ArrayList<String> m_BadgeImportList = null;
    int m_BadgeImportIndex = -1;

    /**
     * Badge IDs to pull from the reader and the next index, set by BeginExportTemplates and
     * advanced by RunNextExportTemplate.
     */
    ArrayList<String> m_BadgeExportList = null;
    int m_BadgeExportIndex = -1;
    //endregion

    @Override
    protected void onPause(){
        // Calls SetPauseScreen(1) on both sides of the framework's pause handling, as onResume
        // does; the default screen and cmdScanButton set ADSInteraction.m_PauseScreen back to 0.
        ADSInteraction.SetPauseScreen(1);
        super.onPause();
        ADSInteraction.SetPauseScreen(1);
    }

    @Override
    protected void onResume() {
        ADSInteraction.SetPauseScreen(1);
        super.onResume();
        if(NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction())) {
            Toast.makeText(this, NfcAdapter.EXTRA_ID, Toast.LENGTH_LONG).show();
        }
        // getDefaultAdapter returns null on devices without NFC, which skips this. With the
        // single-top pending intent from initNFC, tag intents arrive in onNewIntent while this
        // activity is in front.
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mNdefExchangeFilters, null);
        }
        ADSInteraction.SetPauseScreen(1);
    }

    private void getPermissions() {
        // Runtime permission checks exist from API 23 (M); below that the manifest grants them at
        // install. If any of the three is missing, all three are requested under one request code,
        // which onRequestPermissionsResult answers.
        if (    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);
            }
        }
    }

    /* ************************************************************************
 * INITIALIZATION -- ACTIVITY LIFE CYCLE
 * ************************************************************************
 * Start Making Calls
 * ************************************************************************/
//region (activity life cycle)

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before initGlobalItems, which looks up the message views with
        // findViewById.
        setContentView(R.layout.activity_main); //assign main view
        getPermissions();
        ADSInteraction.InitDBName();
        // initGlobalItems also sets ADSInteraction.m_FolderPath, which initDirectoryStructure and
        // every template and signature path rely on.
        initGlobalItems();   //handled in private method

        EnableFun();    //allow network access on the main thread

        // clockAPI has to exist before the reader thread, the keypad handling and initSensorCheck
        // use it.
        initClockAPI(); //init kiosk

        initScreenLock();           // block user from navigating out of application
        initFingerprintTemplate();  //init byte array range for template

        LoadButtonList();           //get onscreen buttons and store the index
        initDirectoryStructure();       //create the directory structure
        ADSInteraction.VerifyDatabase(this);

        // LoadOptions fills m_FingerMode and m_UseBiometric before initSensorCheck compares them
        // with the reader's mode.
        LoadOptions();          //get all local options
        UpdateTitle("");        //change title name to valid format

        //default to startup behavior
        m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable,50);
        initBroadcastReceiver(); //register receiver for keypad broadcasts
        initNFC();              // init NFC reader
        initCrashReboot();

        //start keypad thread
        keypadThread = new KeypadThread(context);
        keypadThread.start();
        // m_ReaderOK must be true before startBarcodeThread, whose loop runs only while it stays
        // true.
        m_ReaderOK = true;

        startBarcodeThread();
        barcodeFilter = new IntentFilter("BARCODE_ACTION");
        registerReceiver(new BarcodeReceiver(), barcodeFilter);

        // Forces the account check during the full get sync started on the next line.
        ADSInteraction.m_ForceAccountCheck = true;
        BeginFullGetSync();
        m_ConnectionCheckHandle.postDelayed(m_ConnectionCheckRunnable,50);
        initSensorCheck();
    }

    /**
     * Installs MyExceptionHandler for every thread that has no handler of its own, and logs the
     * crash and stacktrace extras that a restarted activity's intent may carry.
     */
    private void initCrashReboot() {
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
        boolean crash = getIntent().getBooleanExtra("crash",false);
        if(crash) {
            ADSInteraction.ADSLog("Crash Recovery","System recovered from crash");
        }
        String stackTrace = getIntent().getStringExtra("stacktrace");
        if(stackTrace != null) {
            ADSInteraction.ADSLog("StackTrace", getIntent().getStringExtra("stacktrace"));
        }
    }

    private void initNFC() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP makes a tag intent reuse this instance through onNewIntent
        // instead of starting another activity on top.
        mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mNdefExchangeFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        mWriteTagFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Shows the tag's ID as upper-case hex without spaces, e.g. bytes 0x04 and 0xA1 give "04
        // A1 " and then "04A1". The tag is displayed only; it is not passed to VerifyEmployeeID.
        if(NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())){
            Tag myTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            String stringId = bytesToHex(myTag.getId());
            ADSInteraction.ADSLog("get id",stringId);
            stringId = stringId.replace(" ","");
            String tagValue = "";
            if (NfcAdapter.EXTRA_ID != null) {
                tagValue += NfcAdapter.EXTRA_ID + ":";
            }

            if (NfcAdapter.EXTRA_TAG != null) {
                tagValue += NfcAdapter.EXTRA_TAG;
            }
            ADSInteraction.ADSLog("tag value", tagValue);

            SetMessageText(stringId + "-" +tagValue);
        }
    }

    /**
     * Reverses the order of two-character pairs, turning a big-endian hex number into
     * byte-reversed order: "a1b2c3" becomes "c3b2a1". Input of odd length comes back unchanged,
     * e.g. "abc", and Long.toHexString drops leading zeros, so card numbers can produce such
     * input.
     */
    public static String ReverseHexes(String s) {
        if(s.length() % 2 ==0) {
            String outString = "";

            while(s.compareTo("")!=0) {
                String hexPair = s.substring(0,2);
                s = s.substring(2);
                outString = hexPair + outString;
            }
            return outString;
        } else {
            return s;
        }
    }

    /**
     * Formats each byte as two upper-case hex digits followed by a space, e.g. {0x0A, (byte) 0xFF}
     * gives "0A FF " with a trailing space that callers strip.
     */
    public static String bytesToHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i<data.length; i++){
            sb.append(byteToHex(data[i]).toUpperCase()).append(" ");
        }
        return sb.toString();
    }

    /**
     * The byte is sign-extended to int before the shift, so the mask matters: for -1, (0xFFFFFFFF
     * >>> 4) & 0x0F is 0xF and the result is "ff". Digits are lower case here; bytesToHex
     * upper-cases them.
     */
    public static String byteToHex(byte num) {
        char[] hexDigits = new char[2];
        hexDigits[0] = toHexChar((num >>> 4) & 0x0F);
        hexDigits[1] = toHexChar(num & 0x0F);
        return new StringBuffer().append(hexDigits[0]).append(hexDigits[1]).toString();
    }

    /* *************************************************************
     * INIT UTILITIES --
     * ************************************************************/

    private void initProxyReceiver() {
        // Registers ProxyResponseReceiver for the "ProxyAction" broadcast in the default category.
        IntentFilter proxyIntentFilter;
        proxyReceiver = new ProxyResponseReceiver();
        proxyIntentFilter= new IntentFilter("ProxyAction");
        proxyIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(proxyReceiver,proxyIntentFilter);
    }

    /**
     * Registers ResponseReceiver for the keypad thread's "KeypadAction" broadcasts; without it,
     * hardware key presses do not reach SendKeypress.
     */
    private void initBroadcastReceiver() {
        IntentFilter keypadIntentFilter;
        receiver = new ResponseReceiver();
        keypadIntentFilter = new IntentFilter("KeypadAction");
        keypadIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, keypadIntentFilter);
    }

    /**
     * After 200 ms, switches the sensor to the configured finger mode when the reader has reported
     * a mode, that mode differs, and biometrics are on. initClockAPI empties mCurrentMode before
     * asking, so an empty value means no answer yet and nothing is changed.
     */
    private void initSensorCheck() {
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String lastMode = ATSManager.mCurrentMode;
                if(lastMode.compareTo("") != 0) {
                    if (lastMode.compareTo(m_FingerMode) != 0 && m_UseBiometric==true) {
                        ATSManager.setSensorMode(MainActivity.this, clockAPI, m_FingerMode);
                    }
                }
            }
        }, 200);
    }

    /**
     * Creates Templates, Faces and Signatures under m_FolderPath. mkdirs returns false instead of
     * throwing when a folder already exists, so repeated starts leave existing folders in place.
     */
    private void initDirectoryStructure() {
        String folderPath = ADSInteraction.m_FolderPath;
        try {
            File Templates = new File(folderPath + "/Templates");
            Templates.mkdirs();
            File Faces = new File(folderPath + "/Faces");
            Faces.mkdirs();
            File Signatures = new File(folderPath + "/Signatures");
            Signatures.mkdirs();
        } catch (Exception e) {
            ADSInteraction.ADSLog("Create Directories",e.getMessage());
        }
    }

    /**
     * Fixed 5296-byte buffer shared by capture, verify, load and save; decoded templates are
     * copied in from index 0.
     */
    private void initFingerprintTemplate() {
        this.templateArray = new byte[5296];
    }

    /**
     * Keeps the screen on, and enters lock-task mode and registers the pinning receiver when the
     * pinning option is "TRUE" or still empty; an empty option is treated like TRUE. The startup
     * receiver is registered either way.
     */
    private void initScreenLock() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String lock = ADSInteraction.GetOption(this, ADSInteraction.OPTION_PINNING);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (lock.compareTo("TRUE") == 0 || lock.compareTo("") == 0) {
                    // startLockTask needs API 21 (LOLLIPOP); an exception is logged and
                    // m_LockStatus stays 0.
                    startLockTask();
                    m_LockStatus = 1;
                }
            } catch (Exception e) {
                Log.e("locking", e.getMessage());
            }
        }
        if (lock.compareTo("TRUE") == 0 || lock.compareTo("") == 0) {
            StartPinning();
        }
        StartCreateStartup();
    }

    /**
     * Resets per-session state and caches views. ATSManager.PROMPT_LEN is set to 3, with default
     * English and Spanish prompt texts for indices 0 to 2, which LoadPrompt shows in that order.
     */
    private void initGlobalItems() {
        m_KeypadInputBuffer = "";       //buffer for kiosk input to store for FP
        m_FailID = "";
        ADSInteraction.m_Context = this;
        instance = this;
        m_UseBulkMode = false;
        m_PromptResponse = new ArrayList<String>();
        m_TopMessage = (TextView) findViewById(R.id.txtTopMessage);
        m_BottomMessage = (TextView) findViewById(R.id.txtBottomMessage);
        m_PinEntry = (TextView) findViewById(R.id.txtPinEntry);
        m_State = -1;
        m_MyEmployee = new ADSEmployee();

        // Base folder for templates, signatures and logs on external storage; getPermissions
        // requests the storage permissions needed to read and write it.
        ADSInteraction.m_FolderPath = Environment.getExternalStorageDirectory().toString() + "/AltaRa";
        ATSManager.PROMPT_LEN =3;
        ATSManager.PROMPT_LIST_EN[0] = ATSManager.PROMPT_EN_DEF_1;
        ATSManager.PROMPT_LIST_SP[0] = ATSManager.PROMPT_SP_DEF_1;
        ATSManager.PROMPT_LIST_EN[1] = ATSManager.PROMPT_EN_DEF_2;
        ATSManager.PROMPT_LIST_SP[1] = ATSManager.PROMPT_SP_DEF_2;
        ATSManager.PROMPT_LIST_EN[2] = ATSManager.PROMPT_EN_DEF_3;
        ATSManager.PROMPT_LIST_SP[2] = ATSManager.PROMPT_SP_DEF_3;
        // A close marker file on removable storage makes the activity finish and move to the back.
        // finish only requests the close, so the rest of onCreate still runs after this.
        File f = new File("/storage/udisk/close.me");
        if(f.exists()) {
            finish();
            moveTaskToBack(true);
        }
    }

    /**
     * Empties the cached sensor mode, builds clockAPI, then asks the reader for its current mode,
     * which initSensorCheck compares 200 ms later.
     */
    private void initClockAPI() {
        ATSManager.mCurrentMode = "";
        createClockAPIObject();
        ATSManager.getCurrentMode(this, clockAPI);
    }

    /**
     * Builds "title version(v)" in verify mode or "(i)" otherwise, then appends the suffix and a
     * license warning when the license check failed. With title T and version V in identify mode
     * while offline: "T V(i) NO INTERNET".
     */
    private void UpdateTitle(String _value) {
        String localTitle = String.format("%s %s(%s)", getResources().getString(R.string.app_title), getResources().getString(R.string.app_version), m_FingerMode.compareTo(ATSManager.VERIFY_MODE) == 0 ? "v" : "i");
        localTitle += _value;
        if(ADSInteraction.m_LicenseOK==false)
            localTitle += getResources().getString(R.string.LICENSEWARNING);
        TextView txtTitle = (TextView)this.findViewById(R.id.txtTitleBar);
        txtTitle.setText(localTitle);
    }

    @Override
    public android.content.Context getApplicationContext(){
        return super.getApplicationContext();
    }

    /**
     * Static access to the running instance, set in initGlobalItems; the reboot task uses it to
     * read options.
     */
    public static MainActivity getInstance()
    {
        return instance;
    }
//endregion

    // disables back button when PIN Locking is true
    @Override
    public void onBackPressed() {
        // runClearScreen runs on every press, so back returns to the home screen even while the
        // key itself is swallowed.
        runClearScreen();
        if (m_LockStatus == 0) {
            super.onBackPressed();
        }
    }

    /**
     * Ends any signature pad, stops waiting for a fingerprint reply (StartFinger drops replies
     * that arrive after this), cancels timers, turns the LEDs off and shows the home screen with
     * action, bulk mode and override cleared.
     */
    public void runClearScreen(){
        if(gestureOverlayView != null){
            sig_end();
        }
        m_WaitingForFinger=false;
        ClearDelay();
        ATSManager.switchLED(clockAPI,"red","off");
        ATSManager.switchLED(clockAPI,"white","off");
        ATSManager.switchLED(clockAPI,"green","off");
        UpdateView(VIEW_DEFAULT, "");    //main home screen - scan or enter pin
        SetMessageText("");
        m_Action = "";
        m_IN_BULK=false;
        m_SupervisorOverride=0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 101, used by every SyncActivity launch, is handled. On RESULT_OK a
        // reader paused with PauseReader is restarted, the next full sync is set for _minutes
        // later, and pending web-file requests run.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                if(!m_ReaderOK)
                    ResumeReader();
                SetMessageText("");
                m_SyncActivityHandle.removeCallbacks(m_SyncActivityRunnable);
                m_SyncActivityHandle.postDelayed(m_SyncActivityRunnable,_minutes*60*1000);
                if (m_WebFileRestart || m_WebFileSendLog || m_WebFileSetPinning || m_WebFileResend || m_WebSendDB) {
                    ProcessWebFile();
                }
            }
        }
    }

    /**
     * Pinning is handled by itself; the other requests are exclusive and checked in the order send
     * log, resend, restart, upload database, so at most one of them runs per sync result and the
     * rest wait for the next.
     */
    private void ProcessWebFile() {
        if (m_WebFileSetPinning) {
            m_WebFileSetPinning = false;
            String name = ADSInteraction.GetOption(ADSInteraction.OPTION_DEVICENAME);
            // Re-pins this package with the device name as the password and sets it as the startup
            // application, then returns home after 3 s.
            sendPinningBroadcast("altara.deploy.ads.adsfingerprintkiosk", name, "Authenticate Kiosk Application");
            setStartupApp("altara.deploy.ads.adsfingerprintkiosk", name);
            SetMessageText("Setting Application...");
            SetDelay(3);
        }
        if (m_WebFileSendLog) {
            m_WebFileSendLog = false;
            // Replays the keypad log code through VerifyEmployeeID, so the web request and the
            // keypad take the same path.
            VerifyEmployeeID("911911911");
        } else if (m_WebFileResend) {
            m_WebFileResend = false;
            // The resend request goes through the same code as the partial data reset, which ends
            // with a full get sync when the reset succeeds.
            VerifyEmployeeID("9988776655");
        } else if (m_WebFileRestart) {
            m_WebFileRestart= false;
            String name = ADSInteraction.GetOption(ADSInteraction.OPTION_DEVICENAME);
            try {
                // Asks the clock setup service to reboot, with the device name in the password
                // field.
                String json = createJsonRequest(name, "Reboot Terminal");
                sendBroadcastToClockSetup(json);
            } catch (Exception e) {
                ADSInteraction.ADSLog("Web Reboot", e.getMessage());
            }

        }
        else if (m_WebSendDB) {
            m_WebSendDB = false;
            ADSInteraction.StartUploadDatabase(this);
        }
    }
    /* *************************************************
     * ENABLE THREAD POLICY
     **************************************************/

    @SuppressLint("NewApi")
    public void EnableFun() {
        // permitAll lifts StrictMode's checks for this thread. From API 11 the default policy
        // throws NetworkOnMainThreadException for network calls made on the UI thread; this policy
        // lets such calls go ahead.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /******************************************************************************
     * MAIN METHODS
     ******************************************************************************
     * Interact with the UI here
     ******************************************************************************/
    //region (MAIN METHODS)

    void SetEntry(int enable)
    {
        // Sets the entry status used by FinishEmployee and SendKeypress and colours the main view:
        // 0 white and ends bulk entry, 1 light green for waiting, 2 light background for
        // supervisor verify. Any other value changes only the status.
        m_EntryStatus = enable;

        LinearLayout lyMain = (LinearLayout)findViewById(R.id.viewMain);

        if (enable==0)
        {
            m_IN_BULK = false;
            lyMain.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.ads_white));
        }
        else if (enable==2)
            lyMain.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.LightBackground));
        else if (enable==1)
            lyMain.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.ads_green_light));
    }

    /**
     * The setters below post through runOnUiThread, so callbacks and worker threads such as
     * AsyncEnrollFinger's can call them; the null checks cover views not yet looked up.
     */
    public void SetTopColor(final int _color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_TopMessage != null) {//null reference error
                    m_TopMessage.setBackgroundColor(_color);
                }
            }
        });
    }

    public void SetFingerImage(final int visStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ImageView imgFinger = (ImageView) findViewById(R.id.imgFinger);
                if (imgFinger != null) {
                    imgFinger.setVisibility(visStatus);
                }
            }
        });
    }

    public void SetMessageText(final String _value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_TopMessage != null) {
                    m_TopMessage.setText(_value);
                }
            }
        });
    }

    public void SetBottomMessageText(final String _value)  {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_BottomMessage != null) {
                    m_BottomMessage.setText(_value);
                }
            }
        });
    }

    /**
     * Builds clockAPI with a Gson converter and the TLS client from getOkHttpClient against a
     * local base URL; the paths declared in ClockAPI resolve relative to it.
     */
    private void createClockAPIObject(){
        // Create Gson object
        Gson gson = new GsonBuilder()
                .create();
        OkHttpClient client = getOkHttpClient();
        // Create Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://localhost")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        // Create clockAPI
        clockAPI = retrofit.create(ClockAPI.class);
    }

    /**
     * Returns an OkHttp client that uses TLS with the platform trust managers, the first of them
     * as the X509 manager, 20 s read and write timeouts and strict hostname checking. Any setup
     * exception is rethrown as a RuntimeException, which propagates out of onCreate.
     */
    private OkHttpClient getOkHttpClient() {
        try {
            // The platform's trust managers, which validate the device's certificate chain
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder builder = client.newBuilder();
            builder.readTimeout(20000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(20000, TimeUnit.MILLISECONDS);
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            builder.hostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks the reader to capture a template. A 200 body's first packet is decoded into
     * templateArray; other status codes have their body parsed for errorCode. fingerPrompt is
     * dismissed after any HTTP response, while onFailure only logs.
     */
    private void startCaptureScan(String action) {
        clockAPI.CaptureTemplate(action)
                .enqueue(new retrofit2.Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String resp;
                        try {
                            if (response.code() == 200) {
                                resp = processResponse(response.body().string());
                            } else {
                                JSONObject err = new JSONObject(response.errorBody().string());
                                resp = "Error [" + err.getString("errorCode") + "]";
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                        fingerPrompt.dismiss();
                    }

                    // Expects JSON with a "packets" array whose first element is base64 template
                    // data and a "Quality" field; sizeofTemplate becomes the decoded length.
                    private String processResponse(String response) {
                        Log.i(TAG, "Response : " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("packets");
                            byte[] temp = ADSInteraction.base64Decode((String) jsonArray
                                    .get(0));
                            sizeofTemplate = temp.length;
                            for (int i = 0; i < sizeofTemplate; i++)
                                templateArray[i] = temp[i];
                            return ("New Quality [" + jsonObject
                                    .getString("Quality") + "]");
                        } catch (JSONException e2) {
                            Log.e(TAG, e2.toString());
                            return "Failure";
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, t.toString());
                    }
                });
    }

    /**
     * Matches a base64 template against the reader with list ID "1". On 200 the reply's badge and
     * score are read; fingerPrompt is dismissed after any HTTP response.
     */
    private void startVerifyTemplate(String template) {
        clockAPI.VerifyAgainstTemplateList("1", template)
                .enqueue(new retrofit2.Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String resp;
                        try {
                            if (response.code() == 200) {
                                resp = processResponse(response.body().string());
                            } else {
                                JSONObject err = new JSONObject(response.errorBody().string());
                                resp = "Error [" + err.getString("errorCode") + "]";
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                        fingerPrompt.dismiss();
                    }

                    private String processResponse(String response) {
                        Log.i(TAG, "Response : " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            return ("Verify Found Badge [" + jsonObject
                                    .getString("badge") + "], Score [" + jsonObject.getString("score") + "]");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            return "Failure";
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, t.toString());
                    }
                });
    }

    /**
     * Handles one key: ispecial 1 marks a named key, 0 a character to append. ENTER submits the
     * buffer to VerifyEmployeeID and empties it; CLEAR empties it and the display. F4, F3 or F7
     * and F8 act only in waiting mode (entry status 1); other named keys do nothing here.
     */
    private void SendKeypress(String s, int ispecial) {
        if (ispecial == 1) {
            if (s.compareTo("<ENTER>") == 0) {
                ADSInteraction.ADSLog("Keypad Entry", m_KeypadInputBuffer);
                VerifyEmployeeID(m_KeypadInputBuffer);
                m_KeypadInputBuffer = "";
            } else if (s.compareTo("<CLEAR>") == 0) {
                m_KeypadInputBuffer = "";
                if (m_PinEntry != null) {
                    m_PinEntry.setText(m_KeypadInputBuffer);
                    m_KeypadInputBuffer = "";
                }
            }
            else if (s.length() > 1) {
                if (s.compareTo("F4") == 0) {
                    //get fingerprint
                    if (m_EntryStatus == 1) {
                        // F4 starts an enrollment: the PIN entered next names the employee whose
                        // finger is captured.
                        m_Action = "ENROLL";
                        UpdateView(VIEW_PINENTRY, "Fingerprint Enroll");
                    }
                }
                else if ((s.compareTo("F7") == 0) || (s.compareTo("F3") == 0)) {
                    //Supervisor Override
                    if (m_EntryStatus == 1) {
                        m_SupervisorOverride = 1;
                        SetMessageText("Supervisor Override!");
                    }
                } else if (s.compareTo("F8") == 0) {
                    if (m_EntryStatus == 1) {
                        // F8 leaves waiting mode, forces the account check and starts a full get
                        // sync.
                        SetEntry(0);
                        ADSInteraction.m_ForceAccountCheck = true;
                        BeginFullGetSync(); //force complete get sync
                        UpdateView(VIEW_DEFAULT, "");}
                }
            }
        } else {
            // Each digit extends the buffer, e.g. keys 1, 2, 3 show "123".
            m_KeypadInputBuffer = m_KeypadInputBuffer + s;
            if (m_PinEntry != null) {
                m_PinEntry.setText(m_KeypadInputBuffer);
            }
        }
        // On the PIN screen every key restarts the 15 s timeout, so typing keeps the screen open.
        if (m_State == VIEW_PINENTRY) {
            SetDelay(15);
        }
    }

    /**
     * Maps keypad scan codes, each with a trailing space, to keys: "30 " to "38 " give 1 to 9, "39
     * " gives 0, "40 " ENTER, "42 " CLEAR, "58 " to "64 " F1 to F7 and "65 " F8. Other codes are
     * ignored.
     */
    private void keypadButtonPressed(String keyString) {
        switch (keyString) {
            case "30 ":
                SendKeypress("1", 0);
                break;
            case "31 ":
                SendKeypress("2", 0);
                break;
            case "32 ":
                SendKeypress("3", 0);
                break;
            case "33 ":
                SendKeypress("4", 0);
                break;
            case "34 ":
                SendKeypress("5", 0);
                break;
            case "35 ":
                SendKeypress("6", 0);
                break;
            case "36 ":
                SendKeypress("7", 0);
                break;
            case "37 ":
                SendKeypress("8", 0);
                break;
            case "38 ":
                SendKeypress("9", 0);
                break;
            case "39 ":
                SendKeypress("0", 0);
                break;
            case "42 ":
                SendKeypress("<CLEAR>", 1);
                break;
            case "40 ":
                SendKeypress("<ENTER>", 1);
                break;
            case "65 ":
                SendKeypress("F8", 1);
                break;
            case "58 ":
                SendKeypress("F1", 1);
                break;
            case "59 ":
                SendKeypress("F2", 1);
                break;
            case "60 ":
                SendKeypress("F3", 1);
                break;
            case "61 ":
                SendKeypress("F4", 1);
                break;
            case "62 ":
                SendKeypress("F5", 1);
                break;
            case "63 ":
                SendKeypress("F6", 1);
                break;
            case "64 ":
                SendKeypress("F7", 1);
                break;
        }
    }

    /**
     * Lets other classes inject a keypad scan code as if it had arrived by broadcast.
     */
    public void PressKeypad(String key) {
        keypadButtonPressed(key);
    }

    /**
     * Same MiFare conversion as ProxyResponseReceiver: decimal to hex, byte order reversed,
     * upper-cased, cut to the last 12 digits and looked up with GetIDFromButton; other formats
     * pass through unchanged. Nothing happens when either argument is null, and no beep plays
     * here, unlike the receiver.
     */
    public void ProcessProxyScan(String rawCardNumber, String format) {
        String textNum = "";

        if ((rawCardNumber != null) && (format != null)) {
            if (format.compareTo("MiFare") == 0) {
                // keep at most the last 12 hex digits of the byte-reversed card number
                String tempNum = ReverseHexes(Long.toHexString(Long.parseLong(rawCardNumber)));
                tempNum = tempNum.toUpperCase();
                // The loop body is empty: each pass drops the leading digit until 12 remain, e.g.
                // a 14-digit value loses two.
                for ( ; tempNum.length() > 12 ; tempNum = tempNum.substring(1)) {}
                textNum = ADSInteraction.GetIDFromButton(this, tempNum, m_UseBadgeIDasPIN);
            } else {
                textNum = rawCardNumber;
            }
            VerifyEmployeeID(textNum);
        }
    }

    /**
     * Plays the notification sound titled "Pixie Dust". The player is tracked until it completes;
     * any exception, including one from a sound that cannot be found, is swallowed.
     */
    public void PlayConfirmation() {
        Uri notification = GetNotificationURI("Pixie Dust");
            try {
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), notification);
                activePlayers.add(mp);
                mp.setOnCompletionListener(releaseOnFinishListener);
                mp.start();
            } catch (Exception e) {
                //catch nothing
            }
    }

    /**
     * Variant that falls back to the default notification sound when the lookup left Uri.EMPTY,
     * and neither tracks nor releases the player.
     */
    public void PlayConfirmationOld() {
        Uri notification = Uri.EMPTY;
        Uri temp = Uri.EMPTY;
        try {
            temp = Uri.parse(getNotifications().get("Pixie Dust"));
        } catch (Exception ex) {

        }
        try {
            if (temp == Uri.EMPTY) {
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                notification = temp;
            }
            MediaPlayer.create(getApplicationContext(), notification).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as PlayConfirmation with the sound titled "Missed It".
     */
    public void PlayInvalid() {
        Uri notification = GetNotificationURI("Missed It");
            try {
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), notification);
                activePlayers.add(mp);
                mp.setOnCompletionListener(releaseOnFinishListener);
                mp.start();
            } catch (Exception e) {
                //catch nothing
            }
    }

    /**
     * Looks up a notification sound by title; if the lookup or the parsing throws, Uri.EMPTY is
     * returned.
     */
    public Uri GetNotificationURI(String sound) {
        Uri temp = Uri.EMPTY;
        try {
            temp = Uri.parse(getNotifications().get(sound));
        } catch (Exception ex) {

        }
        return (temp);
    }

    public void PlayInvalidOld() {
        Uri notification = Uri.EMPTY;
        Uri temp = Uri.EMPTY;
        try {
            temp = Uri.parse(getNotifications().get("Missed It"));
        } catch (Exception ex) {

        }
        try {
            if (temp == Uri.EMPTY) {
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                notification = temp;
            }
            MediaPlayer.create(getApplicationContext(), notification).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the default alarm ringtone for one second; the sleep blocks the calling thread for
     * that second.
     */
    public void PlayInvalid2() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
            Thread.sleep(1000);
            r.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each notification sound's title to its URI followed by "/" and its row ID. When two
     * sounds share a title, the later row wins.
     */
    public Map<String, String> getNotifications() {
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();

        Map<String, String> list = new HashMap<>();

        while (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/"
                    + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);

            list.put(notificationTitle, notificationUri);
        }
        return list;
    }

    /**
     * 150 ms beep on the music stream at volume 100, used when a card or barcode is read.
     */
    public void PlayBeep() {
        try {
            ToneGenerator beep = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            beep.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void PlayBoop() {
        try {
            ToneGenerator beep = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            beep.startTone(ToneGenerator.TONE_PROP_PROMPT, 150);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays a ToneGenerator tone type without a duration argument.
     */
    public void PlayCustom(int toneType) {
        try {
            ToneGenerator beep = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            beep.startTone(toneType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays a sound by title without a fallback; unlike GetNotificationURI there is no try block,
     * so exceptions reach the caller.
     */
    public void PlayCustomNotification(String soundType) {
        Map<String, String> notifications = getNotifications();
        Uri uri = Uri.parse(notifications.get(soundType));
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), uri);
        mp.start();
    }

    /**
     * speed is in milliseconds, unlike SetDelay's seconds. A speed of 0 leaves the message until
     * something else resets the screen; FinishEmployee passes 2000, or 0 in bulk entry. Returns
     * already pending are not cancelled, so the earliest one still fires first.
     */
    public void ShowMessage(String message, int speed) {
        m_TopMessage.setText(message);
        if (speed > 0) {
            m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, speed);
        }
    }

    /**
     * Order matters: EnableInterface reads these six IDs by index.
     */
    public void LoadButtonList() {
        m_ButtonList = new int[6];
        // define all buttons
        try {
            m_ButtonList[0] = R.id.cmdLogin;
            m_ButtonList[1] = R.id.cmdLogout;
            m_ButtonList[2] = R.id.cmdLunchin;
            m_ButtonList[3] = R.id.cmdLunchout;
            m_ButtonList[4] = R.id.cmdBreakin;
            m_ButtonList[5] = R.id.cmdBreakout;
        } catch (Exception ex) {
            ADSInteraction.ADSLog("load button list", ex.getMessage());
        }
    }


    /**
     * Reads each option into its field. Most flags are true for any value other than empty or
     * "FALSE"; scan-first needs exactly "TRUE", associated logins and temperature capture need
     * "TRUE" in any case, and keyboard input is true when empty or "TRUE". Empty data-sync and
     * finger-mode options get defaults written back.
     */
    public void LoadOptions() {
        String tempOption;

        //set default options
        m_ScanFirstEnabled = false;

        //set the rest of the options
        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_SCANFIRSTENABLED);
        if (tempOption.compareTo("TRUE") == 0) {
            m_ScanFirstEnabled = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_DATASYNC);
        if (tempOption.compareTo("") == 0) {
            // An empty last-sync option is stored as "?", which the stats screen then shows as
            // Last Sync.
            ADSInteraction.SetOption(this, ADSInteraction.OPTION_DATASYNC, "?");
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_ENABLEFAILSAFE);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareTo("FALSE") == 0)) {
            m_EnableFailsafe = false;
        } else {
            m_EnableFailsafe = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USEBADGEIDASPIN);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareTo("FALSE") == 0)) {
            m_UseBadgeIDasPIN = false;
        } else {
            m_UseBadgeIDasPIN = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_ENABLELUNCHLOCK);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareTo("FALSE") == 0)) {
            m_EnableLunchLock = false;
        } else {
            m_EnableLunchLock = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_ENABLEENDLUNCHINSERT);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareTo("FALSE") == 0)) {
            m_EnableEndLunchInsert = false;
        } else {
            m_EnableEndLunchInsert = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_SYNCHRDBEMPLOYEES);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareTo("FALSE") == 0)) {
            m_SyncHRDBEmployees = false;
        } else {
            m_SyncHRDBEmployees = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_DONOTTRIMID);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareTo("FALSE") == 0)) {
            m_DoNotTrimID = false;
        } else {
            m_DoNotTrimID = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USEANYSUPERVISOR);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareTo("FALSE") == 0)) {
            m_UseAnySupervisor = false;
        } else {
            m_UseAnySupervisor = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_SKIPPROFILEENTRY);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareTo("FALSE") == 0)) {
            m_SkipProfileEntry = false;
        } else {
            m_SkipProfileEntry = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USECUSTOMTEXT);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareTo("FALSE") == 0)) {
            m_UseCustomText = false;
        } else {
            m_UseCustomText = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USEBULKMODE);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareTo("FALSE") == 0)) {
            m_UseBulkMode = false;
        } else {
            m_UseBulkMode = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USEBIOMETRIC);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareTo("FALSE") == 0)) {
            m_UseBiometric = false;
        } else {
            m_UseBiometric = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USELOGOUTPROMPTS);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareTo("FALSE") == 0)) {
            m_UseLogoutPrompts = false;
        } else {
            m_UseLogoutPrompts = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_ALLOWPROFILEOVERRIDE);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareTo("FALSE") == 0)) {
            m_AllowProfileOverride = false;
        } else {
            m_AllowProfileOverride = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_ASSOCIATELOGINS);
        if (tempOption.compareToIgnoreCase("TRUE") == 0) {
            m_AssociateLogins = true;
        } else {
            m_AssociateLogins = false;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USEKEYBOARDINPUT);
        if ((tempOption.compareTo("") == 0) || (tempOption.compareToIgnoreCase("TRUE") == 0)) {
            m_UseKeyboard = true;
        } else {
            m_UseKeyboard = false;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_CAPTURETEMPERATURE);
        if (tempOption.compareToIgnoreCase("TRUE") == 0) {
            m_CaptureTemperature = true;
        } else {
            m_CaptureTemperature = false;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_FINGERMODE);
        if (tempOption.compareTo("") == 0) {
            m_FingerMode = ATSManager.VERIFY_MODE;
            ADSInteraction.SetOption(this, ADSInteraction.OPTION_FINGERMODE, m_FingerMode);
        } else {
            m_FingerMode = tempOption;
        }

        // Re-arms the automatic reboot from the stored time every time options load.
        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_REBOOTTIME);
        SetRebootTime(tempOption);

        UpdateTitle("");
        ADSInteraction.LoadLevels(this);
    }

    /**
     * Cancels any scheduled reboot, then schedules a new one: a valid time gives the seconds from
     * now until it, "NOW" gives 100 seconds, and anything else schedules nothing. For a time 90
     * minutes ahead the delay is 5,400 s.
     */
    public void SetRebootTime(String newTime) {
        if (m_ScheduledReboot != null) {
            m_ScheduledReboot.cancel(false);
        }
        long delay = 0;
        int doIt = 0;
        if (newTime.compareTo("") != 0) {
            if (ADSInteraction.IsValidTime(newTime)) {
                Calendar rightNow = Calendar.getInstance();
                Calendar outTime = ADSInteraction.ConvertTimeStringToDate(newTime);
                Date dA = rightNow.getTime();
                Date dB = outTime.getTime();
                // Delay is in whole seconds from now to the configured time; a time already past
                // today is taken as tomorrow's, so the delay is never negative.
                delay = (dB.getTime() - dA.getTime()) / 1000;
                doIt = 1;
            } else if (newTime.compareTo("NOW") == 0) {
                delay = 100;
                doIt = 1;
            }
        }
        if (doIt != 0) {
            // Each call creates a new single-thread scheduled executor; the reboot runs on its
            // thread, and SetMessageText posts the banner to the UI thread.
            m_ScheduledReboot = Executors.newScheduledThreadPool(1).schedule(new Runnable() {
                public void run() {
                    SetMessageText("REBOOTING");
                    ADSInteraction.ADSLog("Automatic Reboot", "Running Scheduled Reboot");
                    // The reboot request's password field carries the serial-number option here,
                    // while ProcessWebFile sends the device name.
                    String label = ADSInteraction.GetOption(getInstance().context,
                            ADSInteraction.OPTION_SERIALNUMBER);
                    String myBroadcastString;
                    try {
                        myBroadcastString = createJsonRequest(label, "Reboot Terminal");
                        sendBroadcastToClockSetup(myBroadcastString);
                    } catch (Exception e1) { //catch nothing
                    }
                }
            }, delay, TimeUnit.SECONDS);
        }
    }

    /**
     * Registers the device with the time-clock REST service on a worker thread. params hold serial
     * number, URL name and device name in the order both callers pass them; the result text is
     * returned, and onPostExecute does nothing with it.
     */
    protected class AsyncRegisterDevice extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String message = "";

            TimeClockRestAPI timeClockService = new TimeClockRestAPI();
            JSONObject result = null;
            try {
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

    /**
     * Central dispatcher for every ID source. The entry is stored in m_EmployeeID first, and empty
     * input returns at once. The screen state sends it to registration or template deletion, a
     * fixed set of codes runs maintenance actions, and anything else is parsed as an employee ID.
     * Codes matched with indexOf >= 0 fire wherever they appear in the entry, so their order in
     * this chain matters.
     */
    public void VerifyEmployeeID(String _value)
    {
        boolean acceptEmployee;
        acceptEmployee=true;
        // the entered ID is kept only when FinishEmployee returns 1
        boolean keepEmployeeID=false;

        m_EmployeeID=_value;
        if (_value.compareTo("")==0) return;//skip empty values

        // On the registration screen the entry is the device's serial number: it is stored as
        // serial and device name, replaces an unknown or empty hardware serial, and is used for
        // registering and as the pinning password.
        if (m_State==VIEW_REGISTER)//REGISTER DEVICE
        {
            ClearDelay();

            String employeeNumber = m_EmployeeID;

            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_SERIALNUMBER, employeeNumber);
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_DEVICENAME, employeeNumber);

            String companyID = ADSInteraction.GetOption(MainActivity.this, ADSInteraction.OPTION_COMPANYID);
            String webFolder = ADSInteraction.GetOption(MainActivity.this, ADSInteraction.OPTION_WEBFOLDER);
            String deviceName = ADSInteraction.GetOption(MainActivity.this, ADSInteraction.OPTION_DEVICENAME);
            String pinningEnabled = ADSInteraction.GetOption(MainActivity.this, ADSInteraction.OPTION_PINNING);

            String serialNumber = ADSInteraction.GetSerialID();

            if (serialNumber.compareTo("unknown") == 0 || serialNumber.compareTo("") == 0) {
                serialNumber = employeeNumber;

                ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_DEVICENAME, employeeNumber);
                ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_DEVICENAMEALTERNATE, employeeNumber);

            }

            // Registration needs company ID, web folder and device name, and sends
            // companyID-deviceName as the URL name, e.g. company "C1" and device "K7" give
            // "C1-K7". Pinning is skipped only when its option is exactly "FALSE".
            if (companyID.compareTo("") != 0 && webFolder.compareTo("") != 0 && deviceName.compareTo("") != 0) {

                String webfolderUrl = String.format("%s-%s", companyID, webFolder);
                String deviceUrl = String.format("%s-%s", companyID, deviceName);

                new AsyncRegisterDevice().execute(serialNumber, deviceUrl, deviceName);

                if (pinningEnabled.compareTo("FALSE") != 0 ) {
                    sendPinningBroadcast("altara.deploy.ads.adsfingerprintkiosk", m_EmployeeID, "Authenticate Kiosk Application");
                    setStartupApp("altara.deploy.ads.adsfingerprintkiosk", m_EmployeeID);
                }



            }

        }
        else if (m_State==VIEW_TEMPLATEPROMPT) //DELETE templates
        {
            // On the template prompt the entry is a template ID to delete; AsyncRemoveFinger
            // removes it on a worker thread.
            ClearDelay();
            m_EmployeeID = _value;
            AsyncRemoveFinger asyncRemoveFinger = new AsyncRemoveFinger();
            asyncRemoveFinger.execute(m_EmployeeID);

        }
        else if (m_EmployeeID.compareTo("888101")==0)
        {
            ATSManager.getBadgeIdList(this, clockAPI);
            SetMessageText("CHECKING BADGE LIST");


        }
        else if (m_EmployeeID.compareTo("888201")==0)
        {
            //run show pending
            ADSInteraction.RunShowPendingList(this); //this should grab pending punches and what not.
        }
        else if (m_EmployeeID.compareTo("999888200")==0)
        {
            //run template sync
            BeginTemplateSync();
        }
        else if (m_EmployeeID.compareTo("999888300")==0)
        {
            //run - checks mode and then imports Templates
            if (m_FingerMode.compareTo(ATSManager.IDENTIFY_MODE)==0)
                BeginImportTemplates();
        }
        else if (m_EmployeeID.compareTo("999888400")==0)
        {
            BeginSendFullTemplates();
        }
        else if (m_EmployeeID.compareTo("999888500")==0)
        {
            //run - checks mode and then sends Templates out
            if (m_FingerMode.compareTo(ATSManager.IDENTIFY_MODE)==0)
                BeginExportTemplates();
        }
        else if (m_EmployeeID.compareTo("9898987")==0)
        {
            //Retrieve DB Employees

            ADSInteraction.RetrieveDBEmployees(MainActivity.this);
        }
         else if (m_EmployeeID.compareTo("774411")==0)
        {
            //Register Device
            String companyID = ADSInteraction.GetOption(MainActivity.this, ADSInteraction.OPTION_COMPANYID);
            String webFolder = ADSInteraction.GetOption(MainActivity.this, ADSInteraction.OPTION_WEBFOLDER);
            String deviceName = ADSInteraction.GetOption(MainActivity.this, ADSInteraction.OPTION_DEVICENAME);

            // This registration sends companyID-webFolder as the URL name with the hardware
            // serial, and needs only company ID and web folder.
            if (companyID.compareTo("") != 0 && webFolder.compareTo("") != 0 ) {
                String webfolderUrl = String.format("%s-%s", companyID, webFolder);

                new AsyncRegisterDevice().execute(ADSInteraction.GetSerialID(), webfolderUrl, deviceName);

            }

        }
        else if (m_EmployeeID.compareTo("555555")==0)
        {
            // runDeleteTemplate's result picks the message; either way the home screen returns
            // after 3 s.
            if (ATSManager.runDeleteTemplate(this, clockAPI, "1012"))
            {
                UpdateView(VIEW_DEFAULT,"");
                m_TopMessage.setText("Template Deleted!");
                SetDelay(3);
            }
            else
            {
                UpdateView(VIEW_DEFAULT,"");
                m_TopMessage.setText("Delete Failed");
                SetDelay(3);
            }

        }
        else if (m_EmployeeID.compareTo("555666")==0)
        {
            if (ATSManager.runDeleteTemplate(this, clockAPI, "10001"))
            {
                UpdateView(VIEW_DEFAULT,"");
                m_TopMessage.setText("Template Deleted!");
                SetDelay(3);
            }
            else
            {
                UpdateView(VIEW_DEFAULT,"");
                m_TopMessage.setText("Delete Failed");
                SetDelay(3);
            }
        }
        else if (m_EmployeeID.indexOf("225588999")>=0)
        {
            // Entry status is reset before the registration screen opens, so the next entry is
            // read as a serial number.
            SetEntry(0); //this resets the old number left in input.
            UpdateView(VIEW_REGISTER,"");
        }
        else if (m_EmployeeID.indexOf("225588777")>=0)
        {
            // Stores a preset of options for an unpinned, keyboard-driven kiosk before opening
            // registration. LoadOptions is not called here, so the fields keep their old values
            // until the next load.
            SetEntry(0);
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_PINNING, "FALSE");

            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_SCANFIRSTENABLED, "TRUE");
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_USECUSTOMTEXT, "TRUE");
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_USEBULKMODE, "TRUE");
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_ALLOWPROFILEOVERRIDE, "TRUE");

            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_SKIPPROFILEENTRY, "TRUE");
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_USEKEYBOARDINPUT, "TRUE");

            UpdateView(VIEW_REGISTER,"");

        }
        else if (m_EmployeeID.compareTo("999777555")==0)
        {
            SetEntry(0);
            UpdateView(VIEW_TEMPLATEPROMPT,"");
        }
        else if (m_EmployeeID.compareTo("999777555111333")==0)//removes every template listed on the reader
        {
            // Requests the badge list, then deletes each ID returned by GetATSBadgeList one by
            // one, showing each ID as it goes.
            ATSManager.getBadgeIdList(this, clockAPI);
            ArrayList<String> ATSBadgeIDList = ATSManager.GetATSBadgeList();
            for (int i=0;i<ATSBadgeIDList.size();i++)
            {
                SetMessageText("Removing ID: "+ATSBadgeIDList.get(i));
                ATSManager.runDeleteTemplateNew(ADSInteraction.m_Context, clockAPI, ATSBadgeIDList.get(i));

            }

        }
        else if (m_EmployeeID.compareTo("114477951")==0)
        {
            //pinmode true
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_PINNING, "TRUE");
            // The pinning and scan-first codes change only the stored option; the fields and the
            // lock state follow at the next load or start.
            SetMessageText("p/t");
            SetDelay(1);
        }
        else if (m_EmployeeID.compareTo("114477753")==0)
        {
            //pinmode false
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_PINNING, "FALSE");
            SetMessageText("p/f");
            SetDelay(1);
        }
        else if (m_EmployeeID.compareTo("336699951")==0)
        {
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_SCANFIRSTENABLED, "TRUE");
            SetMessageText("s/f ON");
            SetDelay(1);
        }
        else if (m_EmployeeID.compareTo("336699753")==0)
        {
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_SCANFIRSTENABLED, "FALSE");
            SetMessageText("s/f OFF");
            SetDelay(1);
        }
        else if (m_EmployeeID.indexOf("911911911")>=0)
        {
            // Starts a fresh log name with a short timestamp, writes all options into that log,
            // then sends it through the SendLog sync.
            ADSInteraction.m_ADSLogName = "adslog_" + ADSInteraction.getTimeStampShort();
            ADSInteraction.WriteOptionsToLog(this);
            UpdateView(VIEW_DEFAULT,"");
            m_TopMessage.setText("Sending Log...");
            BeginSendLogSync();
        }
        else if (m_EmployeeID.indexOf("933933933")>=0)
        {
            //Uploads the Employee list to the server.
            ADSInteraction.m_ADSLogName = "adsEmployeeLog_" + ADSInteraction.getTimeStampShort();
            UpdateView(VIEW_DEFAULT,"");
            m_TopMessage.setText("Sending Employee List...");
            BeginSendEmpLogSync();
        }
        else if (m_EmployeeID.indexOf("901901901")>=0)
        {
            // Names the system log with a short timestamp and asks RetrieveData with mode 3 to
            // send it.
            ADSInteraction.m_SysLogName = "system_log_" + ADSInteraction.getTimeStampShort();
            ADSInteraction.RetrieveData(this, 3);
            UpdateView(VIEW_DEFAULT,"");
            m_TopMessage.setText("Sending Log...");
        }
        else if (m_EmployeeID.indexOf("922922922")>=0)
        {
            ADSInteraction.ClearLog();
            UpdateView(VIEW_DEFAULT,"");
            m_TopMessage.setText("Log Cleared!");
            SetDelay(3);
        }
        else if (m_EmployeeID.compareTo("321321321")==0)
        {
                ADSInteraction.CheckTestEmp(this);

        }
        else if (m_EmployeeID.compareTo("989898911")==0)
        {
            //Stops the reader and keypad, then starts the database upload.
            m_ReaderOK=false;
            // Stops the reader loop and the keypad thread before the upload; onActivityResult
            // restarts a paused reader when a sync later returns RESULT_OK.
            PauseReader();
            keypadThread.terminate();
            ADSInteraction.StartUploadDatabase(this);
        }
        else if (m_EmployeeID.indexOf("998877665544332211")>=0)
        {
            //Reset all data
            if (ADSInteraction.ResetAllData(this,false))
            {

                // This code contains the partial reset code checked next, so its branch has to
                // come first. ResetAllData with false clears all data, and on success a full get
                // sync loads it again.
                UpdateView(VIEW_DEFAULT,"");
                m_TopMessage.setText("ALL Data Reset!");
                BeginFullGetSync();
            }

        }
        else if (m_EmployeeID.indexOf("9988776655")>=0)
        {
            //Reset the data in DB
            if (ADSInteraction.ResetAllData(this,true))
            {

                // Partial reset with true; on success a full get sync follows.
                UpdateView(VIEW_DEFAULT,"");
                m_TopMessage.setText("Data Reset!");
                BeginFullGetSync();
            }

        }
        else if (m_EmployeeID.compareTo("987115599")==0)
        {
            // Leaves lock-task mode, opens the kiosk APK download through a view intent and
            // finishes 3 s later. Outside lock-task mode only the message appears.
            SetMessageText("Downloading App...");

            ActivityManager mTaskManager = (ActivityManager) this
                    .getSystemService(ACTIVITY_SERVICE);

            if (mTaskManager!=null && mTaskManager.isInLockTaskMode()){
                stopLockTask();

                String webfolderUrl = String.format("https://downloads.example/FieldData/%s/%s/TIMECLOCK/ADSFPKIOSK.APK", ADSInteraction.GetOption(this, ADSInteraction.OPTION_COMPANYID), ADSInteraction.GetOption(MainActivity.this, ADSInteraction.OPTION_WEBFOLDER));

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(webfolderUrl));
                startActivity(intent);

                SetMessageText("App Located");
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
                //this will finish the Fingerprint Scanner App
            }
        }
        else if (m_EmployeeID.compareTo("987987987"+ADSInteraction.GetOption(this, ADSInteraction.OPTION_SERIALNUMBER))==0)//987987987 serialNumb123456
        {
            // Exits the kiosk; the code is a fixed prefix followed by this device's serial-number
            // option.
            stopLockTask();
            finish();
            moveTaskToBack(true);


        }
        else if (m_EmployeeID.compareTo("987987")==0)
        {
            // Toggles lock-task mode by the actual state from ActivityManager rather than by
            // m_LockStatus, and keeps m_LockStatus in step with it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (_pinningReceiver == null) {
                    StartPinning();
                }

                try {
                    ActivityManager mTaskManager = (ActivityManager) this
                            .getSystemService(ACTIVITY_SERVICE);

                    if (mTaskManager != null && mTaskManager.isInLockTaskMode()) {
                        //unpinning
                        SetMessageText("UNLocking...");
                        stopLockTask();
                        m_LockStatus = 0;
                    } else {
                        //locked
                        SetMessageText("Locking...");

                        startLockTask();
                        m_LockStatus = 1;

                    }

                    SetDelay(2);
                } catch (Exception ex) {
                    Log.e("locking", ex.getMessage());

                }

            }

        }
        else if (m_EmployeeID.indexOf("OPTIONSSETUP")>=0)
        {
            // Three codes open the options; the fourth opens VIEW_OPTIONS2, for which StartOptions
            // leaves registered fields editable. Pending returns to default are cancelled so the
            // options stay open.
            UpdateView(VIEW_OPTIONS,"");
            m_TopMessage.setText("Options Setup");
            m_TopMessage.setBackgroundColor(Color.TRANSPARENT);
            m_ReturnToDefaultHandle.removeCallbacks(m_ReturnToDefaultRunnable);
        }
        else if (m_EmployeeID.compareTo("111222333444555")==0)
        {
            UpdateView(VIEW_OPTIONS,"");
            m_TopMessage.setText("Options Setup");
            m_TopMessage.setBackgroundColor(Color.TRANSPARENT);
            m_ReturnToDefaultHandle.removeCallbacks(m_ReturnToDefaultRunnable);
        }
        //Open SelectMode on Main Menu
        else if (m_EmployeeID.compareTo("999000999")==0)
        {
            UpdateView(VIEW_OPTIONS,"");
            m_TopMessage.setText("Options Setup");
            m_TopMessage.setBackgroundColor(Color.TRANSPARENT);
            m_ReturnToDefaultHandle.removeCallbacks(m_ReturnToDefaultRunnable);
        }
        else if (m_EmployeeID.compareTo("999000999000")==0)
        {
            UpdateView(VIEW_OPTIONS2,"");
            m_TopMessage.setText("Options Setup");
            m_TopMessage.setBackgroundColor(Color.TRANSPARENT);
            m_ReturnToDefaultHandle.removeCallbacks(m_ReturnToDefaultRunnable);
        }
        else if (m_EmployeeID.compareTo("9996663331")==0)
        {
            ShowMessage("Looking for Employee's...",15);

            ATSManager.getBadgeIdList(this, clockAPI);
        }
        //just pulls for now
        else if (m_EmployeeID.compareTo("9996663332")==0)
        {
            // Reads the first two lines of Templates/badgelist.log as two badge lists and passes
            // both to startPullTemplates; a missing file or line becomes an empty list.
            String ALTbadgeListFile="";
            String STUbadgeListFile="";
            //build a list of badgeIDs from the badgelist.log
            try {
                BufferedReader br = new BufferedReader(new FileReader(ADSInteraction.m_FolderPath+"/Templates/badgelist.log"));
                ALTbadgeListFile = br.readLine();
                if (ALTbadgeListFile == null) ALTbadgeListFile="";
                STUbadgeListFile = br.readLine();
                if (STUbadgeListFile == null) STUbadgeListFile="";
                br.close();
                                    }
            catch (Exception ex)
            {
                //a missing list is pulled with empty values
            }


            ATSManager.startPullTemplates(this, clockAPI, ALTbadgeListFile, STUbadgeListFile);//recieving wanted templates.
        }
        else if (m_EmployeeID.compareTo("999111999")==0)
        {
            // Stats screen, returning home after 30 s.
            UpdateView(VIEW_STATS,"");
            SetDelay(30);

        }
        else if (m_EmployeeID.compareTo("BLUNCHALL")==0)
        {
            // Lunch start for all employees: the group status is set in both SQL tables and
            // locally, then the record is saved with the code itself as data and the screen
            // confirms in green.
            String sActionCaption = FormatActionText(LUNCHSTART_ACTION);

            ADSInteraction.SqlSetEmpStatus(MainActivity.this, GROUP_EMPLOYEE_ID,LUNCHSTART_ACTION,"");
            ADSInteraction.SqlSetEmpStatusEx(MainActivity.this, GROUP_EMPLOYEE_ID,LUNCHSTART_ACTION,"");
            ADSInteraction.SetLocalEmpStatus(this, GROUP_EMPLOYEE_ID,LUNCHSTART_ACTION,"");


            ADSInteraction.SaveData(this, m_EmployeeID, 0, "", false);
            m_TopMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            m_TopMessage.setText("ACCEPTED!  "+sActionCaption+"\r\nAll Employees");
            m_TopMessage.setBackgroundColor(Color.GREEN);
            m_BottomMessage.setText("");

            ATSManager.FlickerLED(clockAPI, "green");
            PlayConfirmation();
            SetDelay(2);
        }
        else if (m_EmployeeID.compareTo("ELUNCHALL")==0)
        {
            String sActionCaption = FormatActionText(LUNCHEND_ACTION);


            // Reads the group's last status from SQL, or locally when SQL reports NO CONNECTION or
            // ERROR; it has the form action;timestamp.
            String lastStatus = ADSInteraction.SqlGetLastEmpStatus(MainActivity.this, GROUP_EMPLOYEE_ID);
            if (lastStatus.compareTo("NO CONNECTION")==0 || lastStatus.compareTo("ERROR")==0)
                lastStatus = ADSInteraction.GetLocalLastEmpStatus(MainActivity.this, GROUP_EMPLOYEE_ID);

            String[] array = lastStatus.split("[;]");

            if (array.length>=2)
            {

                long minLeft;
                // minLeft holds seconds from the last status to now. The return time is 1800 s (30
                // minutes) after the last punch, e.g. 12:00:00 gives 12:30:00.
                minLeft = ADSInteraction.GetTimeDiffSeconds2(array[1], ADSInteraction.getTimeStampShort());
                Calendar cal = ADSInteraction.GetCalendarFromTimestamp(array[1]);

                cal.add(Calendar.SECOND, 1800);
                SimpleDateFormat shortenedDateFormat = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat shortenedDateFormat2 = new SimpleDateFormat("yyyyMMddHHmmss");
                shortenedDateFormat.setCalendar(cal);
                String returnTime = shortenedDateFormat.format(cal.getTime());
                String returnTime2 = shortenedDateFormat2.format(cal.getTime());

                // With lunch lock on, CheckLunchReturnTime refuses the end when the last status is
                // BLUNCH and fewer than 1800 seconds have passed.
                if (m_EnableLunchLock)
                    acceptEmployee = CheckLunchReturnTime(array[0], minLeft, returnTime);
            }

            // Unlike the lunch start for all, the group status is not updated here; only the
            // record is saved.
            if (acceptEmployee==true)
            {
                ADSInteraction.SaveData(this, m_EmployeeID, 0, "", false);
                m_TopMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                m_TopMessage.setText("ACCEPTED!  "+sActionCaption+"\r\nAll Employees");
                m_TopMessage.setBackgroundColor(Color.GREEN);
                m_BottomMessage.setText("");

                ATSManager.FlickerLED(clockAPI, "green");
                PlayConfirmation();
            }



            SetDelay(2);
        }
        //use 3635353 indentifier for the download of APKs + APP Download + PROGRAM_UPDATE
        else if (m_EmployeeID.indexOf("3635353")==0)
        {
            // The upgrade code must equal the prefix followed by this device name, and an upgrade
            // address must be set; other entries starting with the prefix do nothing. The request
            // asks the setup service to download the kiosk APK from that address.
            String necessaryID = String.format("3635353%s", ADSInteraction.GetOption(this, ADSInteraction.OPTION_DEVICENAME));
            String IPADDRESS = ADSInteraction.GetOption(MainActivity.this, ADSInteraction.OPTION_UPGRADEADDRESS);

            try
            {
                //grab a barcode like: 3635353+deviceName
                if (m_EmployeeID.compareTo(necessaryID)==0 && IPADDRESS.isEmpty()==false)
                    {
                    //then run PROGRAM UPDATE/APK DOWNLOADER


                    String url = String.format("http://%s:8091/UpgradeKioskApp", IPADDRESS);

                    String jsonData = createJsonRequest(url, "", "", ADSInteraction.GetOption(MainActivity.this, ADSInteraction.OPTION_DEVICENAME), ACTION_DOWNLOAD_KIOSK_APK);
                    sendBroadcastToClockSetup(jsonData);

                }
            }
            catch (Exception ex)
            {
            }

        }
        else if (m_EmployeeID.indexOf("111111111")==0)
        {
            ADSInteraction.RetrieveTimeclockFile(this);
        }
        else if (m_EmployeeID.indexOf("999999999")==0)
        {
            // Entries starting with this code force a full get sync; because this check comes
            // first, they never reach the shorter toggle code below, which they contain.
            BeginFullGetSync();
            UpdateView(VIEW_DEFAULT,"");
        }

        else if (m_EmployeeID.indexOf("999999")>=0)
        {
            // Any other entry containing this digit run toggles the entry mode instead of
            // punching. From idle it enters supervisor verify (2) in bulk mode or waiting (1)
            // otherwise, and the return to default 15 s later resets it to 0; from any other mode
            // it goes straight back to 0.
            SetMessageText("");
            if (m_EntryStatus==0) // Waiting Verify Employee Mode.
            {
                if (m_UseBulkMode==true)
                {
                    SetEntry(2); //Verify EMPLOYEE Number
                    UpdateView(VIEW_DEFAULT,"Scan your Employee card to Verify");
                    m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, 15000);
                }
                else
                {
                    SetEntry(1); //switch to WAITING mode.
                    UpdateView(VIEW_DEFAULT, "");
                    m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, 15000);
                }

            }
            else
            {
                SetEntry(0); //reset the entry mode.
                UpdateView(VIEW_DEFAULT,"");
            }

        }
        else
        {
            // Normal employee path: split the entry into raw ID and check value, adjust leading
            // zeros, resolve the badge, and hand over to FinishEmployee.
            int timeZoneBias=0;
            String rawID;
            String checkID="";
            boolean trimID;

            //attempt to strip out timezone info
            if (m_EmployeeID.indexOf("NFC-MIFARE:")==0)
            {
                // Reader cards arrive as NFC-MIFARE:<hex>; substring(11) drops the 11-character
                // prefix before the badge lookup. The check value -1 turns off the sequence test
                // in FinishEmployee.
                ADSInteraction.ADSLog("mifare", m_EmployeeID);
                rawID=ADSInteraction.GetIDFromButton(this,m_EmployeeID.substring(11),m_UseBadgeIDasPIN); //removed the NFC prefix
                ADSInteraction.ADSLog("mifare check", rawID);
                checkID="-1";
                trimID=true;
            }
            else if (m_EmployeeID.length()==12)//barcodes (startCode:employeeID:endCode)
            {
                // 12-character barcodes: characters 4 to 9 are the ID and 10 to 11 the check
                // value, e.g. "ABCD123456XY" gives ID "123456" and check "XY". These IDs are not
                // trimmed.
                rawID = m_EmployeeID.substring(4,10);
                checkID = m_EmployeeID.substring(10).trim();
                trimID=false;
            }
            else if (m_EmployeeID.length()==14)//barcodes (startCode:employeeID:endCode)
            {
                // 14-character barcodes: characters 6 to 11 are the ID and 12 to 13 the check
                // value.
                rawID = m_EmployeeID.substring(6,12);
                checkID = m_EmployeeID.substring(12).trim();
                trimID=false;
            }
            else
            {
                // Otherwise a $ splits ID and check value, e.g. "00123$5" gives ID "00123" and
                // check "5"; without a $ the check is -1. These IDs are trimmed unless the option
                // forbids it.
                timeZoneBias = m_EmployeeID.indexOf('$');

                if (timeZoneBias>=0) {
                    //the ID must contain a $ for the user to add timezone info
                    checkID = m_EmployeeID.substring(timeZoneBias + 1);
                    rawID = m_EmployeeID.substring(0, timeZoneBias);
                } else {
                    //given id has no timezone info.
                    checkID = "-1";
                    rawID = m_EmployeeID;
                }
                trimID=true;
            }

            if (m_DoNotTrimID==true && trimID==true) trimID=false;

            // Badge-as-PIN pads to six digits ("123" becomes "000123") and skips trimming;
            // otherwise trimming strips leading zeros ("00123" becomes "123", and "000" becomes
            // empty).
            if (m_UseBadgeIDasPIN==true)
            {
                //make sure ID is (6 long)
                while(rawID.length()<6)
                {
                    rawID="0"+rawID;
                }
            }
            //strip leading zeros
            else if (trimID==true)
            {
                while(rawID.length()>0 && rawID.charAt(0)=='0')
                {
                    rawID=rawID.substring(1);
                }
            }

            //search using the buttonID; not the ADSID.
            ADSBadges _findBadge = ADSInteraction.FindBadgeFromEither(this, rawID);
            // A found badge decides the punch ID: the badge number with badge-as-PIN, its Misc
            // value otherwise. When no button is found the ID is punched as entered.
            String buttonID = _findBadge.Button;
            String misc = _findBadge.Misc;

            String punchID=""; //ID to use for punches

            if (buttonID.compareTo("")!=0)
            {
                if (m_UseBadgeIDasPIN==true)
                    punchID=_findBadge.Badge;
                else
                    punchID=misc;

            }
            else punchID=rawID;

            // Only status 1 (active) keeps m_EmployeeID after this method returns, which the
            // scan-first wait needs for the following button press.
            if (FinishEmployee(punchID,rawID,checkID,0)==1)
            {
                keepEmployeeID=true;
            }
        }

        if (!keepEmployeeID) m_EmployeeID="";

    }

    /**
     * Cancels the pending return to default, the five-second warning flash and the clear-employee
     * run. Runs posted by SetFingerDelay sit on their own Handlers and are not affected.
     */
    public void ClearDelay() {
        m_ReturnToDefaultHandle.removeCallbacks(m_ReturnToDefaultRunnable);
        m_FiveSecondFlashHandle.removeCallbacks(m_FiveSecondFlashRunnable);
        m_ClearEmployeeHandle.removeCallbacks(m_ClearEmployeeRunnable);
    }

    /**
     * Restarts the bulk entry scan after the given number of seconds.
     *
     * @param _secondsToDelay
     */
    public void SetFingerDelay(int _secondsToDelay) {
        // Used in bulk entry: after the delay the ID is cleared, a prompt tone plays, scanning
        // restarts with runFinger, and the banner shows the bulk action or the chosen profile when
        // one exists. A new Handler per call means ClearDelay cannot cancel it.
        Handler bulkEntryHandler = new Handler();

        bulkEntryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_EmployeeID = "";

                PlayBoop();

                runFinger();

                String tempMsg = "BULK ENTRY - " + FormatActionText(m_Action);

                SetMessageText(tempMsg);

                if (m_ProfileDescription.size() > 0) {
                    SetMessageText(FormatProfileString());
                }
            }
        }, (_secondsToDelay * 1000));

        return;
    }

    /**
     * Returns to the default view after the given number of seconds.
     *
     * @param _secondsToDelay
     */
    public void SetDelay(int _secondsToDelay) {
        //Check if other handles have been done.
        m_ReturnToDefaultHandle.removeCallbacks(m_ReturnToDefaultRunnable);

        m_FiveSecondFlashHandle.removeCallbacks(m_FiveSecondFlashRunnable);

        m_ClearEmployeeHandle.removeCallbacks(m_ClearEmployeeRunnable);

        // Example: SetDelay(15) returns home after 15,000 ms and starts the red countdown at
        // 10,000 ms. Delays of 9 s or less get no countdown; 0 returns on the next pass of the
        // message loop.
        m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, (_secondsToDelay * 1000));

        if (_secondsToDelay > 9) {
            m_FiveSecondFlashHandle.postDelayed(m_FiveSecondFlashRunnable, ((_secondsToDelay - 5) * 1000));
        }

        return;
    }

    /**
     * Clears the current employee after the given number of seconds.
     *
     * @param _secondsToDelay
     */
    public void ClearEmployee(int _secondsToDelay) {
        // Replaces any pending clear with one after the given seconds; SetDelay and ClearDelay
        // cancel it too.
        m_ClearEmployeeHandle.removeCallbacks(m_ClearEmployeeRunnable);

        m_ClearEmployeeHandle.postDelayed(m_ClearEmployeeRunnable, (_secondsToDelay * 1000));

        return;
    }

    /**
     * Back button of profile selection. At the first level it leaves, to home or, when profile
     * entry is skipped, to the waiting screen. Otherwise it drops the last choice from both lists,
     * steps down, passes over parenthesized levels and redraws. Negative levels are ignored.
     */
    public void ProfileBackClick(View w) {
        if (CURRENT_LEVEL < 0) {
            return;
        }

        if (CURRENT_LEVEL == 0) {
            if (!m_SkipProfileEntry) {
                UpdateView(VIEW_DEFAULT, "");
            } else {
                UpdateView(VIEW_WAITING, "");
            }

            return;
        }

        CURRENT_LEVEL--;

        if (m_ProfileItems.size() > 0) {
            m_ProfileDescription.remove(m_ProfileDescription.size() - 1);
            m_ProfileItems.remove(m_ProfileItems.size() - 1);
        }

        // Walks down past levels written like "(name)"; the click handler skips the same levels
        // upward, so back lands on the last level that was shown.
        while (ADSInteraction.m_Levels[CURRENT_LEVEL].startsWith("(") && ADSInteraction.m_Levels[CURRENT_LEVEL].endsWith(")")) {
            CURRENT_LEVEL--;
        }

        LoadProfileElementItems(ADSInteraction.m_Levels[CURRENT_LEVEL]);
    }

    public void StartProfileSelection() {
        CURRENT_LEVEL = 0;  // Start at the first level

        // The lists are cleared before the first level loads, so its top message shows no earlier
        // profile.
        m_ProfileItems.clear();
        m_ProfileDescription.clear();

        LoadProfileElementItems(ADSInteraction.m_Levels[CURRENT_LEVEL]);
    }

    /**
     * Builds the buttons for one profile level. An empty or null level name ends selection on the
     * waiting screen with the chosen profile. Buttons alternate between the left and right
     * columns, each half the screen width minus 40 px, and the 25 s timeout restarts on each level
     * and click.
     */
    public void LoadProfileElementItems(String level) {
        if (level == null || level.compareTo("") == 0) {
            UpdateView(VIEW_WAITING, FormatProfileString() + "\n ");
            return;
        }

        try {
            final LinearLayout viewMain_Items_InLeft = (LinearLayout) findViewById(R.id.viewProfileLeft);
            final LinearLayout viewMain_Items_InRight = (LinearLayout) findViewById(R.id.viewProfileRight);

            if (viewMain_Items_InLeft == null || viewMain_Items_InRight == null) {
                return;
            }

            viewMain_Items_InLeft.removeAllViews();  // to remove previously added views
            viewMain_Items_InRight.removeAllViews();

            List<BadgeButtonInfo> bi = ADSInteraction.GetProfileItems(this, level);

            int iCount = 0;
            boolean I_LEFT = true;

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            for (iCount = 0; iCount < bi.size(); iCount++) {
                /*
                 * If the current level has a filter, only items whose badge is in the
                 * filter list get a button.
                 */
                String _itemFilters = ADSInteraction.m_Filter[CURRENT_LEVEL];
                boolean _itemAllowed = true;

                // A filter string such as "A1;B2" allows only items whose badge is A1 or B2; an
                // empty filter allows every item.
                if (_itemFilters.compareTo("") != 0) {
                    String[] _itemFiltersArray = _itemFilters.split(";");

                    boolean itemFound = false;

                    //Loop through filters, and see if this is in it.
                    for (String filter : _itemFiltersArray) {
                        //If the filter if the badge...
                        if (filter.compareTo(bi.get(iCount).Badge) == 0) {
                            //Then, we want to break.
                            itemFound = true;
                            break;
                        }
                    }

                    _itemAllowed = itemFound;
                }

                if (_itemAllowed) {
                    //Create the button.  It has an id.  PLUS, we need to assign it to the layout, and apply weight, etc.
                    Button myBtn = new Button(this);

                    final String _text = bi.get(iCount).Desc;

                    final String _tag = bi.get(iCount).Badge;

                    myBtn.setText(_text);
                    myBtn.setTag(_tag);

                    //Here we're gong to set the layout paramaters.
                    LinearLayout.LayoutParams _lp = (LinearLayout.LayoutParams) viewMain_Items_InLeft.getLayoutParams();

                    _lp.width = (width / 2) - 40;
                    _lp.bottomMargin = 10;
                    _lp.leftMargin = 5;
                    _lp.rightMargin = 5;
                    _lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    _lp.weight = 0;

                    myBtn.setTextSize(30);

                    myBtn.setBackgroundColor(getResources().getColor(R.color.ads_green));
                    myBtn.setTextColor(getResources().getColor(R.color.ads_white));

                    myBtn.setLayoutParams(_lp);

                    // Implementing setOnClickListener with an anonymous class
                    myBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                Button selectedButton = (Button) v;

                                if (selectedButton != null) {
                                    String sTxt = selectedButton.getText().toString();
                                    String sTag = selectedButton.getTag().toString();

                                    // A click records tag and caption, applies the badge as a
                                    // filter through UpdateFilter, moves up past parenthesized
                                    // levels and loads the next level.
                                    m_ProfileItems.add(sTag);
                                    m_ProfileDescription.add(sTxt);

                                    // Making clicks on badges to act as filters.
                                    ADSInteraction.UpdateFilter(v.getContext(), sTag);

                                    CURRENT_LEVEL++;

                                    while (ADSInteraction.m_Levels[CURRENT_LEVEL].startsWith("(") && ADSInteraction.m_Levels[CURRENT_LEVEL].endsWith(")")) {
                                        CURRENT_LEVEL++;
                                    }

                                    LoadProfileElementItems(ADSInteraction.m_Levels[CURRENT_LEVEL]);

                                    SetDelay(25);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });

                    //Then I want to apply the logic for alternating left and right placement of items.
                    if (I_LEFT) {
                        viewMain_Items_InLeft.addView(myBtn);
                    } else {
                        viewMain_Items_InRight.addView(myBtn);
                    }

                    I_LEFT = !I_LEFT;

                }
            }

            //If this level has no items, move on to the next level.
            if (bi.size() == 0) {
                //Here we want to call the next item!
                CURRENT_LEVEL++;

                // A level with no items at all passes straight to the next one. Items hidden by
                // the filter do not count as empty, so a level whose items are all filtered out
                // shows no buttons.
                while (ADSInteraction.m_Levels[CURRENT_LEVEL].startsWith("(") && ADSInteraction.m_Levels[CURRENT_LEVEL].endsWith(")")) {
                    CURRENT_LEVEL++;
                }

                LoadProfileElementItems(ADSInteraction.m_Levels[CURRENT_LEVEL]);
            }

            // The banner shows the captions chosen so far, or "..." before any choice.
            m_TopMessage.setBackgroundColor(0);
            m_TopMessage.setText(FormatProfileString());

            Button btnBack = (Button) findViewById(R.id.cmdBack);

            SetDelay(25);
        } catch (Exception er) {
            Log.e("Load_PE", "error: " + er.getMessage());

            ADSInteraction.ADSLog("Load Profile Element", er.getMessage());
        }
    }
    /**
     * Flips the pending finger mode from the button's text: text containing VERIFY_MODE in upper
     * case switches to IDENTIFY_MODE, anything else to VERIFY_MODE. Nothing is stored until the
     * options are saved.
     */
    public void cmdSetFingermode(View w) {
        String NEW_MODE = ATSManager.VERIFY_MODE.toUpperCase();

        Button btnFingerMode = (Button) findViewById(R.id.cmdSetFingermode);
        String btnText = btnFingerMode.getText().toString().toUpperCase();

        String btnNewFormat = "MODE:\n%s";

        NEW_MODE = btnText.indexOf(ATSManager.VERIFY_MODE.toUpperCase()) >= 0 ? ATSManager.IDENTIFY_MODE : ATSManager.VERIFY_MODE;

        _pendingMode = NEW_MODE;

        btnText = String.format(btnNewFormat, NEW_MODE).toUpperCase();
        btnFingerMode.setText(btnText);

        // Verify aligns the text to the start and identify to the end, as StartOptions does.
        btnFingerMode.setTextAlignment((NEW_MODE.compareTo(ATSManager.VERIFY_MODE) == 0) ? View.TEXT_ALIGNMENT_VIEW_START : View.TEXT_ALIGNMENT_VIEW_END);
    }

    /**
     * Starts the scan step for the chosen action. Identify mode without override shows the finger
     * screen over the waiting layout, because VIEW_FINGER keeps the current fragment. Verify mode
     * or an override shows the waiting screen for a PIN, and with scan-first and a stored ID that
     * ID is submitted again at once.
     */
    public void runFinger() {
        if (m_FingerMode.compareTo(ATSManager.VERIFY_MODE) != 0 && m_SupervisorOverride != 1) {
            UpdateView(VIEW_WAITING, "");

            m_PinEntry.setText("");

            UpdateView(VIEW_FINGER, "");
        } else {
            if (m_ScanFirstEnabled && m_EmployeeID.compareTo("") != 0) {
                //This is an override for the ScanFirst
                UpdateView(VIEW_WAITING, "");
                m_PinEntry.setText(m_EmployeeID);

                // Entering VerifyEmployeeID again now that m_Action is set makes FinishEmployee
                // continue to the punch rather than the scan-first wait.
                VerifyEmployeeID(m_EmployeeID);
            } else {
                UpdateView(VIEW_WAITING, "");

                // In bulk entry the exit and sync buttons appear and timers are cancelled, so the
                // screen stays until bulk exit.
                if (m_IN_BULK) {
                    ShowBulkExit();

                    ClearDelay();
                }
            }
        }

    }

    /**
     * Submits the text typed in the on-screen field; empty input is ignored.
     */
    public void cmdQuickText(View w) {
        EditText pin = (EditText) findViewById(R.id.txtKeypadInput);

        String eID = pin.getText().toString();

        if (eID.compareTo("") != 0) {
            ADSInteraction.ADSLog("Keypad Text", eID);

            VerifyEmployeeID(eID);
        }

    }

    /**
     * Handles the punch and profile buttons by tag. Each press restarts the 15 s timeout, empties
     * the keypad buffer and starts fresh prompt answers. Log in goes through profile selection
     * unless skipped, bulk entry starts only in waiting mode (entry status 1), and exceptions are
     * swallowed.
     */
    public void cmdScanButton(View w) {
        if (ADSInteraction.m_PauseScreen != 0) {
            ADSInteraction.m_PauseScreen = 0;
        }

        try {
            Button sBTN = (Button) w;

            SetDelay(15);
            m_KeypadInputBuffer = "";
            m_PromptResponse = new ArrayList<String>();

            if (sBTN != null) {
                String btnTag = sBTN.getTag().toString();

                if (btnTag.compareTo("Log_In") == 0) {
                    m_Action = LOGIN_ACTION;
                    m_SetOverride = 0;

                    if (m_SkipProfileEntry) {
                        runFinger();
                    } else {
                        UpdateView(VIEW_PROFILESELECTION, "");
                        StartProfileSelection();
                    }

                    if (m_UseBulkMode) {
                        if (m_EntryStatus == 1) {
                            m_IN_BULK = true;

                            ClearDelay();

                            SetMessageText("BULK ENTRY LOGIN");
                        }
                    }

                    ShowBulkExit();
                    ShowOverrideButton();
                } else if (btnTag.compareTo("SETPROFILE") == 0) {
                    // Profile override: the next login's profile is marked with a
                    // SINGLETANDEMIGNORE record in EndFinger.
                    m_SetOverride = 1;

                    //Here we call the override
                    UpdateView(VIEW_PROFILESELECTION, "");
                    StartProfileSelection();

                } else if (btnTag.compareTo("CLEARPROFILE") == 0) {
                    m_SetOverride = 0;

                    m_ProfileItems.clear();   // to clear list.
                    m_ProfileDescription.clear();  // to clear list.

                    UpdateView(m_State, "");
                } else if (btnTag.compareTo("BULKEXIT") == 0) {
                    // Bulk exit and sync return home at once with SetDelay(0), whose reset also
                    // sets the entry status to 0 and ends bulk mode; sync then starts a full get
                    // sync.
                    SetDelay(0);
                } else if (btnTag.compareTo("SYNCNOW") == 0) {
                    SetDelay(0);

                    BeginFullGetSync();
                } else if (btnTag.compareTo("Log_Out") == 0) {
                    m_Action = LOGOUT_ACTION;

                    runFinger();

                    if (m_UseBulkMode) {
                        if (m_EntryStatus == 1) {
                            m_IN_BULK = true;

                            ClearDelay();

                            SetMessageText("BULK ENTRY LOGOUT");
                        }
                    }


                    ShowBulkExit();

                } else if (btnTag.compareTo("Lunch_Begin") == 0) {
                    m_Action = LUNCHSTART_ACTION;

                    runFinger();

                    if (m_UseBulkMode) {
                        if (m_EntryStatus == 1) {
                            m_IN_BULK = true;

                            ClearDelay();

                            SetMessageText("BULK ENTRY LUNCH BEGIN");
                        }
                    }


                    ShowBulkExit();
                } else if (btnTag.compareTo("Lunch_End") == 0) {
                    m_Action = LUNCHEND_ACTION;

                    runFinger();

                    if (m_UseBulkMode) {
                        if (m_EntryStatus == 1) {
                            m_IN_BULK = true;

                            ClearDelay();

                            SetMessageText("BULK ENTRY LUNCH END");
                        }
                    }


                    ShowBulkExit();
                } else if (btnTag.compareTo("Break_Begin") == 0) {
                    m_Action = BREAKSTART_ACTION;

                    runFinger();
                } else if (btnTag.compareTo("Break_End") == 0) {
                    m_Action = BREAKEND_ACTION;

                    runFinger();
                }


            }
        } catch (Exception ex) {
        }

    }

    public String FormatProfileString() {
        String _profileString = "";

        if (m_ProfileDescription.size() > 0) {
            String _pStr = "";

            for (int p = 0; p < m_ProfileDescription.size(); p++) {
                _pStr = _pStr + m_ProfileDescription.get(p);
                _pStr = _pStr + ", ";
            }

            _pStr = _pStr.substring(0, _pStr.length() - 2);
            _profileString = _pStr;
        } else {
            _profileString = "...";
        }

        return _profileString;
    }

    /**
     * The bulk exit and sync-now buttons are visible only during bulk entry.
     */
    private void ShowBulkExit() {
        Button btnExit = (Button) findViewById(R.id.cmdBulkExit);
        Button btnSync = (Button) findViewById(R.id.cmdSyncNow);

        if (m_IN_BULK) {
            btnExit.setVisibility(View.VISIBLE);
            btnSync.setVisibility(View.VISIBLE);
        }
        else
        {
            btnExit.setVisibility(View.INVISIBLE);
            btnSync.setVisibility(View.INVISIBLE);
        }

        return;
    }

    /**
     * The override button shows when profile override is allowed, and the clear button only when a
     * profile has also been chosen.
     */
    private void ShowOverrideButton() {
        Button btnOverride = (Button) findViewById(R.id.cmdOverride);
        Button btnClearOverride = (Button) findViewById(R.id.cmdClearProfile);

        btnClearOverride.setVisibility(View.INVISIBLE);

        if (m_AllowProfileOverride) {
            btnOverride.setVisibility(View.VISIBLE);

            if (m_ProfileItems.size() > 0) {
                btnClearOverride.setVisibility(View.VISIBLE);
            }
        } else {
            btnOverride.setVisibility(View.INVISIBLE);
        }
    }

    //Writes to the "templateArray"
    public void SetActiveTemplate(String _templateData) {
        // Decodes base64 into templateArray from index 0 and sets sizeofTemplate; bytes past that
        // count keep older data.
        byte[] templateBytes;

        templateBytes = ADSInteraction.base64Decode(_templateData);

        sizeofTemplate = templateBytes.length;

        for (int _i = 0; _i < sizeofTemplate; _i++) {
            templateArray[_i] = templateBytes[_i];
        }
    }


    /**
     * Runs UpdateView and SetDelay on the UI thread for callers on other threads; _duration is in
     * seconds.
     */
    public void ShowView(final int _page, final String _message, final int _duration) {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              UpdateView(_page, _message);
                              SetDelay(_duration);
                          }
                      }
        );
    }

    // Rebuilds the main view for the given screen state
    void UpdateView(final int _mState, final String _value) {
        // Rebuilds viewMain for a screen. Every screen except VIEW_FINGER removes all children but
        // the first before adding its fragment; on the UI thread runOnUiThread runs at once, so
        // the removal precedes the add. VIEW_FINGER keeps the current fragment and works on its
        // views.
        final LinearLayout ll = (LinearLayout) findViewById(R.id.viewMain);

        if (_mState != VIEW_FINGER) {
            runOnUiThread(new Runnable() {
                public void run() {
                    while (ll.getChildCount() > 1) {
                        ll.removeViewAt(1);
                    }
                }
            });
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (_mState == VIEW_DEFAULT) {
            // Default screen: punch buttons from custom text or defaults, bulk captions while bulk
            // entry waits, and the pause flag cleared.
            ll.addView(inflater.inflate(R.layout.frag_scantype, null));
            if (m_UseCustomText == true) {
                LoadCustomButtonText(R.id.cmdLogin, R.string.cmd_custlogin, true);
                LoadCustomButtonText(R.id.cmdLogout, R.string.cmd_custlogout, true);
                LoadCustomButtonText(R.id.cmdLunchin, R.string.cmd_custlunchin, false);
                LoadCustomButtonText(R.id.cmdLunchout, R.string.cmd_custlunchout, false);
                LoadCustomButtonText(R.id.cmdBreakin, R.string.cmd_custbreakin, false);
                LoadCustomButtonText(R.id.cmdBreakout, R.string.cmd_custbreakout, false);

            } else {
                LoadButtonText();
            }
            if (m_UseBulkMode == true && m_EntryStatus == 1) {
                Button cmdLogin = (Button) findViewById(R.id.cmdLogin);
                cmdLogin.setText("BULK\nLOGIN");
                Button cmdLogout = (Button) findViewById(R.id.cmdLogout);
                cmdLogout.setText("BULK\nLOG OUT");
                Button cmdLunchin = (Button) findViewById(R.id.cmdLunchin);
                cmdLunchin.setText("BULK\nSTART LUNCH");
                Button cmdLunchout = (Button) findViewById(R.id.cmdLunchout);
                cmdLunchout.setText("BULK\nEND LUNCH");
            }
            UpdateTitle("");
            ADSInteraction.m_PauseScreen = 0;
            // Scan-first shows a waiting prompt only when the banner is empty, so a message
            // already shown stays.
            if (m_ScanFirstEnabled == true && m_TopMessage != null && m_TopMessage.getText().toString().compareTo("") == 0) {
                SetMessageText("Waiting for Scan...");
            }

        } else if (_mState == VIEW_PAUSE) {
            ll.addView(inflater.inflate(R.layout.frag_default, null));

        } else if (_mState == VIEW_PINENTRY || _mState == VIEW_WAITING) {
            // PIN entry screen
            ll.addView(inflater.inflate(R.layout.frag_default, null));
            // PIN and waiting screens: the banner shows the given text or the chosen profile, and
            // the message views are looked up again inside the new fragment.
            SetTopColor(0);

            if (_value.compareTo("") == 0) {
                SetMessageText(FormatProfileString() + "\n ");
            } else {
                SetMessageText(_value);
            }
            m_BottomMessage = (TextView) findViewById(R.id.txtBottomMessage);
            m_PinEntry = (TextView) findViewById(R.id.txtPinEntry);
            m_PinEntry.setText("[]");
            m_BottomMessage.setText("Enter your Employee Pin");

            if (m_AllowProfileOverride == true && m_Action.compareTo(LOGIN_ACTION) == 0) {
                ShowOverrideButton();
            }

            EditText txtKeypadInput = (EditText) findViewById(R.id.txtKeypadInput);
            ImageButton cmdKeypadInput = (ImageButton) findViewById(R.id.cmdKeypadInput);
            if (m_UseKeyboard == true) {

                txtKeypadInput.setVisibility(View.VISIBLE);
                cmdKeypadInput.setVisibility(View.VISIBLE);
            }
            else{
            txtKeypadInput.setVisibility(View.INVISIBLE);
            cmdKeypadInput.setVisibility(View.INVISIBLE);
            }

            // Puts the sensor in the mode the action needs: enrollment uses verify mode; otherwise
            // an identify configuration switches it to identify and a verify configuration to
            // verify. Sensor changes are made only with biometrics on.
            if (m_Action.compareTo("ENROLL") == 0) {
                if (ATSManager.mCurrentMode.compareTo(ATSManager.VERIFY_MODE) != 0 && m_UseBiometric == true) {
                    ATSManager.setSensorMode(this, clockAPI, ATSManager.VERIFY_MODE);
                }
            } else {
                if (ATSManager.mCurrentMode.compareTo(ATSManager.VERIFY_MODE) == 0 && m_FingerMode.compareTo(ATSManager.IDENTIFY_MODE) == 0) {
                    if (m_UseBiometric == true) {
                        ATSManager.setSensorMode(this, clockAPI, ATSManager.IDENTIFY_MODE);
                    }
                } else {
                    if (ATSManager.mCurrentMode.compareTo(ATSManager.VERIFY_MODE) != 0 && m_FingerMode.compareTo(ATSManager.VERIFY_MODE) == 0 && m_UseBiometric == true) {
                        ATSManager.setSensorMode(this, clockAPI, ATSManager.VERIFY_MODE);
                    }
                }
            }

            if (_mState == VIEW_WAITING) {
                ShowBulkExit();
            }
            SetDelay(15);


        } else if (_mState == VIEW_SIGNATURE) {
            // signature pad
            ll.addView(inflater.inflate(R.layout.frag_signature2, null));
            // The views cached from an earlier signature screen belong to its removed layout, so they
            // are cleared and looked up again. Listeners are added again on every entry.
            sig_end();
            sig_init();
            gestureOverlayView.addOnGesturePerformedListener(new CustomGestureListener());
            redrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gestureOverlayView.clear(false);
                }
            });

            // Saving writes the signature, then moves the prompt index forward and shows the next
            // prompt or finishes the questions.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissionAndSaveSignature();
                    m_PromptIndex = m_PromptIndex + 1;
                    m_PromptIndex = m_PromptIndex + 1;
                    LoadPrompt();
                }
            });


        } else if (_mState == VIEW_FINGER) {
            // fingerprint scan or enrollment
            ImageView imgFinger = (ImageView) findViewById(R.id.imgFinger);
            if (imgFinger != null) {
                imgFinger.setVisibility(View.VISIBLE);
            }
            // Finger screen: the pending return is cancelled here, and each path below sets its
            // own timeout.
            m_ReturnToDefaultHandle.removeCallbacks(m_ReturnToDefaultRunnable);

            // Enrollment captures through StartEnroll in verify mode. In identify mode the
            // template buffer is cleared and AsyncEnrollFinger deletes the old reader template and
            // starts a new capture.
            if (m_Action.compareTo("ENROLL") == 0) {
                if (m_FingerMode.compareTo(ATSManager.VERIFY_MODE) == 0) {
                    SetBottomMessageText("Place your finger on the scanner");
                    SetDelay(60);
                    StartEnroll(m_EmployeeID);
                } else {
                    ATSManager.clearTemplateBuffer();
                    SetDelay(60);
                    ATSManager.switchLED(clockAPI, "white", "on");
                    SetBottomMessageText("Clearing Fingerprint Template");
                    if (imgFinger != null) {
                        imgFinger.setVisibility(View.INVISIBLE);
                    }
                    new AsyncEnrollFinger().execute();

                }

            } else {
                SetBottomMessageText("Place your finger on the scanner");
                if (m_SupervisorOverride == 0) {
                    if (m_FingerMode.compareTo(ATSManager.VERIFY_MODE) == 0) {
                        // Verify mode needs the employee's stored template file; it is
                        // base64-encoded and sent for matching. A missing file shows Template not
                        // found and returns home after 3 s.
                        if (LoadActiveTemplate(m_EmployeeID) == true) {
                            String encodedTemplate = ADSInteraction.base64Encode(templateArray, sizeofTemplate);

                            StartFinger(m_EmployeeID, encodedTemplate);
                        } else {
                            m_BottomMessage.setText("Template not found!");
                            if (imgFinger != null) {
                                imgFinger.setVisibility(View.INVISIBLE);
                            }
                            m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, 3000);
                        }
                    } else {
                        // Identify mode notes the start time and waits for the reader's identify
                        // event; bulk entry sets no timeout.
                        if (m_IN_BULK != true) {
                            SetDelay(15);
                        }
                        ATSManager.mIdentifyStartTime = new Date();
                        ATSManager.getIdentifyEvent(this, clockAPI);
                    }
                } else {
                    // Supervisor override accepts without a scan, then clears the flag.
                    EndFinger(true);
                    m_SupervisorOverride = 0;
                }


            }

        } else if (_mState == VIEW_DISPLAY) {
            // Display screen: the given text goes to the bottom message and, at the end of
            // UpdateView, to the banner as well.
            ll.addView(inflater.inflate(R.layout.frag_default, null));
            m_BottomMessage = (TextView) findViewById(R.id.txtBottomMessage);
            m_PinEntry = (TextView) findViewById(R.id.txtPinEntry);
            m_PinEntry.setText("");

            SetTopColor(0);
            m_BottomMessage.setText(_value);

        } else if (_mState == VIEW_STATS) {
            // kiosk statistics
            ll.addView(inflater.inflate(R.layout.frag_default, null));
            // Stats screen: hides the controls and lists network, license, sync, template,
            // pending-data, mode, reboot and device details. The expiration option has the Android
            // ID and serial removed before DateSplit formats it.
            m_BottomMessage = (TextView) findViewById(R.id.txtBottomMessage);
            m_PinEntry = (TextView) findViewById(R.id.txtPinEntry);
            m_PinEntry.setText("");

            LinearLayout llButtonControls = (LinearLayout) findViewById(R.id.llButtonControls);
            llButtonControls.setVisibility(View.GONE);

            SetTopColor(0);
            SetMessageText("KIOSK STATS");

            String sInfo = "";
            sInfo = sInfo + String.format("IP: %s\t\t", Utils.getIPAddress(true));
            String sKioskInfo = ADSInteraction.DateSplit(ADSInteraction.GetOption(this, ADSInteraction.OPTION_EXPIRATION).replace(ADSInteraction.GetAndroidID(this), "").replace(ADSInteraction.GetSerialID(), ""));
            sInfo = sInfo + String.format("Expires: %s\r\n", sKioskInfo);

            sInfo = sInfo + String.format("Last Server Check: %s\r\n", ADSInteraction.DateSplit(ADSInteraction.GetOption(this, ADSInteraction.OPTION_LASTCHECK)));
            sInfo = sInfo + String.format("Last Sync: %s\r\n\r\n", ADSInteraction.GetOption(this, ADSInteraction.OPTION_DATASYNC));
            sInfo = sInfo + String.format("Total Templates: %d\t\t", ADSInteraction.GetTotalTemplates());
            sInfo = sInfo + String.format("Total Employees: %d\r\n", ADSInteraction.GetTotalEmployees());
            sInfo = sInfo + String.format("Pending Data: %d\t\t", ADSInteraction.bolDataCount(this));
            sInfo = sInfo + String.format("Pending Templates: %d\r\n", ADSInteraction.GetPendingTemplates(this));
            sInfo = sInfo + String.format("Biometric Status: %s\t\t", ADSInteraction.GetOption(this, ADSInteraction.OPTION_FINGERMODE));

            String sTestTime = ADSInteraction.GetOption(this, ADSInteraction.OPTION_REBOOTTIME);
            if (ADSInteraction.IsValidTime(sTestTime) == false) {
                sTestTime = "no reboot scheduled";
            }
            sInfo = sInfo + String.format("App Reboot: %s\r\n\r\n", sTestTime);

            sInfo = sInfo + String.format("Device ID: %s\r\n", ADSInteraction.GetSerialID());
            sInfo = sInfo + String.format("Android ID: %s\r\n", ADSInteraction.GetAndroidID(this));

            m_BottomMessage.setText(sInfo);


        } else if (_mState == VIEW_QUESTIONS) {
            // prompt questions
            ll.addView(inflater.inflate(R.layout.frag_questions, null));
            // Questions screen: resets prompt index and answers, allows 45 s, and shows the first
            // prompt.
            m_PromptIndex = 0;
            m_PromptResponse = new ArrayList<String>();
            SetDelay(45);

            LoadPrompt();

        } else if (_mState == VIEW_PROFILESELECTION) {
            ll.addView(inflater.inflate(R.layout.frag_profilebuttons, null));
        } else if (_mState == VIEW_OPTIONS || _mState == VIEW_OPTIONS2) {
            // option tabs
            ll.addView(inflater.inflate(R.layout.frag_taboptions, null));

            // Option tabs: the four frames receive their sub-layouts and StartOptions fills them;
            // true for VIEW_OPTIONS2 leaves registered fields editable.
            ff1 = (FrameLayout) findViewById(R.id.tabcontent1);
            ff2 = (FrameLayout) findViewById(R.id.tabcontent2);
            ff3 = (FrameLayout) findViewById(R.id.tabcontent3);
            ff4 = (FrameLayout) findViewById(R.id.tabcontent4);


            View f1 = inflater.inflate(R.layout.frag_sub_device, null);
            View f2 = inflater.inflate(R.layout.frag_sub_server, null);
            View f3 = inflater.inflate(R.layout.frag_sub_options, null);
            View f4 = inflater.inflate(R.layout.frag_sub_optionsconfig, null);

            ff1.addView(f1);
            ff2.addView(f2);
            ff3.addView(f3);
            ff4.addView(f4);



            StartOptions(_mState == VIEW_OPTIONS2);
        } else if (_mState == VIEW_REGISTER || _mState == VIEW_TEMPLATEPROMPT) {
            // keypad entry for a template ID or device serial number
            ll.addView(inflater.inflate(R.layout.frag_default, null));
            // Registration and template prompt share frag_default; the next entry is routed by
            // m_State in VerifyEmployeeID, with a 45 s timeout.
            this.m_TopMessage.setBackgroundColor(Color.TRANSPARENT);
            if (_value.compareTo("") == 0) {
                this.m_TopMessage.setText("");
            } else {
                this.m_TopMessage.setText(_value);
            }
            m_BottomMessage = (TextView) findViewById(R.id.txtBottomMessage);
            m_PinEntry = (TextView) findViewById(R.id.txtPinEntry);
            m_PinEntry.setText("[]");
            if (_mState == VIEW_TEMPLATEPROMPT) {
                m_BottomMessage.setText("Enter your Template ID");
            } else {
                m_BottomMessage.setText("Enter your device serial number");

            }
            EditText txtKeypadInput = (EditText) findViewById(R.id.txtKeypadInput);
            ImageButton cmdKeypadInput = (ImageButton) findViewById(R.id.cmdKeypadInput);
            if (m_UseKeyboard == true) {

                txtKeypadInput.setVisibility(View.VISIBLE);
                cmdKeypadInput.setVisibility(View.VISIBLE);
            }
            else{
                txtKeypadInput.setVisibility(View.INVISIBLE);
                cmdKeypadInput.setVisibility(View.INVISIBLE);
            }
            SetDelay(45);
        }

        if (_value != "") {
            m_TopMessage.setText(_value);
        }

        // Recorded last, after the branches above ran with the previous m_State.
        m_State = _mState;
    }


    private void sig_init() {
        if (gestureOverlayView == null)
            gestureOverlayView = (GestureOverlayView)
                    findViewById(R.id.sign_pad);
        if (redrawButton == null)
            redrawButton = (Button) findViewById(R.id.redraw_button);
        if (saveButton == null)
            saveButton = (Button) findViewById(R.id.save_button);
    }

    private void sig_end() {
        gestureOverlayView = null;
        redrawButton = null;
        saveButton = null;
    }

    private void checkPermissionAndSaveSignature() {
        try {
            saveSignature();
        } catch (Exception e) {
            Log.v("Signature Gestures", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Copies the pad's drawing cache into a bitmap and writes it under Signatures, named by ID and
     * short timestamp. m_SigPath changes only after a complete write; exceptions are logged, and
     * the pad fields are cleared either way.
     */
    private void saveSignature() {
        Bitmap bitmap = null;
        try {
            gestureOverlayView.destroyDrawingCache();
            gestureOverlayView.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(gestureOverlayView.getDrawingCache());

            String dest_file_path = ADSInteraction.m_FolderPath + "/Signatures/";

            String sigPath = dest_file_path + m_EmployeeID + ADSInteraction.getTimeStampShort() + ".JPG";

            File file = new File(sigPath);
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.flush();
            ostream.close();

            m_SigPath = sigPath;

        } catch (Exception e) {
            ADSInteraction.ADSLog("SaveBMP", e.getMessage());
            Log.v("Signature Gestures", e.getMessage());
            e.printStackTrace();
        }

        sig_end();

    }

    /**
     * Handles the storage permission answer: a grant saves a signature, a denial shows a toast. A
     * grant of the first permission, for any request code, then schedules a reboot in 100 s
     * through SetRebootTime("NOW").
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                    saveSignature();
                } else {

                    Toast toast = Toast.makeText(getApplicationContext(),
                            "You denied write external storage permission.",
                            Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
        }


        if (grantResults.length > 0
                && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {
            SetRebootTime("NOW");
        }
    }

    /**
     * Sets the six punch buttons to their default captions.
     */
    void LoadButtonText() {

        Button cmdLogin, cmdLogout, cmdLunchin, cmdLunchout, cmdBreakin, cmdBreakout;
        cmdLogin = (Button) findViewById(R.id.cmdLogin);
        cmdLogin.setText(getString(R.string.cmd_login));
        cmdLogout = (Button) findViewById(R.id.cmdLogout);
        cmdLogout.setText(getString(R.string.cmd_logout));
        cmdLunchin = (Button) findViewById(R.id.cmdLunchin);
        cmdLunchin.setText(getString(R.string.cmd_lunchin));
        cmdLunchout = (Button) findViewById(R.id.cmdLunchout);
        cmdLunchout.setText(getString(R.string.cmd_lunchout));
        cmdBreakin = (Button) findViewById(R.id.cmdBreakin);
        cmdBreakin.setText(getString(R.string.cmd_breakin));
        cmdBreakout = (Button) findViewById(R.id.cmdBreakout);
        cmdBreakout.setText(getString(R.string.cmd_breakout));


    }

    /**
     * Custom caption format title|subtitle|color, e.g. "IN|Start shift|GREEN" gives a big title, a
     * small subtitle and a green background. The button shows only when the subtitle is non-empty
     * and the license is valid. Large buttons get a 120 px bottom margin.
     */
    void LoadCustomButtonText(int _ctlID, int _replaceID, boolean large) {
        Button cmdControl = (Button) findViewById(_ctlID);

        // custom text format: title|subtitle|color
        String sCustom = getString(_replaceID);
        String[] sCustomSplit;
        if (sCustom.compareTo("") != 0) {
            sCustomSplit = sCustom.split("[|]");
        } else {
            sCustomSplit = new String[]{"", "", ""};
        }
        sCustom = "";

        try {

            if (sCustomSplit.length > 0) {
                sCustom = "<big>" + String.format("%s", sCustomSplit[0]) + "</big>";
            }
            if (sCustomSplit.length > 1) {
                sCustom = sCustom + "<br /><small>" + String.format("%s", sCustomSplit[1]) + "</small>";
            }

            if (sCustomSplit.length > 2) {
                int alabel_color = CheckColor(sCustomSplit[2]);
                // Colour ints are ARGB and -1 is 0xFFFFFFFF, opaque white. CheckColor returns
                // Color.WHITE for white and for unknown words, so both leave the background
                // unchanged.
                if (alabel_color != -1) {
                    cmdControl.setBackgroundColor(alabel_color);
                }
            }

            cmdControl.setText(Html.fromHtml(sCustom));
            if (sCustom.compareTo("") != 0 && sCustomSplit[1].compareTo("") != 0 && ADSInteraction.m_LicenseOK == true) {
                cmdControl.setVisibility(View.VISIBLE);
            } else {
                cmdControl.setVisibility(View.INVISIBLE);
            }

            if (large == true) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cmdControl.getLayoutParams();
                layoutParams.bottomMargin = 120;
                cmdControl.setLayoutParams(layoutParams);
            }

        } catch (Exception e) {
            ADSInteraction.ADSLog("Set Custom Color", e.getMessage());
        }

    }

    /**
     * [INTRADAY] LoadPrompt
     * Show the next yes/no prompt, or save the responses once all prompts are done.
     */
    void LoadPrompt() {
        // Shows prompt 0, 1 or 2 in English and Spanish while the index is below PROMPT_LEN; past
        // that the answers are saved and the punch continues.
        TextView lbl = (TextView) findViewById(R.id.txtPrompt);
        boolean bprompt = false;

        // generic prompts
        // these are basic yes/no's and other stuff we just want to store
        // the data
        if (m_PromptIndex == 0 && m_PromptIndex < ATSManager.PROMPT_LEN) {
            lbl.setText(ADSInteraction.ProcessPrompt(MainActivity.this, ATSManager.PROMPT_LIST_EN[m_PromptIndex], m_EmployeeID) + "\r\n\r\n" +  ADSInteraction.ProcessPrompt(MainActivity.this, ATSManager.PROMPT_LIST_SP[m_PromptIndex], m_EmployeeID));
            bprompt = true; }
        else if (m_PromptIndex == 1 && m_PromptIndex < ATSManager.PROMPT_LEN) {
            lbl.setText(ADSInteraction.ProcessPrompt(MainActivity.this, ATSManager.PROMPT_LIST_EN[m_PromptIndex], m_EmployeeID) + "\r\n\r\n" + ADSInteraction.ProcessPrompt(MainActivity.this, ATSManager.PROMPT_LIST_SP[m_PromptIndex], m_EmployeeID));
            bprompt = true; }
        else if (m_PromptIndex == 2 && m_PromptIndex < ATSManager.PROMPT_LEN) {
            lbl.setText(ADSInteraction.ProcessPrompt(MainActivity.this, ATSManager.PROMPT_LIST_EN[m_PromptIndex], m_EmployeeID) + "\r\n\r\n" + ADSInteraction.ProcessPrompt(MainActivity.this, ATSManager.PROMPT_LIST_SP[m_PromptIndex], m_EmployeeID));
            bprompt = true; }
        else {
            // save and update the UI
            // The pending delay is cleared before saving so it cannot fire while the result view
            // is being shown.
            ClearDelay();

            // Pads to at least three answers for SqlSavePrompts, e.g. ["YES"] becomes ["YES", "",
            // ""].
            while (m_PromptResponse.size() < 3) {
                m_PromptResponse.add("");
            }

            String[] sout = m_PromptResponse.toArray(new String[m_PromptResponse.size()]);
            boolean b = ADSInteraction.SqlSavePrompts(MainActivity.this, m_EmployeeID, m_SigPath, sout);// We add the filename if signature was requested.
            // Confirm UI
            String sMsg = FormatEmpName();//Get A  Valid display name.
            // A failed save appends DBFAIL after the padded answers.
            if (b == false) { m_PromptResponse.add("DBFAIL"); }
            UpdateView(VIEW_PINENTRY, sMsg);
            m_PinEntry.setText(String.format("%s", m_EmployeeID));
            // Check for Finger Verify Mode.
            if (m_UseBiometric == true && m_FingerMode.compareTo(ATSManager.VERIFY_MODE) == 0) {
                UpdateView(VIEW_FINGER, sMsg);
            } else {
                MainActivity.this.EndFinger(true);
            }
        }

        if (bprompt == true) {
            // this is a simple yes/no prompt
            ClearDelay();
            SetDelay(45);

            // Each prompt starts at YES (checked, green); tapping toggles between green and red.
            final ToggleButton tglPrompt = (ToggleButton) findViewById(R.id.tglPrompt);

            tglPrompt.setBackgroundColor(getResources().getColor(R.color.ads_green));
            tglPrompt.setChecked(true);
            tglPrompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToggleButton tglPrompt = (ToggleButton) view;
                    if (tglPrompt.isChecked()) {
                        // set green
                        tglPrompt.setBackgroundColor(getResources().getColor(R.color.ads_green));
                    }
                    else {
                        // set red
                        tglPrompt.setBackgroundColor(getResources().getColor(R.color.ads_red));
                    }
                }
            });

            Button cmdQuestionOK = (Button)findViewById(R.id.cmdQuestionOK);
            // OK stores YES or NO, advances the index and calls LoadPrompt again, which shows the
            // next prompt or saves.
            cmdQuestionOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToggleButton tgl = (ToggleButton) findViewById(R.id.tglPrompt);
                    String val = tgl.getText().toString();
                    String sResOut = "";
                    if (tgl.isChecked() == true) { sResOut = "YES"; } else { sResOut = "NO";}

                    m_PromptResponse.add(sResOut);
                    m_PromptIndex++;
                    LoadPrompt();

                }
            });
        }
    }

    /**
    * [INTRADAY] EnableInterface
    * Show or hide the buttons that have a caption.
    */
    public void EnableInterface(boolean _enable) {
        // Buttons whose caption is blank are left as they are; the others are shown, or removed
        // from the layout with GONE.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < 6; i++) {
                    Button b = (Button)findViewById(m_ButtonList[i]);
                    if (b.getText().toString().trim().compareTo("") == 0) { continue; }
                    if (_enable == true) { b.setVisibility(View.VISIBLE); }
                    else { b.setVisibility(View.GONE); }
                }
            }
        });
    }
    public void cmdClearSig(View view) {
        if (m_Signature != null) {
            m_Signature.clear();
        }
    }
    /**
     * Saves the signature under Signatures, named by ID and short timestamp, and moves to the next
     * prompt; without a signature object the invalid sound plays.
     */
    public void cmdAcceptSig(View view) {
        if (m_Signature != null) {
            PlayConfirmation();
            String sNewPath = ADSInteraction.m_FolderPath + "/Signatures/" + m_EmployeeID + ADSInteraction.getTimeStampShort() + ".JPG";
            m_Signature.m_Path = new File(sNewPath);
            m_Signature.save(m_Signature.m_Content);
            m_PromptIndex++;
            LoadPrompt();
        } else {
            PlayInvalid();
        }
    }

    ////////////////////////////////////
    // Options control:
    /**
     * [GENERAL] CheckColor
     * Given a color string, parse the color code (hex or words. i.e. "RED")
     * @return A color that was parsed.
     */
    int CheckColor(String colortext) {
        // Parses "#RRGGBB" or "#AARRGGBB" with Color.parseColor, logging bad hex, or one of the
        // listed upper-case names; anything else, and any parse failure, gives Color.WHITE.
        int ret = Color.WHITE;

        int idx = colortext.indexOf('#');
        if (idx == 0) {
            try {
                ret = Color.parseColor(colortext);
            } catch (Exception e) {
                ADSInteraction.ADSLog("Check Color", e.getMessage());
            }
        } else {
            switch (colortext) {
                case "RED": { ret = Color.RED; break; }
                case "GREEN": { ret = Color.GREEN; break; }
                case "BLUE": { ret = Color.BLUE; break; }
                case "YELLOW": { ret = Color.YELLOW; break; }
                case "CYAN": { ret = Color.CYAN; break; }
                case "MAGENTA": { ret = Color.MAGENTA; break; }
                case "TRANSPARENT": { ret = Color.TRANSPARENT; break; }
                case "WHITE": { ret = Color.WHITE; break; }
                case "GRAY": { ret = Color.GRAY; break; }
                case "LTGRAY": { ret = Color.LTGRAY; break; }
                case "DKGRAY": { ret = Color.DKGRAY; break; }
                case "BLACK": { ret = Color.BLACK; break; }

            }
        }

        return ret;
    }
    /**
     * [GENERAL] StartOptions
     * Load the saved options and display them.
     */
    void StartOptions(boolean displayonly) {
        // if registered, the company id and device name cannot be edited
        // unless displayonly is set
        Boolean isregistered = false;
        // A registration value of "OK" makes company ID and device name read-only through
        // TYPE_NULL, unless displayonly is true.
        if (ADSInteraction.GetOption(this, ADSInteraction.OPTION_REGISTRATION).compareTo("OK") == 0) { isregistered = true; }
        if (displayonly == true) { isregistered = false; }

        // device tab
        String s = ADSInteraction.GetOption(this, ADSInteraction.OPTION_WEBFOLDER);
        EditText txtFolderOption = (EditText) findViewById(R.id.txtFolderOption);
        txtFolderOption.setText(s);

        String s1 = ADSInteraction.GetOption(this, ADSInteraction.OPTION_COMPANYID);
        EditText txtCompanyIDOption = (EditText) findViewById(R.id.txtCompanyIDOption);
        txtCompanyIDOption.setText(s1);
        if (isregistered == true) { txtCompanyIDOption.setInputType(InputType.TYPE_NULL); }

        s1 = ADSInteraction.GetOption(this, ADSInteraction.OPTION_DEVICENAME);
        EditText txtDeviceNameOption = (EditText) findViewById(R.id.txtDeviceNameOption);
        txtDeviceNameOption.setText(s1);
        if (isregistered == true) { txtDeviceNameOption.setInputType(InputType.TYPE_NULL); }
        String s2 = ADSInteraction.GetOption(this, ADSInteraction.OPTION_UPGRADEADDRESS);
        EditText txtUpgradeAddress = (EditText) findViewById(R.id.txtUpgradeAddress);
        txtUpgradeAddress.setText(s2);

        // database tab
        String s3 = ADSInteraction.GetOption(this, ADSInteraction.OPTION_SERVERNAME);
        EditText txtServerName = (EditText) findViewById(R.id.txtServerName);
        txtServerName.setText(s3);
        String s4 = ADSInteraction.GetOption(this, ADSInteraction.OPTION_DATABASENAME);
        EditText txtDatabase = (EditText) findViewById(R.id.txtDatabase);
        txtDatabase.setText(s4);

        String s5 = ADSInteraction.GetOption(this, ADSInteraction.OPTION_DBUSER);
        EditText txtUser = (EditText) findViewById(R.id.txtUser);
        txtUser.setText(s5);

        String s6 = ADSInteraction.GetOption(this, ADSInteraction.OPTION_DBPASS);
        EditText txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtPassword.setText(s6);

        // device tab
        // reboot time
        String s7 = ADSInteraction.GetOption(this, ADSInteraction.OPTION_REBOOTTIME);
        EditText txtRebootTime = (EditText) findViewById(R.id.txtRebootTime);
        txtRebootTime.setText(s7);

        // options tab
        CheckBox chkUseBadgeID = (CheckBox) findViewById(R.id.chkUseBadgeID);
        // Check boxes mirror the options: "TRUE" in any case checks them, except associated
        // logins, which needs exactly "TRUE", and keyboard input, which is also checked when
        // empty.
        String chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USEBADGEIDASPIN);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkUseBadgeID.setChecked(true); } else { chkUseBadgeID.setChecked(false); }

        CheckBox chkEnableLunchLock = (CheckBox) findViewById(R.id.chkEnableLunchLock);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_ENABLELUNCHLOCK);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkEnableLunchLock.setChecked(true); } else { chkEnableLunchLock.setChecked(false); }

        CheckBox chkEnableEndLunchInsert = (CheckBox) findViewById(R.id.chkEnableEndLunchInsert);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_ENABLEENDLUNCHINSERT);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkEnableEndLunchInsert.setChecked(true); } else { chkEnableEndLunchInsert.setChecked(false); }

        CheckBox chkDoNotTrimID = (CheckBox) findViewById(R.id.chkDoNotTrimID);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_DONOTTRIMID);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkDoNotTrimID.setChecked(true); } else { chkDoNotTrimID.setChecked(false); }

        CheckBox chkSyncHRDBEmployees = (CheckBox) findViewById(R.id.chkSyncHRDBEmployees);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_SYNCHRDBEMPLOYEES);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkSyncHRDBEmployees.setChecked(true); } else { chkSyncHRDBEmployees.setChecked(false); }

        CheckBox chkCaptureTemperature = (CheckBox) findViewById(R.id.chkCaptureTemperature);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_CAPTURETEMPERATURE);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkCaptureTemperature.setChecked(true); } else { chkCaptureTemperature.setChecked(false); }

        CheckBox chkEnableFailsafe = (CheckBox) findViewById(R.id.chkEnableFailsafe);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_ENABLEFAILSAFE);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkEnableFailsafe.setChecked(true); } else { chkEnableFailsafe.setChecked(false); }

        CheckBox chkUseAnySupervisor = (CheckBox) findViewById(R.id.chkUseAnySupervisor);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USEANYSUPERVISOR);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkUseAnySupervisor.setChecked(true); } else { chkUseAnySupervisor.setChecked(false); }

        CheckBox chkSkipProfileEntry = (CheckBox) findViewById(R.id.chkSkipProfileEntry);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_SKIPPROFILEENTRY);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkSkipProfileEntry.setChecked(true); } else { chkSkipProfileEntry.setChecked(false); }

        CheckBox chkUseCustomText = (CheckBox) findViewById(R.id.chkUseCustomText);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USECUSTOMTEXT);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkUseCustomText.setChecked(true); } else { chkUseCustomText.setChecked(false); }

        CheckBox chkUseBulkMode = (CheckBox) findViewById(R.id.chkUseBulkMode);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USEBULKMODE);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkUseBulkMode.setChecked(true); } else { chkUseBulkMode.setChecked(false); }

        CheckBox chkUseBiometric = (CheckBox) findViewById(R.id.chkUseBiometric);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USEBIOMETRIC);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkUseBiometric.setChecked(true); } else { chkUseBiometric.setChecked(false); }

        CheckBox chkUseLogoutPrompts = (CheckBox) findViewById(R.id.chkUseLogoutPrompts);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USELOGOUTPROMPTS);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkUseLogoutPrompts.setChecked(true); } else { chkUseLogoutPrompts.setChecked(false); }

        CheckBox chkAllowProfileOverride = (CheckBox) findViewById(R.id.chkAllowProfileOverride);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_ALLOWPROFILEOVERRIDE);
        if (chk.compareToIgnoreCase("TRUE") == 0) { chkAllowProfileOverride.setChecked(true); } else { chkAllowProfileOverride.setChecked(false); }

        CheckBox chkAssociateLogins = (CheckBox) findViewById(R.id.chkAssociateLogins);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_ASSOCIATELOGINS);
        if (chk.compareTo("TRUE") == 0) { chkAssociateLogins.setChecked(true); } else { chkAssociateLogins.setChecked(false); }


        // use keyboard input
        CheckBox chkUseKeyboardInput = (CheckBox) findViewById(R.id.chkUseKeyboardInput);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USEKEYBOARDINPUT);
        if (chk.compareTo("TRUE") == 0 || chk.compareTo("") == 0) { chkUseKeyboardInput.setChecked(true); } else { chkUseKeyboardInput.setChecked(false); }

        // enrollment mode
        Button cmdSetFingermode = (Button) findViewById(R.id.cmdSetFingermode);
        // The mode button shows the stored mode in upper case, aligned according to m_FingerMode.
        String s00 = ADSInteraction.GetOption(this, ADSInteraction.OPTION_FINGERMODE).toUpperCase();
        cmdSetFingermode.setText(String.format("MODE:\n%s", s00));
        if (m_FingerMode.compareTo(ATSManager.VERIFY_MODE) == 0) {
            cmdSetFingermode.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }else {
            cmdSetFingermode.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        }

        _pendingMode = "";
   }

    ////////////////////////////////////////////
    // Options tab control:
    public void cmdDeviceTab_click(View view) {
        // Each tab handler shows one frame and removes the other three from layout with GONE.
        ff1.setVisibility(View.VISIBLE);
        ff2.setVisibility(View.GONE);
        ff3.setVisibility(View.GONE);
        ff4.setVisibility(View.GONE);
    }
    public void cmdServerTab_click(View view) {
        ff1.setVisibility(View.GONE);
        ff2.setVisibility(View.VISIBLE);
        ff3.setVisibility(View.GONE);
        ff4.setVisibility(View.GONE);
    }
    public void cmdOptionsTab_click(View view) {
        ff1.setVisibility(View.GONE);
        ff2.setVisibility(View.GONE);
        ff3.setVisibility(View.VISIBLE);
        ff4.setVisibility(View.GONE);
    }
    public void cmdOptionsConfigTab_click(View view) {
        ff1.setVisibility(View.GONE);
        ff2.setVisibility(View.GONE);
        ff3.setVisibility(View.GONE);
        ff4.setVisibility(View.VISIBLE);
    }

    /**
     * Saves every option from the form and updates the matching fields, then reschedules the
     * reboot, saves the database options, returns home and starts a full save sync.
     */
    public void cmdSaveOptions_click(View view) {
        EditText tmpTxt;
        tmpTxt = (EditText) findViewById(R.id.txtFolderOption);
        String new_folder = tmpTxt.getText().toString();
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_WEBFOLDER, new_folder);

        tmpTxt = (EditText) findViewById(R.id.txtUpgradeAddress);
        String upgradeAddress = tmpTxt.getText().toString();
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_UPGRADEADDRESS, upgradeAddress);

        tmpTxt = (EditText) findViewById(R.id.txtCompanyIDOption);
        String companyID = tmpTxt.getText().toString();
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_COMPANYID, companyID);

        tmpTxt = (EditText) findViewById(R.id.txtDeviceNameOption);
        String deviceName = tmpTxt.getText().toString();
        // Device names longer than 10 characters keep their first 9, e.g. "FRONTDESK01" (11)
        // becomes "FRONTDESK"; a name of exactly 10 is kept.
        if (deviceName.length() > 10) {
            deviceName = deviceName.substring(0,9);
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_DEVICENAME, deviceName);


        CheckBox tmpChk = (CheckBox) findViewById(R.id.chkUseBadgeID);
        String val = "FALSE";

        m_UseBadgeIDasPIN = false;

        if (tmpChk.isChecked()) {
            m_UseBadgeIDasPIN = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_USEBADGEIDASPIN, val);


        tmpChk = (CheckBox) findViewById(R.id.chkDoNotTrimID);
        val = "FALSE";
        m_DoNotTrimID = false;
        if (tmpChk.isChecked()) {
            m_DoNotTrimID = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_DONOTTRIMID, val);


        tmpChk = (CheckBox) findViewById(R.id.chkEnableLunchLock);
        val = "FALSE";
        m_EnableLunchLock = false;
        if (tmpChk.isChecked()) {
            m_EnableLunchLock = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_ENABLELUNCHLOCK, val);


        tmpChk = (CheckBox) findViewById(R.id.chkEnableEndLunchInsert);
        val = "FALSE";
        m_EnableEndLunchInsert = false;
        if (tmpChk.isChecked()) {
            m_EnableEndLunchInsert = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_ENABLEENDLUNCHINSERT, val);


        tmpChk = (CheckBox) findViewById(R.id.chkUseAnySupervisor);
        val = "FALSE";
        m_UseAnySupervisor = false;
        if (tmpChk.isChecked()) {
            m_UseAnySupervisor = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_USEANYSUPERVISOR, val);


        tmpChk = (CheckBox) findViewById(R.id.chkEnableFailsafe);
        val = "FALSE";
        m_EnableFailsafe = false;
        if (tmpChk.isChecked()) {
            m_EnableFailsafe = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_ENABLEFAILSAFE, val);


        tmpChk = (CheckBox) findViewById(R.id.chkSkipProfileEntry);
        val = "FALSE";
        m_SkipProfileEntry = false;
        if (tmpChk.isChecked()) {
            m_SkipProfileEntry = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_SKIPPROFILEENTRY, val);

        tmpChk = (CheckBox) findViewById(R.id.chkUseCustomText);
        val = "FALSE";
        m_UseCustomText = false;
        if (tmpChk.isChecked()) {
            m_UseCustomText = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_USECUSTOMTEXT, val);

        tmpChk = (CheckBox) findViewById(R.id.chkUseBulkMode);
        val = "FALSE";
        m_UseBulkMode = false;
        if (tmpChk.isChecked()) {
            m_UseBulkMode = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_USEBULKMODE, val);

        tmpChk = (CheckBox) findViewById(R.id.chkSyncHRDBEmployees);
        val = "FALSE";
        m_SyncHRDBEmployees = false;
        if (tmpChk.isChecked()) {
            m_SyncHRDBEmployees = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_SYNCHRDBEMPLOYEES, val);


        tmpChk = (CheckBox) findViewById(R.id.chkUseBiometric);
        val = "FALSE";
        m_UseBiometric = false;
        if (tmpChk.isChecked()) {
            m_UseBiometric = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_USEBIOMETRIC, val);
        // With biometrics off, a sensor not in verify mode gets verify queued as the pending mode;
        // the sensor is switched only while biometrics are on, so here the mode is just stored.
        if (!m_UseBiometric && ATSManager.mCurrentMode.compareTo(ATSManager.VERIFY_MODE) != 0) {
            _pendingMode = ATSManager.VERIFY_MODE;
        }

        // A pending mode is stored, becomes m_FingerMode and updates the title; the sensor is
        // switched only when its mode differs and biometrics are on.
        if (_pendingMode.compareTo("") != 0) {
            ADSInteraction.SetOption(this, ADSInteraction.OPTION_FINGERMODE, _pendingMode);
            m_FingerMode = _pendingMode;
            UpdateTitle("");

            if (ATSManager.mCurrentMode.compareTo(_pendingMode) != 0) {
                if (m_UseBiometric) {
                    ATSManager.setSensorMode(this, clockAPI, _pendingMode);
                }
            }
        }

        tmpChk = (CheckBox) findViewById(R.id.chkCaptureTemperature);
        val = "FALSE";
        m_CaptureTemperature = false;
        if (tmpChk.isChecked()) {
            m_CaptureTemperature = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_CAPTURETEMPERATURE, val);

        tmpChk = (CheckBox) findViewById(R.id.chkUseKeyboardInput);
        val = "FALSE";
        m_UseKeyboard = false;
        if (tmpChk.isChecked()) {
            m_UseKeyboard = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_USEKEYBOARDINPUT, val);

        tmpChk = (CheckBox) findViewById(R.id.chkAssociateLogins);
        val = "FALSE";
        m_AssociateLogins = false;
        if (tmpChk.isChecked()) {
            m_AssociateLogins = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_ASSOCIATELOGINS, val);

        tmpChk = (CheckBox) findViewById(R.id.chkUseLogoutPrompts);
        val = "FALSE";
        m_UseLogoutPrompts = false;
        if (tmpChk.isChecked()) {
            m_UseLogoutPrompts = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_USELOGOUTPROMPTS, val);

        tmpChk = (CheckBox) findViewById(R.id.chkAllowProfileOverride);
        val = "FALSE";
        m_AllowProfileOverride = false;
        if (tmpChk.isChecked()) {
            m_AllowProfileOverride = true;
            val = "TRUE";
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_ALLOWPROFILEOVERRIDE, val);

        tmpTxt = (EditText) findViewById(R.id.txtRebootTime);
        String rebootTime = tmpTxt.getText().toString();
        // An invalid reboot time is stored as empty, which cancels any scheduled reboot.
        if (ADSInteraction.IsValidTime(rebootTime) == false) {
            rebootTime = "";
        }
        SetRebootTime(rebootTime);
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_REBOOTTIME, rebootTime);

        SaveDBOptions();

        m_TopMessage.setText("");
        UpdateView(VIEW_DEFAULT, "");
        BeginFullSaveSync();
    }


    public void CheckSyncNow() {
        //check and force a refresh if needed
        if (ADSInteraction.CheckConnection() == false) {
            return;
        }

        String CurrentTime = ADSInteraction.getTimeStampShort();

        String aLastSyncTime = ADSInteraction.GetOption(this, ADSInteraction.OPTION_DATASYNC2);
        if (aLastSyncTime.compareTo("") != 0) {
            //check our time diff
            long timeDiff = ADSInteraction.GetTimeDiff(CurrentTime, aLastSyncTime);
            if (timeDiff > (60 * 45)) {   //max 45 minutes since a sync
                ADSInteraction.ADSLog("Sync Check", "Restarting Sync Process\r\nLast Sync:" + aLastSyncTime);
                BeginFullSync();
            }
        }
    }

    /**
     * Each Begin method removes its pending launch and posts a new one 250 ms out, so repeated
     * calls within that time launch SyncActivity once.
     */
    public void BeginFullSync() {
        m_SyncActivityHandle.removeCallbacks(m_SyncActivityRunnable);
        m_SyncActivityHandle.postDelayed(m_SyncActivityRunnable, 250L);
    }

    public void BeginFullGetSync() {
        m_SyncGetActivityHandle.removeCallbacks(m_SyncGetActivityRunnable);
        m_SyncGetActivityHandle.postDelayed(m_SyncGetActivityRunnable, 250L);
    }

    public void BeginFullGetNewSync() {
        m_SyncGetNewActivityHandle.removeCallbacks(m_SyncGetNewActivityRunnable);
        m_SyncGetNewActivityHandle.postDelayed(m_SyncGetNewActivityRunnable, 250L);
    }

    public void BeginFullSaveSync() {
        m_SyncSaveActivityHandle.removeCallbacks(m_SyncSaveActivityRunnable);
        m_SyncSaveActivityHandle.postDelayed(m_SyncSaveActivityRunnable, 250L);
    }

    public void BeginTemplateSync() {
        m_SyncTemplateHandle.removeCallbacks(m_SyncTemplateRunnable);
        m_SyncTemplateHandle.postDelayed(m_SyncTemplateRunnable, 250L);
    }

    public void BeginSendLogSync() {
        m_SyncSendLogHandle.removeCallbacks(m_SyncSendLogRunnable);
        m_SyncSendLogHandle.postDelayed(m_SyncSendLogRunnable, 250L);
    }

    public void BeginSendEmpLogSync() {
        m_SyncSendEmpLogHandle.removeCallbacks(m_SyncSendEmpLogRunnable);
        m_SyncSendEmpLogHandle.postDelayed(m_SyncSendEmpLogRunnable, 250L);
    }

    /**
     * Loads the list of badges to push, posts the import launch, and pushes the first badge at
     * once through RunNextTemplate.
     */
    public void BeginImportTemplates() {
        //Launch a process to push all Templates to the scanner
        m_BadgeImportList = ADSInteraction.GetTemplateList();
        m_BadgeImportIndex = 0;
        m_SyncTemplateHandle.removeCallbacks(m_ImportTemplateRunnable);
        m_SyncTemplateHandle.postDelayed(m_ImportTemplateRunnable, 250L);

        RunNextTemplate();
    }

    /**
     * Pushes one template per call: loads the badge's file, encodes it and starts the push,
     * showing e.g. "Pushing (1/3) 1234". The index advances even when a push throws. Past the end
     * it shows BADGES DONE and resets the import status; with no list it returns home after 1 s.
     */
    public void RunNextTemplate() {

        if (m_BadgeImportList != null) {
            if (m_BadgeImportIndex < m_BadgeImportList.size()) {

                try {

                    LoadActiveTemplate(m_BadgeImportList.get(m_BadgeImportIndex));

                    String templateBase64 = ADSInteraction.base64Encode(templateArray, sizeofTemplate);

                    ClearDelay();
                    String m = String.format("Pushing (%d/%d) %s",
                            m_BadgeImportIndex + 1,
                            m_BadgeImportList.size(),
                            m_BadgeImportList.get(m_BadgeImportIndex));

                    SetMessageText(m);

                    ATSManager.startPushThisTemplate(
                            this,
                            clockAPI,
                            m_BadgeImportList.get(m_BadgeImportIndex),
                            templateBase64
                    );
                }
                catch (Exception ex) {
                    ADSInteraction.ADSLog("Push Templates", ex.getMessage());
                }

                m_BadgeImportIndex++;
            }
            else {
                UpdateView(VIEW_DISPLAY,"BADGES DONE!");
                SetDelay(2);
                ADSInteraction.m_ImportTemplateStatus = 0;
            }
        }
        else {
            SetDelay(1);
            ADSInteraction.m_ImportTemplateStatus = 0;
        }
    }

    /**
     * Like BeginImportTemplates, but the badge list comes from the log and templates are pulled
     * from the reader.
     */
    public void BeginExportTemplates() {
        //Launch a process to pull all Templates from the scanner
        m_BadgeExportList = ADSInteraction.GetTemplateListFromLog();
        m_BadgeExportIndex = 0;

        m_ExportTemplateHandle.removeCallbacks(m_ExportTemplateRunnable);
        m_ExportTemplateHandle.postDelayed(m_ExportTemplateRunnable, 250L);

        RunNextExportTemplate();
    }

    /**
     * Pulls one template per call, with the same index and ending rules as RunNextTemplate.
     */
    public void RunNextExportTemplate() {

        if (m_BadgeExportList != null) {
            if (m_BadgeExportIndex < m_BadgeExportList.size()) {

                try {

                    LoadActiveTemplate(m_BadgeExportList.get(m_BadgeExportIndex));

                    ClearDelay();
                    String m = String.format("Pulling (%d/%d) %s",
                            m_BadgeExportIndex + 1,
                            m_BadgeExportList.size(),
                            m_BadgeExportList.get(m_BadgeExportIndex));

                    SetMessageText(m);

                    ATSManager.startPullThisTemplate(
                            this,
                            clockAPI,
                            m_BadgeExportList.get(m_BadgeExportIndex)
                    );
                }
                catch (Exception ex) {
                    ADSInteraction.ADSLog("Push Templates", ex.getMessage());
                }

                m_BadgeExportIndex++;
            }
            else {
                UpdateView(VIEW_DISPLAY,"BADGES DONE!");
                SetDelay(2);
                ADSInteraction.m_ImportTemplateStatus = 0;
            }
        }
        else {
            SetDelay(1);
            ADSInteraction.m_ImportTemplateStatus = 0;
        }
    }



    public void BeginSendFullTemplates() {
        m_SyncSendTemplateHandle.removeCallbacks(m_SyncSendTemplateRunnable);
        m_SyncSendTemplateHandle.postDelayed(m_SyncSendTemplateRunnable, 250L);
    }

    /**
     * Writes server, database, user and password fields to the options; cmdTestDB_Click calls it
     * first so the test uses what is typed.
     */
    void SaveDBOptions() {
        EditText tmpTxt;
        tmpTxt = (EditText) findViewById(R.id.txtServerName);
        String servername = tmpTxt.getText().toString();
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_SERVERNAME, servername);

        tmpTxt = (EditText) findViewById(R.id.txtDatabase);
        String database = tmpTxt.getText().toString();
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_DATABASENAME, database);

        tmpTxt = (EditText) findViewById(R.id.txtUser);
        String dbuser = tmpTxt.getText().toString();
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_DBUSER, dbuser);

        tmpTxt = (EditText) findViewById(R.id.txtPassword);
        String dbpass = tmpTxt.getText().toString();
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_DBPASS, dbpass);
    }

    /**
     * Saves the database fields, opens a jTDS connection with a 2 s login timeout and counts
     * EmployeeFingerTemplates rows. Success shows the count; an exception shows its message
     * instead.
     */
    public void cmdTestDB_Click(View view) {
        //update settings and try to connect
        TextView txtOptionsMessage = (TextView) findViewById(R.id.txtOptionsMessage);
        Connection connection = null;

        String ConnectionString = "";
        SaveDBOptions();

        int numTemplates = -1;
        boolean hasConn = false;

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            ConnectionString = ADSInteraction.BuildConnectionString();
            // The pattern replaces each password= value up to the next semicolon with *** before
            // logging.
            ADSInteraction.ADSLog("Connection String",ConnectionString.replaceAll("password=[^;]*", "password=***"));
            // A return here still runs the finally block below, with connection null.
            if (ConnectionString.compareTo("") == 0)
                return;

            DriverManager.setLoginTimeout(2);
            connection = DriverManager.getConnection(ConnectionString);
            hasConn = true;
        }
        catch (Exception ex) {
            ADSInteraction.ADSLog("test connection", ex.getMessage());
            txtOptionsMessage.setText(ex.getMessage());
        }
        finally {
            try {
                if (connection != null) {
                    Statement stmt = connection.createStatement();
                    String sql = " select Count(*) as cnt from EmployeeFingerTemplates ";
                    ResultSet rs = stmt.executeQuery(sql);
                    if (rs.next()) {
                        numTemplates = rs.getInt(1);
                    }
                }
            }
            catch (Exception ex) {
                ADSInteraction.ADSLog("test connection", ConnectionString);
                ADSInteraction.ADSLog("test connection", ex.getMessage());
                txtOptionsMessage.setText(ex.getMessage());
                // keep the error text on screen instead of the result message
                hasConn = false;
            }
            finally {
                try {
                    // The connection is closed in the innermost finally, whatever happened in the
                    // query.
                    if (connection != null && !connection.isClosed()) {
                        connection.close();
                        connection = null;
                    }
                }
                catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // hasConn with numTemplates at -1 means the count query returned no row.
        if (numTemplates >= 0 && hasConn) {
            txtOptionsMessage.setText(String.format("Connection Successful! %d Templates found", numTemplates));
        }
        else if (numTemplates == -1 && hasConn) {
            txtOptionsMessage.setText("Unable to establish a connection");
        }
    }

    public void cmdCancelOptions_click(View view) {
        UpdateView(VIEW_DEFAULT,"");
        m_TopMessage.setText("");
    }

    /**
     * Capture progress codes: 0 reading, 1 updating the sensor, 2 complete, -1 failed; the last
     * two return home after 3 s.
     */
    public void ShowFingerCaptured(int state) {

        if (state == 0) {
            SetBottomMessageText("Reading Fingerprint...");
        }
        else if (state == 1) {
            SetBottomMessageText("Updating Sensor...\r\nYou may remove your finger.");
        }
        else if (state == 2) {
            SetBottomMessageText("Sensor Complete!");
            SetDelay(3);
        }
        else if (state == -1) {
            SetBottomMessageText("Sensor Failed!");
            SetDelay(3);
        }
    }

    /**
     * Sends a template for matching and waits with the white LED on and a 30 s timeout. HTTP 200
     * accepts the punch, 500 counts as finger not found, and any other code is an error ending in
     * EndFinger(false). When m_WaitingForFinger is false, set by runClearScreen, a late reply is
     * dropped.
     */
    private void StartFinger(final String MyID, final String ScanMatch)
    {
        SetDelay(30);
        ATSManager.switchLED(clockAPI, "white", "on");
        m_WaitingForFinger = true;
        clockAPI.VerifyAgainstTemplateList("1", ScanMatch).enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                String result = "Error";
                boolean Error = true;
                boolean NotFound = false;
                try
                {
                    if (m_WaitingForFinger == false) return;

                    if (response != null)
                    {
                        int responseCode = response.code();
                        switch (responseCode)
                        {
                            case HttpURLConnection.HTTP_OK:
                                result = processResponse(response.body().string());
                                Error = false;
                                break;

                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                result = "Finger Not Found!";
                                NotFound = true;
                                break;

                            default:
                                JSONObject errorBody = new JSONObject(response.errorBody().string());
                                result = "Error [" + errorBody.getString("errorCode") + "]";
                        }
                    }
                }
                catch (IOException | JSONException e)
                {
                    e.printStackTrace();
                    result = "Failure";
                }

                ATSManager.switchLED(clockAPI, "white", "off");
                ClearDelay();
                if (Error == false)
                {
                    EndFinger(true);
                }
                else if (Error == true &&  NotFound == false)
                {
                    EndFinger(false);
                }
                else if (NotFound == true)
                {
                    // Not found: message and invalid sound, a scan restart after 2 s in bulk
                    // entry, and CheckFailSafe counts the failure.
                    SetDelay(2);
                    SetMessageText("Finger Not Found!");
                    if(m_IN_BULK){
                        SetFingerDelay(2);
                        ClearDelay();
                    }
                    PlayInvalid();
                    CheckFailSafe();
                }
            }

            private String processResponse(String responseBody)
            {
                String result = "Failure";
                Log.i(TAG, "Response : " + responseBody);
                try
                {
                    JSONObject obj = new JSONObject(responseBody);
                    result = "Verify " +
                            "Found Badge [" + obj.getString("badge") + "], " +
                            "Score [" + obj.getString("score") + "]";
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                return result;
            }

            // A network failure turns the LED off and cancels timers without showing a message.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Log.e(TAG, t.toString());
                ATSManager.switchLED(clockAPI, "white", "off");
                ClearDelay();
            }
        });
    }




    /**
     * Checks the employee and moves the interaction on. Returns the status: 1 active, 0 not found,
     * -1 inactive, -2 card locked, 100 or more a badge scan. GoodPIN -1 skips the lookup and
     * reports a finger not found; VerifyEmployeeID passes 0. Error messages stay 2000 ms, or, with
     * 0 in bulk entry, until the next reset.
     */
    public int FinishEmployee(String MyEmployeeID, String EmployeeScan, String PIN, int GoodPIN)
    {
        // 1 active, 0 not found, -1 inactive, -2 card locked, >= 100 badge scan
        int EmpStatus = 0;

        int MessageDelay = 2000;
        if (GoodPIN != -1){
            EmpStatus = ADSInteraction.GetEmpStatus(this, MyEmployeeID, m_UseBadgeIDasPIN, EmployeeScan);
        }

        m_TopMessage.setText(MyEmployeeID);
        m_TopMessage.setBackgroundColor(Color.TRANSPARENT);


        if(m_IN_BULK){
            MessageDelay = 0;
        }

        // Sequence check: a numeric check value below the employee's sequence locks the card, e.g.
        // check 2 with sequence 3 gives -2. A check of -1 skips the test.
        if (EmpStatus == 1 && !PIN.equals("-1") && ADSInteraction.IsNumeric(PIN) && (Integer.parseInt(PIN) < m_MyEmployee.EmployeeSequence))
        {
            EmpStatus = -2;
        }

        if (GoodPIN == -1)  // pin from fingerprint not found
        {
            SetMessageText("Employee Finger Not Found!");
            PlayInvalid();
            if(m_IN_BULK){
                SetFingerDelay(2);
                ClearDelay();
            }else {
                SetDelay(2);
                CheckFailSafe();
            }
        }
        else
        if (EmpStatus == 0)
        {
            m_FailAttempt = 0;
            m_FailTimeStamp = "";
            ShowMessage("Employee ID Not Found! (" + MyEmployeeID + ")", MessageDelay);
            PlayInvalid();
        }
        else
        if (EmpStatus == -1)
        {
            m_FailAttempt = 0;
            m_FailTimeStamp = "";
            ShowMessage("Employee is INACTIVE (" + MyEmployeeID + ")", MessageDelay);
            PlayInvalid();
        }
        else
        if (EmpStatus == -2)
        {
            m_FailAttempt = 0;
            m_FailTimeStamp = "";
            ShowMessage("Employee Card is INACTIVE", MessageDelay);
            PlayInvalid();
        }
        else
        if (EmpStatus == 1)
        {
            m_EmployeeID = MyEmployeeID;
            m_EmployeeScan = EmployeeScan;

            boolean WaitDelay = true;
            // On the profile selection screen the status is returned without changing the screen.
            if (m_State == VIEW_PROFILESELECTION) WaitDelay = false;

            if (WaitDelay)
            {

                // Supervisor verify: a supervisor, or anyone when any-supervisor is set, opens
                // waiting mode for 15 s; anyone else drops back to idle.
                if (m_EntryStatus == 2)
                {
                    if (m_MyEmployee.EmployeeSupervisor == true || m_UseAnySupervisor == true)
                    {
                        ClearDelay();
                        SetEntry(1);
                        UpdateView(VIEW_DEFAULT, "");
                        SetDelay(15);
                        m_TopMessage.setText(FormatEmpName());
                        m_EmployeeID = "";
                    }
                    else
                    {
                        SetEntry(0);
                        SetDelay(1);
                        UpdateView(VIEW_DEFAULT, "");
                    }
                }
                else
                if (m_Action.compareTo("") != 0)
                {
                    // With an action chosen, the banner shows the name and the bottom line the
                    // action code followed by the screen number, e.g. SLOGIN4.
                    SetMessageText(FormatEmpName());
                    SetBottomMessageText(m_Action + m_State);

                    if (m_UseLogoutPrompts && m_Action.compareTo(LOGOUT_ACTION) == 0 ){
                        UpdateView(VIEW_QUESTIONS, "");
                    }
                    else if (GoodPIN == 0)
                    {
                        // An employee with a finger goes to the finger screen when biometrics are
                        // on or during an enrollment in waiting mode; every other case here
                        // accepts through EndFinger(true).
                        if (m_MyEmployee.EmployeeNoFinger == 0 && (m_UseBiometric || (m_Action.compareTo("ENROLL") == 0 && m_EntryStatus == 1)))
                        {
                            SetDelay(45);
                            UpdateView(VIEW_FINGER, "");
                        }
                        else if (m_UseBiometric && GoodPIN == 0 && m_MyEmployee.EmployeeNoFinger == 1 && m_State == VIEW_FINGER)
                        {
                            EndFinger(true);
                        }
                        else if (!m_UseBiometric && !(m_Action.compareTo("ENROLL") == 0 && m_EntryStatus == 1 && m_MyEmployee.EmployeeNoFinger == 1))
                        {
                            EndFinger(true);
                        }
                        else
                        {
                            EndFinger(true);
                        }

                    }
                    else
                    {
                        EndFinger(true);
                    }

                }



                else
                if(m_ScanFirstEnabled){
                    // Scan-first without an action: the name shows and the ID is kept for 15 s for
                    // the next button.
                    SetMessageText(FormatEmpName());
                    ClearEmployee(15);
                }
                else
                {
                    m_TopMessage.setText("");
                    m_ReturnToDefaultHandle.removeCallbacks(m_ReturnToDefaultRunnable);
                    UpdateView(VIEW_DEFAULT, "");
                    SetDelay(15);
                }
            }

        }
        else
        if (EmpStatus >= 100)
        {
            // Badge scans are saved as the employee's button, with the name shown for 3 s.
            EndBadgeScan();
        }
        return EmpStatus;
    }



    /**
     * Refuses a punch when the last status is BLUNCH and 0 < TimeStamp < 1800 seconds. E.g. lunch
     * started at 12:00:00 and a punch at 12:20:00 gives 1200: the return time 12:30:00 is shown
     * for 10 s and false is returned.
     */
    private boolean CheckLunchReturnTime(String EmpStatus, long TimeStamp, String ReturnTime){

        String LunchMessage = "*** Attention: Your punch was not accepted! ***\n*** Atención: ¡Tu punchada no fue aceptada! ***";
        String AttentMessage = "Please take the full 30 minutes for your lunch.\nYou may return to the clock at %s to punch in\n\nPor favor tome los 30 minutos completos para su almuerzo.\nPuede volver al reloj en  %s para punchar nuevamente";
        boolean PunchOK = true;

        ADSInteraction.ADSLog("Lunch Return Check:",String.format("[%s] [%d] [%s]",EmpStatus,TimeStamp, ReturnTime));
        if (EmpStatus.compareTo(LUNCHSTART_ACTION) == 0 && TimeStamp > 0 && TimeStamp < 1800)
        {
            UpdateView(VIEW_DISPLAY, String.format(AttentMessage, ReturnTime, ReturnTime));
            SetMessageText(LunchMessage);
            SetDelay(10);
            PunchOK = false;
        }
        return PunchOK;
    }


    public void EndBadgeScan()
    {
        SetMessageText(m_MyEmployee.EmployeeName);
        SetDelay(3);
        ADSInteraction.SaveData(this, m_MyEmployee.EmployeeButton, 0, "");
    }

    /**
     * Writes an accepted punch. The last status, from SQL or locally when SQL fails, decides
     * duplicates, dating across midnight, the lunch lock and the end-lunch insert. Records are
     * then saved in slot order, the status tables updated and the screen confirmed; a failure
     * plays the invalid sound and counts toward the failsafe.
     */
    public void EndFinger(boolean Success)
    {
        String AdjustedBackDate = "";
        String TimeStamp = ADSInteraction.getTimeStampShort();
        String SlotName = "";
        String SetTimeStampString = "";
        int Slot = 0;

        boolean DoNotCheckDuplicate = false;


        if (Success)
        {

            boolean OnSQLServer = true;
            boolean AllowPunch = true;
            String Status = ADSInteraction.SqlGetLastEmpStatus(this, m_EmployeeID);
            ADSInteraction.ADSLog("statustest:" + m_EmployeeID, Status);
            if (Status.compareTo("NO CONNECTION") == 0  || Status.compareTo("ERROR") == 0)
            {
                OnSQLServer = false;
                Status = ADSInteraction.GetLocalLastEmpStatus(this, m_EmployeeID);
                ADSInteraction.ADSLog("statustestlocal:" + m_EmployeeID, Status);
            }

            if(Status.compareTo("ERROR") != 0 && Status.compareTo("NOT FOUND") != 0 && Status.compareTo("") != 0){
                String[] LastPunch = Status.split("[;]");
                if(LastPunch.length >= 2)
                {


                    long diff = 0;
                    int CheckHour = 8;
                    int CutOffHour;
                    diff = ADSInteraction.GetTimeDiffSeconds2(LastPunch[1], TimeStamp);

                    ADSInteraction.ADSLog("statustestDIFF:" + m_EmployeeID, String.format("%d", diff));
                    // The same action less than 180 s after the last one is flagged, and the flag
                    // goes to SaveData with the action, profile override and button records.
                    if(diff < 180){
                        if(m_Action.compareTo(LastPunch[0]) ==0)
                        {
                            ADSInteraction.ADSLog("duplicate scan", m_EmployeeID);
                            DoNotCheckDuplicate = true;
                        }
                    }



                    // Dating window: 13 h for a logout, otherwise 8 h, or 5 h when the last punch
                    // was a logout. E.g. a login at 22:00 and a logout at 02:00 is 14,400 s, under
                    // 46,800, so with associated logins UpdateTimeStamp is given the login's date.
                    if (LastPunch[0].compareTo(LOGOUT_ACTION) == 0)
                    {
                        CheckHour = 5;
                    }

                    CutOffHour = CheckHour;
                    if (m_Action.compareTo(LOGOUT_ACTION) == 0) CutOffHour = 13;




                    // The first eight characters of the two timestamps are compared as the date;
                    // only a different date, with a positive gap inside the window, moves the
                    // punch.
                    if (diff < CutOffHour * 3600 && diff > 0 && m_AssociateLogins == true && LastPunch[1].substring(0, 8).compareTo(ADSInteraction.getTimeStampShort().substring(0, 8)) != 0)
                    {

                        AdjustedBackDate = LastPunch[1].substring(0, 8);
                        TimeStamp = ADSInteraction.UpdateTimeStamp(AdjustedBackDate, TimeStamp);
                        ADSInteraction.ADSLog("Over Midnight", String.format("Emp: %s, %s: %s, Current: %s, Diff: %d", m_EmployeeID, m_Action, LastPunch[1], TimeStamp, (int)diff));
                    }

                    //*************************** USE FOR LUNCH RETURN CHECK ****************************
                    Calendar c = ADSInteraction.GetCalendarFromTimestamp(LastPunch[1]);
                    // Return time is the last punch plus 1800 s, kept as HH:mm:ss for the message
                    // and as yyyyMMddHHmmss for the insert.
                    c.add(Calendar.SECOND, 1800);
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                    SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMddHHmmss");
                    df.setCalendar(c);
                    String ReturnTime = df.format(c.getTime());
                    SetTimeStampString = df2.format(c.getTime());

                    // With lunch lock, any punch other than logout within 1800 s after a BLUNCH is
                    // refused.
                    if (m_Action.compareTo(LOGOUT_ACTION) != 0 && m_EnableLunchLock) //prevent early return
                    {
                        AllowPunch = CheckLunchReturnTime(LastPunch[0], diff, ReturnTime);
                    }

                    // End-lunch insert: any action other than ELUNCH after a BLUNCH first saves an
                    // ILUNCH record and the button, dated at the return time, then carries on with
                    // the punch.
                    if(m_Action.compareTo(LUNCHEND_ACTION) != 0 && m_EnableEndLunchInsert) //allow employee to punch lunch in w/o end lunch button
                    {
                        if(AllowPunch == true)
                        {
                            if (LastPunch[0].compareTo(LUNCHSTART_ACTION) == 0)
                            {
                                //insert then continue..
                                ADSInteraction.SaveData(this,LUNCHENDINSERT_ACTION,0,SetTimeStampString,false);
                                ADSInteraction.SaveData(this, m_MyEmployee.EmployeeButton, 1, SetTimeStampString ,false);
                            }
                        }
                    }
                }
            }



            // A refused punch writes nothing; only the resets after this block still run.
            if(AllowPunch == true){

                // SQL status is written only when SQL answered; the local status is written in
                // both cases.
                if(OnSQLServer){
                    ADSInteraction.SqlSetEmpStatus(this, m_EmployeeID, m_Action,TimeStamp);
                    ADSInteraction.SqlSetEmpStatusEx(this, m_EmployeeID, m_Action, TimeStamp);
                }

                ADSInteraction.SetLocalEmpStatus(this,m_EmployeeID,m_Action, TimeStamp);

                // A login also sets EMP_LOGIN status in all three places.
                if (m_Action.compareTo(LOGIN_ACTION) == 0)
                {
                    ADSInteraction.SqlSetEmpStatus(this, m_EmployeeID, "EMP_LOGIN", TimeStamp);
                    ADSInteraction.SqlSetEmpStatusEx(this, m_EmployeeID, "EMP_LOGIN", TimeStamp);
                    ADSInteraction.SetLocalEmpStatus(this,m_EmployeeID,"EMP_LOGIN", TimeStamp);
                }

                // Records are numbered by Slot in this order: finger failed after more than two
                // failures, supervisor override, each profile tag, the action, the profile
                // override, then the employee button. E.g. profile A and B with a login gives A 0,
                // B 1, SLOGIN 2, button 3.
                if (m_FailAttempt > 2 && m_FailID.compareTo("") != 0)
                {
                    ADSInteraction.SaveData(this, getResources().getString(R.string.FINGERFAILED), Slot, TimeStamp);
                    Slot++;
                }

                if (m_SupervisorOverride == 1)
                {
                    ADSInteraction.SaveData(this, getResources().getString(R.string.SUPERVISOROVERRIDE), Slot, TimeStamp);
                    Slot++;
                    m_SupervisorOverride = 0;
                }

                String HoldActions = "";
                for (int i = 0; i < m_ProfileItems.size(); i++){
                    if(m_ProfileItems.get(i).compareTo("") != 0){
                        HoldActions += m_ProfileItems.get(i) + ",";
                        SlotName = m_ProfileItems.get(i);
                        ADSInteraction.SaveData(this, SlotName, Slot, TimeStamp);
                        Slot++;
                       }
                }


                if (HoldActions.compareTo("") == 0)
                {
                    // Without a profile the field-track event is tagged Timeclock; otherwise with
                    // the tags joined by commas, e.g. "A,B,".
                    HoldActions = "Timeclock";
                }


                if (m_Action.compareTo("") != 0){
                    if(m_CaptureTemperature && m_Action.compareTo(LOGIN_ACTION)==0){

                    }

                    FieldTrackInterface.AddFieldTrackEvent(m_MyEmployee.EmployeeID, m_Action, HoldActions, "0");
                    ADSInteraction.SaveData(this, m_Action, Slot, TimeStamp,DoNotCheckDuplicate);
                    Slot++;
                }

                if (m_ProfileItems.size() > 0)
                {
                    if (m_SetOverride == 1 && m_Action.compareTo(LOGIN_ACTION) == 0)
                    {
                        // Outside bulk entry the override applies once; in bulk it stays for the
                        // following scans.
                        if(m_IN_BULK == false) m_SetOverride = 0;
                        ADSInteraction.SaveData(this, getResources().getString(R.string.SINGLETANDEMIGNORE), Slot, TimeStamp,DoNotCheckDuplicate);
                        Slot++;
                    }

                }


                ADSInteraction.SaveData(this, m_MyEmployee.EmployeeButton, Slot, TimeStamp,DoNotCheckDuplicate);

                if(m_PromptResponse == null){
                    m_PromptResponse = new ArrayList<>();
                }
                // On logout, each of the first PROMPT_LEN answers that is NO writes PRMPnn (index
                // 1 gives PRMP02) and the button, with AdjustedBackDate as time; DBFAIL writes
                // itself and the button with the punch time.
                if (m_PromptResponse.size() > 0 && m_Action.equals(LOGOUT_ACTION))
                {
                    for (int i = 0; i < ATSManager.PROMPT_LEN; i++)
                    {

                        if (m_PromptResponse.get(i).equals("NO"))
                        {
                            SlotName = String.format("PRMP%02d", (i+1));
                            ADSInteraction.SaveData(this, SlotName, Slot, AdjustedBackDate);
                            Slot++;
                            ADSInteraction.SaveData(this, m_MyEmployee.EmployeeButton, Slot, AdjustedBackDate);
                            Slot++;
                        }
                        else
                        if (m_PromptResponse.get(i).equals("DBFAIL"))
                        {
                            ADSInteraction.SaveData(this, m_PromptResponse.get(i), Slot, TimeStamp);
                            Slot++;
                            ADSInteraction.SaveData(this, m_MyEmployee.EmployeeButton, Slot, TimeStamp);
                            Slot++;
                        }

                    }
                }


                // A completed punch resets the failure counters.
                m_FailID = "";
                m_FailAttempt = 0;
                m_FailTimeStamp = "";

                String MessageName = FormatEmpName();
                String MessageAction = FormatActionText(m_Action);


                m_TopMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                m_TopMessage.setText("ACCEPTED!  " + MessageAction + "\r\n" + MessageName);
                m_TopMessage.setBackgroundColor(Color.GREEN);
                m_BottomMessage.setText("");
                ATSManager.FlickerLED(clockAPI, "green");
                PlayConfirmation();


            }
        }
        else
        {
            PlayInvalid();
            CheckFailSafe();
        }

        // Bulk entry keeps profile and action and restarts scanning after 2 s. Otherwise both are
        // cleared, and home returns after 2 s unless temperature capture is on or the display
        // screen is showing, which keeps the 10 s lunch message from CheckLunchReturnTime.
        if (m_IN_BULK == false)
        {
            m_ProfileItems.clear();
            m_ProfileDescription.clear();
        }

        if (m_IN_BULK == false)
        {
            m_Action = "";
            if (m_CaptureTemperature == false && m_State != VIEW_DISPLAY) SetDelay(2);
        }
        else
        {
            SetFingerDelay(2);
            ClearDelay();
        }

        // After each punch, a full sync starts when the last one is too old.
        CheckSyncNow();

    }


    /**
     * With failsafe on, counts failures per employee and action within 45 s, e.g. failures at 0,
     * 20 and 40 s reach 3; with no earlier failure the gap defaults to 3600 s and a new count
     * starts. Above 2, verify mode accepts through EndFinger(true), which records finger failed,
     * and identify mode with failsafe opens PIN entry with override. Otherwise the red LED
     * flickers.
     */
    public void CheckFailSafe(){
        if(m_EnableFailsafe)
        {
            int Diff = 3600;
            if (m_FailTimeStamp.compareTo("") != 0) Diff = ADSInteraction.GetTimeDiff(ADSInteraction.getTimeStampShort(), m_FailTimeStamp);

            ADSInteraction.ADSLog("Check Failsafe",String.format("(%d) %s-%s-%d-",m_FailAttempt,m_FailID,m_FailTimeStamp, Diff));

            if (m_FailID.compareTo(m_EmployeeID + m_Action) == 0 && Diff <= 45){
                m_FailAttempt++;
            }
            else
            {
                m_FailID = m_EmployeeID + m_Action;
                m_FailAttempt = 1;
            }

            m_FailTimeStamp = ADSInteraction.getTimeStampShort();
        }

        if(m_FailAttempt > 2)
        {
            m_FailTimeStamp = "";


            if(m_FingerMode.compareTo(ATSManager.VERIFY_MODE) == 0){
                EndFinger(true);
            }
            else if(m_EnableFailsafe){
                m_SupervisorOverride = 1;
                UpdateView(VIEW_PINENTRY,"");
            }
        }
        else{
            ATSManager.FlickerLED(clockAPI, "red");
        }
    }


    /**
     * Caption for the six action codes; any other code, such as ENROLL, gives an empty string.
     */
    private String FormatActionText(String action)
    {
        String MessageAction = "";

        if (action.compareTo(LOGIN_ACTION) == 0)
        {
            MessageAction = "LOGGING IN";
        }
        else
        if (action.compareTo(LOGOUT_ACTION) == 0)
        {
            MessageAction = "LOGGING OUT";
        }
        else
        if (action.compareTo(LUNCHSTART_ACTION) == 0)
        {
            MessageAction = "STARTING LUNCH";
        }
        else
        if (action.compareTo(LUNCHEND_ACTION) == 0)
        {
            MessageAction = "ENDING LUNCH";
        }
        else
        if (action.compareTo(BREAKSTART_ACTION) == 0)
        {
            MessageAction = "STARTING BREAK";
        }
        else
        if (action.compareTo(BREAKEND_ACTION) == 0)
        {
            MessageAction = "ENDING BREAK";
        }

        return MessageAction;
    }

    /**
     * Formats "ID - name", or "badge - name" with badge-as-PIN, e.g. "1234 - NAME".
     */
    private String FormatEmpName()
    {
        String MessageName = "";

        if (m_UseBadgeIDasPIN == false)
        {
            MessageName = String.format("%s - %s",m_MyEmployee.EmployeeID,m_MyEmployee.EmployeeName);
        }
        else
        {
            MessageName = String.format("%s - %s",m_MyEmployee.EmployeeBadge,m_MyEmployee.EmployeeName);
        }

        return MessageName;
    }

    /**
     * Enrolls a finger in verify mode: captures a template and, on a 200 reply parsed as a
     * template, saves it as the employee's .finger file and queues it for upload. Home returns
     * after 15 s, and 3 s after the reply.
     */
    private void StartEnroll(final String _empID) {
        m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, 15000);

        Call <ResponseBody> req = clockAPI.CaptureTemplate(_empID);

        req.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                boolean bdone = false;

                try {
                    if (response.code() == 200) {
                        // A body that is not the template JSON gives "Failure" and no template.
                        bdone = processResponse(response.body().string()).compareTo("Failure") != 0;

                    } else {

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
                // response was parsed as a template.
                if (bdone) {
                    PlayConfirmation();
                    m_BottomMessage.setText("Finger Enrolled Successfully!");
                    SaveActiveTemplate(_empID);
                    ADSInteraction.AddPendingTemplate(_empID);
                } else {
                    m_BottomMessage.setText("FAILED");
                }

                m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, 3000);
            }

            // Same parsing as the capture path: the first packet is decoded into templateArray and
            // Quality is read; JSON errors give Failure.
            private String processResponse(String responseMessage) {
                Log.i(TAG, "Response : " + responseMessage);
                String message = "";
                try {
                    JSONObject jresult = new JSONObject(responseMessage);
                    String base64Template = (String) jresult.getJSONArray("packets").get(0);

                    byte[] bintemplate = ADSInteraction.base64Decode(base64Template);

                    sizeofTemplate = bintemplate.length;

                    for (int ix = 0; ix < sizeofTemplate; ix++) {
                        templateArray[ix] = bintemplate[ix];
                    }

                    message = "New Quality [" + jresult.getString("Quality") + "]";

                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    message = "Failure";
                }

                return message;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
            }
        });
    }

    /**
     * Stores a base64 template as the employee's file by way of templateArray.
     */
    public void SaveTemplate(String _empID, String _template) {
        SetActiveTemplate(_template);

        SaveActiveTemplate(_empID);
    }

    /**
     * Deletes <ID>.finger under Templates when it exists; exceptions are ignored.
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
     * Writes the first sizeofTemplate bytes of templateArray to <ID>.finger, replacing any earlier
     * file; exceptions are ignored.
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
     * Reads <ID>.finger into templateArray with a single read call of up to 5296 bytes, and sets
     * sizeofTemplate to what that call returned, -1 for an empty file. Returns false when the file
     * cannot be opened.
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

    /////////////////////////////////
    private void startBarcodeThread() {
        // Polls the reader on its own thread while m_ReaderOK is true, after draining stale
        // readings. Each poll is a blocking oneshot request, so the request's own duration paces
        // the loop.
        new Thread(new Runnable() {
            public void run() {
                clearBuffer();
                while (m_ReaderOK) {
                    readFromReader();
                }
            }
        }).start();
    }

    /**
     * Drains readings left over from before the loop starts. Each pass makes two oneshot requests
     * and throws both results away. The loop stops once the second request of a pass reads nothing:
     * an empty or missing body, or an I/O error.
     */
    private void clearBuffer(){
        do {
            getStringOneshot();
        } while (!TextUtils.isEmpty(getStringOneshot())); //clear buffer.
    }

    private void readFromReader() {

        String message = getStringOneshot();
        if (message != null && !message.isEmpty()) {
            processResponse(message);
        }
    }

    /**
     * Synchronous oneshot call; returns the body text, or null for no response, no body or an I/O
     * error.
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
     * Parses reader JSON with source and readValue. MiFare values become NFC-MIFARE: plus the last
     * 12 hex digits of the reversed number, e.g. "305419896" gives "NFC-MIFARE:78563412". The beep
     * and VerifyEmployeeID run on the UI thread because they touch views; empty values are ignored
     * and bad JSON is logged.
     */
    private void processResponse(String message) {
        Log.d(TAG, "Processing : " + message);

        try {
            JSONObject js = new JSONObject(message);

            String source = js.getString("source");
            String readvalue = js.getString("readValue");

            if (!readvalue.isEmpty()) {
                if (source.compareTo("MiFare") == 0) {
                    String host = Long.toHexString(Long.parseLong(readvalue));
                    String hex = ReverseHexes(host).toUpperCase();

                    // keep only the last 12 hex digits
                    while (hex.length() > 12) {
                        hex = hex.substring(1);
                    }

                    readvalue = "NFC-MIFARE:" + hex;
                }

                final String readValue = readvalue;

                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayBeep();

                        VerifyEmployeeID(readValue);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ADSInteraction.ADSLog("json reader response", e.getMessage());
        }
    }

    /**
     * Builds {"Password":{"ATS_UCSPassword":password},"Action":action} for the setup service.
     */
    private String createJsonRequest(String _uscPassword, String _action) throws JSONException {
        JSONObject jsonRoot = new JSONObject();

        JSONObject js = new JSONObject();
        jsonRoot.put(PASSWORD_KEY, js);
        js.put(KEY_VAR_PASSWORD, _uscPassword);

        jsonRoot.put(ACTION_KEY, _action);

        return jsonRoot.toString();
    }

    /**
     * Adds a Host object with ATS_HostURL, ATS_HostUsername and ATS_HostPassword beside the
     * password and action; the APK download request passes the upgrade URL with empty credentials.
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
        jsonRoot.put(PASSWORD_KEY, js);
        js.put(KEY_VAR_PASSWORD, _uscPassword2);

        jsonRoot.put(ACTION_KEY, _action);

        return jsonRoot.toString();
    }

    /**
     * The reader loop checks this flag on each pass, so it stops after its current request.
     */
    public void PauseReader() {
        m_ReaderOK = false;
    }

    /**
     * Starts a new reader thread after setting the flag.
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

    /**
     * Sends a JSON request to the setup service; only receivers holding RECEIVER_PERMISSION get
     * it.
     */
    private void sendBroadcastToClockSetup(String _request) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(REQUEST_ACTION);
        intent.putExtra(REQUEST_EXTRA_KEY, _request);

        this.sendBroadcast(intent, RECEIVER_PERMISSION);
    }

    /**
     * Listens for the setup service's reply to pinning requests.
     */
    public void StartPinning() {
        IntentFilter intentFilter = new IntentFilter(RESPONSE_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        _pinningReceiver = new PinningResponseReceiver();
        registerReceiver(_pinningReceiver, intentFilter);
    }

    /**
     * Builds Kiosk_App_Settings with the package name, the password object and the action; each
     * put has its own try, so one failure leaves the others in place. The banner shows waiting...
     * until the reply.
     */
    private void sendPinningBroadcast (String _host, String _password, String _task) {
        JSONObject jsonRoot = new JSONObject();

        try {
            JSONObject js = new JSONObject();
            jsonRoot.put("Kiosk_App_Settings", js);

            js.put("ATS_KioskPackageName", _host);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject js = new JSONObject();
            jsonRoot.put(PASSWORD_KEY, js);
            js.put(KEY_VAR_PASSWORD, _password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonRoot.put(ACTION_KEY, _task);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction(REQUEST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(REQUEST_EXTRA_KEY, jsonRoot.toString());

        this.sendBroadcast(intent, RECEIVER_PERMISSION);

        SetMessageText("waiting...");
    }

    /**
     * Listens for the reply to the startup-application request.
     */
    public void StartCreateStartup() {
        IntentFilter intentFilter = new IntentFilter(RESPONSE_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        _startupReceiver = new StartupResponseReceiver();
        this.registerReceiver(_startupReceiver, intentFilter);
    }

    /**
     * Sets the startup application through a Modify Parameters request: User Experience holds the
     * package, Password the given password.
     */
    public void setStartupApp(String _startupApp, String _password) {
        JSONObject jsonRoot = new JSONObject();

        try {
            JSONObject attr = new JSONObject();
            attr.put(KEY_STARTUP_APPLICATION, _startupApp);

            jsonRoot.put(USER_EXPERIENCE_OBJECT_KEY, attr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendStartupBroadcast(jsonRoot, _password);
    }

    private void sendStartupBroadcast(JSONObject jsonRoot, String _password) {
        try {
            JSONObject attr = new JSONObject();
            attr.put(KEY_VAR_PASSWORD, _password);

            jsonRoot.put(PASSWORD_KEY, attr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonRoot.put(ACTION_KEY, MODIFY_PARAMETERS_ACTION);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction(REQUEST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(REQUEST_EXTRA_KEY, jsonRoot.toString());

        this.sendBroadcast(intent, RECEIVER_PERMISSION);
    }

    ///////////
    protected class AsyncRemoveFinger extends AsyncTask<String, Void, String> {
        /**
         * Deletes the reader template for the ID on a worker thread. On success the LED flashes
         * green, the deletion is queued as "-" plus the ID for upload and the local file is
         * removed; the messages post to the UI thread.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                String employee_num = "";
                if (params[0] != "") {
                    employee_num = params[0];
                }

                if (ATSManager.runDeleteTemplateNew(ADSInteraction.m_Context, clockAPI, employee_num)) {
                    ATSManager.FlickerLED(clockAPI, "green");
                    SetMessageText("Fingerprint Template Removed!");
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

            return "";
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
     * Enrollment in identify mode: deletes the employee's current reader template when not in
     * verify mode, then starts a capture with the configured mode. Runs on a worker thread and
     * reads the static m_EmployeeID.
     */
    protected class AsyncEnrollFinger extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            try {

                String employeeID = MainActivity.m_EmployeeID;

                if (m_FingerMode.compareTo(ATSManager.VERIFY_MODE) != 0) {
                    if (ATSManager.runDeleteTemplateNew(ADSInteraction.m_Context, clockAPI, employeeID)) {
                        ATSManager.FlickerLED(clockAPI, "green");
                    }
                }

                SetFingerImage(View.VISIBLE);
                SetBottomMessageText("Place your finger on the scanner");
                ATSManager.startCaptureTemplate(ADSInteraction.m_Context, clockAPI, employeeID, m_FingerMode);

            } catch (Exception e) {
                ADSInteraction.ADSLog("async enroll finger", e.getMessage());
            }

            return "";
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
     * Hex digit for 0 to 15 in lower case, e.g. 11 gives 'b'; callers mask to four bits first.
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
