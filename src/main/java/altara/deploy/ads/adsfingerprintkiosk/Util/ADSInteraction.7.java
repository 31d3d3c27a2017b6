package altara.deploy.ads.adsfingerprintkiosk.Util;

import altara.deploy.ads.adsfingerprintkiosk.MainActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Static helpers over the kiosk's SQLite database and log files. Every database method opens the
 * file at FULL_DB_PATH, so that path must be set before any of them is called.
 */
public class ADSInteraction {
    /**
     * Chunk size, in bytes, that FormatSystemLog returns per call.
     */
    public static int MAXSENDLENGTH = 1000000;
    /**
     * Needed by ResetAllData and GetSerialID, which read options through it rather than through
     * their context argument.
     */
    public static Context						m_Context = null;
    private static String DBPath 				= "AltaRa/";
    private static String FULL_DB_PATH 			= "";
    /**
     * Chunk counter for FormatSystemLog. Zero means the next call rebuilds the combined log and
     * returns the first chunk.
     */
    public static int							m_SystemLogIndex = 0;
    public static int							m_SystemChunkRemaining = 0;

    /**
     * Filled by LoadLevels at indexes 0 to 11, so it must be allocated with at least 12 entries
     * first.
     */
    public static String[]						m_Levels;
    public static String 						OPTION_DEVICENAME 			= "DeviceName";
    public static String						OPTION_DEVICENAMEALTERNATE 	= "DeviceNameAlternate";
    public static String 						OPTION_RECOVEREDDATA 				= "RECOVERY";

    /**
     * Tries the input as-is against Misc, then as a 6-character BadgeID. Only rows whose Type1 is
     * EMPLOYEE count. If nothing matches, an empty ADSBadges is returned, never null.
     */
    public static ADSBadges FindBadgeFromEither(Context context, String MiscOrBadgeID){
        SQLiteDatabase db = null;
        Cursor rs = null;
        ADSBadges aBadge = new ADSBadges();
        String sSQL = "";
        String sMiscOrBadgeID = MiscOrBadgeID;
        try {
            String dbFilename = FULL_DB_PATH;
            db = context.openOrCreateDatabase(dbFilename, 0, null);
            // *** BADGE ***
            while (sMiscOrBadgeID.length() < 6){
                sMiscOrBadgeID = "0" + sMiscOrBadgeID;
            }
            String sBadgeID = sMiscOrBadgeID;
            // Longer input keeps only its last 6 characters, so "12345678" becomes "345678".
            if (sBadgeID.length() > 6){
                sBadgeID = sBadgeID.substring(sBadgeID.length() - 6);
            }
            String args[] = new String[1];
            for (int i=0;i<2;i++){
                if (i == 0){
                    // The Misc lookup uses the unpadded input, so leading zeros must match the
                    // stored value exactly.
                    args[0] = MiscOrBadgeID;
                    sSQL = "SELECT * FROM BADGES WHERE Misc=?";
                }
                else{
                    args[0] = sBadgeID;
                    // *** SWIPE ***
                    sSQL = "SELECT * FROM BADGES WHERE BadgeID=?";
                }
                rs = db.rawQuery(sSQL, args);
                if (rs != null) {
                    if (rs.moveToFirst()) {
                        do {
                            String sTempType1 = rs.getString(rs.getColumnIndex("Type1")).toString();
                            if (sTempType1.compareToIgnoreCase("EMPLOYEE") == 0){
                                aBadge.Misc = rs.getString(rs.getColumnIndex("Misc"));
                                aBadge.Badge = rs.getString(rs.getColumnIndex("BadgeID"));
                                aBadge.Button = rs.getString(rs.getColumnIndex("ButtonID"));
                                // Setting i past the loop bound skips the BadgeID query once a
                                // Misc match is found.
                                i = 3; // end for
                                break;
                            }
                        }
                        while (rs.moveToNext());
                    }
                    rs.close();
                }
            }
        }
        catch (Exception e) {
            ADSLog("Find Badge", e.getMessage());
        }
        if (rs != null){
            rs.close();
        }
        return aBadge;
    }

