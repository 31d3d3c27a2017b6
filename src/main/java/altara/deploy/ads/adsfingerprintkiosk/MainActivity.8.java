package altara.deploy.ads.adsfingerprintkiosk;

import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import altara.deploy.ads.adsfingerprintkiosk.Util.ATSManager;
import altara.deploy.ads.adsfingerprintkiosk.Util.ClockAPI;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    private TextView m_TopMessage;

    //Configs
    public boolean m_UseAnySupervisor = false;
    String m_FingerMode = "";
    public boolean m_UseBadgeIDasPIN = false;
    public boolean m_DoNotTrimID = false;
    boolean m_EnableFailsafe = false;
    boolean m_UseLogoutPrompts = false;
    boolean m_AssociateLogins = false;
    boolean m_AllowProfileOverride = false;
    String _pendingMode = "";
    boolean m_UseKeyboard = true;
    boolean m_CaptureTemperature = false;
    boolean m_SkipProfileEntry = false;
    boolean m_UseCustomText = false;
    boolean m_UseBiometric = false;
    boolean m_UseBulkMode = false;
    boolean m_SyncHRDBEmployees = false;
    boolean m_EnableLunchLock = false;
    boolean m_EnableEndLunchInsert = false;

    private Handler m_SyncActivityHandle = new Handler();
    private Handler m_SyncGetActivityHandle = new Handler();
    private Handler m_SyncGetNewActivityHandle = new Handler();
    private Handler m_SyncSaveActivityHandle = new Handler();
    private Handler m_SyncTemplateHandle = new Handler();
    private Handler m_SyncSendLogHandle = new Handler();
    private Handler m_SyncSendEmpLogHandle = new Handler();
    private Handler m_ExportTemplateHandle = new Handler();
    private Handler m_SyncSendTemplateHandle = new Handler();

    public static ClockAPI clockAPI;

    /**
     * templateArray may be larger than the template, so sizeofTemplate holds the count of valid
     * bytes.
     */
    private byte[] templateArray;			// Byte Array for moving a Template in and out
    private int sizeofTemplate;
    ArrayList<String> m_BadgeImportList = null;
    /**
     * -1 means no import is running. BeginImportTemplates sets it to 0.
     */
    int m_BadgeImportIndex = -1;
    ArrayList<String> m_BadgeExportList = null;
    int m_BadgeExportIndex = -1;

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
        // Names longer than 10 characters are cut to the first 9, so "FrontDesk01" (11 characters)
        // is stored as "FrontDesk". A name of exactly 10 characters is kept whole.
        if (deviceName.length() > 10) {
            deviceName = deviceName.substring(0,9);
        }
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_DEVICENAME, deviceName);


        CheckBox tmpChk = (CheckBox) findViewById(R.id.chkUseBadgeID);
        // Each checkbox follows the same pattern: reset the field and "FALSE", set both when
        // checked, then store "TRUE" or "FALSE". The field always matches the stored value after a
        // save.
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
        // Turning biometrics off forces the pending finger mode back to verify mode whenever the
        // sensor is in any other mode. The stored option then always records verify mode in that
        // case.
        if (!m_UseBiometric && ATSManager.mCurrentMode.compareTo(ATSManager.VERIFY_MODE) != 0) {
            _pendingMode = ATSManager.VERIFY_MODE;
        }

        // An empty pending mode means no mode change was chosen, so the stored finger mode and the
        // title stay as they were.
        if (_pendingMode.compareTo("") != 0) {
            ADSInteraction.SetOption(this, ADSInteraction.OPTION_FINGERMODE, _pendingMode);
            m_FingerMode = _pendingMode;
            UpdateTitle("");

            // The sensor is only switched when biometrics are on and its current mode differs from
            // the pending one. With biometrics off, only the stored option changes and the sensor
            // is left alone.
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
        // A time that fails validation is replaced by an empty string before it is applied and
        // saved. Either a valid time or nothing is ever stored.
        if (ADSInteraction.IsValidTime(rebootTime) == false) {
            rebootTime = "";
        }
        // The reboot time is applied before it is stored.
        SetRebootTime(rebootTime);
        ADSInteraction.SetOption(this, ADSInteraction.OPTION_REBOOTTIME, rebootTime);

        // Database fields are saved before the screen is left, so the sync that follows reads the
        // new server settings.
        SaveDBOptions();

        m_TopMessage.setText("");
        UpdateView(0, "");
        // The sync is started last, after every option has been written, so it runs with the saved
        // values.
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
            // The time difference is compared in seconds: 60 * 45 = 2700 seconds, or 45 minutes. A
            // stored sync time that is empty never triggers a restart, so a device that has never
            // synced is not forced here.
            if (timeDiff > (60 * 45)) {   //max 45 minutes since a sync
                ADSInteraction.ADSLog("Sync Check", "Restarting Sync Process\r\nLast Sync:" + aLastSyncTime);
                BeginFullSync();
            }
        }
    }

    public void BeginFullSync() {
        // Removing any pending copy first keeps repeated calls from queuing the same sync twice.
        // Only one run happens, 250 ms after the last call.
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

    public void BeginImportTemplates() {
        //Launch a process to push all Templates to the scanner
        m_BadgeImportList = ADSInteraction.GetTemplateList();
        m_BadgeImportIndex = 0;
        m_SyncTemplateHandle.removeCallbacks(m_ImportTemplateRunnable);
        m_SyncTemplateHandle.postDelayed(m_ImportTemplateRunnable, 250L);

        // The first template is pushed at once. Each later call advances one entry, so the whole
        // list takes as many calls as it has entries.
        RunNextTemplate();
    }

    public void RunNextTemplate() {

        // A null list ends the import with a 1-second delay. A finished list shows the done
        // message with a 2-second delay. Both paths reset the shared import status to 0.
        if (m_BadgeImportList != null) {
            if (m_BadgeImportIndex < m_BadgeImportList.size()) {

                try {

                    LoadActiveTemplate(m_BadgeImportList.get(m_BadgeImportIndex));

                    // The template is loaded into templateArray and sizeofTemplate before
                    // encoding. The encoding reads only the first sizeofTemplate bytes of the
                    // array.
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

                // The index advances even when the push throws, so one bad template is logged and
                // skipped rather than retried forever.
                m_BadgeImportIndex++;
            }
            else {
                UpdateView(15,"BADGES DONE!");
                SetDelay(2);
                ADSInteraction.m_ImportTemplateStatus = 0;
            }
        }
        else {
            SetDelay(1);
            ADSInteraction.m_ImportTemplateStatus = 0;
        }
    }

    public void BeginExportTemplates() {
        //Launch a process to pull all Templates from the scanner
        m_BadgeExportList = ADSInteraction.GetTemplateListFromLog();
        m_BadgeExportIndex = 0;

        m_ExportTemplateHandle.removeCallbacks(m_ExportTemplateRunnable);
        m_ExportTemplateHandle.postDelayed(m_ExportTemplateRunnable, 250L);

        RunNextExportTemplate();
    }

    public void RunNextExportTemplate() {

        if (m_BadgeExportList != null) {
            if (m_BadgeExportIndex < m_BadgeExportList.size()) {

                try {

                    // The active template is loaded before the pull starts for the same badge
                    // entry.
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

                // The index advances even after a failure, so a template that cannot be pulled is
                // skipped on the next call.
                m_BadgeExportIndex++;
            }
            else {
                UpdateView(15,"BADGES DONE!");
                SetDelay(2);
                // Export completion clears the same import status flag that the import uses.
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

    public void cmdTestDB_Click(View view) {
        //update settings and try to connect
        TextView txtOptionsMessage = (TextView) findViewById(R.id.txtOptionsMessage);
        Connection connection = null;

        String ConnectionString = "";
        // Saving first lets BuildConnectionString read the values just typed.
        SaveDBOptions();

        // -1 marks "count never read". It stays -1 when the connection fails or the query returns
        // no row.
        int numTemplates = -1;
        boolean hasConn = false;

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            ConnectionString = ADSInteraction.BuildConnectionString();
            ADSInteraction.ADSLog("Connection String",ConnectionString);
            // An empty connection string ends the test without a message. The finally block still
            // runs, but with no connection it does nothing.
            if (ConnectionString.compareTo("") == 0)
                return;

            // The two-second login timeout keeps a failed test from blocking the options screen
            // for long. This call runs on the UI thread.
            DriverManager.setLoginTimeout(2);
            connection = DriverManager.getConnection(ConnectionString);
            hasConn = true;
        }
        catch (Exception ex) {
            ADSInteraction.ADSLog("test connection", ex.getMessage());
            txtOptionsMessage.setText(ex.getMessage());
        }
        finally {
            // The count query runs inside the finally block, so it is only attempted when
            // getConnection returned a connection.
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
                    // The connection is closed after the count query whether or not the query
                    // succeeded.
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

        // A count of 0 or more with a live connection reports success. A failed connection leaves
        // the exception text shown instead.
        if (numTemplates >= 0 && hasConn) {
            txtOptionsMessage.setText(String.format("Connection Successful! %d Templates found", numTemplates));
        }
        else if (numTemplates == -1 && hasConn) {
            txtOptionsMessage.setText("Unable to establish a connection");
        }
    }

    public void cmdCancelOptions_click(View view) {
        UpdateView(0,"");
        m_TopMessage.setText("");
    }

    /**
     * State 0 means reading, 1 means updating, 2 means complete and -1 means failed. Only the end
     * states 2 and -1 set a 3-second delay. Other values leave the message unchanged.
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

}
