package altara.deploy.ads.adsfingerprintkiosk;
import altara.deploy.ads.adsfingerprintkiosk.Util.ADSEmployee;
import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import altara.deploy.ads.adsfingerprintkiosk.Util.ATSManager;
import altara.deploy.ads.adsfingerprintkiosk.Util.ClockAPI;
import altara.deploy.ads.adsfingerprintkiosk.Util.FieldTrackInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback{


    private static List<String> m_ProfileItems = new ArrayList<String>();
    private static List<String> m_ProfileDescription = new ArrayList<String>();

    public static String m_EmployeeID = "";
    public static String m_EmployeeScan = "";

    private int m_State = 0;

    public static ADSEmployee m_MyEmployee;

    private TextView m_TopMessage;
    private TextView m_BottomMessage;

    public static ClockAPI clockAPI;

    public boolean m_UseAnySupervisor = false;
    private int m_EntryStatus = 0;
    private boolean m_WaitingForFinger;
    private int m_SupervisorOverride = 0;
    String m_FingerMode = "";

    public boolean m_UseBadgeIDasPIN = false;
    boolean m_EnableFailsafe = false;
    int m_FailAttempt = 0;
    String m_FailID;
    String m_FailTimeStamp = "";
    List<String> m_PromptResponse;

    boolean m_UseLogoutPrompts = false;
    boolean m_AssociateLogins = false;
    int m_SetOverride = 0;
    boolean m_ScanFirstEnabled = false;
    boolean m_CaptureTemperature = false;
    boolean m_UseBiometric = false;
    boolean m_IN_BULK = false;
    boolean m_EnableLunchLock = false;
    boolean m_EnableEndLunchInsert = false;

    private static String m_Action = "";


    private Handler m_ReturnToDefaultHandle = new Handler();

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

                            case 500:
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

                boolean Success = false;
                ATSManager.switchLED(clockAPI, "white", "off");
                ClearDelay();
                if (Error == false)
                {
                    Success = true;
                    EndFinger(Success);
                }
                else if (Error == true &&  NotFound == false)
                {
                    Success = false;
                    EndFinger(Success);
                }
                else if (NotFound == true)
                {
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
                Log.i("ADS Fingerprint Kiosk", "Response : " + responseBody);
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

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Log.e("ADS Fingerprint Kiosk", t.toString());
                ATSManager.switchLED(clockAPI, "white", "off");
                ClearDelay();
            }
        });
    }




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
            if (m_State == 2) WaitDelay = false;

            if (WaitDelay)
            {

                if ((m_EntryStatus == 2))
                {
                    if (m_MyEmployee.EmployeeSupervisor == true || m_UseAnySupervisor == true)
                    {
                        ClearDelay();
                        SetEntry(1);
                        UpdateView(0, "");
                        SetDelay(15);
                        m_TopMessage.setText(FormatEmpName());
                        m_EmployeeID = "";
                    }
                    else
                    {
                        SetEntry(0);
                        SetDelay(1);
                        UpdateView(0, "");
                    }
                }
                else
                if (m_Action.compareTo("") != 0)
                {
                    SetMessageText(FormatEmpName());
                    SetBottomMessageText(m_Action + m_State);

                    if (m_UseLogoutPrompts && m_Action.compareTo("SLOGOT") == 0 ){
                        UpdateView(11, "");
                    }
                    else if (GoodPIN == 0)
                    {
                        if (m_MyEmployee.EmployeeNoFinger == 0 && (m_UseBiometric || (m_Action.compareTo("ENROLL") == 0 && m_EntryStatus == 1)))
                        {
                            SetDelay(45);
                            UpdateView(8, "");
                        }
                        else if (m_UseBiometric && GoodPIN == 0 && m_MyEmployee.EmployeeNoFinger == 1 && m_State == 8)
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
                    SetMessageText(FormatEmpName());
                    ClearEmployee(15);
                }
                else
                {
                    m_TopMessage.setText("");
                    m_ReturnToDefaultHandle.removeCallbacks(m_ReturnToDefaultRunnable);
                    UpdateView(0, "");
                    SetDelay(15);
                }
            }

        }
        else
        if (EmpStatus >= 100)
        {
            EndBadgeScan();
        }
        return EmpStatus;
    }



    private boolean CheckLunchReturnTime(String EmpStatus, long TimeStamp, String ReturnTime){

        String LunchMessage = "*** Attention: Your punch was not accepted! ***\n*** Atención: ¡Tu punchada no fue aceptada! ***";
        String AttentMessage = "Please take the full 30 minutes for your lunch.\nYou may return to the clock at %s to punch in\n\nPor favor tome los 30 minutos completos para su almuerzo.\nPuede volver al reloj en  %s para punchar nuevamente";
        boolean PunchOK = true;

        ADSInteraction.ADSLog("Lunch Return Check:",String.format("[%s] [%d] [%s]",EmpStatus,TimeStamp, ReturnTime));
        if (EmpStatus.compareTo("BLUNCH") == 0 && TimeStamp > 0 && TimeStamp < 1800)
        {
            UpdateView(15, String.format(AttentMessage, ReturnTime, ReturnTime));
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
                    if(diff < 180){
                        if(m_Action.compareTo(LastPunch[0]) ==0)
                        {
                            ADSInteraction.ADSLog("duplicate scan", m_EmployeeID);
                            DoNotCheckDuplicate = true;
                        }
                    }



                    if (LastPunch[0].compareTo("SLOGOT") == 0)
                    {
                        CheckHour = 5;
                    }

                    CutOffHour = CheckHour;
                    if (m_Action.compareTo("SLOGOT") == 0) CutOffHour = 13;




                    if (diff < CutOffHour * 3600 && diff > 0 && m_AssociateLogins == true && LastPunch[1].substring(0, 8).compareTo(ADSInteraction.getTimeStampShort().substring(0, 8)) != 0)
                    {

                        AdjustedBackDate = LastPunch[1].substring(0, 8);
                        TimeStamp = ADSInteraction.UpdateTimeStamp(AdjustedBackDate, TimeStamp);
                        ADSInteraction.ADSLog("Over Midnight", String.format("Emp: %s, %s: %s, Current: %s, Diff: %d", m_EmployeeID, m_Action, LastPunch[1], TimeStamp, (int)diff));
                    }

                    //*************************** USE FOR LUNCH RETURN CHECK ****************************
                    Calendar c = ADSInteraction.GetCalendarFromTimestamp(LastPunch[1]);
                    c.add(Calendar.SECOND, (int) 1800);
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                    SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMddHHmmss");
                    df.setCalendar(c);
                    String ReturnTime = df.format(c.getTime());
                    SetTimeStampString = df2.format(c.getTime());

                    if (m_Action.compareTo("SLOGOT") != 0 && m_EnableLunchLock) //prevent early return
                    {
                        AllowPunch = CheckLunchReturnTime(LastPunch[0], diff, ReturnTime);
                    }

                    if(m_Action.compareTo("ELUNCH") != 0 && m_EnableEndLunchInsert) //allow employee to punch lunch in w/o end lunch button
                    {
                        if(AllowPunch == true)
                        {
                            if (LastPunch[0].compareTo("BLUNCH") == 0)
                            {
                                //insert then continue..
                                ADSInteraction.SaveData(this,"ILUNCH",0,SetTimeStampString,false);
                                ADSInteraction.SaveData(this, m_MyEmployee.EmployeeButton, 1, SetTimeStampString ,false);
                            }
                        }
                    }
                }
            }



            if(AllowPunch == true){

                if(OnSQLServer){
                    ADSInteraction.SqlSetEmpStatus(this, m_EmployeeID, m_Action,TimeStamp);
                    ADSInteraction.SqlSetEmpStatusEx(this, m_EmployeeID, m_Action, TimeStamp);
                }

                ADSInteraction.SetLocalEmpStatus(this,m_EmployeeID,m_Action, TimeStamp);

                if (m_Action.compareTo("SLOGIN") == 0)
                {
                    ADSInteraction.SqlSetEmpStatus(this, m_EmployeeID, "EMP_LOGIN", TimeStamp);
                    ADSInteraction.SqlSetEmpStatusEx(this, m_EmployeeID, "EMP_LOGIN", TimeStamp);
                    ADSInteraction.SetLocalEmpStatus(this,m_EmployeeID,"EMP_LOGIN", TimeStamp);
                }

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
                    HoldActions = "Timeclock";
                }


                if (m_Action.compareTo("") != 0){
                    if(m_CaptureTemperature && m_Action.compareTo("SLOGIN")==0){

                    }

                    FieldTrackInterface.AddFieldTrackEvent(m_MyEmployee.EmployeeID, m_Action, HoldActions, "0");
                    ADSInteraction.SaveData(this, m_Action, Slot, TimeStamp,DoNotCheckDuplicate);
                    Slot++;
                }

                if (m_ProfileItems.size() > 0)
                {
                    if (m_SetOverride == 1 && m_Action.compareTo("SLOGIN") == 0)
                    {
                        if(m_IN_BULK == false) m_SetOverride = 0;
                        ADSInteraction.SaveData(this, getResources().getString(R.string.SINGLETANDEMIGNORE), Slot, TimeStamp,DoNotCheckDuplicate);
                        Slot++;
                    }

                }


                ADSInteraction.SaveData(this, m_MyEmployee.EmployeeButton, Slot, TimeStamp,DoNotCheckDuplicate);

                if(m_PromptResponse == null){
                    m_PromptResponse = new ArrayList<>();
                }
                if (m_PromptResponse.size() > 0 && m_Action.equals("SLOGOT"))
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

        if (m_IN_BULK == false)
        {
            m_ProfileItems.clear();
            m_ProfileDescription.clear();
        }

        if (m_IN_BULK == false)
        {
            m_Action = "";
            if (m_CaptureTemperature == false && m_State != 15) SetDelay(2);
        }
        else
        {
            SetFingerDelay(2);
            ClearDelay();
        }

        CheckSyncNow();

    }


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
                UpdateView(7,"");
            }
        }
        else{
            ATSManager.FlickerLED(clockAPI, "red");
        }
    }


    private String FormatActionText(String action)
    {
        String MessageAction = "";

        if (action.compareTo("SLOGIN") == 0)
        {
            MessageAction = "LOGGING IN";
        }
        else
        if (action.compareTo("SLOGOT") == 0)
        {
            MessageAction = "LOGGING OUT";
        }
        else
        if (action.compareTo("BLUNCH") == 0)
        {
            MessageAction = "STARTING LUNCH";
        }
        else
        if (action.compareTo("ELUNCH") == 0)
        {
            MessageAction = "ENDING LUNCH";
        }
        else
        if (action.compareTo("BBREAK") == 0)
        {
            MessageAction = "STARTING BREAK";
        }
        else
        if (action.compareTo("EBREAK") == 0)
        {
            MessageAction = "ENDING BREAK";
        }

        return MessageAction;
    }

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


}
