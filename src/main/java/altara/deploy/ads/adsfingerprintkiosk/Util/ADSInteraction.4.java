package altara.deploy.ads.adsfingerprintkiosk.Util;

import altara.deploy.ads.adsfingerprintkiosk.ADSFingerprintKioskApp;
import altara.deploy.ads.adsfingerprintkiosk.MainActivity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class ADSInteraction {

    public static Context m_Context;

    public static String OPTION_DEVICENAME = "DeviceName";
    public static String OPTION_COMPANYID = "CompanyID";
    public static String OPTION_DATASYNC = "DATASYNC";
    public static String OPTION_DATASYNC2 = "DATASYNC2";
    public static String OPTION_RECOVEREDDATA = "RECOVERY";
    public static String OPTION_WEBFOLDER = "Folder";
    public static String OPTION_DATABASENAME = "Database";

    // =====set data
    public static void EmpFingerprintOnline(final Context pContext, final String strEmpID, final String strAction)
    {
        RequestQueue queue = ADSFingerprintKioskApp.getInstance().getRequestQueue();

        boolean bolGetData = strAction.compareTo("SAVETEMPLATE") == 0;

        // Request a string response from the provided URL.
        String strQueryPage = "https://www.clockvendor.example/zInterface/TimeClockFingerprintAPI.aspx";

        String strDBName = GetOption(m_Context,OPTION_DATABASENAME);

        if (!TemplateServerConfiged())
            return;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, strQueryPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.indexOf("SUCCESS")==0)
                        {
                            if (bolGetData)
                            {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ADSLog("Sync Listener Error",error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String strFolder = GetOption(pContext,OPTION_WEBFOLDER);
                String strCompanyID = GetOption(pContext,OPTION_COMPANYID);
                params.put("ACTION", strAction);   //action
                params.put("EmployeeID", strEmpID);
                params.put("DBName", strDBName);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        queue.add(stringRequest);
    }

    // ======synchronize to online==========================================================
    public static void GetFile(final Context pContext, final String UseFile)
    {
        RequestQueue queue = ADSFingerprintKioskApp.getInstance().getRequestQueue();

        // Request a string response from the provided URL.
        String strQueryPage = "https://www.kioskfiles.example/Interface/runfiles.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, strQueryPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.indexOf("<adsdelimiter>")>=0)
                            new AsyncParseKeylist().execute(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ADSLog("Sync Listener Error",error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String strFolder = GetOption(pContext,OPTION_WEBFOLDER);
                String strCompanyID = GetOption(pContext,OPTION_COMPANYID);
                params.put("action", "download");   //action
                params.put("fname", UseFile);
                params.put("type", "1");
                params.put("folder", strFolder);
                params.put("CompanyID", strCompanyID);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        queue.add(stringRequest);
    }

    public static void UpdateOnlineClockStatus(final Context pContext)
    {
        RequestQueue queue = ADSFingerprintKioskApp.getInstance().getRequestQueue();

        long lsm = -1;

        // Request a string response from the provided URL.
        String strQueryPage = "http://www.clockvendor.example/zInterface/TimeClockStatusAPI.aspx";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, strQueryPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ADSLog("Update Status",error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("ACTION", "UPDATETIMECLOCK");
                params.put("PRODUCTID",GetSerialID());
                params.put("CLOCKNAME",GetDeviceName(pContext,false));
                params.put("NETIP",Utils.getIPAddress(true));
                params.put("EMPCOUNT",String.format("%d",getEmployeeCountToday(pContext)));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };


        queue.add(stringRequest);
    }

    public static int m_RetrieveStatus = 0;

    public static void RetrieveTimeclockFile(final Context pContext)
    {
        String strTime = getTimeStampShort().substring(8);

        RequestQueue queue = ADSFingerprintKioskApp.getInstance().getRequestQueue();

        String queryUrl = "https://www.kioskfiles.example/Interface/gettimeclockfile.php";
        m_RetrieveStatus = 1;

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, queryUrl,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String strResponse = new String(response.data);
                        String strTime2 = getTimeStampShort().substring(8);
                        String strIDName = GetOption(pContext,OPTION_DEVICENAME);

                        ((MainActivity) m_Context).SetMessageText("Importing config file...");

                        if (strResponse.equals("") || !strResponse.startsWith("SUCCESS"))
                        {
                            return;
                        }

                        int intPos;
                        intPos = strResponse.indexOf("<adsdelimiter>");
                        if (intPos!=-1)
                            strResponse = strResponse.substring(intPos+14);

                        while (!strResponse.equals(""))
                        {
                            String[] lstString;
                            int intPos2 = strResponse.indexOf("<adsdelimiter>");
                            if (intPos2==-1)
                                break;
                            String strDateLog = strResponse.substring(0,intPos2);
                            strResponse = strResponse.substring(intPos2+14);
                            intPos2 = strResponse.indexOf("<adsdelimiter>");
                            if (intPos2==-1)
                                break;
                            String strFileContent = strResponse.substring(0,intPos2);
                            strResponse = strResponse.substring(intPos2+14);

                            ADSLog("tc file check",strDateLog);
                            if (!CheckTimeclockFileLog(pContext, strDateLog))
                            {
                                ADSLog("tc file","parsing");
                                lstString = strFileContent.split("\n");
                                for (int intP = 0; intP < lstString.length; intP++)
                                {
                                    ADSLog("tc file parse",lstString[intP]);
                                    String[] lstCommands = lstString[intP].split(";");
                                    if (lstCommands[0].compareTo(strIDName)==0 || lstCommands[0].compareTo("ANY")==0)
                                    {
                                        if (lstCommands[1].compareTo("OPTION")==0)
                                        {
                                            SetOption(pContext,lstCommands[2].trim(),lstCommands[3].trim());
                                            ADSLog("Setting option",lstCommands[2]);
                                        }
                                        else if (lstCommands[1].compareTo("SENDLOG")==0)
                                        {
                                            ((MainActivity) m_Context).m_WebFileSendLog = true;
                                        }
                                        else if (lstCommands[1].compareTo("RESTART")==0)
                                        {
                                            ((MainActivity) m_Context).m_WebFileRestart = true;
                                        }
                                        else if (lstCommands[1].compareTo("REPIN")==0)
                                        {
                                            ((MainActivity) m_Context).m_WebFileSetPinning = true;
                                        }
                                        else if (lstCommands[1].compareTo("RESENDWEEK")==0)
                                        {
                                            ((MainActivity) m_Context).m_WebFileResend = true;
                                        }
                                        else if (lstCommands[1].compareTo("SENDDB")==0)
                                        {
                                            ((MainActivity) m_Context).m_WebSendDB = true;
                                        }
                                    }
                                }

                                SetTimeclockFileLog(pContext,strDateLog);
                                ADSLog("tc file finished",strDateLog);
                            }
                        }

                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                m_RetrieveStatus = 0;
                ADSLog("Retrieve Data EX Error",String.format("Error: %s",error.getMessage()));
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ACTION", "GETTCFILE");   //tag
                params.put("FOLDER", GetOption(m_Context,OPTION_WEBFOLDER));
                params.put("COMPANYID", GetOption(m_Context,OPTION_COMPANYID));

                return params;
            }
        };

        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(7500,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(multipartRequest);
    }

    public static void RetrieveDefFile(final Context pContext)
    {
        String strTime = getTimeStampShort().substring(8);

        RequestQueue queue = ADSFingerprintKioskApp.getInstance().getRequestQueue();

        String queryUrl = "https://www.kioskfiles.example/Interface/getfielddefextest.php";
        m_RetrieveStatus = 1;

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, queryUrl,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String strResponse = new String(response.data);
                        String strTime2 = getTimeStampShort().substring(8);

                        String strInfo = String.format("MPTLength=%d: %s-%s",strResponse.length(),strTime,strTime2);
                        ((MainActivity) m_Context).SetMessageText(strInfo);

                        if (!strResponse.equals(""))
                        {
                            new AsyncUpdateBadgeDatabase().execute(strResponse);
                        }

                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                m_RetrieveStatus = 0;
                ADSLog("Retrieve Data EX Error",String.format("Error: %s",error.getMessage()));
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Action", "GETFIELDDEFEX");   //tag
                params.put("Folder", GetOption(m_Context,OPTION_COMPANYID)+"/"+GetOption(m_Context,OPTION_WEBFOLDER));

                return params;
            }
        };

        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(7500,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(multipartRequest);
    }

    public static void RetrieveDataEx(final Context pContext, final int UseDirection)
    {
        if (UseDirection==1) {
            //if no data return
            if (!bolDataExist(pContext))
                return;
        }
        m_RetrieveStatus = 0;

        String strTime = getTimeStampShort().substring(8);
        final long[] lngRawLen = {-1};

        RequestQueue queue = ADSFingerprintKioskApp.getInstance().getRequestQueue();

        String queryUrl;
        if(UseDirection==0) {
            m_RetrieveStatus = 1;
            queryUrl = "https://www.kioskfiles.example/Interface/getfielddefex.php";
        }else if(UseDirection==99) {
            queryUrl = "http://www.clockvendor.example/zInterface/empjsontest.aspx";
        }
        else {
            queryUrl = "https://www.kioskfiles.example/Interface/adsdtdataexandroid.php";
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, queryUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String strTime2 = getTimeStampShort().substring(8);
                        if(UseDirection==0) {
                            ((MainActivity)m_Context).SetMessageText(String.format("Received! Updating Employee Info..."));
                            ((MainActivity)m_Context).SetDelay(2);
                        }
                        String strArray = response;
                        long len;
                        len = strArray.length();
                        int intPos;
                        if (UseDirection == 0) {
                            ADSLog("RetrieveDataEX Response", String.format("%s %d",UseDirection == 0 ? "GET" : "SEND", len));
                            if (!strArray.equals("")) {
                                new AsyncUpdateBadgeDatabase().execute(strArray);
                                strArray = "";
                            }
                        }
                        while (!strArray.equals("")) {
                            String strCompare = strArray.substring(0,strArray.indexOf("<adsdelimiter>"));
                            if (strCompare.indexOf("SUCCESSUPLOAD")>=0)
                            {
                                //grab the received length from the server reply
                                int intOutTrans = -1;
                                if (UseDirection ==1 && lngRawLen[0]!=-1) {
                                    intPos = strArray.indexOf("<adsdelimiter>");
                                    strArray = strArray.substring(intPos + 14);
                                    String strCount = strArray.substring(0, strArray.indexOf("<adsdelimiter>")).trim();
                                    if (IsNumeric(strCount))
                                        intOutTrans = Integer.parseInt(strCount);
                                    else
                                        intOutTrans = 0;

                                    ADSLog("RetrieveDataEX Response", String.format("%s %d",UseDirection == 0 ? "GET" : "SEND", intOutTrans));
                                    if (intOutTrans == lngRawLen[0]) {
                                        //mark next block
                                        MarkSentData(pContext);
                                        SetOption(m_Context, OPTION_RECOVEREDDATA, "FALSE");
                                    }
                                }
                            }
                            else {
                                ADSLog("RetrieveDataEX Error Response",strArray);
                            }
                            //scrap pos
                            intPos = strArray.indexOf("<adsdelimiter>");
                            strArray = strArray.substring(intPos + 14);
                        }
                        if(UseDirection==0) {
                            //log last sync
                            String strDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Timestamp(System.currentTimeMillis()));
                            SetOption(m_Context, OPTION_DATASYNC, strDate);
                            strDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Timestamp(System.currentTimeMillis()));
                            SetOption(m_Context, OPTION_DATASYNC2, strDate);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                m_RetrieveStatus = 0;
                String strMsg = error.getMessage();

                ADSLog("Retrieve Data EX Error",String.format("Direction: %d, Error: %s",UseDirection, strMsg));

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String strCoyID = GetOption(pContext,OPTION_COMPANYID);
                String strFolder = GetOption(pContext,OPTION_WEBFOLDER);
                final String strFileCheck = strFolder;
                strFolder = strCoyID+"/"+strFolder;
                if(UseDirection==0) {   //get field
                    params.put("Action", "GETFIELDDEFEX");   //tag
                    params.put("Folder", strFolder);
                }
                else {
                    if (GetOption(OPTION_RECOVEREDDATA).compareTo("TRUE") == 0)
                        params.put("RAWFILENAME", "Recover");
                    else
                        params.put("RAWFILENAME", "Pending");
                    params.put("TABLETID", GetDeviceName(pContext,true));
                    params.put("FOLDER", strFileCheck);
                    params.put("COMPANYID", strCoyID);

                    if (UseDirection == 1) {      //raw send
                        String strRawData = "";
                        params.put("ACTION", "RawSend");   //tag

                        strRawData = FormatPendingData(pContext);
                        lngRawLen[0] = strRawData.length();
                        params.put("RAWFILE",strRawData);
                    }
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(7500,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
        if(UseDirection==0) {
            ((MainActivity)m_Context).SetMessageText(String.format("waiting for server..."));
            ((MainActivity)m_Context).ClearDelay();
        }

    }
}
