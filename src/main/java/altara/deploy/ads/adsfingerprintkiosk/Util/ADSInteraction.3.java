package altara.deploy.ads.adsfingerprintkiosk.Util;

import altara.deploy.ads.adsfingerprintkiosk.ADSFingerprintKioskApp;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.util.Base64;

public class ADSInteraction {

    public static String m_FolderPath = "";
    public static List<String> m_ReceivedTemplateList;
    public static int m_SQLGetStatus = 0;
    public static Context m_Context;
    private static String FULL_DB_PATH = "";

    public static String OPTION_COMPANYID = "CompanyID";
    public static String OPTION_WEBFOLDER = "Folder";
    public static String OPTION_DATABASENAME = "Database";
    public static String OPTION_TEMPLATESYNC = "TEMPLATESYNC";

    public static List<EmpClockStatusItem> GetLocalPendingEmpStatus(Context context) {
        List<EmpClockStatusItem> results = new ArrayList<EmpClockStatusItem>();

        Cursor rs = null;
        try {
            SQLiteDatabase db = context.openOrCreateDatabase(FULL_DB_PATH, context.MODE_PRIVATE, null);
            String Query = "select * from EmployeeClockStatus where Sent=0";
            rs = db.rawQuery(Query, null);
            if ((rs != null)) {
                if (rs.moveToFirst()) {
                    do {
                        results.add(
                                new EmpClockStatusItem(rs.getString(rs.getColumnIndex("EmployeeID")).toString(),
                                        rs.getString(rs.getColumnIndex("EmpStatus")).toString(),
                                        rs.getString(rs.getColumnIndex("TimeStamp")).toString()));
                    }
                    while (rs.moveToNext());
                    rs.close();
                }
            }
            db.close();
        } catch (Exception exc) {
            ADSLog("Get Local Pending Status", exc.getMessage());
        }
        if (rs != null) rs.close();

        return results;
    }

    public static String GetLocalEmpStatus(Context context, String empid, String empstatus) {
        String result = "";
        Cursor rs = null;

        try {
            SQLiteDatabase db = context.openOrCreateDatabase(FULL_DB_PATH, context.MODE_PRIVATE, null);
            String Query = "select * from EmployeeClockStatus where EmployeeID=? and EmpStatus=?";
            rs = db.rawQuery(Query, new String[]{empid, empstatus});
            if ((rs != null)) {
                if (rs.moveToFirst()) {
                    result = rs.getString(rs.getColumnIndex("TimeStamp")).toString();
                }
                rs.close();
            }
            db.close();
        } catch (Exception exc) {
            ADSLog("Get Local Status", exc.getMessage());
        }
        if (rs != null) rs.close();

        return result;
    }