    /**
     * Returns 1 for EmpStatus 1, -1 for EmpStatus 0, 0 for other status values or no match, and
     * 101 when only the ButtonID lookup matches. On any match it writes the row into m_MyEmployee,
     * so context must be a MainActivity.
     */
    public static int GetEmpStatus(Context context, String sBadgeID, boolean toBadgeOnly, String sConfirmBadgeID){
        int iOut = 0;
        boolean bStatusFound = false;
        // Confirmation badge padded to 6 digits
        String sNameCheck = sConfirmBadgeID;
        // The confirmation ID is padded to 6 characters so it can be compared with BadgeID. An
        // empty value becomes "000000".
        while (sNameCheck.length() < 6){ sNameCheck = "0" + sNameCheck; }
        String sNameCheckB = sBadgeID;
        SQLiteDatabase db = null;
        Cursor rs = null;
        try {
            db = context.openOrCreateDatabase(FULL_DB_PATH, 0, null);
            String sSQL;
            if (toBadgeOnly){
                sSQL = "SELECT * FROM BADGES WHERE BadgeID=?";
            }
            else{
                sSQL = "SELECT * FROM BADGES WHERE Misc=?";
            }
            rs = db.rawQuery(sSQL, new String[]{sBadgeID});
            if (rs != null) {
                int iTries = 2;
                // Runs at most twice. Only the first pass, when iTries is 1, applies the
                // confirmation check. A second pass runs only if no EMPLOYEE row was seen.
                while (true){
                    iTries--;
                    if (rs.moveToFirst()) {
                        do {
                            String sTempType1 = rs.getString(rs.getColumnIndex("Type1")).toString();
                            if (sTempType1.compareToIgnoreCase("EMPLOYEE") == 0){
                                int iEmpStatus = rs.getInt(rs.getColumnIndex("EmpStatus"));
                                int iEmpSequence = rs.getInt(rs.getColumnIndex("EmpSequence"));
                                String sEmpID = rs.getString(rs.getColumnIndex("EmpTandem")).toString();
                                String sName = rs.getString(rs.getColumnIndex("Description")).toString();
                                String sMisc = rs.getString(rs.getColumnIndex("Misc"));
                                String sRowBadgeID = rs.getString(rs.getColumnIndex("BadgeID"));
                                String sButtonID = rs.getString(rs.getColumnIndex("ButtonID"));
                                int iNoFinger = rs.getInt(rs.getColumnIndex("NoFinger"));
                                boolean bSupervisor = rs.getInt(rs.getColumnIndex("bSupervisor")) == 1;

                                bStatusFound = true;
                                // bStatusFound is set before the confirmation check, so a row that
                                // fails the check still decides the result.
                                if (iEmpStatus == 1){
                                    iOut = 1;
                                }
                                else if (iEmpStatus == 0){
                                    iOut = -1;
                                }
                                String sSettingsTandem = GetOption(context, "HomeCrew");
                                if (sSettingsTandem.compareToIgnoreCase(sEmpID) != 0){
                                    iOut += 0;
                                }
                                ((MainActivity)context).m_MyEmployee.EmployeeTandem = sEmpID;
                                ((MainActivity)context).m_MyEmployee.EmployeeName = sName;
                                ((MainActivity)context).m_MyEmployee.EmployeeButton = sButtonID;
                                ((MainActivity)context).m_MyEmployee.EmployeeBadge = sRowBadgeID;
                                ((MainActivity)context).m_MyEmployee.EmployeeID = sMisc;
                                ((MainActivity)context).m_MyEmployee.EmployeeNoFinger = iNoFinger;
                                ((MainActivity)context).m_MyEmployee.EmployeeSequence = iEmpSequence;
                                ((MainActivity)context).m_MyEmployee.EmployeeSupervisor = bSupervisor;
                                ((MainActivity)context).SetMessageText(String.format("%s (%s)", sName, sBadgeID));

                                // *** CONFIRM
                                if (iTries == 1){
                                    if (sRowBadgeID.compareTo(sNameCheck) != 0){
                                        // Inside do-while, continue jumps to moveToNext, so the
                                        // next row is examined.
                                        continue;
                                    }
                                }
                                break;
                            }
                        } while (rs.moveToNext());
                    }
                    if ((iTries <= 0) || (bStatusFound)){
                        break;
                    }
                }
                rs.close();
            }
            if (!bStatusFound){
                // TRY BUTTONID
                while (sNameCheckB.length() < 12){
                    sNameCheckB = "0" + sNameCheckB;
                }
                String args[] = new String[1];
                args[0] = sNameCheckB;
                sSQL = "SELECT * FROM BADGES WHERE ButtonID=?";
                rs = db.rawQuery(sSQL, args);
                if (rs != null) {
                    if (rs.moveToFirst()) {
                        // Only the first ButtonID row is used, whatever its Type1. Status,
                        // sequence and finger fields are not updated on this path.
                        String sName = rs.getString(rs.getColumnIndex("Description")).toString();
                        String sMisc = rs.getString(rs.getColumnIndex("Misc"));
                        String sRowBadgeID = rs.getString(rs.getColumnIndex("BadgeID"));
                        String sButtonID = rs.getString(rs.getColumnIndex("ButtonID"));
                        ((MainActivity)context).m_MyEmployee.EmployeeName = sName;
                        ((MainActivity)context).m_MyEmployee.EmployeeButton = sButtonID;
                        ((MainActivity)context).m_MyEmployee.EmployeeID = sMisc;
                        ((MainActivity)context).m_MyEmployee.EmployeeBadge = sRowBadgeID;
                        iOut = 101;
                    }
                    rs.close();
                }
            }
            db.close();
        }
        catch (Exception e) {
            ADSLog("Get Emp Status", e.getMessage());
        }
        if (rs != null){
            rs.close();
        }
        return iOut;
    }

