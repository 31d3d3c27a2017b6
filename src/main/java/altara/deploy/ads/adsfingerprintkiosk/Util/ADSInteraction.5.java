package altara.deploy.ads.adsfingerprintkiosk.Util;

import altara.deploy.ads.adsfingerprintkiosk.ADSFingerprintKioskApp;
import altara.deploy.ads.adsfingerprintkiosk.MainActivity;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
    public static int MAXSENDLENGTH = 1000000;
    public static Context m_Context;
    private static String FULL_DB_PATH = "";
    public static int m_SystemLogIndex = 0;
    public static int m_SystemChunkRemaining = 0;
    public static String m_SysLogName = "";
    public static String m_SysLogBuffer = "";
    public static String m_ADSLogName = "";
    public static String m_ADSLogBuffer = "";
    public static int m_RetrieveStatus = 0;
    public static String OPTION_COMPANYID = "CompanyID";
    public static String OPTION_DATASYNC = "DATASYNC";
    public static String OPTION_WEBFOLDER = "Folder";
    public static String OPTION_DATASYNC2 = "DATASYNC2";
    public static String[] m_Levels;
    public static String[] m_Filter;

    /*
     * Posts a request for the given direction and loads the reply into the local database.
     * Directions: 0 field definitions download, 1 pending data send, 2/4/22 log send and append,
     * 3/33 system log send and append, 99 test badge download.
     */
    public static void RetrieveData(final Context context, final int UseDirection) {

        if (UseDirection == 1) {
            boolean bolData = bolDataExist(context);
            if (!bolData) {
                return;
            }
        }

        final long[] sentLength = new long[1];
        sentLength[0] = -1;

        RequestQueue requestQueue = ADSFingerprintKioskApp.getInstance().getRequestQueue();
        String url;
        if (UseDirection == 0) {
            m_RetrieveStatus = 1; // retrieve in progress
            String URL = "http://www.sync-host.example/Interface";
            url = URL + "/getfielddefex.php";
        }
        else {
            if ( UseDirection == 99 )
                // test location
                url = "http://www.test-host.example/zInterface/empjsontest.aspx";
            else
                url = "http://www.sync-host.example/Interface/adsdtdataexandroid.php";
        }
        if ((UseDirection == 2) || (UseDirection == 4))
            m_RetrieveStatus = 1; // retrieve in progress

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse (String response){
                        SQLiteDatabase db = null;
                        String sqlString = response;
                        String strTest1 = "";
                        String strLine = "";
                        try {
                            // always open it so we have it
                            db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);

                            response.length();
                            if ( UseDirection == 99 ) {
                                // clear it
                                if (!db.isOpen())
                                    db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
                                db.execSQL("delete from TESTBADGES");
                                ((MainActivity) context).SetMessageText("employees cleared");

                                SQLiteStatement statement = db.compileStatement("INSERT INTO TESTBADGES VALUES(?,?,?,?,?,?,?)");
                                db.beginTransaction();
                                String[] rows = response.split("@");
                                ((MainActivity) context).SetMessageText(String.format("%d rows found", rows.length));
                                int rowsInserted = 0;
                                for (int i = 0; i < rows.length; i++) {
                                    // read the row in
                                    String[] cols = rows[i].split(";", 8);
                                    ((MainActivity) context).SetMessageText(String.format("%d cols found", cols.length));
                                    if (cols.length >= 7) {
                                        try {
                                        statement.clearBindings();
                                        statement.bindString(1, cols[0]);
                                        statement.bindString(2, cols[1]);
                                        statement.bindString(3, cols[2]);
                                        statement.bindString(4, cols[3]);
                                        statement.bindString(5, cols[4]);
                                        statement.bindString(6, cols[5]);
                                        statement.bindString(7, cols[6]);
                                        statement.execute();
                                            rowsInserted++;
                                        }
                                        catch (Exception e) {
                                            // skip
                                            ADSLog("Retrieve Insert TestBadges", e.getMessage());
                                        }
                                    }
                                }
                                ((MainActivity) context).SetMessageText("statement loaded");
                                try {
                                    db.setTransactionSuccessful();
                                }
                                catch (Exception e) {
                                    ADSLog("retrieve Insert testBadges set Transaction", e.getMessage());
                                }
                                finally {
                                    db.endTransaction();
                                }
                                sqlString = "";
                                ((MainActivity) context).SetMessageText(String.format("%d employees received!", rowsInserted));
                                ((MainActivity) context).SetDelay(2);
                            }

                            while (!sqlString.equals("")) {
                                String strTemp = sqlString.substring(0, sqlString.indexOf("<adsdelimiter>"));
                                if (!db.isOpen())
                                    db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
                                if (strTemp.equals("SUCCESS")) {
                                    if (UseDirection == 1) {
                                        if (sentLength[0] != -1) {
                                            // the next section holds the length the server received
                                            sqlString = sqlString.substring(sqlString.indexOf("<adsdelimiter>") + 14);
                                            strLine = sqlString.substring(0, sqlString.indexOf("<adsdelimiter>"));
                                            strLine = strLine.trim();
                                            int gotLength = 0;
                                            if (IsNumeric(strLine))
                                                gotLength = Integer.parseInt(strLine);
                                            if (gotLength == sentLength[0]) {
                                                // the last one got through
                                                MarkSentData(context);
                                            }
                                        }
                                    }
                                }
                                else if (strTemp.indexOf("SUCCESSUPLOAD") >= 0) {
                                    // this is log messages
                                    if (UseDirection == 1) {
                                        if (sentLength[0] != -1) {
                                            // the next section holds the length the server received
                                            sqlString = sqlString.substring(sqlString.indexOf("<adsdelimiter>") + 14);
                                            strLine = sqlString.substring(0, sqlString.indexOf("<adsdelimiter>"));
                                            strLine = strLine.trim();
                                            int gotLength = 0;
                                            if (IsNumeric(strLine))
                                                gotLength = Integer.parseInt(strLine);
                                            if (gotLength == sentLength[0]) {
                                                // the last one got through
                                                MarkSentData(context);
                                            }
                                        }
                                    }
                                    else if ((UseDirection == 2) ||
                                            (UseDirection == 22) || (UseDirection == 4)) {
                                        if (m_ADSLogBuffer.length() > 0) {
                                            ((MainActivity) context).SetMessageText("ADS Log Remaining: " + m_ADSLogBuffer.length());
                                            ADSInteraction.RetrieveData(context, 22);
                                        }
                                        else {
                                            ((MainActivity) context).SetMessageText("Log Sent!");
                                            ((MainActivity) context).SetDelay(3);
                                        }
                                    }
                                    else if ((UseDirection == 3) || (UseDirection == 33)) {
                                        if (m_SystemChunkRemaining > 0) {
                                            ((MainActivity) context).SetMessageText("System Log Remaining: " + m_SystemChunkRemaining);
                                            ADSInteraction.RetrieveData(context, 33);
                                        }
                                        else {
                                            ((MainActivity) context).SetMessageText("System Log Sent!");
                                            ((MainActivity) context).SetDelay(3);
                                        }

                                    }
                                }
                                else if (strTemp.indexOf("FILE") >= 0) {
                                    strTemp = strTemp.substring(strTemp.indexOf(";") + 1);
                                    if (strTemp.equals("BADGE")) {
                                        // need to wipe out current badge table
                                        db.execSQL("delete from BADGES");
                                        sqlString = sqlString.substring(sqlString.indexOf("<adsdelimiter>") + 14);
                                        strLine = sqlString.substring(0, sqlString.indexOf("<adsdelimiter>"));
                                        strTest1 = "BADGE";
                                        SQLiteStatement statement = db.compileStatement("INSERT INTO BADGES VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
                                        db.beginTransaction();
                                        String[] rows = strLine.split("\n");
                                        for (int i = 0; i < rows.length; i++) {
                                            // read the row in
                                            String[] cols = (rows[i] + ";;;;;;;;;").split(";", 8);
                                            String BadgeType = cols[0];
                                            String BadgeName = cols[1];
                                            String BadgeNumber = cols[2];
                                            String BadgePosition = cols[3];
                                            String BadgeDefaultMenu = cols[4];
                                            String BadgeAnnounce = cols[5];
                                            if (BadgeNumber.equals("")) {
                                                // skip blank records
                                                continue;
                                            }
                                            if (!(BadgeType.equals("Employee") || BadgeType.equals("Profile")))
                                                continue;
                                            try {
                                                // insert a row into the badges table
                                                statement.clearBindings();
                                                statement.bindString(1, BadgeNumber);
                                                statement.bindString(2, BadgeType);
                                                statement.bindString(3, BadgeName);
                                                statement.bindString(4, BadgePosition);
                                                statement.bindString(5, BadgeDefaultMenu);
                                                statement.bindString(6, BadgeAnnounce);
                                                statement.bindLong(7, 1);
                                                statement.bindLong(8, 0);
                                                statement.bindString(9, "");
                                                statement.bindLong(10, 0);
                                                statement.bindString(11, "");
                                                statement.bindLong(12, 0);
                                                statement.execute();
                                            } catch (Exception e) { ADSLog("Retrieve Insert Badges", e.getMessage()); }
                                        }
                                        try {
                                            db.setTransactionSuccessful();
                                        }
                                        catch (Exception e) {
                                            ADSLog("Retrieve Insert Badges set Transaction", e.getMessage());
                                        }
                                        finally {
                                            db.endTransaction();
                                        }
                                    } else if (strTemp.equals("EMPLOYEES")) {
                                        sqlString = sqlString.substring(sqlString.indexOf("<adsdelimiter>") + 14);
                                        strLine = sqlString.substring(0, sqlString.indexOf("<adsdelimiter>"));
                                        strTest1 = "EMPLOYEES";
                                        SQLiteStatement statement = db.compileStatement("UPDATE BADGES SET EmpTandem=?, EmpStatus=?, EmpSequence=?, NoFinger=?, EarliestStart=? WHERE Type1=? AND Misc=?");
                                        db.beginTransaction();
                                        String[] rows = strLine.split("\n");
                                        for (int i = 0; i < rows.length; i++) {
                                            // pad so the optional columns are always there
                                            String[] cols = (rows[i] + ";;;;;;;;$$;").split(";");
                                            int empStatus = 1;
                                            int empSequence = 0;
                                            int noFinger = 0;
                                            try {
                                                if (cols[2].compareTo("") == 0)
                                                    cols[2] = "1";
                                                if (cols[3].compareTo("") == 0)
                                                    cols[3] = "1";
                                                if (cols[4].compareTo("") == 0)
                                                    cols[4] = "0";
                                                empStatus = Integer.parseInt(cols[2]);
                                                empSequence = Integer.parseInt(cols[3]);
                                                noFinger = Integer.parseInt(cols[4]);
                                            } catch (Exception e) {
                                                // values that don't parse keep their defaults
                                            }
                                            try {
                                                statement.clearBindings();
                                                statement.bindString(1, cols[1].trim());
                                                statement.bindLong(2, empStatus);
                                                statement.bindLong(3, empSequence);
                                                statement.bindLong(4, noFinger);
                                                statement.bindString(5, cols[5].trim());
                                                statement.bindString(6, "Employee");
                                                statement.bindString(7, cols[0].trim());
                                                statement.execute();
                                            } catch (Exception e) { ADSLog("Retrieve Update Badges", e.getMessage()); }
                                        }
                                        try {
                                            db.setTransactionSuccessful();
                                        }
                                        catch (Exception e) {
                                            ADSLog("Retrieve Update Badges set Transaction", e.getMessage());
                                        }
                                        finally {
                                            db.endTransaction();
                                        }
                                    } else if (strTemp.equals("PROFILE")) {
                                        db.execSQL("delete from LEVELS");
                                        for (int k = 0; k < 12; k++)
                                        {
                                            m_Levels[k] = "";
                                            m_Filter[k] = "";
                                        }
                                        ClearLevels(context);
                                        sqlString = sqlString.substring(sqlString.indexOf("<adsdelimiter>") + 14);
                                        strLine = sqlString.substring(0, sqlString.indexOf("<adsdelimiter>"));
                                        strTest1 = "PROFILE";
                                        while (!strLine.equals("")) {
                                            String tempLine = strLine.substring(0, strLine.indexOf('\n'));
                                            strLine = strLine.substring(strLine.indexOf('\n') + 1);
                                            String ProfileName = strLine.substring(0, strLine.indexOf('\n')).trim();
                                            strLine = strLine.substring(strLine.indexOf('\n') + 1);
                                            strLine = strLine.substring(strLine.indexOf('\n') + 1);
                                            int skipLines = 70;
                                            if (ProfileName.length() > 6)
                                                skipLines = 80;
                                            if (ProfileName.length() > 8) {
                                                skipLines = 11;
                                                tempLine = strLine.substring(0, strLine.indexOf('\n'));
                                                if (IsNumeric(tempLine)) {
                                                    skipLines = Integer.parseInt(tempLine.trim());
                                                    strLine = strLine.substring(strLine.indexOf('\n') + 1);
                                                }
                                            }
                                            for (int k = 0; k < skipLines; k++) {
                                                strLine = strLine.substring(strLine.indexOf('\n') + 1);
                                            }
                                            if (ProfileName.length() > 8) {
                                                strLine = strLine.substring(strLine.indexOf('\n') + 1);
                                            }
                                            for (int k = 0; k < 12; k++) {
                                                tempLine = (strLine.substring(0, strLine.indexOf('\n')) + "      ");
                                                strLine = strLine.substring(strLine.indexOf('\n') + 1);
                                                if (tempLine.substring(0, 6).equals("//THIS")) {
                                                    break;
                                                }
                                                String LevelName = tempLine.trim();
                                                // skip the filters   (area) (type) etc
                                                if (LevelName.startsWith("(") || LevelName.endsWith(")"))
                                                    continue;
                                                m_Levels[k] = LevelName;
                                                ContentValues values = new ContentValues();
                                                values.put("lvlOrder", k + 1);
                                                values.put("lvlName", LevelName);
                                                db.insert("LEVELS", null, values);
                                            }
                                            // only the first profile's levels are loaded
                                            strLine = "";
                                        }
                                    }
                                    else if (strTemp.equals("DETAILS")) {
                                        sqlString = sqlString.substring(sqlString.indexOf("<adsdelimiter>") + 14);
                                        strLine = sqlString.substring(0, sqlString.indexOf("<adsdelimiter>"));
                                        strTest1 = "DETAILS";
                                        db.execSQL("delete from DETAILS");
                                        while (!strLine.equals("")) {
                                            String lineToInsert = strLine.substring(0, strLine.indexOf('\n')) + ";;;";
                                            strLine = strLine.substring(strLine.indexOf('\n') + 1);

                                            String BadgeID = lineToInsert.substring(0, lineToInsert.indexOf(';'));
                                            lineToInsert = lineToInsert.substring(lineToInsert.indexOf(';') + 1);
                                            String Detail = lineToInsert.substring(0, lineToInsert.indexOf(';'));
                                            if (BadgeID.equals(""))
                                                continue;
                                            // save badge id and details
                                            ContentValues detailValues = new ContentValues();
                                            detailValues.put("BadgeID", BadgeID);
                                            detailValues.put("Details", Detail);
                                            db.insert("DETAILS", null, detailValues);
                                        }
                                    }
                                }

                                sqlString = sqlString.substring(sqlString.indexOf("<adsdelimiter>") + 14);
                            }
                            db.close();
                            if ((UseDirection == 0) || (UseDirection == 2) || (UseDirection == 4)) {
                                m_RetrieveStatus = 0;
                                ADSLog("Retrieve Data", "Sync Complete");
                            }
                            Toast.makeText(context, "Data Synced", Toast.LENGTH_LONG).show();
                            if (UseDirection == 0) {
                                // remember when the last sync happened
                                String syncTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                                        .format(new Timestamp(System.currentTimeMillis()));
                                SetOption(m_Context, OPTION_DATASYNC, syncTime);
                                String syncStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                                        .format(new Timestamp(System.currentTimeMillis()));
                                SetOption(m_Context, OPTION_DATASYNC2, syncStamp);
                            }
                        } catch (Exception e) {
                            m_RetrieveStatus = 0;
                            Log.e("log_tag", "error parsing data" + e.getMessage());
                            ADSLog("Parsing ", e.getMessage());
                            ADSLog(strTest1, (strLine.length() > 100 ? strLine.substring(0, 100) : strLine));
                            if (db.isOpen())
                                db.close();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                m_RetrieveStatus = 0;
                String errorMessage = error.getMessage();
                ADSLog("Retrieve Data Error", String.format("Direction: %d, Error: %s", UseDirection, errorMessage));
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                String FOLDER = GetOption(context, OPTION_COMPANYID) + "/" + GetOption(context, OPTION_WEBFOLDER);
                if ( UseDirection == 0 ) {
                    params.put("Action", "GETFIELDDEFEX");
                    params.put("Folder", FOLDER);
                }
                else if ( UseDirection == 99 )
                {
                    // don't send any params
                }
                else {
                    params.put("RAWFILENAME", "Pending");
                    params.put("TABLETID", GetDeviceName(context, true));
                    params.put("FOLDER", FOLDER);
                    if (UseDirection == 1) {
                        // this is a pending file send
                        params.put("ACTION", "RawSend");
                        String sendBuffer = FormatPendingData(context);
                        params.put("RAWFILE", sendBuffer);
                        sentLength[0] = sendBuffer.length();
                    } else if (UseDirection == 2) {
                        params.put("ACTION", "LogSend");
                        params.put("LOGNAME", m_ADSLogName);
                        m_ADSLogBuffer = FormatADSLog(context);
                        if (m_ADSLogBuffer.length() > MAXSENDLENGTH) {
                            params.put("LOGFILE", m_ADSLogBuffer.substring(0, MAXSENDLENGTH));
                            m_ADSLogBuffer = m_ADSLogBuffer.substring(MAXSENDLENGTH);
                            sentLength[0] = MAXSENDLENGTH;
                        }
                        else {
                            sentLength[0] = m_ADSLogBuffer.length();
                            params.put("LOGFILE", m_ADSLogBuffer);
                            m_ADSLogBuffer = "";
                        }
                    }
                    else if (UseDirection == 4) {
                        params.put("ACTION", "LogSend");
                        params.put("LOGNAME", m_ADSLogName);
                        m_ADSLogBuffer = FormatEmployeeList(context);
                        if (m_ADSLogBuffer.length() > MAXSENDLENGTH) {
                            params.put("LOGFILE", m_ADSLogBuffer.substring(0, MAXSENDLENGTH));
                            m_ADSLogBuffer = m_ADSLogBuffer.substring(MAXSENDLENGTH);
                            sentLength[0] = MAXSENDLENGTH;
                        }
                        else {
                            sentLength[0] = m_ADSLogBuffer.length();
                            params.put("LOGFILE", m_ADSLogBuffer);
                            m_ADSLogBuffer = "";
                        }
                    }
                    else if (UseDirection == 22) {
                        params.put("ACTION", "LogAppend");
                        params.put("LOGNAME", m_ADSLogName);
                        if (m_ADSLogBuffer.length() > MAXSENDLENGTH) {
                            params.put("LOGFILE", m_ADSLogBuffer.substring(0, MAXSENDLENGTH));
                            m_ADSLogBuffer = m_ADSLogBuffer.substring(MAXSENDLENGTH);
                            sentLength[0] = MAXSENDLENGTH;
                        }
                        else {
                            params.put("LOGFILE", m_ADSLogBuffer);
                            sentLength[0] = m_ADSLogBuffer.length();
                            m_ADSLogBuffer = "";
                        }
                    }
                    else if (UseDirection == 3) {
                        params.put("ACTION", "LogSend");
                        params.put("LOGNAME", m_SysLogName);
                        m_SystemLogIndex = 0;
                        m_SysLogBuffer = FormatSystemLog(context);
                        if (m_SystemChunkRemaining > 0) {
                            params.put("LOGFILE", m_SysLogBuffer);
                            m_SysLogBuffer = "more";
                            sentLength[0] = m_SysLogBuffer.length();
                        }
                        else {
                            sentLength[0] = m_SysLogBuffer.length();
                            params.put("LOGFILE", m_SysLogBuffer);
                            m_SysLogBuffer = "";
                        }

                    }
                    else if (UseDirection == 33) {
                        params.put("ACTION", "LogAppend");
                        params.put("LOGNAME", m_SysLogName);
                        m_SysLogBuffer = FormatSystemLog(context);
                        if (m_SystemChunkRemaining > 0) {
                            params.put("LOGFILE", m_SysLogBuffer);
                            m_SysLogBuffer = "more";
                            sentLength[0] = m_SysLogBuffer.length();
                        }
                        else {
                            params.put("LOGFILE", m_SysLogBuffer);
                            sentLength[0] = m_SysLogBuffer.length();
                            m_SysLogBuffer = "";
                        }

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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

}
