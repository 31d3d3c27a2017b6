package altara.deploy.ads.adsfingerprintkiosk;
import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import altara.deploy.ads.adsfingerprintkiosk.Util.ATSManager;
import altara.deploy.ads.adsfingerprintkiosk.Util.ClockAPI;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    public static ClockAPI clockAPI;
    private Context context = this;
    public static MainActivity instance;
    private static String m_Action = "";
    private int m_State = 0;
    private Handler m_ReturnToDefaultHandle = new Handler();
    private TextView m_PinEntry;
    private TextView m_TopMessage;
    private int[] m_ButtonList;
    private String m_KeypadInputBuffer;
    private int m_EntryStatus = 0;
    private int m_SupervisorOverride = 0;
    private AlertDialog fingerPrompt;
    private static Set<MediaPlayer> activePlayers = new HashSet<MediaPlayer>();
    private int sizeofTemplate;
    private byte[] templateArray;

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
                        // The prompt is dismissed on any HTTP status, including after a parse or
                        // I/O error, but not from onFailure, so a network failure leaves it
                        // showing.
                        fingerPrompt.dismiss();
                    }

                    private String processResponse(String response) {
                        Log.i("ADS Fingerprint Kiosk", "Response : " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("packets");
                            // Only the first entry of "packets" is used; an empty array throws
                            // JSONException and yields "Failure".
                            byte[] temp = ADSInteraction.base64Decode((String) jsonArray
                                    .get(0));
                            // templateArray must already be allocated with at least temp.length
                            // bytes; a longer decoded packet throws
                            // ArrayIndexOutOfBoundsException, which the JSONException handler does
                            // not catch.
                            sizeofTemplate = temp.length;
                            for (int i = 0; i < sizeofTemplate; i++)
                                templateArray[i] = (byte) temp[i];
                            return ("New Quality [" + jsonObject
                                    .getString("Quality") + "]");
                        } catch (JSONException e2) {
                            Log.e("ADS Fingerprint Kiosk", e2.toString());
                            return "Failure";
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("ADS Fingerprint Kiosk", t.toString());
                    }
                });
    }

    private void startVerifyTemplate(String template) {
        // The first argument is passed as the fixed string "1" on every verify request.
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
                        // As with capture, the prompt closes for every HTTP response but stays
                        // open when the call itself fails.
                        fingerPrompt.dismiss();
                    }

                    private String processResponse(String response) {
                        Log.i("ADS Fingerprint Kiosk", "Response : " + response);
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
                        Log.e("ADS Fingerprint Kiosk", t.toString());
                    }
                });
    }

    /**
     * ispecial == 1 marks a named key such as "<ENTER>" or "F8"; any other value appends s to the
     * input buffer as a digit.
     */
    private void SendKeypress(String s, int ispecial) {
        if (ispecial == 1) {
            if (s.compareTo("<ENTER>") == 0) {
                ADSInteraction.ADSLog("Keypad Entry", m_KeypadInputBuffer);
                // The buffer is cleared only after verification is started, so VerifyEmployeeID
                // receives the full entered ID.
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
                        m_Action = "ENROLL";
                        UpdateView(7, "Fingerprint Enroll");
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
                        SetEntry(0);
                        ADSInteraction.m_ForceAccountCheck = true;
                        BeginFullGetSync(); //force complete get sync
                        UpdateView(0, "");}
                }
            }
        } else {
            m_KeypadInputBuffer = m_KeypadInputBuffer + s;
            if (m_PinEntry != null) {
                m_PinEntry.setText(m_KeypadInputBuffer);
            }
        }
        // While in state 7 every keypress, including ignored ones, restarts the 15-unit
        // return-to-default delay.
        if (m_State == 7) {
            SetDelay(15);
        }
    }

    /**
     * Codes carry a trailing space and must match exactly; an unlisted code is silently ignored.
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

    public void PressKeypad(String key) {
        keypadButtonPressed(key);
    }

    public void ProcessProxyScan(String rawCardNumber, String format) {
        String textNum = "";

        // A null card number or format skips verification entirely.
        if ((rawCardNumber != null) && (format != null)) {
            if (format.compareTo("MiFare") == 0) {
                // keep at most the last 12 hex digits of the byte-reversed card number
                String tempNum = ReverseHexes(Long.toHexString(Long.parseLong(rawCardNumber)));
                tempNum = tempNum.toUpperCase();
                // Dropping the first character until at most 12 remain keeps the trailing 12 hex
                // digits; a 14-digit value like "0A1B2C3D4E5F60" becomes "1B2C3D4E5F60", and
                // shorter values pass through unchanged.
                for ( ; tempNum.length() > 12 ; tempNum = tempNum.substring(1)) {}
                textNum = ADSInteraction.GetIDFromButton(this, tempNum, m_UseBadgeIDasPIN);
            } else {
                textNum = rawCardNumber;
            }
            VerifyEmployeeID(textNum);
        }
    }

    public void PlayConfirmation() {
        // An unknown sound name leaves Uri.EMPTY here, and the resulting create failure is
        // swallowed, so no sound plays.
        Uri notification = GetNotificationURI("Pixie Dust");
            try {
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), notification);
                // Players are held in the static set so they stay referenced while playing; the
                // completion listener releases and removes each one.
                activePlayers.add(mp);
                mp.setOnCompletionListener(releaseOnFinishListener);
                mp.start();
            } catch (Exception e) {
                //catch nothing
            }
    }

    public void PlayConfirmationOld() {
        Uri notification = Uri.EMPTY;
        Uri temp = Uri.EMPTY;
        try {
            temp = Uri.parse(getNotifications().get("Pixie Dust"));
        } catch (Exception ex) {

        }
        try {
            // Comparing by reference to Uri.EMPTY works only because temp keeps that instance when
            // the lookup throws; a missing title makes Uri.parse(null) throw, so the default
            // notification sound is used.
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

    public Uri GetNotificationURI(String sound) {
        Uri temp = Uri.EMPTY;
        try {
            // A title not in the map makes Uri.parse receive null and throw, so Uri.EMPTY is
            // returned.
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

    public void PlayInvalid2() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
            // Sleeping blocks the calling thread for one second; the alarm tone is then stopped.
            Thread.sleep(1000);
            r.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> getNotifications() {
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();

        Map<String, String> list = new HashMap<>();

        // If two notification sounds share a title, the one read last wins.
        while (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // The content URI is formed by appending the row ID to the column URI, giving a
            // playable item URI.
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/"
                    + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);

            list.put(notificationTitle, notificationUri);
        }
        return list;
    }

    public void PlayBeep() {
        try {
            // A new ToneGenerator is made per beep at full volume on the music stream and is never
            // released.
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

    public void PlayCustom(int toneType) {
        try {
            ToneGenerator beep = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            beep.startTone(toneType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike PlayConfirmation, an unknown sound name here throws to the caller, and the player is
     * never released.
     */
    public void PlayCustomNotification(String soundType) {
        Map<String, String> notifications = getNotifications();
        Uri uri = Uri.parse(notifications.get(soundType));
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), uri);
        mp.start();
    }

    MediaPlayer.OnCompletionListener releaseOnFinishListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.release();
            activePlayers.remove(mediaPlayer);
        }
    };

    public void ShowMessage(String message, int speed) {
        m_TopMessage.setText(message);
        if (speed > 0) {
            // A speed of 0 or less leaves the message shown until something else replaces it.
            m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, speed);
        }
    }

    public void LoadButtonList() {
        // The array size must match the number of buttons assigned below.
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

    public boolean m_UseAnySupervisor = false;
    boolean m_ScanFirstEnabled = false;
    boolean m_EnableFailsafe = false;
    public boolean m_UseBadgeIDasPIN = false;
    public boolean m_DoNotTrimID = false;
    boolean m_UseLogoutPrompts = false;
    boolean m_AssociateLogins = false;
    boolean m_AllowProfileOverride = false;
    boolean m_UseKeyboard = true;
    boolean m_CaptureTemperature = false;
    boolean m_SkipProfileEntry = false;
    boolean m_UseCustomText = false;
    boolean m_UseBiometric = false;
    boolean m_UseBulkMode = false;
    String m_FingerMode = "";
    boolean m_SyncHRDBEmployees = false;
    boolean m_EnableLunchLock = false;
    boolean m_EnableEndLunchInsert = false;


    public void LoadOptions() {
        String tempOption;
        String ERROR1 = "";

        //set default options
        tempOption = ERROR1;
        tempOption = "";
        m_ScanFirstEnabled = false;

        //set the rest of the options
        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_SCANFIRSTENABLED);
        if (tempOption.compareTo("TRUE") == 0) {
            m_ScanFirstEnabled = true;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_DATASYNC);
        // An empty data-sync option is written back as "?", so the next load sees a non-empty
        // value.
        if (tempOption.compareTo("") == 0) {
            ADSInteraction.SetOption(this, ADSInteraction.OPTION_DATASYNC, "?");
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_ENABLEFAILSAFE);
        // These flags are on for any value other than empty or exactly "FALSE", and the check is
        // case-sensitive, so "false" enables them.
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
        // This flag, like temperature capture, is on only for "TRUE" in any case; anything else,
        // including empty, turns it off.
        if (tempOption.compareToIgnoreCase("TRUE") == 0) {
            m_AssociateLogins = true;
        } else {
            m_AssociateLogins = false;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USEKEYBOARDINPUT);
        // Keyboard input defaults to on when the option is unset.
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
        // An unset finger mode is filled with verify mode and saved so later loads read it back.
        if (tempOption.compareTo("") == 0) {
            m_FingerMode = ATSManager.VERIFY_MODE;
            ADSInteraction.SetOption(this, ADSInteraction.OPTION_FINGERMODE, m_FingerMode);
        } else {
            m_FingerMode = tempOption;
        }

        tempOption = ADSInteraction.GetOption(this, ADSInteraction.OPTION_REBOOTTIME);
        SetRebootTime(tempOption);

        UpdateTitle("");
        // Levels are loaded after all flags are set and the title updated.
        ADSInteraction.LoadLevels(this);
    }

    private ScheduledFuture m_ScheduledReboot;

    public void SetRebootTime(String newTime) {
        // Any previously scheduled reboot is cancelled first so reloading options never leaves two
        // pending reboots; cancel(false) lets one that is already running finish.
        if (m_ScheduledReboot != null) {
            m_ScheduledReboot.cancel(false);
        }
        long delay = 0;
        int doIt = 0;
        // An empty time leaves doIt at 0, so clearing the option just cancels the pending reboot.
        if (newTime.compareTo("") != 0) {
            if (ADSInteraction.IsValidTime(newTime)) {
                Calendar rightNow = Calendar.getInstance();
                Calendar outTime = ADSInteraction.ConvertTimeStringToDate(newTime);
                Date dA = rightNow.getTime();
                Date dB = outTime.getTime();
                // Delay is in whole seconds from now to the configured time; a time already past
                // today gives a negative delay, which the scheduler runs immediately rather than
                // waiting until tomorrow.
                delay = (dB.getTime() - dA.getTime()) / 1000;
                doIt = 1;
            } else if (newTime.compareTo("NOW") == 0) {
                // "NOW" is checked only after IsValidTime fails, so it must not parse as a time;
                // the reboot then runs 100 seconds later, not at once.
                delay = 100;
                doIt = 1;
            }
        }
        if (doIt != 0) {
            // Each call creates a new single-thread scheduler that is never shut down, and the
            // task runs on that thread, not the UI thread.
            m_ScheduledReboot = Executors.newScheduledThreadPool(1).schedule(new Runnable() {
                public void run() {
                    SetMessageText("REBOOTING");
                    ADSInteraction.ADSLog("Automatic Reboot", "Running Scheduled Reboot");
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

}