    /**
     * Builds an upload text of one header line plus one "timestamp AD value" line per RAWDATA row,
     * in ID order. Afterwards every row is marked Sent.
     */
    public static String GetAllRawData(Context context){
        String sOut = "";
        SQLiteDatabase db = null;
        Cursor rs = null;
        try {
            String dbFilename = FULL_DB_PATH;
            db = context.openOrCreateDatabase(dbFilename, 0, null);
            // In SQLite, substr with start 0 yields one character fewer than the length, so at
            // most 15 characters are kept. A 14-digit timestamp passes through whole.
            String sSQL = "SELECT substr(TimeStamp,0,16) as TimeStamp, Value FROM RAWDATA ORDER BY ID";
            rs = db.rawQuery(sSQL, null);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setCalendar(cal);
            cal.setTime(cal.getTime());
            String sNow = sdf.format(cal.getTime());
            String sVendor = "0 00";
            // Header layout is "H ", then the 14-digit local time immediately followed by "0 00",
            // then a space and the device name with spaces left unchanged.
            String sHeader = String.format("H %s%s %s\n", sNow, sVendor, GetDeviceName(context, false));
            sOut += sHeader;
            if (rs != null) {
                if (rs.moveToFirst()) {
                    do {
                        String sTimeStamp;
                        String sValue;
                        sTimeStamp = rs.getString(rs.getColumnIndex("TimeStamp")).toString();
                        sTimeStamp += " " + "AD" + " ";
                        sValue = rs.getString(rs.getColumnIndex("Value")).toString();
                        sTimeStamp += sValue;
                        sTimeStamp += "\n";
                        sOut += sTimeStamp;
                    }
                    while (rs.moveToNext());
                }
                rs.close();
            }
            // This runs only after the whole text is built. If an earlier exception skips it,
            // nothing is marked.
            db.execSQL("update RAWDATA set Sent=1");
            db.close();
        }
        catch (Exception e) {
            ADSLog("Get All Raw Data", e.getMessage());
        }
        if (rs != null){
            rs.close();
        }
        return sOut;
    }

