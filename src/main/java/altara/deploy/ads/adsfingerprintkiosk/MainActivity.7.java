package altara.deploy.ads.adsfingerprintkiosk;

import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import altara.deploy.ads.adsfingerprintkiosk.Util.ATSManager;
import altara.deploy.ads.adsfingerprintkiosk.Util.Signature;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.io.File;
import java.util.List;

public class MainActivity  extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static String m_EmployeeID = "";
    private int[] m_ButtonList;
    private TextView m_PinEntry;

    String m_FingerMode = ""; // current finger mode

    FrameLayout ff1, ff2, ff3, ff4; // options tab layouts
    int m_PromptIndex = 0; // index of the current prompt
    List<String> m_PromptResponse;

    /**
     * [INTRADAY] LoadPrompt
     * Show the next yes/no prompt, or save the responses once all prompts are done.
     */
    void LoadPrompt() {
        TextView lbl = (TextView) findViewById(R.id.txtPrompt);
        boolean bprompt = false;

        // generic prompts
        // these are basic yes/no's and other stuff we just want to store
        // the data
        if (m_PromptIndex == 0 && m_PromptIndex < ATSManager.PROMPT_LEN) {
            // English and Spanish text are shown together, separated by a blank line, and both are
            // passed through ProcessPrompt with the current employee id.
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
            int pval = m_PromptIndex;
            // The pending delay is cleared before saving so it cannot fire while the result view
            // is being shown.
            ClearDelay();

            // Pads the responses to at least three entries so the saved array always has a slot
            // for each of the three prompt indexes (0..2), even when fewer prompts were shown
            // because PROMPT_LEN is smaller or a step was skipped.
            while (m_PromptResponse.size() < 3) {
                m_PromptResponse.add("");
            }

            // The list is converted after padding, so sout has at least three elements; any entry
            // past the third is passed through unchanged.
            String[] sout = m_PromptResponse.toArray(new String[m_PromptResponse.size()]);
            boolean b = ADSInteraction.SqlSavePrompts(MainActivity.this, m_EmployeeID, m_SigPath, sout);// We add the filename if signature was requested.
            // Confirm UI
            String sMsg = FormatEmpName();//Get A  Valid display name.
            // The "DBFAIL" marker is appended only after sout was built, so it never reaches the
            // database; it stays in the list for whatever reads m_PromptResponse afterwards.
            if (b == false) { m_PromptResponse.add("DBFAIL"); }
            UpdateView(7, sMsg);
            m_PinEntry.setText(String.format("%s", m_EmployeeID));
            // Check for Finger Verify Mode.
            if (m_UseBiometric == true && m_FingerMode == ATSManager.VERIFY_MODE) {
                UpdateView(8, sMsg);
            } else {
                MainActivity.this.EndFinger(true);
            }
        }

        // Only the three prompt branches set bprompt, so the save branch never rewires the buttons
        // below.
        if (bprompt == true) {
            // this is a simple yes/no prompt
            ClearDelay();
            // Each prompt restarts the 45-unit delay, so the timeout counts from the latest prompt
            // rather than from the first.
            SetDelay(45);

            final ToggleButton tglPrompt = (ToggleButton) findViewById(R.id.tglPrompt);

            tglPrompt.setBackgroundColor(getResources().getColor(R.color.ads_green));
            // Every prompt starts as YES (checked, green) regardless of the previous answer.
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

            Button cmdQuestionOK = new Button(this);
            cmdQuestionOK = (Button)findViewById(R.id.cmdQuestionOK);
            // The listener is replaced on every prompt, so one press records exactly one answer,
            // then advances the index and recursively loads the next prompt or the save step.
            cmdQuestionOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToggleButton tgl = (ToggleButton) findViewById(R.id.tglPrompt);
                    String val = tgl.getText().toString();
                    String sResOut = "";
                    // Only the checked state decides the answer; the toggle's caption text in val
                    // is not used.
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
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Assumes m_ButtonList holds at least six ids; a shorter array throws here on the
                // UI thread.
                for (int i = 0; i < 6; i++) {
                    Button b = (Button)findViewById(m_ButtonList[i]);
                    // Buttons with blank captions are left in whatever visibility they already
                    // have, so unused slots stay untouched when enabling or disabling.
                    if (b.getText().toString().trim().compareTo("") == 0) { continue; }
                    if (_enable == true) { b.setVisibility(View.VISIBLE); }
                    else { b.setVisibility(View.GONE); }
                }
            }
        });
    }

    ////////////////////////////////////
    // Signature controller.
    private Signature m_Signature;// Signature object.
    private String m_SigPath;// path of the signature file.
    public void cmdClearSig(View view) {
        if (m_Signature != null) {
            m_Signature.clear();
        }
    }
    public void cmdAcceptSig(View view) {
        if (m_Signature != null) {
            PlayConfirmation();
            // File name is the employee id directly followed by a short timestamp, with no
            // separator, under the Signatures folder.
            String sNewPath = ADSInteraction.m_FolderPath + "/Signatures/" + m_EmployeeID + ADSInteraction.getTimeStampShort() + ".JPG";
            m_Signature.m_Path = new File(sNewPath);
            m_Signature.save(m_Signature.m_Content);
            // Accepting a signature counts as answering one prompt, so the index advances before
            // the next prompt is loaded.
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
        // White is the fallback for unknown names, a malformed hex string, or a '#' that is not
        // the first character.
        int ret = Color.WHITE;

        int idx = colortext.indexOf('#');
        // Only strings that start with '#' go to parseColor; parse failures are logged and leave
        // the white default.
        if (idx == 0) {
            try {
                int col = Color.parseColor(colortext);
                ret = col;
            } catch (Exception e) {
                ADSInteraction.ADSLog("Check Color", e.getMessage());
            }
        } else {
            // Names must be upper case to match; "red" or any other word falls through to white.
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

    String _pendingMode = "";
    boolean m_UseBiometric = false;
    /**
     * [GENERAL] StartOptions
     * Load the saved options and display them.
     */
    void StartOptions(boolean displayonly) {
        // if registered, the company id and device name cannot be edited
        // unless displayonly is set
        Boolean isregistered = false;
        // Registration is recognised only by the exact value "OK".
        if (ADSInteraction.GetOption(this, ADSInteraction.OPTION_REGISTRATION).compareTo("OK") == 0) { isregistered = true; }
        // Display-only mode treats the device as unregistered, so the company id and device name
        // stay editable.
        if (displayonly == true) { isregistered = false; }

        // device tab
        String s = ADSInteraction.GetOption(this, ADSInteraction.OPTION_WEBFOLDER);
        EditText txtFolderOption = (EditText) findViewById(R.id.txtFolderOption);
        txtFolderOption.setText(s);

        String s1 = ADSInteraction.GetOption(this, ADSInteraction.OPTION_COMPANYID);
        EditText txtCompanyIDOption = (EditText) findViewById(R.id.txtCompanyIDOption);
        txtCompanyIDOption.setText(s1);
        // TYPE_NULL stops keyboard editing of the field once the device is registered.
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
        String chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USEBADGEIDASPIN);
        // Most flags match "TRUE" ignoring case; any other value, including empty, leaves the box
        // unchecked.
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
        // This flag is compared case-sensitively, so "true" leaves the box unchecked.
        if (chk.compareTo("TRUE") == 0) { chkAssociateLogins.setChecked(true); } else { chkAssociateLogins.setChecked(false); }


        // use keyboard input
        CheckBox chkUseKeyboardInput = (CheckBox) findViewById(R.id.chkUseKeyboardInput);
        chk = ADSInteraction.GetOption(this, ADSInteraction.OPTION_USEKEYBOARDINPUT);
        // Keyboard input defaults to on: an empty or unset option checks the box, and only a value
        // other than exact "TRUE" clears it.
        if (chk.compareTo("TRUE") == 0 || chk.compareTo("") == 0) { chkUseKeyboardInput.setChecked(true); } else { chkUseKeyboardInput.setChecked(false); }

        // enrollment mode
        Button cmdSetFingermode = (Button) findViewById(R.id.cmdSetFingermode);
        // The button shows the stored mode, while the alignment below follows the in-memory
        // m_FingerMode, so the two can disagree until the mode is reloaded.
        String s00 = ADSInteraction.GetOption(this, ADSInteraction.OPTION_FINGERMODE).toUpperCase();
        cmdSetFingermode.setText(String.format("MODE:\n%s", s00));
        // Verify mode aligns the caption to the start and every other mode to the end.
        if (m_FingerMode.compareTo(ATSManager.VERIFY_MODE) == 0) {
            cmdSetFingermode.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }else {
            cmdSetFingermode.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        }

        // Reloading the options drops any mode change that was chosen but not yet saved.
        _pendingMode = "";
   }

    ////////////////////////////////////////////
    // Options tab control:
    public void cmdDeviceTab_click(View view) {
        // Exactly one of the four option panels is visible at a time; each tab handler shows its
        // own panel and hides the other three.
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
}
