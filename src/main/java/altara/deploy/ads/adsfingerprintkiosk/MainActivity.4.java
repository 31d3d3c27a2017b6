package altara.deploy.ads.adsfingerprintkiosk;

import altara.deploy.ads.adsfingerprintkiosk.Util.ADSBadges;
import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import altara.deploy.ads.adsfingerprintkiosk.Util.ATSManager;
import altara.deploy.ads.adsfingerprintkiosk.Util.ClockAPI;
import altara.deploy.ads.adsfingerprintkiosk.Util.JSONParser;
import altara.deploy.ads.adsfingerprintkiosk.Util.KeypadThread;
import altara.deploy.ads.adsfingerprintkiosk.Util.TimeClockRestAPI;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.JSONObject;

// Routes an entered employee ID or code to the matching action (syncs, pinning,
// options, badge lookup) and registers the device with the server.
public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static ClockAPI clockAPI;
    public static String m_EmployeeID = "";
    private static boolean m_ReaderOK=false;//used to see if the reader was initted. 
    private PinningResponseReceiver _pinningReceiver;
    public int m_LockStatus = 0;
    private int m_State=0;//current state of the app (logo,pending,employee,date,etc)
    private int m_EntryStatus=0;//0:Waiting Verify, 1:Waiting, 2: DailyVerify
    String m_FingerMode = "";
    public boolean m_UseBadgeIDasPIN=false;//used for punches, (default: false)
    public boolean m_DoNotTrimID=false;
    boolean m_UseBulkMode=false;
    boolean m_EnableLunchLock = false;
    private Handler m_ReturnToDefaultHandle = new Handler();
    private TextView m_TopMessage, m_BottomMessage;
    private KeypadThread keypadThread;

    protected class AsyncRegisterDevice extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            TimeClockRestAPI myAPI = new TimeClockRestAPI();
            String returnMessage = "";

            try {

                JSONObject jsonData = myAPI.registerAccountNew(params[0], params[1], params[2]);
                returnMessage = (new JSONParser()).getResultMessage(jsonData);

            } catch (Exception ex) {
                Log.d("AsyncLogin", ex.getMessage());
                returnMessage = ex.getMessage();
            }

            return returnMessage;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(MainActivity.this, "Registering Device...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(String returnMessage) {


        }


    }

    public void VerifyEmployeeID(String _value)
    {
        boolean acceptEmployee;
        acceptEmployee=true;
        // the entered ID is kept only when FinishEmployee returns 1
        boolean keepEmployeeID=false;

        m_EmployeeID=_value;
        if (_value.compareTo("")==0) return;//skip empty values

        if (m_State==12)//REGISTER DEVICE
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
        else if (m_State==17) //DELETE templates
        {
            ClearDelay();
            m_EmployeeID = _value;
            AsyncRemoveFinger asyncLogin = new AsyncRemoveFinger();
            asyncLogin.execute(m_EmployeeID);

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

            if (companyID.compareTo("") != 0 && webFolder.compareTo("") != 0 ) {
                String webfolderUrl = String.format("%s-%s", companyID, webFolder);

                new AsyncRegisterDevice().execute(ADSInteraction.GetSerialID(), webfolderUrl, deviceName);

            }

        }
        else if (m_EmployeeID.compareTo("555555")==0)
        {
            if (ATSManager.runDeleteTemplate(this, clockAPI, "1012"))
            {
                UpdateView(0,"");
                m_TopMessage.setText("Template Deleted!");
                SetDelay(3);
            }
            else
            {
                UpdateView(0,"");
                m_TopMessage.setText("Delete Failed");
                SetDelay(3);
            }

        }
        else if (m_EmployeeID.compareTo("555666")==0)
        {
            if (ATSManager.runDeleteTemplate(this, clockAPI, "10001"))
            {
                UpdateView(0,"");
                m_TopMessage.setText("Template Deleted!");
                SetDelay(3);
            }
            else
            {
                UpdateView(0,"");
                m_TopMessage.setText("Delete Failed");
                SetDelay(3);
            }
        }
        else if (m_EmployeeID.indexOf("225588999")>=0)
        {
            SetEntry(0); //this resets the old number left in input.
            UpdateView(12,"");
        }
        else if (m_EmployeeID.indexOf("225588777")>=0)
        {
            SetEntry(0);
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_PINNING, "FALSE");

            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_SCANFIRSTENABLED, "TRUE");
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_USECUSTOMTEXT, "TRUE");
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_USEBULKMODE, "TRUE");
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_ALLOWPROFILEOVERRIDE, "TRUE");

            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_SKIPPROFILEENTRY, "TRUE");
            ADSInteraction.SetOption(MainActivity.this, ADSInteraction.OPTION_USEKEYBOARDINPUT, "TRUE");

            UpdateView(12,"");

        }
        else if (m_EmployeeID.compareTo("999777555")==0)
        {
            SetEntry(0);
            UpdateView(17,"");
        }
        else if (m_EmployeeID.compareTo("999777555111333")==0)//removes every template listed on the reader
        {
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
            ADSInteraction.m_ADSLogName = "adslog_" + ADSInteraction.getTimeStampShort();
            ADSInteraction.WriteOptionsToLog(this);
            UpdateView(0,"");
            m_TopMessage.setText("Sending Log...");
            BeginSendLogSync();
        }
        else if (m_EmployeeID.indexOf("933933933")>=0)
        {
            //Uploads the Employee list to the server.
            ADSInteraction.m_ADSLogName = "adsEmployeeLog_" + ADSInteraction.getTimeStampShort();
            UpdateView(0,"");
            m_TopMessage.setText("Sending Employee List...");
            BeginSendEmpLogSync();
        }
        else if (m_EmployeeID.indexOf("901901901")>=0)
        {
            ADSInteraction.m_SysLogName = "system_log_" + ADSInteraction.getTimeStampShort();
            ADSInteraction.RetrieveData(this, 3);
            UpdateView(0,"");
            m_TopMessage.setText("Sending Log...");
        }
        else if (m_EmployeeID.indexOf("922922922")>=0)
        {
            ADSInteraction.ClearLog();
            UpdateView(0,"");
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
            PauseReader();
            keypadThread.terminate();
            ADSInteraction.StartUploadDatabase(this);
        }
        else if (m_EmployeeID.indexOf("998877665544332211")>=0)
        {
            //Reset all data
            if (ADSInteraction.ResetAllData(this,false))
            {

                UpdateView(0,"");
                m_TopMessage.setText("ALL Data Reset!");
                BeginFullGetSync();
            }

        }
        else if (m_EmployeeID.indexOf("9988776655")>=0)
        {
            //Reset the data in DB
            if (ADSInteraction.ResetAllData(this,true))
            {

                UpdateView(0,"");
                m_TopMessage.setText("Data Reset!");
                BeginFullGetSync();
            }

        }
        else if (m_EmployeeID.compareTo("987115599")==0)
        {
            SetMessageText("Downloading App...");

            ActivityManager mTaskManager = (ActivityManager) this
                    .getSystemService(ACTIVITY_SERVICE);

            if (mTaskManager!=null && mTaskManager.isInLockTaskMode()){
                stopLockTask();

                String webfolderUrl = String.format("http://downloads.example/FieldData/%s/%s/TIMECLOCK/ADSFPKIOSK.APK", ADSInteraction.GetOption(this, ADSInteraction.OPTION_COMPANYID), ADSInteraction.GetOption(MainActivity.this, ADSInteraction.OPTION_WEBFOLDER));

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
            stopLockTask();
            finish();
            moveTaskToBack(true);


        }
        else if (m_EmployeeID.compareTo("987987")==0)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (_pinningReceiver == null) {
                    m_LockStatus += 0;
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
            UpdateView(5,"");
            m_TopMessage.setText("Options Setup");
            m_TopMessage.setBackgroundColor(Color.TRANSPARENT);
            m_ReturnToDefaultHandle.removeCallbacks(m_ReturnToDefaultRunnable);
        }
        else if (m_EmployeeID.compareTo("111222333444555")==0)
        {
            UpdateView(5,"");
            m_TopMessage.setText("Options Setup");
            m_TopMessage.setBackgroundColor(Color.TRANSPARENT);
            m_ReturnToDefaultHandle.removeCallbacks(m_ReturnToDefaultRunnable);
        }
        //Open SelectMode on Main Menu
        else if (m_EmployeeID.compareTo("999000999")==0)
        {
            UpdateView(5,"");
            m_TopMessage.setText("Options Setup");
            m_TopMessage.setBackgroundColor(Color.TRANSPARENT);
            m_ReturnToDefaultHandle.removeCallbacks(m_ReturnToDefaultRunnable);
        }
        else if (m_EmployeeID.compareTo("999000999000")==0)
        {
            UpdateView(18,"");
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
            String ALTbadgeListFile="";
            String STUbadgeListFile="";
            //build a list of badgeIDs from the badgelist.log
            try {
                BufferedReader br = new BufferedReader( new BufferedReader(new FileReader(ADSInteraction.m_FolderPath+"/Templates/badgelist.log")));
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
            int i=30;
            UpdateView(10,"");
            SetDelay(i);

        }
        else if (m_EmployeeID.compareTo("BLUNCHALL")==0)
        {
            String sActionCaption = FormatActionText("BLUNCH");

            ADSInteraction.SqlSetEmpStatus(MainActivity.this, "*ALL*","BLUNCH","");
            ADSInteraction.SqlSetEmpStatusEx(MainActivity.this, "*ALL*","BLUNCH","");
            ADSInteraction.SetLocalEmpStatus(this, "*ALL*","BLUNCH","");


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
            String sActionCaption = FormatActionText("ELUNCH");


            String lastStatus = ADSInteraction.SqlGetLastEmpStatus(MainActivity.this, "*ALL*");
            if (lastStatus.compareTo("NO CONNECTION")==0 || lastStatus.compareTo("ERROR")==0)
                lastStatus = ADSInteraction.GetLocalLastEmpStatus(MainActivity.this, "*ALL*");

            String[] array = lastStatus.split("[;]");

            if (array.length>=2)
            {

                long minLeft;
                minLeft = ADSInteraction.GetTimeDiffSeconds2(array[1], ADSInteraction.getTimeStampShort());
                Calendar cal = ADSInteraction.GetCalendarFromTimestamp(array[1]);

                cal.add(Calendar.SECOND, (int)(double)(double) 1800.00);
                SimpleDateFormat shortenedDateFormat = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat shortenedDateFormat2 = new SimpleDateFormat("yyyyMMddHHmmss");
                shortenedDateFormat.setCalendar(cal);
                String returnTime = shortenedDateFormat.format(cal.getTime());
                String returnTime2 = shortenedDateFormat2.format(cal.getTime());

                if (m_EnableLunchLock)
                    acceptEmployee = CheckLunchReturnTime(array[0], minLeft, returnTime);
            }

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
            String necessaryID = String.format("3635353%s", ADSInteraction.GetOption(this, ADSInteraction.OPTION_DEVICENAME));
            String IPADDRESS = ADSInteraction.GetOption(MainActivity.this, ADSInteraction.OPTION_UPGRADEADDRESS);

            try
            {
                //grab a barcode like: 3635353+deviceName
                if (m_EmployeeID.compareTo(necessaryID)==0 && IPADDRESS.isEmpty()==false)
                    {
                    //then run PROGRAM UPDATE/APK DOWNLOADER


                    String url = String.format("http://%s:8091/UpgradeKioskApp", IPADDRESS);

                    String jsonData = createJsonRequest(url, "", "", ADSInteraction.GetOption(MainActivity.this, ADSInteraction.OPTION_DEVICENAME), "Download Kiosk APK");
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
            BeginFullGetSync();
            UpdateView(0,"");
        }

        else if (m_EmployeeID.indexOf("999999")>=0)
        {
            SetMessageText("");
            if (m_EntryStatus==0) // Waiting Verify Employee Mode.
            {
                if (m_UseBulkMode==true)
                {
                    SetEntry(2); //Verify EMPLOYEE Number
                    UpdateView(0,"Scan your Employee card to Verify");
                    m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, 15000);
                }
                else
                {
                    SetEntry(1); //switch to WAITING mode.
                    UpdateView(0, "");
                    m_ReturnToDefaultHandle.postDelayed(m_ReturnToDefaultRunnable, 15000);
                }

            }
            else
            {
                SetEntry(0); //reset the entry mode.
                UpdateView(0,"");
            }

        }
        else
        {
            int timeZoneBias=0;
            String rawID;
            String checkID="";
            boolean trimID;

            //attempt to strip out timezone info
            if (m_EmployeeID.indexOf("NFC-MIFARE:")==0)
            {
                ADSInteraction.ADSLog("mifare", m_EmployeeID);
                rawID=ADSInteraction.GetIDFromButton(this,m_EmployeeID.substring(11),m_UseBadgeIDasPIN); //removed the NFC prefix
                ADSInteraction.ADSLog("mifare check", rawID);
                checkID="-1";
                trimID=true;
            }
            else if (m_EmployeeID.length()==12)//barcodes (startCode:employeeID:endCode)
            {
                rawID = m_EmployeeID.substring(4,10);
                checkID = m_EmployeeID.substring(10).trim();
                trimID=false;
            }
            else if (m_EmployeeID.length()==14)//barcodes (startCode:employeeID:endCode)
            {
                rawID = m_EmployeeID.substring(6,12);
                checkID = m_EmployeeID.substring(12).trim();
                trimID=false;
            }
            else
            {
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

            if (FinishEmployee(punchID,rawID,checkID,0)==1)
            {
                keepEmployeeID=true;
            }
        }

        if (!keepEmployeeID) m_EmployeeID="";

    }
}
