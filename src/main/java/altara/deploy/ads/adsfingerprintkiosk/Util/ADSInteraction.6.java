package altara.deploy.ads.adsfingerprintkiosk.Util;

import altara.deploy.ads.adsfingerprintkiosk.ADSFingerprintKioskApp;
import altara.deploy.ads.adsfingerprintkiosk.MainActivity;
import altara.deploy.ads.adsfingerprintkiosk.R;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADSInteraction {
    // All static variables
    //region Local Variables
    static public int m_SQLSendStatus = 0;
    public static Context m_Context;

    private static String DBFILE = "ADS_Kiosk.DB";
    private static String DBPath = "AltaRa/";
    private static String FULL_DB_PATH = "";
    public static String m_FolderPath = "";
    public static String[] m_Filter;
    public static String[] m_Levels;

    public static String OPTION_COMPANYID = "CompanyID";
    //endregion

    //region LogFile Functions
    // Deletes the log file
    public static boolean ClearLog() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + ADSInteraction.DBPath);
        File file = new File(dir, "adslog.txt");
        if (file.exists()) {
            try {
                return file.delete();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Dumps every OPTIONS row as "Entry: Value", sorted by Entry, into a single log entry.
     */
    public static void WriteOptionsToLog(Context pContext) {
        String strBody = String.format("\nVersion: %s\n", R.string.app_version);

        Cursor cursor = null;
        try {
            SQLiteDatabase db = pContext.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            String strSQL = "select * from OPTIONS order by Entry";
            cursor = db.rawQuery(strSQL, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String strEntry = cursor.getString(cursor.getColumnIndex("Entry")).toString();
                        String strValue = cursor.getString(cursor.getColumnIndex("Value")).toString();
                        strBody += String.format("%s: %s\n", strEntry, strValue);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
            ADSLog(("--OPTIONS LISTING--"), strBody);
        }
        catch (Exception ex) {
            ADSLog("Write Options", ex.getMessage());
        }
        // Guards the error path, where the cursor may still be open. Calling close on an already
        // closed cursor has no effect.
        if (cursor != null) {
            cursor.close();
        }
    }


    // Writes to a log file for debugging
    public static void ADSLog(String strTag, String message) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + ADSInteraction.DBPath);
        File file = new File(dir, "adslog.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();                   // Create the new file
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        else {
            // check to see if over 9MB
            try {
                // Once the log passes 9,000,000 bytes, it is renamed with a timestamp prefix and a
                // fresh adslog.txt is started, so the older entries are kept in the renamed file.
                if (file.length() > 9000000) {
                    String strFile = getTimeStampShort() + "adslog.txt";
                    File newFile = new File(dir, strFile);
                    file.renameTo(newFile);                 // Rename it to new
                    file.createNewFile();                   // Create new file
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        BufferedWriter fbw = null;
        try {
            // Opened in append mode so that earlier entries stay in place. Each entry is written
            // as a date line followed by a "tag: message" line.
            fbw = new BufferedWriter(new FileWriter(file, true));
            String strText = String.format("%s: %s", strTag, message);
            Calendar calendar = Calendar.getInstance();                                                 // Grab the calendar
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");            // Create new format
            sdf.setCalendar(calendar);                                                                  // Set the calendar date
            String curDate = sdf.format(calendar.getTime());                                     // Get the date
            fbw.append(curDate);                                                                        // Append date/time
            fbw.newLine();                                                                              // Add new line
            fbw.append(strText);                                                                        // Add message
            fbw.newLine();                                                                              // Add new line
            fbw.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // Writes the entry only when the temperature log file has just been created
    public static void ADSTemperatureLog(String strTag, String message) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + ADSInteraction.DBPath);
        File file = new File(dir, "ADSTemperatureLog.txt");

        boolean blnNew = false;
        if (!file.exists()) {
            try {
                file.createNewFile();                   // Create the new file
                blnNew = true;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // blnNew is false if the file already existed or could not be created.
        if (blnNew) {
            BufferedWriter fbw = null;
            try {
                fbw = new BufferedWriter(new FileWriter(file, true));
                String strText = String.format("%s: %s", strTag, message);
                Calendar calendar = Calendar.getInstance();                                                 // Grab the calendar
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");            // Create new format
                sdf.setCalendar(calendar);                                                                  // Set the calendar date
                String curDate = sdf.format(calendar.getTime());                                     // Get the date
                fbw.append(curDate);                                                                        // Append date/time
                fbw.newLine();                                                                              // Add new line
                fbw.append(strText);                                                                        // Add message
                fbw.newLine();                                                                              // Add new line
                fbw.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }

    //endregion

    // region Database Functions
// Gets all the items for a profile (Group of buttons in a profile)
public static List<BadgeButtonInfo> GetProfileItems(Context pContext, String pProfileName) {
    // Default return list
    List<BadgeButtonInfo> list = new ArrayList<>();

    // Try and query the database.  If error, return default list
    Cursor cursor = null;
    try {
        // Open our SQL database and make a query of all items for this profile
        SQLiteDatabase db = pContext.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
        String strSQL = "SELECT * FROM BADGES WHERE Misc=?";
        cursor = db.rawQuery(strSQL, new String[]{pProfileName});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String strDesc = cursor.getString(cursor.getColumnIndex("Description")).toString();
                    String strVal = cursor.getString(cursor.getColumnIndex("BadgeID")).toString();
                    BadgeButtonInfo buttonInfo = new BadgeButtonInfo();
                    buttonInfo.Badge = strVal;
                    buttonInfo.Desc = strDesc;
                    list.add(buttonInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }
    catch (Exception ex) {
        ADSLog("Get Profile Items", ex.getMessage());
    }
    if (cursor != null) {
        cursor.close();
    }

    return list;
}

    // retrieves the employees in this group
    public static String GetFilterItems(Context pContext, String pBadgeKey) {
        // Default return string
        String strReturn = "";

        // Try and query the database.  If error, return default string
        Cursor cursor = null;
        try {
            // Open our SQL database and query the filter items for this key
            SQLiteDatabase db = pContext.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            String strSQL = "SELECT * FROM FILTER WHERE BadgeKey=? ORDER BY BadgeOrder";
            cursor = db.rawQuery(strSQL, new String[]{pBadgeKey});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String strBadge = cursor.getString(cursor.getColumnIndex("BadgeItem")).toString();
                        if (strBadge.compareTo("") != 0) {
                            strReturn += strBadge + ";";
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex) {
            ADSLog("Get Filter Items", ex.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }

        return strReturn;
    }

    public static void UpdateFilter(Context pContext, String pBadgeKey) {
        // retrieve the filters for the given badge
        String strFilter = GetFilterItems(pContext, pBadgeKey);
        // Tracks, for each of the 12 levels, whether its filter has already been reset during this
        // call.
        int[] arrLevelStatus = new int[12];
        for (int nIndex = 0; nIndex < arrLevelStatus.length; nIndex++) {
            //start the level status
            arrLevelStatus[nIndex] = 0;
        }
        // parse them out
        String[] arrFilters = strFilter.split(";");
        for (String strBadgeID : arrFilters) {
            if (strBadgeID.compareTo("") != 0) {
                String[] arrBadgeInfo = GetBadgeInfo(pContext, strBadgeID).split(";");
                int nLevel = -1;
                for (int nIndex = 0; nIndex < 12; nIndex++) {
                    // Index 5 of GetBadgeInfo's output is the Misc column. A badge is placed in
                    // the level whose m_Levels entry matches it. m_Levels and m_Filter must both
                    // hold at least 12 entries.
                    if (m_Levels[nIndex].compareTo(arrBadgeInfo[5]) == 0) {
                        nLevel = nIndex;
                        break;
                    }
                }
                // A badge whose Misc matches no level is skipped.
                if (nLevel != -1) {
                    // The first badge of a level resets that level's filter
                    if (arrLevelStatus[nLevel] == 0) {
                        arrLevelStatus[nLevel] = 1;
                        m_Filter[nLevel] = "";
                    }
                    m_Filter[nLevel] += strBadgeID + ";";
                }
            }
        }
    }

    // GEts information about a badge. returns values separated by ;
    public static String GetBadgeInfo(Context pContext, String pBadgeID) {
        // Default return string
        String strReturn = "";

        // Try and query the database.  If error, return default string
        Cursor cursor = null;
        try {
            // Open our SQL database and query this badge
            SQLiteDatabase db = pContext.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            String strSQL = "SELECT * FROM BADGES WHERE BadgeID=?";
            cursor = db.rawQuery(strSQL, new String[]{pBadgeID});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    strReturn = cursor.getString(cursor.getColumnIndex("Type1")).toString() + ";";
                    strReturn += cursor.getString(cursor.getColumnIndex("Type2")).toString() + ";";
                    strReturn += cursor.getString(cursor.getColumnIndex("BadgeID")).toString() + ";";
                    strReturn += cursor.getString(cursor.getColumnIndex("ButtonID")).toString() + ";";
                    strReturn += cursor.getString(cursor.getColumnIndex("Description")).toString() + ";";
                    strReturn += cursor.getString(cursor.getColumnIndex("Misc")).toString() + ";";
                    strReturn += cursor.getString(cursor.getColumnIndex("EmpTandem")).toString() + ";";
                }
                cursor.close();
            }
        }
        catch (Exception ex) {
            ADSLog("Get Badge Info", ex.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }

        return strReturn;
    }


    /**
     * Compares two 14-digit yyyyMMddHHmmss stamps and returns the gap in seconds, ignoring which
     * one is later. Returns -1 when either string fails IsNumeric.
     */
    public static int GetTimeDiff(String pString1, String pString2) {
        if (!IsNumeric(pString1) | !IsNumeric(pString2)) {
            return -1;
        }
        int nReturn = 0;
        // Date is different
        if (pString1.substring(0, 8).compareTo(pString2.substring(0, 8)) != 0) {
            nReturn = 86400 + 1;
        }
        if (nReturn == 0) {
            // Same date: each time of day is turned into seconds since midnight. For example,
            // 120000 gives 43200 and 113000 gives 41400, so the result is 1800.
            int n2Time = (Integer.parseInt(pString2.substring(8, 10)) * 3600);
            n2Time += (Integer.parseInt(pString2.substring(10, 12)) * 60);
            n2Time += Integer.parseInt(pString2.substring(12, 14));
            nReturn = Integer.parseInt(pString1.substring(8, 10)) * 3600;
            nReturn += Integer.parseInt(pString1.substring(10, 12)) * 60;
            nReturn += Integer.parseInt(pString1.substring(12, 14));
            nReturn = nReturn - n2Time;
            // Taking the absolute value makes the argument order irrelevant.
            if (nReturn < 0) {
                nReturn = nReturn * -1;
            }

        }
        return nReturn;
    }

    /**
     * Returns the BadgeID, or the Misc value when pGetBadgeID is false, from the first row with
     * this ButtonID. When no row matches or the query fails, the button ID itself is returned
     * unchanged.
     */
    public static String GetIDFromButton(Context pContext, String pButtonID, boolean pGetBadgeID) {
        // Default return string
        String strReturn = pButtonID;

        // Try and query the database.  If error, return default string
        Cursor cursor = null;
        try {
            // Open our SQL database and query the badge for this button
            SQLiteDatabase db = pContext.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            String strSQL = "SELECT * FROM BADGES WHERE ButtonID=?";
            cursor = db.rawQuery(strSQL, new String[]{pButtonID});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String strProfile = cursor.getString(cursor.getColumnIndex("Misc"));
                    String strBadge = cursor.getString(cursor.getColumnIndex("BadgeID"));
                    strReturn = strBadge;
                    if (!pGetBadgeID) {
                        strReturn = strProfile;
                    }
                }
                cursor.close();
            }
            db.close();
        }
        catch (Exception ex) {
            ADSLog("GetIDFromButton", ex.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }

        return strReturn;
    }

    /**
     * Counts distinct Misc values among rows whose Type1 is 'Employee'. Returns 0 on error or on a
     * non-numeric count.
     */
    public static int GetTotalEmployees() {
        // Default return value
        int nReturn = 0;

        // Get the number of unique "Misc" entries
        Cursor cursor = null;
        try {
            // Open our SQL database and count the distinct employees
            SQLiteDatabase db = m_Context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            String strSQL = "SELECT count( distinct Misc) as EmpCount FROM BADGES WHERE Type1='Employee'";
            cursor = db.rawQuery(strSQL, new String[]{});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String strID = cursor.getString(cursor.getColumnIndex("EmpCount")).toString();
                    if (IsNumeric(strID)) {
                        nReturn = Integer.parseInt(strID);
                    }
                }
                cursor.close();
            }
            db.close();
        }
        catch (Exception ex) {
            String strText = ex.getMessage();
            Toast.makeText(m_Context, strText, Toast.LENGTH_LONG);
            ADSLog("Get Total Employees", ex.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }
        return nReturn;
    }

    // Add a new template to the database
    public static boolean AddPendingTemplate(String pID) {
        try {
            SQLiteDatabase db = m_Context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            String strSQL = "insert into PENDING (TemplateID) VALUES(?)";
            db.execSQL(strSQL, new Object[]{pID});
            db.close();
        }
        catch (Exception ex) {
            Log.i("add pending", ex.getMessage());
        }
        return false;
    }

    // retrieves the pending templates
    public static int GetPendingTemplates(Context pContext) {
        // Default return value
        int nReturn = -1;

        // Try and query the database.  If error, return default value
        Cursor cursor = null;
        try {
            // Open our SQL database and count the pending templates
            SQLiteDatabase db = pContext.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            String strSQL = "SELECT count(*) as cnt FROM PENDING";
            cursor = db.rawQuery(strSQL, new String[]{});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    nReturn = cursor.getInt(cursor.getColumnIndex("cnt"));
                }
                cursor.close();
            }
        }
        catch (Exception ex) {
            Log.i("get pending count", ex.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }

        return nReturn;
    }

    /**
     * pContext must be a MainActivity, because the result is shown through its ShowMessage.
     */
    public static void RunShowPendingList(Context pContext) {
        // Default count and list
        int nReturn = 0;
        String strList = "";

        // Try and query the database.  If error, show what was read so far
        Cursor cursor = null;
        try {
            // Open our SQL database and query the pending templates
            SQLiteDatabase db = pContext.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            String strSQL = "SELECT * FROM PENDING";
            cursor = db.rawQuery(strSQL, new String[]{});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String strID = cursor.getString(cursor.getColumnIndex("TemplateID")).toString();
                        strList += strID + ",";
                        nReturn++;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex) {
            Log.i("Show Pending List", ex.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }

        // Show to the user
        String strMessage = String.format("Pending(%d): %s", nReturn, strList);
        ((MainActivity) pContext).ShowMessage(strMessage, 15000);
    }


    /**
     * pContext must be a MainActivity, because the result is shown through its ShowMessage.
     */
    public static void RunShowSensorList(Context pContext) {
        // Default count and list
        int nReturn = 0;
        String strList = "";

        // Try and query the database.  If error, show what was read so far
        Cursor cursor = null;
        try {
            // Open our SQL database and query the sensor templates
            SQLiteDatabase db = pContext.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            String strSQL = "SELECT * FROM SENSOR";
            cursor = db.rawQuery(strSQL, new String[]{});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String strID = cursor.getString(cursor.getColumnIndex("TemplateID")).toString();
                        strList += strID + ",";
                        nReturn++;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex) {
            Log.i("Show Sensor List", ex.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }

        // Show to the user
        String strMessage = String.format("ID's(%d): %s", nReturn, strList);
        ((MainActivity) pContext).ShowMessage(strMessage, 15000);
    }

    // Loads the templates from the files and sends them to the server
    public static void SendTemplateFiles(Context pContext) {
        // Nothing is sent, and m_SQLSendStatus is left unchanged, when no template server is
        // configured.
        if (!TemplateServerConfiged()) {
            return;
        }

        try {
            File filePath = new File(m_FolderPath + "/" + "Templates");
            File[] fileList = filePath.listFiles();
            for (File file : fileList) {
                if (file.getName().endsWith(".finger")) {
                    String strBadgeID = file.getName().replace(".finger", "");
                    SqlSaveData(strBadgeID);
                }
            }
        }
        catch (Exception ex) {
            ADSLog("Send All Templates", ex.getMessage());
        }


        m_SQLSendStatus = 0;
    }


    /**
     * Pushes every queued PENDING entry to the server. m_SQLSendStatus stays 1 while this runs and
     * is set back to 0 on every exit after it.
     */
    public static void SendPendingTemplates(Context pContext) {
        // All pending fingerprints that have not yet made it to the server
        Cursor cursor = null;
        try {
            // make sure servers configured before sending
            if (!TemplateServerConfiged()) {
                return;
            }

            m_SQLSendStatus = 1;
            SQLiteDatabase db = pContext.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            String strSQL = "SELECT * FROM PENDING";
            cursor = db.rawQuery(strSQL, new String[]{});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String strID = cursor.getString(cursor.getColumnIndex("TemplateID")).toString();
                        boolean blnResult = false;
                        // An empty TemplateID counts as done, so it is dropped from the queue
                        // without anything being sent.
                        if (strID.compareTo("") != 0) {
                            // A leading "-" marks a template to remove
                            if (strID.startsWith("-")) {
                                blnResult = SqlRemoveData(strID.substring(1));
                            }
                            else {
                                blnResult = SqlSaveData(strID);
                            }
                        }
                        else {
                            blnResult = true;
                        }
                        // If successfull, Delete the item
                        if (blnResult) {
                            String strDelete = "DELETE FROM PENDING WHERE TemplateID=?";
                            db.execSQL(strDelete, new Object[]{strID});
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex) {
            m_SQLSendStatus = 0;
            Log.i("Send Templates", ex.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }

        // Done
        m_SQLSendStatus = 0;
    }


    // counts the total number of templates on the machine
    public static int GetTotalTemplates() {
        // Default return value
        int nReturn = 0;

        // Check the template files and get the total number
        File filePath = new File(m_FolderPath + "/" + "Templates");
        File[] fileList = filePath.listFiles();
        for (File file : fileList) {
            if (file.getName().endsWith(".finger")) {
                nReturn++;
            }
        }

        return nReturn;
    }
    //endregion

    // Uploads the database file to the server
    private static void uploadDatabaseToServer(Context context, final String prmFileName, final Uri prmUrlFile) {
        RequestQueue requestQueue = ADSFingerprintKioskApp.getInstance().getRequestQueue();
        final String url = "https://www.kiosk-vendor.example/zInterface/adsfp_uploaddatabase.aspx";

        // The file's bytes are read only when Volley builds the request body, not at the time this
        // method is called.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String responseString = new String(response.data);
                        try {
                            // The upload counts as successful only when the response body contains
                            // "SUCCESS". Any other reply is written to the log.
                            if (responseString.contains("SUCCESS")) {
                                ((MainActivity) context).SetMessageText("Database has been uploaded successfully!");
                                ((MainActivity) context).SetDelay(3);
                                Log.i("Messsage", "");
                            }
                            else {
                                Log.i("Unexpected", "");
                                ADSLog("Send DB Error Response", responseString);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ADSLog("volley error response", error.getMessage());
                        Log.i("Error", "");
                        error.printStackTrace();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("strFileName", prmFileName);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                byte[] byteArrayData = getByteArray(prmUrlFile);

                params.put("employee", new DataPart(prmFileName, byteArrayData, "application/*"));
                return params;
            }
        };
        //adding the request to volley
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(volleyMultipartRequest);
    }


    public static void StartUploadDatabase(Context context) {
        // The database file is read from external storage under DBPath, not from the app's private
        // database folder.
        String strDBPath = Environment.getExternalStorageDirectory() + "/" + ADSInteraction.DBPath + ADSInteraction.DBFILE;
        String strCreateDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String strUniqueName = GetOption(context, OPTION_COMPANYID) + "_" + GetSerialID() + "_" + strCreateDate;
        String strFileSource = GetOption(context, OPTION_COMPANYID) + "_" + GetDeviceName(context, true) + "_" + strCreateDate;
        // Colons are stripped from the upload name because the device name may contain them.
        strFileSource = strFileSource.replace(":", "");
        File f = new File(strDBPath);
        Uri file = Uri.fromFile(f);

        uploadDatabaseToServer(context, strFileSource, file);
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. The returned array is empty when
     * nothing could be read.
     */
    public static byte[] getByteArray(Uri prmUrlFile) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(prmUrlFile.getPath()));
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        byte[] buf = new byte[1024];
        try {
            for (int readNum; (readNum = fis.read(buf)) != -1; ) {
                bos.write(buf, 0, readNum); // Writes the bytes read so far to the byte array output stream
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

        byte[] bytes = bos.toByteArray();
        return bytes;
    }
}
