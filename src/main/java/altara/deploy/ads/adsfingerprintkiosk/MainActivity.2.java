package altara.deploy.ads.adsfingerprintkiosk;
import altara.deploy.ads.adsfingerprintkiosk.Util.ADSEmployee;
import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import altara.deploy.ads.adsfingerprintkiosk.Util.ATSManager;
import altara.deploy.ads.adsfingerprintkiosk.Util.ClockAPI;
import altara.deploy.ads.adsfingerprintkiosk.Util.KeypadThread;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.gesture.GestureOverlayView;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.File;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppCompatActivity
        implements 	ActivityCompat.OnRequestPermissionsResultCallback
{

    //region (GLOBALS)
    public static MainActivity instance;
    public static ClockAPI clockAPI;
    public static ADSEmployee m_MyEmployee;
    private static String m_Action = "";
    NfcAdapter mNfcAdapter;
    PendingIntent mNfcPendingIntent;
    IntentFilter[] mNdefExchangeFilters;
    IntentFilter[] mWriteTagFilters;
    private Context context = this;

    String m_FailID;
    List<String> m_PromptResponse;
    private KeypadThread keypadThread;
    private static boolean m_ReaderOK = false;

    private static int _minutes = 30;

    private static Set<MediaPlayer> activePlayers = new HashSet<>();
    public int m_LockStatus = 0;
    private int m_State = 0;
    private int m_EntryStatus = 0;
    private int m_SupervisorOverride = 0;
    String m_FingerMode = "";
    boolean m_UseBiometric = false;
    boolean m_UseBulkMode = false;
    boolean m_IN_BULK = false;
    public boolean m_WebFileSendLog = false;
    public boolean m_WebFileSetPinning = false;
    public boolean m_WebFileRestart = false;
    public boolean m_WebFileResend = false;
    public boolean m_WebSendDB = false;
    private String m_KeypadInputBuffer; //buffer to store keys entered by num pad
    private TextView m_TopMessage;
    private TextView m_BottomMessage;
    private TextView m_PinEntry;
    private boolean m_WaitingForFinger;
    private ProxyResponseReceiver proxyReceiver;
    private ResponseReceiver receiver;
    private byte[] templateArray;

    private Handler m_SyncActivityHandle = new Handler();
    private Handler m_ReturnToDefaultHandle = new Handler();
    private Handler m_ConnectionCheckHandle = new Handler();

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

    ArrayList<String> m_BadgeImportList = null;
    int m_BadgeImportIndex = -1;

    ArrayList<String> m_BadgeExportList = null;
    int m_BadgeExportIndex = -1;

    private IntentFilter barcodeFilter;
    //endregion

    @Override
    protected void onPause(){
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
        NfcAdapter nfcAdapter = mNfcAdapter;
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mNdefExchangeFilters, null);
        }
        ADSInteraction.SetPauseScreen(1);
    }

    private void getPermissions() {
        if (    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET}, 1);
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

        setContentView(R.layout.activity_main); //assign main view
        getPermissions();
        ADSInteraction.InitDBName();
        initGlobalItems();   //handled in private method

        EnableFun();    //allow network access on the main thread

        initClockAPI(); //init kiosk

        initScreenLock();           // block user from navigating out of application
        initFingerprintTemplate();  //init byte array range for template

        LoadButtonList();           //get onscreen buttons and store the index
        initDirectoryStructure();       //create the directory structure
        ADSInteraction.VerifyDatabase(this);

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
        m_ReaderOK = true;

        startBarcodeThread();
        barcodeFilter = new IntentFilter("BARCODE_ACTION");
        registerReceiver(new BarcodeReceiver(), barcodeFilter);

        ADSInteraction.m_ForceAccountCheck = true;
        BeginFullGetSync();
        m_ConnectionCheckHandle.postDelayed(m_ConnectionCheckRunnable,50);
        initSensorCheck();
    }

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
        mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mNdefExchangeFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        mWriteTagFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
    }

    @Override
    public void onNewIntent(Intent intent) {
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

    public static String bytesToHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i<data.length; i++){
            sb.append(byteToHex(data[i]).toUpperCase()).append(" ");
        }
        return sb.toString();
    }

    public static String byteToHex(byte num) {
        char[] hexDigits = new char[2];
        hexDigits[0] = toHexChar((num >>> 4) & 0x0F);
        hexDigits[1] = toHexChar(num & 0x0F);
        StringBuffer temp =  new StringBuffer().append(hexDigits[0]).append(hexDigits[1]);
        return temp.toString();
    }

    public class ProxyResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String output = intent.getStringExtra("pxy out message");
            String outputSource = intent.getStringExtra("pxy out source");
            if (output != null && outputSource != null) {
                if(outputSource.compareTo("MiFare")==0) {
                    long mifare_long = Long.parseLong(output);
                    output = MainActivity.ReverseHexes(Long.toHexString(mifare_long)).toUpperCase();
                    while (output.length() > 12) {
                        output = output.substring(1);
                    }
                    output = ADSInteraction.GetIDFromButton(ADSInteraction.m_Context, output, m_UseBadgeIDasPIN);
                }
                PlayBeep();
                VerifyEmployeeID(output);
            }
        }
    }

    /**
     * BroadcastListener for keypad input
     */
    public class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String output = intent.getStringExtra("kpd out message");
            if(output != null) {
                keypadButtonPressed(output);
            }
        }
    }

    /* *************************************************************
     * INIT UTILITIES --
     * ************************************************************/

    private void initProxyReceiver() {
        IntentFilter proxyIntentFilter;
        proxyReceiver = new ProxyResponseReceiver();
        proxyIntentFilter= new IntentFilter("ProxyAction");
        proxyIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(proxyReceiver,proxyIntentFilter);
    }

    private void initBroadcastReceiver() {
        IntentFilter keypadIntentFilter;
        receiver = new ResponseReceiver();
        keypadIntentFilter = new IntentFilter("KeypadAction");
        keypadIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, keypadIntentFilter);
    }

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

    private void initFingerprintTemplate() {
        this.templateArray = new byte[5296];
    }

    private void initScreenLock() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String lock = ADSInteraction.GetOption(this, ADSInteraction.OPTION_PINNING);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (lock.compareTo("TRUE") == 0 || lock.compareTo("") == 0) {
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

        ADSInteraction.m_FolderPath = Environment.getExternalStorageDirectory().toString() + "/AltaRa";
        ATSManager.PROMPT_LEN =3;
        ATSManager.PROMPT_LIST_EN[0] = ATSManager.PROMPT_EN_DEF_1;
        ATSManager.PROMPT_LIST_SP[0] = ATSManager.PROMPT_SP_DEF_1;
        ATSManager.PROMPT_LIST_EN[1] = ATSManager.PROMPT_EN_DEF_1;
        ATSManager.PROMPT_LIST_SP[1] = ATSManager.PROMPT_SP_DEF_2;
        ATSManager.PROMPT_LIST_EN[2] = ATSManager.PROMPT_EN_DEF_3;
        ATSManager.PROMPT_LIST_SP[2] = ATSManager.PROMPT_SP_DEF_3;
        File f = new File("/storage/udisk/close.me");
        if(f.exists()) {
            finish();
            moveTaskToBack(true);
        }
    }

    private void initClockAPI() {
        ATSManager.mCurrentMode = "";
        createClockAPIObject();
        ATSManager.getCurrentMode(this, clockAPI);
    }

    private void UpdateTitle(String _value) {
        String localTitle = String.format("%s %s(%s)", new Object[]{getResources().getString(R.string.app_title), getResources().getString(R.string.app_version), m_FingerMode.compareTo(ATSManager.VERIFY_MODE) == 0 ? "v" : "i"});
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

    public static MainActivity getInstance()
    {
        return instance;
    }
//endregion

    // disables back button when PIN Locking is true
    @Override
    public void onBackPressed() {
        runClearScreen();
        if (m_LockStatus == 0) {
            super.onBackPressed();
        }
    }

    public void runClearScreen(){
        if(gestureOverlayView != null){
            sig_end();
        }
        m_WaitingForFinger=false;
        ClearDelay();
        ATSManager.switchLED(clockAPI,"red","off");
        ATSManager.switchLED(clockAPI,"white","off");
        ATSManager.switchLED(clockAPI,"green","off");
        UpdateView(0, "");    //main home screen - scan or enter pin
        SetMessageText("");
        m_Action = "";
        m_IN_BULK=false;
        m_SupervisorOverride=0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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

    private void ProcessWebFile() {
        if (m_WebFileSetPinning) {
            m_WebFileSetPinning = false;
            String name = ADSInteraction.GetOption(ADSInteraction.OPTION_DEVICENAME);
            sendPinningBroadcast("altara.deploy.ads.adsfingerprintkiosk", name, "Authenticate Kiosk Application");
            setStartupApp("altara.deploy.ads.adsfingerprintkiosk", name);
            SetMessageText("Setting Application...");
            SetDelay(3);
        }
        if (m_WebFileSendLog) {
            m_WebFileSendLog = false;
            VerifyEmployeeID("911911911");
        } else if (m_WebFileResend) {
            m_WebFileResend = false;
            VerifyEmployeeID("9988776655");
        } else if (m_WebFileRestart) {
            m_WebFileRestart= false;
            String name = ADSInteraction.GetOption(ADSInteraction.OPTION_DEVICENAME);
            try {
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

    private OkHttpClient getOkHttpClient() {
        try {
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {}

                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {}

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[]{};
                }
            }};

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder builder = client.newBuilder();
            builder.readTimeout(20000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(20000, TimeUnit.MILLISECONDS);
            builder.sslSocketFactory(sslSocketFactory);
            builder.hostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