    public static String SqlGetEmpStatus(Context context, String empid, String status) {
        String result = "";

        Connection con = null;

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            String strConnString = BuildConnectionString();
            if (!TemplateServerConfiged()) {
                return "NO CONNECTION";
            }
            DriverManager.setLoginTimeout(2);
            con = DriverManager.getConnection(strConnString);
            Log.w("Connection", "open");
            String Query = "select * from EmployeeClockStatus where EmployeeID=? and EmpStatus=?";
            PreparedStatement preparedStatement = con.prepareStatement(Query);
            preparedStatement.setString(1, empid);
            preparedStatement.setString(2, status);
            ResultSet rs = preparedStatement.executeQuery();

            if (rs.next()) {
                result = rs.getString("TimeStamp").trim();
            } else {
                result = "NOT FOUND";
            }
            preparedStatement.close();
            con.close();
        } catch (Exception exc) {
            result = "ERROR";
            Log.w("Error connection", "" + exc.getMessage());
            ADSLog("Get Status", "" + exc.getMessage());
        }
        finally {
            try {
                if ((con != null) && (!con.isClosed())) {
                    con.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String GetLocalLastEmpStatus(Context context, String empid) {
        String result = "ERROR";
        Cursor rs = null;

        try {
            SQLiteDatabase db = context.openOrCreateDatabase(FULL_DB_PATH, context.MODE_PRIVATE, null);
            String Query = "select * from EmployeeClockStatus where EmployeeID=? and TimeStamp=(select MAX(TimeStamp) as ts from EmployeeClockStatus where EmployeeID=?)";
            rs = db.rawQuery(Query, new String[]{empid, empid});
            if ((rs != null)) {
                if (rs.moveToFirst()) {
                    result = rs.getString(rs.getColumnIndex("EmpStatus")).toString().trim();
                    result = result + ";" + rs.getString(rs.getColumnIndex("TimeStamp")).toString().trim();
                }
                rs.close();
            }
            db.close();
        } catch (Exception exc) {
            result = "ERROR";
            ADSLog("Get Local Status", exc.getMessage());
        }
        if (rs != null) rs.close();
        return result;
    }

    public static String SqlGetLastEmpStatus(Context context, String empid) {
        String result = "";

        Connection con = null;

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            String strConnString = BuildConnectionString();
            if (!TemplateServerConfiged()) {
                return "NO CONNECTION";
            }
            DriverManager.setLoginTimeout(2);
            con = DriverManager.getConnection(strConnString);
            Log.w("Connection", "open");
            String Query = "select * from EmployeeClockStatus where EmployeeID=? and TimeStamp=(select MAX(TimeStamp) as ts from EmployeeClockStatus where EmployeeID=?)";
            PreparedStatement preparedStatement = con.prepareStatement(Query);
            preparedStatement.setString(1, empid);
            preparedStatement.setString(2, empid);
            ResultSet rs = preparedStatement.executeQuery();

            if (rs.next()) {
                result = rs.getString("EmpStatus").trim();
                result = result + ";" + rs.getString("TimeStamp").trim();
            } else {
                result = "NOT FOUND";
            }
            preparedStatement.close();
            con.close();
        } catch (Exception exc) {
            result = "ERROR";
            Log.w("Error connection", "" + exc.getMessage());
            ADSLog("Get Status", "" + exc.getMessage());
        }
        finally {
            try {
                if ((con != null) && (!con.isClosed())) {
                    con.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static int SqlGetTemplates(Context context) {

        Connection con = null;
        try {
            if (!TemplateServerConfiged()) {
                return -1;
            }
            m_SQLGetStatus = 1;

            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            String strConnString = BuildConnectionString();
            DriverManager.setLoginTimeout(2);
            con = DriverManager.getConnection(strConnString);
            m_ReceivedTemplateList = new ArrayList<String>();
        } catch (Exception exc) {
            m_SQLGetStatus = 0;
            ADSLog("Get Templates", exc.getMessage());
            return -1;
        }
        int nCount = 0;

        try {
            if (con != null) {
                String Query = " select * from EmployeeFingerTemplates ";
                Statement statement = con.createStatement();
                ResultSet rs = statement.executeQuery(Query);

                while (rs.next()) {
                    String ID = rs.getString(1).trim();
                    ByteBuffer bb = ByteBuffer.wrap(rs.getBytes(2));
                    String filename = m_FolderPath + "/Templates/" + ID + ".finger";
                    FileOutputStream outStream = new FileOutputStream(filename);
                    outStream.write(bb.array());
                    outStream.close();
                    m_ReceivedTemplateList.add(ID);
                    ++nCount;
                }
                m_SQLGetStatus = 0;
                ADSLog("Get Templates", "sync complete");
                String templateTimeStamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Timestamp(System.currentTimeMillis()));
                SetOption(context, OPTION_TEMPLATESYNC, templateTimeStamp);
                con.close();
            }
        } catch (Exception exc) {
            m_SQLGetStatus = 0;
        }
        finally {
            try {
                if ((con != null) && (!con.isClosed())) {
                    con.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return nCount;
    }

    public static String ProcessPrompt(Context context, String strPrompt, String strEmployeeID) {
        String out = "";
        String login = SqlGetEmpStatus(context, strEmployeeID, "EMP_LOGIN").trim();
        int nSeconds = 0;
        int nHours = 0;
        int nMinutes = 0;
        String logout = getTimeStampShort();
        String strTime = "";
        if (login.compareTo("NOT FOUND") == 0) {
            login = "NO LOGIN FOUND";
        } else if (login.compareTo("ERROR") == 0) {
            login = "????";
        } else {
            nSeconds = GetTimeDiff(logout, login);
            login = TimeStampToHHMMSS(login);
        }
        logout = TimeStampToHHMMSS(logout);

        while (nSeconds >0) {
            if (nSeconds>=3600) {
                ++nHours;
                nSeconds-=3600;
                continue;
            }
            else if (nSeconds>=60) {
                nSeconds-=60;
                ++nMinutes;
                continue;
            }
            break;
        }
        // a negative difference is shown as zero seconds
        strTime = String.format("%d:%02d:%02d", nHours, nMinutes, Math.max(nSeconds, 0));

        out = strPrompt.replace("[LOGIN]",login).replace("[LOGOUT]", logout).replace("[HOURS]", strTime);
        return out;
    }

    public static ArrayList<String> GetTemplateListFromLog() {
        ArrayList<String> strList = new ArrayList<String>();

        try {
            BufferedReader in = new BufferedReader(new BufferedReader(new FileReader(m_FolderPath + "/Templates/badgelist.log")));
            String line = in.readLine();
            if (line == null) {
                line = "";
            }
            in.readLine();

            in.close();
            String[] strRes = line.split("x");
            for (int i = 0; i < strRes.length; i++) {
                strList.add(Utils.removeLastCharacter(strRes[i].trim()));
            }
        }
        catch (Exception exc) {
        }
        return strList;
    }

    public static ArrayList<String> GetTemplateList() {
        ArrayList<String> strList = new ArrayList<String>();

        try {
            File f = new File(m_FolderPath + "/Templates");
            File file[] = f.listFiles();
            for (File fInfo : file) {
                if (fInfo.getName().endsWith(".finger")) {
                    strList.add(fInfo.getName().replace(".finger", ""));
                }
            }
        }
        catch (Exception exc) {
            ADSLog("Find all Template files", exc.getMessage());
        }

        return strList;
    }

    public static byte[] base64Decode(String strData) {
        return Base64.decodeBase64(strData.getBytes());
    }

    public static String base64Encode(byte[] encodeData, int nDataLen) {
        byte[] outData = Base64.encodeBase64(Arrays.copyOfRange(encodeData, 0, nDataLen));
        String strData = new String(outData);
        return strData;
    }

    public static boolean SqlRemoveData(String strEmployeeID) {
        if (!TemplateServerConfiged()) {
            return false;
        }
        Connection con = null;
        boolean result = false;

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            String strConnString = BuildConnectionString();
            DriverManager.setLoginTimeout(2);

            con = DriverManager.getConnection(strConnString);
            String Query = "delete from EmployeeFingerTemplates Where EmployeeID=?";
            PreparedStatement preparedStatement = con.prepareStatement(Query);

            preparedStatement.setString(1, strEmployeeID);
            preparedStatement.execute();
            con.close();
            result = true;
        } catch (Exception exc) {
            Log.w("Error connection", "" + exc.getMessage());
            ADSLog("Error connection", "" + exc.getMessage());
        }
        finally {
            try {
                if ((con != null) && (!con.isClosed())) {
                    con.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean SqlSaveData(String strEmployeeID) {
        if (!TemplateServerConfiged()) {
            return false;
        }
        Connection con = null;
        boolean result = false;
        boolean bSaved = true;
        ByteBuffer bb = null;
        boolean bReadFile = false;

        try {
            byte[] byteData = IOUtils.readFile(m_FolderPath + "/Templates/" + strEmployeeID + ".finger");
            bb = ByteBuffer.wrap(byteData);
            bReadFile = true;
        } catch (Exception exc) {
            // template file missing or unreadable: nothing to upload
        }

        if (bReadFile) {
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                String strConnString = BuildConnectionString();
                DriverManager.setLoginTimeout(2);

                con = DriverManager.getConnection(strConnString);
                if (bb != null) {
                    byte[] receiveData = new byte[bb.remaining()];
                    bb.get(receiveData);

                    String Query = "delete from EmployeeFingerTemplates Where EmployeeID=?";
                    PreparedStatement preparedStatement = con.prepareStatement(Query);
                    preparedStatement.setString(1, strEmployeeID);

                    preparedStatement.execute();

                    Query = "insert into EmployeeFingerTemplates (EmployeeID, TemplateData) values(?, ?)";
                    preparedStatement = con.prepareStatement(Query);

                    preparedStatement.setString(1, strEmployeeID);
                    preparedStatement.setBytes(2, receiveData);
                    preparedStatement.execute();

                }
                else {
                    bSaved = false;
                }
                con.close();
                result = bSaved;
            } catch (Exception exc) {
                Log.w("Error connection", "" + exc.getMessage());
                ADSLog("Error connection", "" + exc.getMessage());
            }
            finally {
                try {
                    if ((con != null) && (!con.isClosed())) {
                        con.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static boolean SqlSavePrompts(Context context, String strEmployeeID, String strSignatureFile, String[] results) {
        if (!TemplateServerConfiged()) {
            return false;
        }
        Connection con = null;
        boolean result = false;
        ByteBuffer bb = null;
        boolean bReadSignature = false;

        try {
            if (strSignatureFile.compareTo("")!=0) {
                byte[] byteData = IOUtils.readFile(strSignatureFile);
                bb = ByteBuffer.wrap(byteData);
            }
            bReadSignature = true;
        } catch (Exception exc) {
            // signature file unreadable: responses are not sent
        }

        if (bReadSignature) {
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                String strConnString = BuildConnectionString();
                DriverManager.setLoginTimeout(2);

                con = DriverManager.getConnection(strConnString);
                byte[] signatureData = null;
                if (bb != null) {
                    signatureData = new byte[bb.remaining()];
                    bb.get(signatureData);
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String logDate = simpleDateFormat.format(new Timestamp(System.currentTimeMillis()));

                String Query = "insert into EmployeePromptResponses (EmployeeID, LogDate, Response1, Response2, Response3, Signature) values(?,?,?,?,?,?)";
                PreparedStatement preparedStatement = con.prepareStatement(Query);

                preparedStatement.setString(1, strEmployeeID);
                preparedStatement.setString(2, logDate);
                preparedStatement.setString(3, results[0]);
                preparedStatement.setString(4, results[1]);
                preparedStatement.setString(5, results[2]);
                preparedStatement.setBytes(6, signatureData);
                preparedStatement.execute();

                con.close();
                result = true;
            } catch (Exception exc) {
                Log.w("Error connection", "" + exc.getMessage());
                ADSLog("Error connection", "" + exc.getMessage());
            }
            finally {
                try {
                    if ((con != null) && (!con.isClosed())) {
                        con.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static void EmpStatusOnline(final Context context, final String empID, final String empStatus, final String strAction) {

        RequestQueue mRequestQueue = ADSFingerprintKioskApp.getInstance().getRequestQueue();
        final boolean isSending = (strAction.compareTo("SETSTATUS") == 0)?true:false;
        final String strDBName = ADSInteraction.GetOption(m_Context, ADSInteraction.OPTION_DATABASENAME);

        if (!TemplateServerConfiged()) {
            return;
        }

        String strUrl = "https://api.timeclock-service.example/zInterface/TimeClockEmployeeStatusAPI.aspx";
        StringRequest mStringRequest = new StringRequest(com.android.volley.Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.indexOf("SUCCESS") == 0) {
                    if (isSending) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String err = error.getMessage();
                ADSLog("Sync Listener Error", err);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                GetOption(context, OPTION_WEBFOLDER);

                GetOption(context, OPTION_COMPANYID);

                params.put("ACTION", strAction);
                params.put("EmployeeID", empID);
                params.put("EmpStatus", empStatus);
                params.put("DBName", strDBName);
                String currentTime = getTimeStampShort();
                params.put("TimeStamp", currentTime);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };
        mRequestQueue.add(mStringRequest);
    }
}