    /**
     * Clears the Sent flag so rows are offered again. With bDateRestricted, only rows newer than
     * local midnight seven days ago are cleared. Returns false on any error.
     */
    public static boolean ResetAllData(Context context, boolean bDateRestricted){
        boolean bOut = false;
        SQLiteDatabase db = null;
        String sSQL = "";
        try {
            String dbFilename = FULL_DB_PATH;
            db = context.openOrCreateDatabase(dbFilename, 0, null);
            // The literal 000000 in the pattern makes the cutoff midnight of that day.
            SimpleDateFormat longToTime = new SimpleDateFormat("yyyyMMdd000000");
            java.sql.Date dt = new java.sql.Date(System.currentTimeMillis());
            long offset = 1000L*60*60*24*7;
            dt.setTime(dt.getTime() - offset);
            String sSentTimeStamp = longToTime.format(dt);

            if (bDateRestricted){
                // Comparing text works only because TimeStamp uses the same fixed-width
                // yyyyMMddHHmmss form. A cutoff of "...03000000" selects every later row.
                sSQL = "update RAWDATA set Sent=0 WHERE TimeStamp>'" + sSentTimeStamp + "'";
            }
            else{
                sSQL = "update RAWDATA set Sent=0";
            }
            db.execSQL(sSQL);
            db.close();
            bOut = true;
            // Set only after the update succeeds, using m_Context rather than the context
            // argument.
            SetOption(m_Context, OPTION_RECOVEREDDATA, "TRUE");
        }
        catch (Exception e) {
        }
        return bOut;
    }

