package altara.deploy.ads.adsfingerprintkiosk;
import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import altara.deploy.ads.adsfingerprintkiosk.Util.ATSManager;
import altara.deploy.ads.adsfingerprintkiosk.Util.ClockAPI;
import altara.deploy.ads.adsfingerprintkiosk.Util.CustomGestureListener;
import altara.deploy.ads.adsfingerprintkiosk.Util.Utils;
import android.content.Context;
import android.content.pm.PackageManager;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static String m_EmployeeID = "";
    public static ClockAPI clockAPI;
    private static String m_Action = "";
    FrameLayout ff1, ff2, ff3, ff4;
    private int m_State = 0;
    private int m_EntryStatus = 0;
    private int m_SupervisorOverride = 0;
    String m_FingerMode = "";
    boolean m_AllowProfileOverride = false;
    List<String> m_PromptResponse;
    int m_PromptIndex = 0;
    boolean m_ScanFirstEnabled = false;
    boolean m_UseKeyboard = true;
    boolean m_UseCustomText = false;
    boolean m_UseBiometric = false;
    boolean m_UseBulkMode = false;
    boolean m_IN_BULK = false;
    private TextView m_TopMessage;
    private TextView m_BottomMessage;
    private TextView m_PinEntry;
    private Handler m_ReturnToDefaultHandle = new Handler();
    private byte[] templateArray;

    private int sizeofTemplate;
    private GestureOverlayView gestureOverlayView = null;
    private Button redrawButton = null;
    private Button saveButton = null;
    private String m_SigPath;

    // Rebuilds the main view for the given screen state
    void UpdateView(final int _mState, final String _value) {
        final LinearLayout ll = (LinearLayout) findViewById(R.id.viewMain);

        // State 8 keeps the current children, because the fingerprint step works on top of the PIN
        // screen already shown. Every other state posts a removal of all children except the
        // first. Because the removal is posted with runOnUiThread, it can run after the addView
        // below when called off the UI thread.
        if (_mState != 8) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Index 0 is the permanent header, so removal stops when only one child is
                    // left. On an empty layout the loop does nothing.
                    while (ll.getChildCount() > 1) {
                        ll.removeViewAt(1);
                    }
                }
            });
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (_mState == 0) {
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
            // The bulk labels are set after the normal or custom text so that they override it.
            // They apply only while bulk mode is enabled and m_EntryStatus is 1. Break buttons
            // keep their normal text.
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
            // The waiting prompt is shown only when the top message is empty, so an existing
            // status message is not overwritten.
            if (m_ScanFirstEnabled == true && m_TopMessage != null && m_TopMessage.getText().toString().compareTo("") == 0) {
                SetMessageText("Waiting for Scan...");
            }

        } else if (_mState == 16) {
            ll.addView(inflater.inflate(R.layout.frag_default, null));

        } else if (_mState == 7 || _mState == 4) {
            // PIN entry screen
            ll.addView(inflater.inflate(R.layout.frag_default, null));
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

            // The override button appears only for the SLOGIN action when profile override is
            // allowed.
            if (m_AllowProfileOverride == true && m_Action.compareTo("SLOGIN") == 0) {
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

            // Enrollment always needs the sensor in verify mode. Other actions switch the sensor
            // to whichever mode m_FingerMode asks for. Each switch happens only when the current
            // mode differs and biometrics are enabled, which avoids reconfiguring the sensor on
            // every PIN screen.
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

            if (_mState == 4) {
                ShowBulkExit();
            }
            // The PIN screen returns to default after 15 units of SetDelay. The fingerprint,
            // questions and keypad screens use 60 or 45 instead.
            SetDelay(15);


        } else if (_mState == 13) {
            // signature pad
            ll.addView(inflater.inflate(R.layout.frag_signature2, null));
            // sig_init reuses the views cached from an earlier signature screen unless sig_end has
            // cleared them. Listeners are added again on every entry.
            sig_init();
            gestureOverlayView.addOnGesturePerformedListener(new CustomGestureListener());
            redrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gestureOverlayView.clear(false);
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save errors are caught inside checkPermissionAndSaveSignature, so the prompt
                    // sequence always advances. This happens even when no file was written.
                    checkPermissionAndSaveSignature();
                    // The index moves forward by two steps in total before the next prompt loads.
                    m_PromptIndex = m_PromptIndex + 1;
                    m_PromptIndex = m_PromptIndex + 1;
                    LoadPrompt();
                }
            });


        } else if (_mState == 8) {
            // fingerprint scan or enrollment
            ImageView imgFinger = (ImageView) findViewById(R.id.imgFinger);
            if (imgFinger != null) {
                imgFinger.setVisibility(View.VISIBLE);
            }
            // Any pending return-to-default is cancelled so it cannot interrupt the scan. Each
            // path below schedules its own timeout.
            m_ReturnToDefaultHandle.removeCallbacks(m_ReturnToDefaultRunnable);

            if (m_Action.compareTo("ENROLL") == 0) {
                // In verify mode enrollment starts directly. Otherwise the template buffer is
                // cleared and the LED turned on first, and the enrollment then runs on a
                // background task.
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
                        // Verify mode needs the employee's stored template. It is base64-encoded
                        // from templateArray, using only sizeofTemplate bytes.
                        if (LoadActiveTemplate(m_EmployeeID) == true) {
                            String encodedTemplate = ADSInteraction.base64Encode(templateArray, sizeofTemplate);

                            StartFinger(m_EmployeeID, encodedTemplate);
                        } else {
                            // When no template exists, the screen shows an error and returns to
                            // default after 3000 ms.
                            m_BottomMessage.setText("Template not found!");
                            imgFinger.setVisibility(View.INVISIBLE);
                            m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, 3000);
                        }
                    } else {
                        // In bulk mode no return-to-default delay is set, so identify can repeat
                        // for several employees.
                        if (m_IN_BULK != true) {
                            SetDelay(15);
                        }
                        // The start time is recorded before the identify request, so elapsed
                        // identify time can be measured from it.
                        ATSManager.mIdentifyStartTime = new Date();
                        ATSManager.getIdentifyEvent(this, clockAPI);
                    }
                } else {
                    // A supervisor override finishes the scan as successful without reading the
                    // sensor. The flag is then reset so it applies to one scan only.
                    EndFinger(true);
                    m_SupervisorOverride = 0;
                }


            }

        } else if (_mState == 15) {
            ll.addView(inflater.inflate(R.layout.frag_default, null));
            m_BottomMessage = (TextView) findViewById(R.id.txtBottomMessage);
            m_PinEntry = (TextView) findViewById(R.id.txtPinEntry);
            m_PinEntry.setText("");

            SetTopColor(0);
            m_BottomMessage.setText(_value);

        } else if (_mState == 10) {
            // kiosk statistics
            ll.addView(inflater.inflate(R.layout.frag_default, null));
            m_BottomMessage = (TextView) findViewById(R.id.txtBottomMessage);
            m_PinEntry = (TextView) findViewById(R.id.txtPinEntry);
            m_PinEntry.setText("");

            LinearLayout llButtonControls = (LinearLayout) findViewById(R.id.llButtonControls);
            llButtonControls.setVisibility(View.GONE);

            SetTopColor(0);
            SetMessageText("KIOSK STATS");

            String sInfo = "";
            sInfo = sInfo + String.format("IP: %s\t\t", Utils.getIPAddress(true));
            // The stored expiration option has the Android ID and serial removed before DateSplit
            // formats the remainder.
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
            // An invalid or missing reboot time is shown as text rather than the raw option value.
            if (ADSInteraction.IsValidTime(sTestTime) == false) {
                sTestTime = "no reboot scheduled";
            }
            sInfo = sInfo + String.format("App Reboot: %s\r\n\r\n", sTestTime);

            sInfo = sInfo + String.format("Device ID: %s\r\n", ADSInteraction.GetSerialID());
            sInfo = sInfo + String.format("Android ID: %s\r\n", ADSInteraction.GetAndroidID(this));

            m_BottomMessage.setText(sInfo);


        } else if (_mState == 11) {
            // prompt questions
            ll.addView(inflater.inflate(R.layout.frag_questions, null));
            // Each entry to the questions screen restarts at the first prompt and discards earlier
            // responses.
            m_PromptIndex = 0;
            m_PromptResponse = new ArrayList<String>();
            SetDelay(45);

            LoadPrompt();

        } else if (_mState == 2) {
            ll.addView(inflater.inflate(R.layout.frag_profilebuttons, null));
        } else if (_mState == 5 || _mState == 18) {
            // option tabs
            ll.addView(inflater.inflate(R.layout.frag_taboptions, null));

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



            // State 18 and state 5 share the tab layout and differ only by the flag passed to
            // StartOptions.
            StartOptions(_mState == 18);
        } else if (_mState == 12 || _mState == 17) {
            // keypad entry for a template ID or device serial number
            ll.addView(inflater.inflate(R.layout.frag_default, null));
            // This branch writes m_TopMessage directly, so that field must already be set before
            // state 12 or 17 is shown.
            this.m_TopMessage.setBackgroundColor(Color.TRANSPARENT);
            if (_value.compareTo("") == 0) {
                this.m_TopMessage.setText("");
            } else {
                this.m_TopMessage.setText(_value);
            }
            m_BottomMessage = (TextView) findViewById(R.id.txtBottomMessage);
            m_PinEntry = (TextView) findViewById(R.id.txtPinEntry);
            m_PinEntry.setText("[]");
            if (_mState == 17) {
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
            // Any state that receives a non-empty value writes it into the top message here, after
            // the branch has run. This replaces whatever SetMessageText or the state 12/17 branch
            // put there. The test uses != on strings, so it checks reference identity, not
            // content. An empty string built at runtime can therefore still reach setText.
            m_TopMessage.setText(_value);
        }

        // m_State is updated last, so code inside the branches still sees the previous state.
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

    /**
     * The cached signature views are cleared so the next signature screen looks them up again in
     * the newly inflated layout.
     */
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

    private void saveSignature() {
        Bitmap bitmap = null;
        try {
            gestureOverlayView.destroyDrawingCache();
            gestureOverlayView.setDrawingCacheEnabled(true);
            // The drawing cache is destroyed and re-enabled first, so the bitmap is taken from the
            // current strokes.
            bitmap = Bitmap.createBitmap(gestureOverlayView.getDrawingCache());

            Environment.getExternalStorageDirectory().toString();
            String dest_file_path = ADSInteraction.m_FolderPath + "/Signatures/";

            // The file name is the employee ID followed by a short timestamp. The data is
            // PNG-compressed even though the extension is .JPG. m_SigPath is set only when the
            // write completes.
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

        // sig_end runs whether or not the save succeeded.
        sig_end();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // Request code 1 retries the signature save when storage permission is granted, and shows
        // a toast when it is denied.
        switch (requestCode) {
            case 1:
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


        // A grant for any request code schedules an immediate reboot via SetRebootTime.
        if (grantResults.length > 0
                && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {
            SetRebootTime("NOW");
        }
    }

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
     * Text comes from a string resource in the form title|subtitle|color. An empty resource is
     * treated as three empty fields. The large flag adds a 120-pixel bottom margin.
     */
    void LoadCustomButtonText(int _ctlID, int _replaceID, boolean large) {
        Button cmdControl = (Button) findViewById(_ctlID);

        // custom text format: title|subtitle|color
        String sCustom = getString(_replaceID);
        String[] sCustomSplit;
        if (sCustom.compareTo("") != 0) {
            // The pipe is escaped as a character class, because split takes a regular expression.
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
                // CheckColor returns -1 for an unusable color, and the background is then left
                // unchanged.
                if (alabel_color != -1) {
                    cmdControl.setBackgroundColor(alabel_color);
                }
            }

            cmdControl.setText(Html.fromHtml(sCustom));
            // The button is shown only when a subtitle exists and the license is valid. When the
            // text has no pipe, sCustomSplit[1] throws. The catch below then logs the error and
            // leaves the button's visibility unchanged.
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
}
