package altara.deploy.ads.adsfingerprintkiosk;

import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import altara.deploy.ads.adsfingerprintkiosk.Util.ATSManager;
import altara.deploy.ads.adsfingerprintkiosk.Util.BadgeButtonInfo;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class MainActivity
        extends AppCompatActivity
        implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    private int m_State = 0;

    private int m_EntryStatus = 0;

    int m_SetOverride = 0;

    boolean m_AllowProfileOverride = false;
    boolean m_SkipProfileEntry = false;

    boolean m_IN_BULK = false;

    private static int CURRENT_LEVEL = 0;
    /**
     * These static lists hold the profile badges and their labels, kept in the same order, and
     * they outlive the activity instance.
     */
    private static List<String> m_ProfileItems = new ArrayList<String>();
    private static List<String> m_ProfileDescription = new ArrayList<String>();
    private static String m_Action = "";

    private Handler m_ReturnToDefaultHandle = new Handler();
    private Handler m_FiveSecondFlashHandle = new Handler();
    private Runnable m_FiveSecondFlashRunnable = new Runnable() {
        @Override
        public void run() {
            int desiredCountdown = 5;

            ATSManager.FlickerCountdownStartLED(clockAPI, "red", desiredCountdown);
        }
    };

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
        Handler BULKENTRY_Handler = new Handler();

        BULKENTRY_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_EmployeeID = "";

                PlayBoop();

                // In bulk mode, after the delay the employee is cleared and the scan restarts with
                // the same action, so the next person can clock in.
                runFinger();

                String tempMsg = "BULK ENTRY - " + FormatActionText(m_Action);

                SetMessageText(tempMsg);

                // The profile text replaces the bulk entry text whenever a profile has been
                // chosen.
                if (m_ProfileDescription.size() > 0) {
                    SetMessageText(FormatProfileString());
                }
            }
        }, (_secondsToDelay * 1000));

        // Every call creates a new Handler, so pending bulk restarts cannot be cancelled by
        // ClearDelay.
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

        m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, (_secondsToDelay * 1000));

        if (_secondsToDelay > 9) {
            // The warning flicker is posted five seconds before the return to default, so it
            // counts down to the reset. Example: SetDelay(25) flickers at 20 s and resets at 25 s;
            // delays of 9 or less get no flicker.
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
        m_ClearEmployeeHandle.removeCallbacks(m_ClearEmployeeRunnable);

        m_ClearEmployeeHandle.postDelayed(m_ClearEmployeeRunnable, (_secondsToDelay * 1000));

        return;
    }

    /***
     * Clears the interaction state of the MainActivity
     */
    private Handler m_ClearEmployeeHandle = new Handler();
    private Runnable m_ClearEmployeeRunnable = new Runnable() {
        public void run() {
            m_EmployeeID = "";

            SetMessageText("");

            UpdateView(m_State, "");
        }
    };

    public void ProfileBackClick(View w) {
        if (CURRENT_LEVEL < 0) {
            return;
        }

        if (CURRENT_LEVEL == 0) {
            if (!m_SkipProfileEntry) {
                UpdateView(0, "");
            } else {
                UpdateView(4, "");
            }

            return;
        }

        // At level 0, going back leaves profile selection entirely. Otherwise the last choice is
        // undone before moving back one level.
        CURRENT_LEVEL--;

        if (m_ProfileItems.size() > 0) {
            // The two lists are kept the same length and in the same order, so the last pick is
            // removed from both. Only m_ProfileItems is checked for being non-empty.
            m_ProfileDescription.remove(m_ProfileDescription.size() - 1);
            m_ProfileItems.remove(m_ProfileItems.size() - 1);
        }

        // Levels written in parentheses are never shown; stepping back skips over them. Nothing
        // stops the index going below zero if level 0 is itself parenthesised.
        while (ADSInteraction.m_Levels[CURRENT_LEVEL].startsWith("(") && ADSInteraction.m_Levels[CURRENT_LEVEL].endsWith(")")) {
            CURRENT_LEVEL--;
        }

        LoadProfileElementItems(ADSInteraction.m_Levels[CURRENT_LEVEL]);
    }

    public void StartProfileSelection() {
        CURRENT_LEVEL = 0;  // Start at the first level

        LoadProfileElementItems(ADSInteraction.m_Levels[CURRENT_LEVEL]);

        // The lists are cleared after the first level loads. If that level is empty and recursion
        // reaches the end, FormatProfileString still sees the items from before the clear.
        m_ProfileItems.clear();
        m_ProfileDescription.clear();
    }

    public void LoadProfileElementItems(String level) {
        // An empty or null level name marks the end of the profile chain, so selection is done and
        // the kiosk shows view 4 with the chosen profile.
        if (level == null || level.compareTo("") == 0) {
            UpdateView(4, FormatProfileString() + "\n ");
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

            List<BadgeButtonInfo> bi = new ArrayList<BadgeButtonInfo>();

            bi = ADSInteraction.GetProfileItems(this, level);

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

                // An empty filter string means every item at this level is allowed. Otherwise the
                // filter is a list separated by ';' and matched exactly against the badge.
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

                    // Two columns each take half the screen width less 40 px, to leave room for
                    // margins. Example: on a 1080 px display each button is 500 px wide.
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

                                    m_ProfileItems.add(sTag);
                                    m_ProfileDescription.add(sTxt);

                                    // Making clicks on badges to act as filters.
                                    ADSInteraction.UpdateFilter(v.getContext(), sTag);

                                    CURRENT_LEVEL++;

                                    // Moving forward skips levels written in parentheses, in the
                                    // same way as going back. An index past the end of m_Levels
                                    // throws, and the empty catch below swallows it silently.
                                    while (ADSInteraction.m_Levels[CURRENT_LEVEL].startsWith("(") && ADSInteraction.m_Levels[CURRENT_LEVEL].endsWith(")")) {
                                        CURRENT_LEVEL++;
                                    }

                                    LoadProfileElementItems(ADSInteraction.m_Levels[CURRENT_LEVEL]);

                                    // Each selection restarts the 25 second inactivity timeout.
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

                    // Allowed items alternate between the left and right columns. Filtered-out
                    // items do not change which side is next.
                    I_LEFT = !I_LEFT;

                }
            }

            //If this level has no items, move on to the next level.
            if (bi.size() == 0) {
                //Here we want to call the next item!
                CURRENT_LEVEL++;

                // A level with no profile items is skipped. The recursive load then continues from
                // the next visible level, and the UI for this level is still finished below.
                while (ADSInteraction.m_Levels[CURRENT_LEVEL].startsWith("(") && ADSInteraction.m_Levels[CURRENT_LEVEL].endsWith(")")) {
                    CURRENT_LEVEL++;
                }

                LoadProfileElementItems(ADSInteraction.m_Levels[CURRENT_LEVEL]);
            }

            m_TopMessage.setBackgroundColor(0);
            m_TopMessage.setText(FormatProfileString());

            Button btnBack = (Button) findViewById(R.id.cmdBack);

            SetDelay(25);
        } catch (Exception er) {
            Log.e("Load_PE", "error: " + er.getMessage());

            ADSInteraction.ADSLog("Load Profile Element", er.getMessage());
        }
    }

    String m_FingerMode = "";
    public void cmdSetFingermode(View w) {
        String NEW_MODE = ATSManager.VERIFY_MODE.toUpperCase();

        Button btnFingerMode = (Button) findViewById(R.id.cmdSetFingermode);
        String btnText = btnFingerMode.getText().toString().toUpperCase();

        String btnNewFormat = "MODE:\n%s";

        // The mode toggles: if the button currently shows verify mode, identify mode is chosen
        // next. The choice is only stored as pending, and m_FingerMode stays unchanged here.
        NEW_MODE = btnText.indexOf(ATSManager.VERIFY_MODE.toUpperCase()) >= 0 ? ATSManager.IDENTIFY_MODE : ATSManager.VERIFY_MODE;

        _pendingMode = NEW_MODE;

        btnText = String.format(btnNewFormat, NEW_MODE).toUpperCase();
        btnFingerMode.setText(btnText);

        btnFingerMode.setTextAlignment((NEW_MODE.compareTo(ATSManager.VERIFY_MODE) == 0) ? View.TEXT_ALIGNMENT_VIEW_START : View.TEXT_ALIGNMENT_VIEW_END);
    }

    public void runFinger() {
        // Any mode other than verify, unless a supervisor override is active, goes straight to the
        // finger scan on view 8 with the PIN cleared.
        if (m_FingerMode.compareTo(ATSManager.VERIFY_MODE) != 0 && m_SupervisorOverride != 1) {
            UpdateView(4, "");

            m_PinEntry.setText("");

            UpdateView(8, "");
        } else {
            // When scan-first is on and an employee ID is already held, verification runs with
            // that ID and no new entry is asked for.
            if (m_ScanFirstEnabled && m_EmployeeID.compareTo("") != 0) {
                //This is an override for the ScanFirst
                UpdateView(4, "");
                m_PinEntry.setText(m_EmployeeID);

                VerifyEmployeeID(m_EmployeeID);
            } else {
                UpdateView(4, "");

                if (m_IN_BULK) {
                    ShowBulkExit();

                    ClearDelay();
                }
            }
        }

    }

    public void cmdQuickText(View w) {
        EditText pin = (EditText) findViewById(R.id.txtKeypadInput);

        String eID = pin.getText().toString();

        if (eID.compareTo("") != 0) {
            ADSInteraction.ADSLog("Keypad Text", eID);

            VerifyEmployeeID(eID);
        }

    }

    public void cmdScanButton(View w) {
        // Any scan button press ends a paused screen.
        if (ADSInteraction.m_PauseScreen != 0) {
            ADSInteraction.m_PauseScreen = 0;
        }

        try {
            Button sBTN = (Button) w;

            // A 15 second timeout is armed before the button is handled. Bulk mode then cancels it
            // through ClearDelay, so the kiosk stays on the scan view.
            SetDelay(15);
            m_KeypadInputBuffer = "";
            m_PromptResponse = new ArrayList<String>();

            if (sBTN != null) {
                String btnTag = sBTN.getTag().toString();

                if (btnTag.compareTo("Log_In") == 0) {
                    m_Action = "SLOGIN";
                    m_SetOverride = 0;

                    if (m_SkipProfileEntry) {
                        runFinger();
                    } else {
                        UpdateView(2, "");
                        StartProfileSelection();
                    }

                    // Bulk mode starts only when an entry status of 1 is also set.
                    if (m_UseBulkMode) {
                        if (m_EntryStatus == 1) {
                            m_IN_BULK = true;

                            ClearDelay();

                            SetMessageText("BULK ENTRY LOGIN");
                        }
                    }

                    // This is called in every case, so the bulk exit and sync buttons show or hide
                    // according to the current m_IN_BULK value.
                    ShowBulkExit();
                    ShowOverrideButton();
                } else if (btnTag.compareTo("SETPROFILE") == 0) {
                    m_SetOverride = 1;

                    //Here we call the override
                    UpdateView(2, "");
                    StartProfileSelection();

                } else if (btnTag.compareTo("CLEARPROFILE") == 0) {
                    m_SetOverride = 0;

                    m_ProfileItems.clear();   // to clear list.
                    m_ProfileDescription.clear();  // to clear list.

                    UpdateView(m_State, "");
                } else if (btnTag.compareTo("BULKEXIT") == 0) {
                    // A zero delay returns to the default view at once.
                    SetDelay(0);
                } else if (btnTag.compareTo("SYNCNOW") == 0) {
                    SetDelay(0);

                    BeginFullGetSync();
                } else if (btnTag.compareTo("Log_Out") == 0) {
                    m_Action = "SLOGOT";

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
                    m_Action = "BLUNCH";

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
                    m_Action = "ELUNCH";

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
                    m_Action = "BBREAK";

                    runFinger();
                } else if (btnTag.compareTo("Break_End") == 0) {
                    m_Action = "EBREAK";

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
                _pStr = _pStr + m_ProfileDescription.get(p).toString();
                _pStr = _pStr + ", ";
            }

            // The trailing ", " is removed. Example: ["A","B"] gives "A, B". With no selection the
            // result is "...".
            _pStr = _pStr.substring(0, _pStr.length() - 2);
            _profileString = _pStr;
        } else {
            _profileString = "...";
        }

        return _profileString;
    }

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

    private void ShowOverrideButton() {
        Button btnOverride = (Button) findViewById(R.id.cmdOverride);
        Button btnClearOverride = (Button) findViewById(R.id.cmdClearProfile);

        // The clear button is shown only when an override is allowed and a profile has already
        // been chosen.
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
        byte[] templateBytes;

        templateBytes = ADSInteraction.base64Decode(_templateData);

        // templateArray must hold at least as many bytes as the decoded template, or the copy
        // throws. Bytes beyond sizeofTemplate are left as they were.
        sizeofTemplate = templateBytes.length;

        for (int _i = 0; _i < sizeofTemplate; _i++) {
            templateArray[_i] = templateBytes[_i];
        }
    }


    public void ShowView(final int _page, final String _message, final int _duration) {
        // Callers may be on background threads, so the view change and timer are moved to the UI
        // thread.
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              UpdateView(_page, _message);
                              SetDelay(_duration);
                          }
                      }
        );
    }

    List<String> m_PromptResponse;
    private String m_KeypadInputBuffer;

    /**
     * This is static and shared across the class. An empty string means no employee is current.
     */
    public static String m_EmployeeID = "";
    private TextView m_PinEntry;
    private TextView m_TopMessage;

    private int sizeofTemplate;
    private byte[] templateArray;
    private int m_SupervisorOverride = 0;
    String _pendingMode = "";
    boolean m_ScanFirstEnabled = false;
    boolean m_UseBulkMode = false;
}