    /**
     * Rebuilds SystemLog_Send.txt by concatenating every file in the Logs folder in name order.
     * Each file is wrapped in a BEGIN marker, and a single END marker closes the whole output.
     */
    public static void CombineSystemLogs(Context context){
        String sPathOut = Environment.getExternalStorageDirectory() + "/" + "SystemLog_Send.txt";
        File fNewFile = null;
        try {
            // delete
            fNewFile = new File(sPathOut);
            if (fNewFile.exists()){
                // Cleared first, so a failed merge leaves no stale combined file behind.
                fNewFile.delete();
                Toast.makeText(context, "log file cleared", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e){
            ADSLog("Delete Merged Log", e.getMessage());
        }
        try {
            Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sPathOut), "UTF-8"));
            File dir = new File(Environment.getExternalStorageDirectory() + "/Logs");
            File[] directoryListing = dir.listFiles();
            // Sorting by file name sets the order of the merged output.
            Arrays.sort(directoryListing);
            byte buf[] = new byte[10000000];

            for (int q = 0; q < directoryListing.length; ++q){
                ADSLog(String.format("File %d", q+1), directoryListing[q].getName());
                File f1 = new File(directoryListing[q].getAbsolutePath());
                FileInputStream in = new FileInputStream(f1);
                long len1 = f1.length();
                ADSLog(String.format("File %d", q+1), String.format("%d", len1));

                writer.write("**** BEGIN LOG FILE: " + directoryListing[q].getName() + "****\n");
                // The buffer is zeroed before each read. The trim on the decoded text then drops
                // the unused zero bytes at the tail.
                Arrays.fill(buf, (byte)0);
                int len = 0;
                do{
                    len = in.read(buf);
                    if (len >= 0){
                        ((MainActivity)context).SetMessageText(String.format("Reading Log File %d/%d", q+1, directoryListing.length));
                        writer.write(new String(buf, "UTF-8").trim());
                    }
                    Arrays.fill(buf, (byte)0);
                }
                while (len >= buf.length);
                in.close();
            }
            writer.write("**** END LOG FILE:\n");
            writer.close();
        }
        catch (Exception e){
            ADSLog("Combine Logs", e.getMessage());
        }
    }

    /**
     * Returns the next MAXSENDLENGTH bytes of the combined log and advances m_SystemLogIndex. The
     * caller must reset the index to 0 to start over.
     */
    public static String FormatSystemLog(Context context){
        String sOut = "";
        String sPathOut = Environment.getExternalStorageDirectory() + "/" + "SystemLog_Send.txt";
        if (m_SystemLogIndex == 0){
            CombineSystemLogs(context);
        }
        m_SystemLogIndex++;
        File fNewFile = null;
        int iStartIndex = m_SystemLogIndex - 1;
        long lStartIndex = 0;
        // Offset is (index - 1) * MAXSENDLENGTH, so the third call starts at 2,000,000.
        while (iStartIndex > 0){
            lStartIndex += MAXSENDLENGTH;
            iStartIndex--;
        }
        try {
            fNewFile = new File(sPathOut);
            if (fNewFile.exists()){
                FileInputStream in = new FileInputStream(fNewFile);
                byte buf[] = new byte[MAXSENDLENGTH];
                in.skip(lStartIndex);
                in.read(buf);
                in.close();
                sOut = new String(buf, "UTF-8");
                long lFileLen = fNewFile.length();
                long lEndIndex = lStartIndex + MAXSENDLENGTH;
                // number of full chunks left after this one
                m_SystemChunkRemaining = 0;
                if (lFileLen > lEndIndex){
                    // Example: a 3,500,000-byte file after the first chunk gives (3,500,000 -
                    // 1,000,000) / 1,000,000 = 2.
                    m_SystemChunkRemaining = (int)(fNewFile.length() - (lStartIndex + MAXSENDLENGTH))/MAXSENDLENGTH;
                }
            }
        }
        catch (Exception e){
            ADSLog("Format Sys Log", e.getMessage());
        }
        return sOut;
    }

    /**
     * Semicolon-separated export of every BADGES row. Each line, including the header, ends with a
     * trailing semicolon.
     */
    public static String FormatEmployeeList(Context context){
        String sOut = "";
        SQLiteDatabase db = null;
        Cursor rs = null;
        try {
            String dbFilename = FULL_DB_PATH;
            db = context.openOrCreateDatabase(dbFilename, 0, null);
            String sSQL = "SELECT * FROM BADGES";
            rs = db.rawQuery(sSQL, null);
            sOut = "Type1;Type2;Badge;Button;Name;ID;Tandems;NO-Finger;Status;Sequence;\n";
            if (rs != null) {
                if (rs.moveToFirst()) {
                    do {
                        String sType1 = rs.getString(rs.getColumnIndex("Type1"));
                        String sType2 = rs.getString(rs.getColumnIndex("Type2"));
                        String sBadgeID = rs.getString(rs.getColumnIndex("BadgeID"));
                        String sButtonID = rs.getString(rs.getColumnIndex("ButtonID"));
                        String sEmployeeName = rs.getString(rs.getColumnIndex("Description"));
                        String sMisc = rs.getString(rs.getColumnIndex("Misc"));
                        String sEmpTandem = rs.getString(rs.getColumnIndex("EmpTandem"));
                        int iNoFinger = rs.getInt(rs.getColumnIndex("NoFinger"));
                        int iStatus = rs.getInt(rs.getColumnIndex("EmpStatus"));
                        int iSequence = rs.getInt(rs.getColumnIndex("EmpSequence"));
                        String sLine = String.format("%s;%s;%s;%s;%s;%s;%s;%d;%d;%d;\n",sType1, sType2,  sBadgeID,  sButtonID,  sEmployeeName, sMisc,  sEmpTandem, iNoFinger, iStatus, iSequence);
                        sOut += sLine;
                    }
                    while (rs.moveToNext());
                }
                rs.close();
            }
            db.close();
        }
        catch (Exception e) {
            ADSLog("Format Emp List", e.getMessage());
        }
        if (rs != null){ rs.close(); }
        return sOut;
    }

    /**
     * Returns the whole adslog.txt as UTF-8 text. Returns an empty string if the file is absent or
     * cannot be read.
     */
    public static String FormatADSLog(Context context){
        String sOut = "";
        String sPathOut = Environment.getExternalStorageDirectory() + "/" + DBPath + "adslog.txt";
        try {
            File fNewFile = new File(sPathOut);
            if (fNewFile.exists()){
                FileInputStream in = new FileInputStream(fNewFile);
                byte buf[] = new byte[(int)fNewFile.length()];
                in.read(buf);
                in.close();
                sOut = new String(buf, "UTF-8");
            }
        }
        catch (Exception e){
        }
        return sOut;
    }

    /**
     * Same format as GetAllRawData, but only for rows not yet sent. It does not mark them sent;
     * MarkSentData does that.
     */
    public static String FormatPendingData(Context context){
        String sOut = "";
        SQLiteDatabase db = null;
        Cursor rs = null;
        try {
            String dbFilename = FULL_DB_PATH;
            db = context.openOrCreateDatabase(dbFilename, 0, null);
            String sSQL = "SELECT substr(TimeStamp,0,16) as TimeStamp, Value FROM RAWDATA WHERE Sent=0 ORDER BY ID";
            rs = db.rawQuery(sSQL, null);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setCalendar(cal);
            cal.setTime(cal.getTime());
            String sNow = sdf.format(cal.getTime());
            String sVendor = "0 00";
            String sHeader = String.format("H %s%s %s\n", sNow, sVendor, GetDeviceName(context, false));
            sOut += sHeader;
            if (rs != null) {
                if (rs.moveToFirst()) {
                    do {
                        String sTimeStamp;
                        String sValue;
                        sTimeStamp = rs.getString(rs.getColumnIndex("TimeStamp")).toString();
                        sTimeStamp += " " + "AD" + " ";
                        sValue = rs.getString(rs.getColumnIndex("Value")).toString();

                        sTimeStamp += sValue;
                        sTimeStamp += "\n";
                        sOut += sTimeStamp;
                    }
                    while (rs.moveToNext());
                }
                rs.close();
            }
            db.close();
        }
        catch (Exception e) {
            ADSLog("Format Pending Data", e.getMessage());
        }
        if (rs != null){
            rs.close();
        }
        return sOut;
    }

    /**
     * Marks every row sent, including any added after FormatPendingData ran. Errors are ignored.
     */
    public static void MarkSentData(Context context){
        try {
            SQLiteDatabase db = null;
            String dbFilename = FULL_DB_PATH;
            db = context.openOrCreateDatabase(dbFilename, 0, null);
            db.execSQL("update RAWDATA set Sent=1");
            db.close();
        }
        catch (Exception e) {
        }
    }

    /**
     * Uses the DeviceName option when it is set, and the serial otherwise. With bSpacesFixed,
     * spaces become underscores.
     */
    public static String GetDeviceName(Context context, boolean bSpacesFixed){
        String sOut = "";
        sOut = GetOption(context, OPTION_DEVICENAME);
        if (sOut.compareTo("") == 0){
            sOut = GetSerialID();
        }
        if (bSpacesFixed){
            sOut = sOut.replace(" ", "_");
        }
        return sOut;
    }

    public static String GetSerialID(){
        String sOut = "";
        sOut = Build.SERIAL;
        // When the platform reports "unknown", the DeviceNameAlternate option is used instead.
        if (sOut.compareTo("unknown") == 0){
            try{
                sOut = GetOption(m_Context, OPTION_DEVICENAMEALTERNATE);
            }
            catch (Exception e){
            }
        }
        return sOut;
    }

    public static String GetAndroidID(Context context){
        String sOut = "";
        sOut = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return sOut;
    }

    public static void ClearLevels(Context context){
        try {
            SQLiteDatabase db = null;
            String dbFilename = FULL_DB_PATH;
            db = context.openOrCreateDatabase(dbFilename, 0, null);
            db.execSQL("delete from LEVELS");
            db.close();
        }
        catch (Exception e) {
        }
    }

    /**
     * Formats 14, 8 or 6 digits as "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" or "HH:mm:ss". Any other
     * length returns an empty string.
     */
    public static String DateSplit(String sAudit){
        String sOut = "";
        String sDate = "";
        String sTime = "";
        // yyyyMMddHHmmss
        if (sAudit.length() == 14){
            sDate = sAudit.substring(0, 8);
            sTime = sAudit.substring(8);
        }
        // yyyyMMdd
        else if (sAudit.length() == 8){
            sDate = sAudit;
            sTime = "";
        }
        // HHmmss
        else if (sAudit.length() == 6){
            sDate = "";
            sTime = sAudit;
        }
        if (sDate.compareTo("") != 0){
            sOut += String.format("%s/%s/%s ",  sDate.substring(0, 4), sDate.substring(4, 6), sDate.substring(6, 8));
        }
        if (sTime.compareTo("") != 0){
            sOut += String.format("%s:%s:%s",  sTime.substring(0, 2), sTime.substring(2, 4), sTime.substring(4, 6));
        }
        return sOut.trim();
    }

    /**
     * Fills m_Levels from LEVELS by lvlOrder. It ignores orders outside 0 to 11 and blank names,
     * and leaves untouched entries as they were.
     */
    public static void LoadLevels(Context context){
        SQLiteDatabase db = null;
        Cursor rs = null;
        try {
            String dbFilename = FULL_DB_PATH;
            db = context.openOrCreateDatabase(dbFilename, 0, null);
            rs = db.rawQuery("select * from LEVELS", null);
            if (rs != null) {
                if (rs.moveToFirst()) {
                    do {
                        String sLevel = rs.getString(rs.getColumnIndex("lvlName")).trim();
                        int iOrder = rs.getInt(rs.getColumnIndex("lvlOrder"));
                        if ((iOrder < 12) && (iOrder >= 0) && (sLevel.compareTo("") != 0)){
                            m_Levels[iOrder] = sLevel;
                        }
                    }
                    while (rs.moveToNext());
                }
                rs.close();
            }
            db.close();
        }
        catch (Exception e) {
            ADSLog("Load Levels", e.getMessage());
        }
        if (rs != null){
            rs.close();
        }
    }

    public static boolean UpdateSensorItem(Context context, String myTemplate){
        List<String> templateList = new ArrayList<String>();
        templateList.add(myTemplate);
        return UpdateSensorList(context, templateList);
    }

    /**
     * Delete-then-insert keeps one SENSOR row per template and refreshes its PushDate. A failure
     * partway leaves the earlier items already written and returns false.
     */
    public static boolean UpdateSensorList(Context context, List<String> templateList){
        String sTemplateOutput = "";
        boolean bOutput = false;
        try {
            SQLiteDatabase db = null;
            db = context.openOrCreateDatabase(FULL_DB_PATH, 0, null);
            // One timestamp is shared by the whole batch.
            String sNow = getTimeStampShort();
            if (db.isOpen()) {
                for (String myTempItem : templateList){
                    sTemplateOutput = myTempItem;
                    // FIRST REMOVE
                    String sSQL = "DELETE FROM SENSOR WHERE TemplateID=?";
                    db.execSQL(sSQL, new Object[]{myTempItem});
                    // AND ADD THE TEMPLATE
                    sSQL = "INSERT INTO SENSOR (TemplateID, PushDate) VALUES(?, ?)";
                    db.execSQL(sSQL, new Object[]{myTempItem, sNow});
                }
                db.close();
                bOutput = true;
            }
        }
        catch (Exception e) {
            ADSLog("Update Sensor", sTemplateOutput);
            ADSLog("Update Sensor", e.getMessage());
        }
        return bOutput;
    }

    /**
     * Returns an empty list if reading fails, not a partial one.
     */
    public static ArrayList<String> GetSensorList(Context context){
        ArrayList<String> templateOut = new ArrayList<String>();
        String sTemplateOutput = "";
        SQLiteDatabase db = null;
        Cursor rs = null;
        try {
            db = context.openOrCreateDatabase(FULL_DB_PATH, 0, null);
            rs = db.rawQuery("select * from SENSOR", null);
            if (rs != null) {
                if (rs.moveToFirst()) {
                    do {
                        sTemplateOutput = rs.getString(rs.getColumnIndex("TemplateID"));
                        templateOut.add(sTemplateOutput);
                    }
                    while (rs.moveToNext());
                }
                rs.close();
            }
            db.close();
        }
        catch (Exception e) {
            templateOut = new ArrayList<String>();
            ADSLog("Get sensor templates", sTemplateOutput);
            ADSLog("Get sensor templates", e.getMessage());
        }
        if (rs != null){
            rs.close();
        }
        return templateOut;
    }

    // *** ALL TEMPLATES RECORDED ON THE SENSOR; templateList IS NOT USED ***
    public static ArrayList<String> FilterTemplatePushList(Context context, List<String> templateList){
        ArrayList<String> templateOut = new ArrayList<String>();

        // *** GET ALL TEMPLATES ***
        ArrayList<String> allTemplates = GetSensorList(context);

        for (String tempList : allTemplates){
            templateOut.add(tempList);
        }

        return templateOut;
    }

    /**
     * Returns templates whose status is anything but 1. That includes inactive, unknown and
     * ButtonID-only (101) matches. The empty confirmation ID is padded to "000000" for the check.
     */
    public static ArrayList<String> CheckTemplateStatus(Context context, List<String> allTemplates){
        ArrayList<String> templateList = new ArrayList<String>();
        for (String myTempItem : allTemplates){
            // *** FIRST FIND THE STATUS FOR THIS TEMPLATE ***
            int iStatus = GetEmpStatus(context, myTempItem, ((MainActivity)context).m_UseBadgeIDasPIN, "");
            // *** IF NOT ACTIVE ****
            if (iStatus != 1){
                // *** ADD TO TEMPLATE LIST ***
                templateList.add(myTempItem);
            }
        }
        return templateList;
    }
}
