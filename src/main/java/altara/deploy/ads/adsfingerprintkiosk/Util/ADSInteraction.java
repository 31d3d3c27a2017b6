package altara.deploy.ads.adsfingerprintkiosk.Util;

import altara.deploy.ads.adsfingerprintkiosk.R;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import org.json.JSONObject;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import altara.deploy.ads.adsfingerprintkiosk.ADSFingerprintKioskApp;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.net.util.Base64;
import altara.deploy.ads.adsfingerprintkiosk.MainActivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import android.content.ContentValues;
import android.widget.Toast;
import android.net.Uri;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import android.provider.Settings;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONException;

public class ADSInteraction {
    /**
     * Absolute path of the kiosk database, empty until InitDBName fills it. Most methods open it
     * through openOrCreateDatabase, while bolDataExist, getBadgeType, bolDataCount and
     * StartUploadDatabase rebuild the same path from DBPath and DBFILE themselves.
     */
    private static String FULL_DB_PATH = "";
    /**
     * Folder under external storage that holds the database file and also adslog.txt,
     * ADSTemperatureLog.txt and reset.log; the trailing slash is part of the value, so paths are
     * built by plain concatenation.
     */
    private static String DBPath = "AltaRa/";
    private static String DBFILE = "ADS_Kiosk.DB";
    /**
     * Context used by methods that take none, such as GetOption(String), CheckConnection,
     * BuildConnectionString, TemplateServerConfiged, GetSerialID, AddPendingTemplate,
     * GetTotalEmployees and the two database async tasks. It is also cast to MainActivity in reply
     * handlers, so it must be set to that activity before any of them run.
     */
    public static Context						m_Context = null;

    /**
     * Base folder for fingerprint templates: template files live in its Templates subfolder as
     * <ID>.finger, and badgelist.log is read from the same subfolder.
     */
    public static String m_FolderPath = "";
    /**
     * Holds the part of the ADS log or employee listing not yet sent. RetrieveData directions 2
     * and 4 load it and cut the first MAXSENDLENGTH characters off, direction 22 sends the next
     * slice, and ParseRetrievedData keeps requesting direction 22 while it is non-empty.
     */
    public static String m_ADSLogBuffer = "";
    /**
     * Sent as the LOGNAME parameter with each ADS log and employee listing chunk of directions 2,
     * 4 and 22.
     */
    public static String m_ADSLogName = "";
    /**
     * Receives the system log chunk being sent; for directions 3 and 33 FormatSystemLog overwrites
     * it each time, so unlike m_ADSLogBuffer it does not carry the unsent remainder.
     */
    public static String m_SysLogBuffer = "";
    /**
     * Sent as LOGNAME with the system log chunks of directions 3 and 33.
     */
    public static String m_SysLogName = "";

    /**
     * Days added to today when the account server confirms the licence; updateExpirationCheck
     * encodes the date this many days ahead into the Expiration option.
     */
    public static int EXPIRATIONLENGHT = 14;
    /**
     * Hours allowed since the LastCheck option before CheckExpiration starts a new account lookup;
     * with the elapsed hours from CheckLastExpiration, 12.5 starts a check and 11 does not.
     */
    public static int EXPIRATIONTIMEOUT = 12;
    /**
     * Set to make the next CheckExpiration call query the account server whatever the elapsed
     * time; CheckExpiration clears it at once, so one call consumes it.
     */
    public static boolean m_ForceAccountCheck = false;

    /**
     * Licence state written by updateExpirationCheck from the account server reply; it starts true
     * and stays so until the first reply is handled.
     */
    public static boolean m_LicenseOK = true;
    /**
     * Number of whole MAXSENDLENGTH chunks still left in the combined system log after the chunk
     * FormatSystemLog last read; the direction 3 and 33 reply handler requests another chunk while
     * it is above zero.
     */
    public static int m_SystemChunkRemaining = 0;
    /**
     * Written here only through SetPauseScreen.
     */
    public static int m_PauseScreen = 1;
    /**
     * IDs of the template files SqlGetTemplates wrote during its last connected run; the list is
     * replaced at the start of each such run, so two downloads are never mixed in it.
     */
    public static List<String> m_ReceivedTemplateList;
    /**
     * Chunk size for log uploads: characters of m_ADSLogBuffer per request for directions 2, 4 and
     * 22, and bytes of the combined system log per FormatSystemLog read.
     */
    public static int MAXSENDLENGTH = 1000000;
    public static int m_FieldTrackStatus;
    /**
     * One filter string per level slot, holding badge IDs each followed by ';', built by
     * UpdateFilter; VerifyDatabase allocates it with twelve empty strings and PROFILE parsing
     * blanks it.
     */
    public static String[] m_Filter;
    public static int m_ImportTemplateStatus;

    /**
     * Level names by slot 0 to 11, matching lvlOrder in the LEVELS table; filled by PROFILE
     * parsing and LoadLevels, and matched against a badge's Misc value in UpdateFilter.
     */
    public static String[]						m_Levels;
    public static int m_RetrievePercent;

    /**
     * 1 while a field definition download or log send is in flight, 0 once its reply has been
     * handled or has failed; the request methods set it, and the reply, error and parse-failure
     * paths clear it.
     */
    public static int m_RetrieveStatus = 0;

    /**
     * 1 while RetrieveDBEmployees or SqlGetTemplates talks to the SQL server, 0 otherwise; the
     * m_SQLSendStatus flag below does the same for SendPendingTemplates.
     */
    public static int m_SQLGetStatus = 0;
    // All static variables
    //region Local Variables
    static public int m_SQLSendStatus = 0;
    /**
     * Number of system log chunks read so far in the current send; FormatSystemLog treats 0 as the
     * start of a new send and rebuilds the combined log file before reading chunk 1.
     */
    public static int							m_SystemLogIndex = 0;

    /**
     * Option keys stored in the Entry column of OPTIONS. Stored values are found only by these
     * exact strings, so renaming one leaves its old row unread; GetOnlineOptionName repeats
     * several of them as literals and has to stay in step.
     */
    public static String OPTION_ALLOWPROFILEOVERRIDE = "AllowProfileOverride";
    public static String OPTION_ASSOCIATELOGINS = "AssociateLogins";
    public static String OPTION_CAPTURETEMPERATURE = "CAPTURETEMP";
    public static String OPTION_COMPANYID = "CompanyID";
    public static String OPTION_DATABASENAME = "Database";
    public static String OPTION_DATASYNC = "DATASYNC";
    public static String OPTION_DATASYNC2 = "DATASYNC2";
    public static String OPTION_DBPASS = "dbPass";
    public static String OPTION_DBUSER = "dbUser";
    public static String OPTION_DEVICENAME = "DeviceName";
    public static String OPTION_DEVICENAMEALTERNATE = "DeviceNameAlternate";
    public static String OPTION_DONOTTRIMID = "DoNoTrimID";
    public static String OPTION_ENABLEENDLUNCHINSERT = "ENABLEENDLUNCHINSERT";
    public static String OPTION_ENABLEFAILSAFE = "EnableFailsafe";
    public static String OPTION_ENABLELUNCHLOCK = "ENABLELUNCHLOCK";
    public static String OPTION_EXPIRATION = "Expiration";
    public static String OPTION_FINGERMODE = "FINGERMODE";
    public static String OPTION_LASTCHECK = "LastCheck";
    public static String OPTION_LUNCHDURATION = "LUNCHDURATION";
    public static String OPTION_PINNING = "Pinning";
    public static String OPTION_REBOOTTIME = "REBOOTTIME";
    public static String OPTION_RECOVEREDDATA = "RECOVERY";
    public static String OPTION_REGISTRATION = "Registration";
    public static String OPTION_SCANFIRSTENABLED = "SCANFIRSTENABLED";
    public static String OPTION_SERIALNUMBER = "SerialNumber";
    public static String OPTION_SERVERNAME = "ServerName";
    public static String OPTION_SKIPPROFILEENTRY = "SkipProfileEntry";
    public static String OPTION_SYNCHRDBEMPLOYEES = "SYNCHRDBEMPLOYEES";
    public static String OPTION_TEMPLATESYNC = "TEMPLATESYNC";
    public static String OPTION_UPGRADEADDRESS = "UPGRADEADDRESS";
    public static String OPTION_USEANYSUPERVISOR = "USEANYSUPERVISOR";
    public static String OPTION_USEBADGEIDASPIN = "UseBadgeIDasPin";
    public static String OPTION_USEBIOMETRIC = "UseBiometric";
    public static String OPTION_USEBULKMODE = "UseBulkMode";
    public static String OPTION_USECUSTOMTEXT = "UseCustomText";
    public static String OPTION_USEKEYBOARDINPUT = "UseKeyboardInput";
    public static String OPTION_USELOGOUTPROMPTS = "UseLogoutPrompts";
    public static String OPTION_WEBFOLDER = "Folder";


    /**
     * Must run before any other database method; the path is the external storage root followed by
     * DBPath and DBFILE.
     */
    public static void InitDBName() {
        FULL_DB_PATH = Environment.getExternalStorageDirectory() + "/" + DBPath + DBFILE;
    }

    public static String GetDBPath() {
        return FULL_DB_PATH;
    }

    public static void VerifyDatabase(Context pContext) {
        // Both arrays are reset to twelve empty strings on every call, even when the database
        // cannot be opened, and code that indexes m_Levels or m_Filter depends on this having run.
        m_Levels = new String[12];
        m_Filter = new String[12];
        Arrays.fill(m_Levels, "");
        Arrays.fill(m_Filter, "");
        String strPath = FULL_DB_PATH;
        Cursor cr = null;
        boolean bnoFinger = false;
        boolean bSupervisor = false;
        // The schema work runs only when checkDataBase can open the existing file read-only;
        // otherwise only the two arrays are reset.
        if (checkDataBase(strPath)) {
            try {
                if (new File(strPath).exists() == true) {
                    new File(strPath).mkdirs();
                }
                SQLiteDatabase db = pContext.openOrCreateDatabase(strPath, Context.MODE_PRIVATE, null);
                // Column order matters: RetrieveDBEmployees and the BADGE section of
                // ParseRetrievedData insert twelve positional values in exactly this order.
                // "create table if not exists" leaves an older table untouched, which is why
                // missing columns are added further down.
                db.execSQL("create table if not exists BADGES (BadgeID TEXT, Type1 TEXT, Type2 TEXT, ButtonID TEXT, Description TEXT, Misc TEXT, EmpStatus INT, EmpSequence INT, EmpTandem TEXT, NoFinger INT, EarliestStart TEXT, bSupervisor INT DEFAULT 0)");
                db.execSQL("CREATE TABLE if not exists TESTBADGES (BadgeID TEXT, Type1 TEXT, Type2 TEXT, ButtonID, Description TEXT, Misc TEXT, strFlag TEXT)");
                // ID is an integer primary key, so SQLite assigns increasing row IDs;
                // FormatPendingData and GetAllRawData order by it to send punches in arrival
                // order. Sent stays 0 until the server confirms the upload.
                db.execSQL("create table if not exists RAWDATA (ID INTEGER PRIMARY KEY,TimeStamp TEXT, Value TEXT, Sent INT) ");
                db.execSQL("create table if not exists RAWDATA2 (TimeStamp TEXT, Value TEXT, Sent INT) ");
                // Rows are written by SaveTemperatureData with Sent 0.
                db.execSQL("create table if not exists TEMPERATUREDATA (ID INTEGER PRIMARY KEY,TimeStamp TEXT, EventAction TEXT, EmployeeID TEXT, Temperature TEXT, Scale TEXT, Sent INT) ");
                // Maps a slot number (lvlOrder 0 to 11) to a level name; LoadLevels reads it back
                // into m_Levels.
                db.execSQL("create table if not exists LEVELS (lvlOrder INT, lvlName TEXT)");
                // Key and value store behind GetOption and SetOption; SetOption keeps one row per
                // Entry.
                db.execSQL("create table if not exists OPTIONS (Entry TEXT, Value TEXT)");
                // Rows written by AsyncParseKeylist: for each profile badge (BadgeKey), the badges
                // it lets through, ordered by BadgeOrder.
                db.execSQL("create table if not exists FILTER (BadgeKey TEXT, BadgeItem TEXT, BadgeOrder INT)");
                // Template IDs waiting to be sent to the SQL server; an ID starting with "-" asks
                // for removal instead.
                db.execSQL("create table if not exists PENDING (TemplateID TEXT)");
                // Records which template IDs were pushed and when, PushDate being a 14-digit
                // stamp.
                db.execSQL("create table if not exists SENSOR (TemplateID TEXT, PushDate Text)");
                // Local copy of clock status, one row per employee and status; Sent 0 marks rows
                // still to be synchronised.
                db.execSQL("create table if not exists EmployeeClockStatus (EmployeeID TEXT, EmpStatus Text, TimeStamp Text, Sent INT DEFAULT 0)");
                // Tags of timeclock files already applied, so RetrieveTimeclockFile handles each
                // at most once.
                db.execSQL("create table if not exists TimeclockFileLog (FileName TEXT, DateRead TEXT)");
                db.execSQL("create table if not exists SCANEVENTLOG (EmployeeID TEXT, EventType TEXT,EventTime TEXT,Counts TEXT,Profile TEXT,Sent INT)");
                db.execSQL("create table if not exists DETAILS (BadgeID TEXT, Details TEXT)");

                cr = db.rawQuery("PRAGMA table_info('BADGES')", null);

                if (cr != null) {
                    if (cr.moveToFirst()) {
                        do {
                            String strName = cr.getString(cr.getColumnIndex("name"));
                            if (strName.compareTo("NoFinger") == 0) {
                                bnoFinger = true;
                            }
                            if (strName.compareTo("bSupervisor") == 0) {
                                bSupervisor = true;
                            }
                        } while (cr.moveToNext());
                    }
                    cr.close();
                }
                // NoFinger and EarliestStart are added together, so a table that already has
                // NoFinger is taken to have EarliestStart as well.
                if (bnoFinger == false) {
                    db.execSQL("ALTER TABLE BADGES ADD COLUMN NoFinger INT DEFAULT 0");
                    db.execSQL("ALTER TABLE BADGES ADD COLUMN EarliestStart TEXT DEFAULT ''");
                }
                if (bSupervisor == false){
                    db.execSQL("ALTER TABLE BADGES ADD COLUMN bSupervisor INT DEFAULT 0");
                }

                // The flag is reused here to mean that EmployeeClockStatus already has a Sent
                // column.
                bnoFinger = false;
                cr = db.rawQuery("PRAGMA table_info('EmployeeClockStatus')", null);
                if (cr != null) {
                    if (cr.moveToFirst()) {
                        do {
                            String strName = cr.getString(cr.getColumnIndex("name"));
                            if (strName.compareTo("Sent") == 0) {
                                bnoFinger = true;
                            }
                        } while (cr.moveToNext());
                    }
                    cr.close();
                }
                if (bnoFinger == false) {
                    db.execSQL("ALTER TABLE EmployeeClockStatus ADD COLUMN Sent INT DEFAULT 0");
                }

                // Closed before the option calls below, because GetOption and SetOption each open
                // and close their own handle.
                db.close();

                // An empty Registration option marks a fresh database (GetOption returns "" for a
                // missing entry). It then gets default options: the device name from the serial
                // ID, an expiration three days ahead, and a LastCheck far in the past.
                String strKey = GetOption(pContext, OPTION_REGISTRATION);
                if (strKey.compareTo("") == 0) {
                    SetOption(pContext, OPTION_WEBFOLDER, "");
                    SetOption(pContext, OPTION_COMPANYID, "");
                    SetOption(pContext, OPTION_DEVICENAME, GetSerialID());
                    // Encodes today plus three days between the serial ID and the Android ID;
                    // CheckExpiratonOK accepts it until that date has passed.
                    strKey = GetEncodedDate(pContext, 3);
                    SetOption(pContext, OPTION_EXPIRATION, strKey);
                    // "INIT" followed by today's yyyyMMdd; on a "0" reply, updateExpirationCheck
                    // keeps the licence valid only while this value still matches today's date.
                    SetOption(pContext, OPTION_REGISTRATION, "INIT" + getTimeStampShort().substring(0, 8));
                    // A LastCheck this old makes CheckLastExpiration report far more than
                    // EXPIRATIONTIMEOUT hours, so the first CheckExpiration call queries the
                    // account server.
                    SetOption(pContext, OPTION_LASTCHECK, "20010101120000");
                }
            } catch (Exception e) {
                ADSLog("Verify DB", e.getMessage());
            }

            if (cr != null) {
                cr.close();
            }
        }
    }

    /**
     * Hours between two 14-digit stamps as a fraction; either stamp not numeric or not 14
     * characters long gives 0.0. Example: 08:00:00 to 09:30:00 on the same day is 5,400 seconds,
     * so 1.5.
     */
    public static double GetTimeDiffDouble(String strTimeStart, String strTimeEnd) {
        double dResult=0.0;
        if (IsNumeric(strTimeStart) && strTimeStart.length() == 14) {
            if (IsNumeric(strTimeEnd) && strTimeEnd.length() == 14) {
                // Calendar months are zero-based, hence the "- 1" on the month digits.
                GregorianCalendar gcStart = new GregorianCalendar(
                        Integer.parseInt(strTimeStart.substring(0, 4),10),
                        Integer.parseInt(strTimeStart.substring(4, 6),10) - 1,
                        Integer.parseInt(strTimeStart.substring(6, 8),10),
                        Integer.parseInt(strTimeStart.substring(8, 10),10),
                        Integer.parseInt(strTimeStart.substring(10, 12),10),
                        Integer.parseInt(strTimeStart.substring(12, 14),10));
                GregorianCalendar gcEnd = new GregorianCalendar(
                        Integer.parseInt(strTimeEnd.substring(0, 4),10),
                        Integer.parseInt(strTimeEnd.substring(4, 6),10) - 1,
                        Integer.parseInt(strTimeEnd.substring(6, 8),10),
                        Integer.parseInt(strTimeEnd.substring(8, 10),10),
                        Integer.parseInt(strTimeEnd.substring(10, 12),10),
                        Integer.parseInt(strTimeEnd.substring(12, 14),10));
                // Milliseconds are cut to whole seconds before the division, so fractions of a
                // second never reach the result.
                long lngDiff=gcEnd.getTimeInMillis()-gcStart.getTimeInMillis();
                lngDiff /= 1000;
                dResult = lngDiff / 3600.00;
            }
        }
        return dResult;
    }


    /**
     * Seconds from start to end for 14-digit stamps. For different dates it counts calendar days
     * between the two midnights (at most five), adds the seconds from the start time to 23:59:59
     * plus 86,400 for each further day, then moves the start to the end date's midnight and adds
     * that same-day part. Example: 22:00:00 to 01:00:00 on the next day gives 7,199 + 3,600 =
     * 10,799. A stamp shorter than 14 characters throws StringIndexOutOfBoundsException, which is
     * not caught here.
     */
    public static long GetTimeDiffSeconds2(String strTimeStart, String strTimeEnd) {
        long lngDiff = 0;
        ADSLog("Get Time Diff", String.format("%s - %s", strTimeStart, strTimeEnd));
        // Only whether the yyyyMMdd parts differ matters here; the sign of the comparison is not
        // used.
        int nCol = strTimeStart.substring(0, 8).compareTo(strTimeEnd.substring(0, 8));
        int nDays = 0;
        if (nCol != 0) {
            Calendar calStart;
            Calendar calEnd;
            try {
                // Calendar days are counted from midnight to midnight, whatever the times of day.
                calStart = GetCalendarFromTimestamp(strTimeStart.substring(0, 8) + "000000");
                calEnd = GetCalendarFromTimestamp(strTimeEnd.substring(0, 8) + "000000");
                // Counts at most five days, and only while calStart is still before calEnd.
                while (calStart.before(calEnd) && nDays < 5) {
                    nDays++;
                    calStart.add(Calendar.DATE, 1);
                }
                // With an end date before the start date nDays stays 0 and the start is not moved,
                // so the dates still differ below and GetTimeDiffSeconds produces a negative
                // result.
                if (nDays > 0) {
                    if (nDays == 1) {
                        lngDiff = GetTimeOnlySecondsDiff(strTimeStart.substring(8, 14), "235959");
                    } else if (nDays > 1) {
                        lngDiff = GetTimeOnlySecondsDiff(strTimeStart.substring(8, 14), "235959") + 24 * 60 * 60 * (nDays - 1);
                    }
                    // From here the start stands at midnight of the end date, so the same-date
                    // branch adds the seconds from 00:00:00 to the end time.
                    strTimeStart = strTimeEnd.substring(0, 8) + "000000";
                }
            } catch (Exception e) {
                ADSLog("calendar?", e.getMessage());
            }
        }
        // Same date: plain difference of seconds since midnight, added to any whole-day part found
        // above.
        if (strTimeStart.substring(0, 8).compareTo(strTimeEnd.substring(0, 8)) == 0) {
            //same date
            int nStartHr = Integer.parseInt(strTimeStart.substring(8, 10), 10);
            int nStartMin = Integer.parseInt(strTimeStart.substring(10, 12), 10);
            int nStartSec = Integer.parseInt(strTimeStart.substring(12, 14), 10);

            int nEndHr = Integer.parseInt(strTimeEnd.substring(8, 10), 10);
            int nEndMin = Integer.parseInt(strTimeEnd.substring(10, 12), 10);
            int nEndSec = Integer.parseInt(strTimeEnd.substring(12, 14), 10);

            int nEndSeconds = nEndHr * 3600 + nEndMin * 60 + nEndSec;
            int nStartSeconds = nStartHr * 3600 + nStartMin * 60 + nStartSec;
            ADSLog("Check Seconds", String.format("%d - %d", nStartSeconds, nEndSeconds));

            lngDiff += (nEndSeconds - nStartSeconds);
        } else {
            // Reached when the dates still differ, as with an end date before the start or a
            // failed calendar parse; GetTimeDiffSeconds then parses both stamps in full.
            ADSLog("Get Time Diff Error", String.format("%s - %s", strTimeStart, strTimeEnd));
            lngDiff = GetTimeDiffSeconds(strTimeStart, strTimeEnd);
            ADSLog("Get Time Diff Error Result", String.format("%d", lngDiff));
        }
        return lngDiff;
    }

    /**
     * Seconds from one HHmmss time to another on the same day, negative when the end is earlier.
     * Example: "080000" to "093000" gives 34,200 − 28,800 = 5,400.
     */
    public static long GetTimeOnlySecondsDiff(String strStart, String strEnd) {
        int nStartHr = Integer.parseInt(strStart.substring(0, 2), 10);
        int nStartMin = Integer.parseInt(strStart.substring(2, 4), 10);
        int nStartSec = Integer.parseInt(strStart.substring(4, 6), 10);

        int nEndHr = Integer.parseInt(strEnd.substring(0, 2), 10);
        int nEndMin = Integer.parseInt(strEnd.substring(2, 4), 10);
        int nEndSec = Integer.parseInt(strEnd.substring(4, 6), 10);

        int nEndSeconds = nEndHr * 3600 + nEndMin * 60 + nEndSec;
        int nStartSeconds = nStartHr * 3600 + nStartMin * 60 + nStartSec;

        return (nEndSeconds - nStartSeconds);
    }

    /**
     * Seconds between two full stamps parsed as yyyyMMddHHmmss in the default time zone. A parse
     * failure is logged and gives 0, and an earlier end gives a negative value.
     */
    public static long GetTimeDiffSeconds(String strTimeStart, String strTimeEnd) {
        long lngDiff = 0;
        // SimpleDateFormat is lenient by default, so out-of-range fields such as minute 61 roll
        // over into the next hour instead of failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date dtStart = null;
        Date dtEnd = null;
        try {
            dtStart = dateFormat.parse(strTimeStart);
            dtEnd = dateFormat.parse(strTimeEnd);

            ADSLog("Date String", String.format("%s - %s", strTimeStart, strTimeEnd));
            ADSLog("Date MS", String.format("START:%d     END:%d", dtStart.getTime(), dtEnd.getTime()));
            lngDiff = dtEnd.getTime() - dtStart.getTime();
            lngDiff /= 1000;
        } catch (Exception e) {
            ADSLog("Time Diff Seconds", e.getMessage());
        }
        return lngDiff;
    }

    /**
     * Trims both stamps and returns 0 unless each is numeric and exactly 14 characters long;
     * otherwise the result is whole seconds, end minus start.
     */
    public static long GetTimeDiffSecondsOld(String _strTimeStart, String _strTimeEnd) {
        long lngDiff = 0;
        String strTimeStart = _strTimeStart.trim();
        String strTimeEnd = _strTimeEnd.trim();
        if (IsNumeric(strTimeStart) && strTimeStart.length() == 14) {
            if (IsNumeric(strTimeEnd) && strTimeEnd.length() == 14) {
                GregorianCalendar gcStart = new GregorianCalendar(Integer.parseInt(strTimeStart.substring(0, 4)),
                        Integer.parseInt(strTimeStart.substring(4, 6)),
                        Integer.parseInt(strTimeStart.substring(6, 8)),
                        Integer.parseInt(strTimeStart.substring(8, 10)),
                        Integer.parseInt(strTimeStart.substring(10, 12)),
                        Integer.parseInt(strTimeStart.substring(12, 14)));
                GregorianCalendar gcEnd = new GregorianCalendar(Integer.parseInt(strTimeEnd.substring(0, 4)),
                        Integer.parseInt(strTimeEnd.substring(4, 6)),
                        Integer.parseInt(strTimeEnd.substring(6, 8)),
                        Integer.parseInt(strTimeEnd.substring(8, 10)),
                        Integer.parseInt(strTimeEnd.substring(10, 12)),
                        Integer.parseInt(strTimeEnd.substring(12, 14)));
                ADSLog("time end", String.format("%d", gcEnd.getTimeInMillis()));
                ADSLog("time start", String.format("%d", gcStart.getTimeInMillis()));
                lngDiff = gcEnd.getTimeInMillis() - gcStart.getTimeInMillis();
                lngDiff /= 1000;
            }
        }
        return lngDiff;
    }

    // Key layout: serial ID + expiration date (yyyyMMdd) + Android ID
    public static String GetEncodedDate(Context pContext, int nDays) {
        // nDays may be negative: updateExpirationCheck passes -1 to write a date that has already
        // passed.
        String strKey = "";
        GregorianCalendar gdDate = new GregorianCalendar();
        gdDate.add(Calendar.DATE, nDays);
        // Calendar.MONTH is zero-based, hence "+ 1"; the format yields eight digits, so day 5 of
        // month 3 ends in "0305".
        strKey += String.format("%d%02d%02d", gdDate.get(Calendar.YEAR), gdDate.get(Calendar.MONTH) + 1, gdDate.get(Calendar.DATE));

        // CheckExpiratonOK takes the key apart by removing the same serial prefix and Android ID
        // suffix, so a key copied from another device does not validate.
        return GetSerialID() + strKey + GetAndroidID(pContext);
    }

    /**
     * Hours since the LastCheck option. A missing or unparsable LastCheck makes GetTimeDiffSeconds
     * return 0, so the result is then 0 hours.
     */
    public static double CheckLastExpiration(Context pContext) {
        double dblResult = 0;
        String strLast = GetOption(pContext, OPTION_LASTCHECK);
        String strCurrent = getTimeStampShort();
        long lngDiff = ADSInteraction.GetTimeDiffSeconds(strLast, strCurrent);
        dblResult = lngDiff / 3600.0;
        return dblResult;
    }

    /**
     * True when the Expiration option, with this device's serial ID removed from the front and its
     * Android ID from the end, leaves a yyyyMMdd date not earlier than today. Equal-length digit
     * strings compare like dates, so an expiration dated today still passes.
     */
    public static boolean CheckExpiratonOK(Context pContext) {
        boolean bResult = false;
        String strEncodedKey = GetOption(pContext, OPTION_EXPIRATION);
        String strCurrentDate = getTimeStampShort();
        String strDate = "";
        if (strEncodedKey.startsWith(GetSerialID())) {
            strEncodedKey = strEncodedKey.replace(GetSerialID(), "");
            if (strEncodedKey.endsWith(GetAndroidID(pContext))) {
                strEncodedKey = strEncodedKey.replace(GetAndroidID(pContext), "");
                strDate = strEncodedKey;
                if (strDate.compareTo(strCurrentDate.substring(0, 8)) >= 0) {
                    bResult = true;
                }
            }
        }
        return bResult;
    }

    /**
     * Starts an account lookup when more than EXPIRATIONTIMEOUT hours have passed since LastCheck
     * or a check is forced. The lookup runs in the background and its reply updates the options
     * later through updateExpirationCheck, so the value returned now comes from the Expiration
     * option as it stands before that reply.
     */
    public static boolean CheckExpiration(Context pContext) {
        boolean bResult = false;
        double dblHours = CheckLastExpiration(pContext);
        if ((dblHours > EXPIRATIONTIMEOUT) || m_ForceAccountCheck ) {
            m_ForceAccountCheck = false;
            // Passes the serial ID and the app version string from resources as the task's two
            // arguments.
            AsyncAccountInformataion asyncTask = new AsyncAccountInformataion();
            asyncTask.execute(GetSerialID(), pContext.getString(R.string.app_version));
        }
        bResult = CheckExpiratonOK(pContext);
        return bResult;
    }

    /**
     * Opens the file read-only only to test that it exists and is a database; SQLiteException
     * gives false, and a handle that did open is closed at once.
     */
    private static boolean checkDataBase(String strPath) {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(strPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            return false;
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * True when RAWDATA has at least one row with Sent=0; any error gives false. RetrieveData and
     * RetrieveDataEx use it to skip a direction 1 send when nothing is pending.
     */
    public static boolean bolDataExist(Context pContext) {
        boolean bResult = false;
        String strPath = Environment.getExternalStorageDirectory() + "/" + DBPath + DBFILE;
        SQLiteDatabase db;
        Cursor cr = null;
        try {
            int nCount = 0;
            db = pContext.openOrCreateDatabase(strPath, Context.MODE_PRIVATE, null);
            cr = db.rawQuery("select * from RAWDATA WHERE Sent=0", null);
            if (cr != null) {
                nCount = cr.getCount();
                if (nCount > 0) {
                    bResult = true;
                }
                cr.close();
            }
            db.close();
        } catch (Exception e) {

        }
        if (cr != null) {
            cr.close();
        }
        return bResult;
    }

    /**
     * Number of distinct raw values punched since today's midnight whose BADGES row, found by
     * ButtonID, has a Type1 starting with "Employee". The raw value is matched against ButtonID,
     * not BadgeID.
     */
    public static int getEmployeeCountToday(Context pContext) {
        Cursor cr = null;
        Cursor cursor = null;
        String strTime = getTimeStampShort();
        List<String> listPunch = new ArrayList<String>();
        String strDate = strTime.substring(0, 8);
        // RAWDATA stamps are 15 characters long (SaveData appends "0") and are compared as text
        // with yyyyMMdd000000; a longer string with the same prefix sorts higher, so a punch at
        // exactly midnight still counts.
        strTime = strDate + "000000";
        String strBadge;
        try {
            SQLiteDatabase db = pContext.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            cr = db.rawQuery("select [Value] from RAWDATA where TimeStamp>?", new String[]{strTime});
            if (cr != null) {
                if (cr.moveToFirst()) {
                    String strType1 = "";
                    String strType2 = "";
                    String strType = "";
                    do {
                        strType1 = "";
                        strType2 = "";
                        strType = "";
                        strBadge = cr.getString(0);
                        cursor = db.rawQuery("select Type1, Type2 from BADGES WHERE ButtonID=?", new String[]{strBadge});
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                strType1 = cursor.getString(0);
                                strType2 = cursor.getString(1);
                                strType = strType1 + ";" + strType2;
                            }
                            cursor.close();
                        }
                        // strType is "Type1;Type2", so indexOf returning 0 means Type1 begins with
                        // "Employee"; a value with no badge match leaves it empty and is skipped.
                        if (strType.indexOf("Employee") == 0) {
                            // The list keeps each value once, so an employee punching several
                            // times counts once.
                            if (listPunch.indexOf(strBadge) == -1) {
                                listPunch.add(strBadge);
                            }
                        }
                    } while (cr.moveToNext());
                }
                cr.close();
            }
            db.close();
        } catch (Exception e) {
            ADSLog("get employee count", e.getMessage());
        }
        if (cr != null) {
            cr.close();
        }
        if (cursor != null) {
            cursor.close();
        }
        return listPunch.size();
    }

    /**
     * Returns "Type1;Type2" for the first BADGES row with this BadgeID, or "" when none matches or
     * the query fails.
     */
    public static String getBadgeType(Context pContext, String strBadge) {
        Cursor cr = null;
        String strType1 = "";
        String strType2 = "";
        String strType = "";
        try {
            String strPath = Environment.getExternalStorageDirectory() + "/" + DBPath + DBFILE;
            SQLiteDatabase db = pContext.openOrCreateDatabase(strPath, Context.MODE_PRIVATE, null);
            cr = db.rawQuery("select Type1, Type2 from BADGES WHERE BadgeID=?", new String[]{strBadge});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    cr.moveToFirst();
                    strType1 = cr.getString(0);
                    strType2 = cr.getString(1);
                    strType = strType1 + ";" + strType2;
                }
                cr.close();
            }
            db.close();
        } catch (Exception e) {
            ADSLog("get badge type", e.getMessage());
        }
        if (cr != null) {
            cr.close();
        }
        return strType;
    }

    /**
     * Number of RAWDATA rows still marked Sent=0; 0 on any error.
     */
    public static int bolDataCount(Context pContext) {
        int nCount = 0;
        Cursor cr = null;
        try {
            String strPath = Environment.getExternalStorageDirectory() + "/" + DBPath + DBFILE;
            SQLiteDatabase db = pContext.openOrCreateDatabase(strPath, Context.MODE_PRIVATE, null);
            cr = db.rawQuery("select Count(*) as cnt from RAWDATA WHERE Sent=0", null);
            if (cr != null) {
                if (cr.getCount() > 0) {
                    cr.moveToFirst();
                    nCount = cr.getInt(0);
                }
                cr.close();
            }
            db.close();
        } catch (Exception e) {
            ADSLog("get data count", e.getMessage());
        }
        if (cr != null) {
            cr.close();
        }
        return nCount;
    }

    /**
     * Runs the account check off the main thread. doInBackground calls saveAppVersion and then
     * getAccountInformation on TimeClockRestAPI with the serial ID and app version, and
     * JSONParser.getResultMessage turns the JSON into the text that updateExpirationCheck reads by
     * its first character. An exception's message is passed on instead.
     */
    protected static class AsyncAccountInformataion extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            TimeClockRestAPI tcAPI = new TimeClockRestAPI();
            String strReturn = "";
            try {
                tcAPI.saveAppVersion(args[0], args[1]);
                JSONObject objJSON = tcAPI.getAccountInformation(args[0]);
                JSONParser objParser = new JSONParser();
                strReturn = objParser.getResultMessage(objJSON);
            } catch (Exception e) {
                Log.d("AsyncLogin", e.getMessage());
                strReturn = e.getMessage();
            }
            return strReturn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String strReturn) {
            // onPostExecute runs on the main thread, where updateExpirationCheck writes options
            // and refreshes MainActivity.
            updateExpirationCheck(strReturn);
        }
    }

    // Loads KEYLIST.DEF (each line: a profile badge, then the badges it lets through, ';' separated)
    // into the FILTER table.
    protected static class AsyncParseKeylist extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... args) {
            // Keeps the text between the first and second "<adsdelimiter>" markers, each 14
            // characters long. Example: "SUCCESS<adsdelimiter>P1;E5\n<adsdelimiter>" leaves
            // "P1;E5\n". Without a second marker the rest of the reply is used.
            String strFile = args[0].substring(args[0].indexOf("<adsdelimiter>") + 14);
            if (strFile.indexOf("<adsdelimiter>") >= 0) {
                strFile = strFile.substring(0, strFile.indexOf("<adsdelimiter>"));
            }
            ADSDBFilterObject objFilters = new ADSDBFilterObject();
            // Each line gives its first field as the key and every later non-empty field as one
            // FILTER row, with BadgeOrder set to the field's position. Example: "P1;E5;;E7" yields
            // (P1, E5, 1) and (P1, E7, 3), because the empty field still counts.
            for (String strLine : strFile.split("\n")) {
                String[] arrItems = strLine.trim().split(";");
                for (int nIndex = 1; nIndex < arrItems.length; nIndex++) {
                    if (arrItems[0].trim().compareTo("") != 0 && arrItems[nIndex].trim().compareTo("") != 0) {
                        ADSFilterObject objFilter = new ADSFilterObject();
                        objFilter.BadgeKey = arrItems[0].trim();
                        objFilter.BadgeItem = arrItems[nIndex].trim();
                        objFilter.BadgeOrder = nIndex;
                        objFilters.FilterList.add(objFilter);
                    }
                }
            }
            try {
                SQLiteDatabase db = m_Context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
                // Delete and inserts share one transaction: if any statement throws before
                // setTransactionSuccessful, endTransaction rolls back and the previous FILTER
                // contents stay, and the task returns -1.
                db.beginTransaction();
                try {
                    db.execSQL("delete from FILTER");
                    for (ADSFilterObject objFilter : objFilters.FilterList) {
                        db.execSQL("insert into FILTER (BadgeKey, BadgeItem, BadgeOrder) values(?,?,?)",
                                new Object[]{objFilter.BadgeKey, objFilter.BadgeItem, objFilter.BadgeOrder});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (Exception ex) {
                ADSLog("Parse Keylist", ex.getMessage());
                return -1;
            }
            return objFilters.FilterList.size();
        }

        @Override
        protected void onPostExecute(Integer nCount) {
            // Logs the number of rows written, or -1 after a failed write.
            ADSLog("Parse Keylist", String.format("%d filter items", nCount));
        }
    }

    // Loads a field definition reply into BADGES and LEVELS off the main thread.
    protected static class AsyncUpdateBadgeDatabase extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... args) {
            // Direction 0 with a sent length of -1, so the upload-length checks in
            // ParseRetrievedData are skipped and only the FILE sections are loaded.
            return ParseRetrievedData(m_Context, args[0], 0, new long[]{-1});
        }

        @Override
        protected void onPostExecute(Boolean bParsed) {
            // Cleared whether or not parsing succeeded, ending the in-progress state set by the
            // request method.
            m_RetrieveStatus = 0;
            ADSLog("Retrieve Data", bParsed ? "Sync Complete" : "Parse Failed");
        }
    }

    /**
     * Next occurrence of a clock time given as "HH:mm" or "HH:mm:ss": today if still ahead of now,
     * otherwise the same time tomorrow. Example: at 14:00, "08:30" gives tomorrow 08:30 and
     * "15:00" gives today 15:00. An invalid string returns the current moment unchanged.
     */
    public static Calendar ConvertTimeStringToDate(String strTime) {
        Calendar calNow = Calendar.getInstance();
        Calendar calC = Calendar.getInstance();

        if (IsValidTime(strTime)) {
            String[] arr = strTime.split(":");
            calC.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arr[0]));
            calC.set(Calendar.MINUTE, Integer.parseInt(arr[1]));
            calC.set(Calendar.SECOND, 0);
            if (arr.length == 3) {
                calC.set(Calendar.SECOND, Integer.parseInt(arr[2]));
            }
            // A negative comparison means the requested time has already passed today.
            if (calC.compareTo(calNow) < 0) {
                calC.add(Calendar.DATE, 1);
            }
        }
        return calC;
    }

    /**
     * Accepts two or three colon-separated numbers, such as "08:30" or "08:30:15".
     */
    public static boolean IsValidTime(String strTime) {
        // Exactly two or three parts are required, so "08:30:15:00" fails at once; each part is
        // then checked with IsNumeric.
        boolean result = false;

        String[] arr = strTime.split(":");
        if (arr.length >= 2 && arr.length <= 3) {
            result = true;
            if (arr.length >= 2) {
                if (!IsNumeric(arr[0])) {
                    result = false;
                }
                if (!IsNumeric(arr[1])) {
                    result = false;
                }
            }
            if (arr.length == 3) {
                if (!IsNumeric(arr[2])) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Uses Double.parseDouble, so decimals, signs, exponents, surrounding spaces, "NaN" and
     * "Infinity" all count as numeric. A null argument throws NullPointerException, which is not
     * caught here.
     */
    public static boolean IsNumeric(String strNumber) {
        boolean result = false;

        try {
            double d = Double.parseDouble(strNumber);
            result = true;
        } catch (NumberFormatException nfe) {
            result = false;
        }

        return result;
    }

    /**
     * True when any network reports itself connected; false when there is no active network at
     * all. Needs m_Context to be set.
     */
    public static boolean CheckConnection() {
        ConnectivityManager cm = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if (activeNetwork != null)
        {
            // From Lollipop on, each network from getAllNetworks is checked; older versions walk
            // getAllNetworkInfo looking for the CONNECTED state. Either way one connected network
            // is enough.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                for(Network now: cm.getAllNetworks())
                {
                    NetworkInfo ni = cm.getNetworkInfo(now);
                    if (ni.isConnected())
                        return true;
                }
                return false;
            }
            else {
                NetworkInfo[] ni = cm.getAllNetworkInfo();
                if (ni != null) {

                    for (NetworkInfo netInfo : ni) {
                        if (netInfo.getState() == NetworkInfo.State.CONNECTED)
                            return true;
                    }
                }
                return false;
            }

        }
        else {
            return false;
        }
    }

    /**
     * Builds a jTDS SQL Server URL from the ServerName, Database, dbUser and dbPass options, or
     * returns "" when TemplateServerConfiged finds any of them blank.
     */
    public static String BuildConnectionString()
    {
        String result = "";

        String svrname = GetOption(m_Context, OPTION_SERVERNAME);
        String dbser = GetOption(m_Context, OPTION_DATABASENAME);
        String dbuser = GetOption(m_Context, OPTION_DBUSER);
        String dbpass = GetOption(m_Context, OPTION_DBPASS);

        // The second if is the whole body of the first: the fixed account below applies only when
        // the server is the default host name or "ADS" and the stored user and password are "CUST"
        // and "PASS", compared without case.
        if (svrname.compareTo("www.kiosk-server.example")==0 || svrname.compareTo("ADS")==0)
        if (dbuser.compareToIgnoreCase("CUST")==0 && dbpass.compareToIgnoreCase("PASS")==0)
        {
            dbuser = "DB_USER_PLACEHOLDER";
            dbpass = "DB_PASSWORD_PLACEHOLDER";
            svrname="203.0.113.10";
            try {
                // Resolves the default host to a numeric address and keeps only its digits and
                // dots. On failure, including the NetworkOnMainThreadException Android raises when
                // this runs on the main thread, the fixed address set just above stays.
                svrname = InetAddress.getByName("www.kiosk-server.example").getHostAddress();
                svrname = StripIP(svrname);
            } catch (Exception ex) {
                ADSLog("Ping Host", ex.getMessage());
            }
        }
        // The password is part of the URL, so the URL is not logged as built;
        // SqlGetEmployeesFromDB masks it first.
        result = String.format("jdbc:jtds:sqlserver://%s/%s;user=%s;password=%s", svrname, dbser, dbuser, dbpass);

        // The check reads the same four options again; a blank option empties the result even
        // after the substitution above.
        if (!TemplateServerConfiged())
            result = "";

        return result;
    }

    /**
     * Keeps only the digits and dots of the input, in order, so a leading slash or spaces vanish
     * and an IPv6 text would lose its colons and letters.
     */
    public static String StripIP(String strIP) {
        StringBuilder result = new StringBuilder();

        char[] arr = strIP.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] >= '0' && arr[i] <= '9')
                result.append(arr[i]);
            else if (arr[i] == '.')
                result.append(arr[i]);
        }
        return result.toString();
    }

    /**
     * True only when the server, database, user and password options are all non-blank after
     * trimming. Each call reads four options, opening the database four times.
     */
    public static boolean TemplateServerConfiged()
    {
        boolean result = false;

        String svrname = GetOption(m_Context, OPTION_SERVERNAME);
        String dbser = GetOption(m_Context, OPTION_DATABASENAME);
        String dbuser = GetOption(m_Context, OPTION_DBUSER);
        String dbpass = GetOption(m_Context, OPTION_DBPASS);
        result = true;
        svrname = svrname.trim();
        dbser = dbser.trim();
        dbuser = dbuser.trim();
        dbpass = dbpass.trim();
        if (svrname.compareTo("")==0)
            result = false;
        if (dbser.compareTo("")==0)
            result =false;
        if (dbuser.compareTo("")==0)
            result = false;
        if (dbpass.compareTo("")==0)
            result = false;

        return result;
    }

    /**
     * "HH:mm:ss" from a 14-digit stamp's time part or from a 6-digit HHmmss string; any other
     * length gives "". Example: a stamp ending in "083015" gives "08:30:15".
     */
    public static String TimeStampToHHMMSS(String stamp) {
        String rtn = "";
        if (stamp.length() == 14)
        {
            rtn = stamp.substring(8, 10) + ":";
            rtn += stamp.substring(10, 12) + ":";
            rtn += stamp.substring(12, 14);
        }
        else if (stamp.length() == 6)
        {
            rtn = stamp.substring(0, 2) + ":";
            rtn += stamp.substring(2, 4) + ":";
            rtn += stamp.substring(4, 6);
        }
        return rtn;
    }

    /**
     * Like TimeStampToHHMMSS without seconds: a stamp ending in "083015" gives "08:30".
     */
    public static String TimeStampToHHMM(String stamp) {
        String rtn = "";
        if (stamp.length() == 14) {
            rtn = stamp.substring(8, 10) + ":";
            rtn += stamp.substring(10, 12);
        } else if (stamp.length() == 6) {
            rtn = stamp.substring(0, 2) + ":";
            rtn += stamp.substring(2, 4);
        }
        return rtn;
    }

    /**
     * Current local time as 14 digits, yyyyMMddHHmmss. Being fixed-width, these strings sort and
     * compare in time order, which the date checks in this class rely on.
     */
    public static String getTimeStampShort()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = sdf.format(new Timestamp(System.currentTimeMillis()));
        return timeStamp;
    }

    /**
     * Display form "yyyy/MM/dd HH:mm:ss", the same form stored in the DATASYNC and TEMPLATESYNC
     * options.
     */
    public static String getTimeStamp()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String timeStamp = sdf.format(new Timestamp(System.currentTimeMillis()));
        return timeStamp;
    }

    /**
     * Dash-separated form "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTimeStampLong()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStamp = sdf.format(new Timestamp(System.currentTimeMillis()));
        return timeStamp;
    }

    /**
     * Replaces the local employee badges with the SQL server's Employee table. The remote read
     * happens first; only when it returned at least one employee are the BADGES rows with Type1
     * 'Employee' deleted and re-inserted, so a failed or empty read leaves the local rows as they
     * are. Profile rows are not touched. The method returns true in every case and resets
     * m_SQLGetStatus to 0 when done.
     */
    public static boolean RetrieveDBEmployees(Context context) {
        m_SQLGetStatus = 1;

        SQLiteDatabase sd = null;
        List<EmployeeHRInfo> employeeHRInfos = new ArrayList<>();

        List<EmployeeHRInfo> employees = SqlGetEmployeesFromDB(context);
        try {
            sd = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            if (!sd.isOpen()) {
                sd = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            }
        }
        catch (Exception ex) {
            ADSLog("Retrieve DB Emp Connect", ex.getMessage());
        }

        if (employees.size() > 0) {
            try{
            sd.execSQL("delete from BADGES where Type1='Employee'");
            // Twelve placeholders in BADGES column order, as the inline c-index comments number
            // them. The badge number is written both as BadgeID and ButtonID, and the employee
            // number goes into Misc, the column other lookups use as the employee ID.
            SQLiteStatement statement = sd.compileStatement("INSERT INTO BADGES VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
            sd.beginTransaction();
            for (EmployeeHRInfo employee : employees) {
                // Only outer spaces are trimmed: "A", "", "B" becomes "A  B" with two inner
                // spaces.
                String empName = String.format("%s %s %s", employee.FirstName, employee.MiddleName, employee.LastName);
                empName = empName.trim();
                try {
                    statement.clearBindings();
                    // bindString throws IllegalArgumentException for a null value, so an employee
                    // with a null field is logged and skipped by the catch below while the others
                    // are still inserted.
                    statement.bindString(1, employee.BadgeNo);            // c 0
                    statement.bindString(2, "Employee");                  // c 1
                    statement.bindString(3, "");                          // c 2
                    statement.bindString(4, employee.BadgeNo);            // c 3
                    statement.bindString(5, empName);                     // c 4
                    statement.bindString(6, employee.EmployeeNo);         // c 5
                    statement.bindLong(7, employee.Active == true ? 1 : 0);// c 6
                    // An empty sequence is stored as 0; a non-numeric one throws, and that
                    // employee is skipped.
                    statement.bindLong(8, Integer.parseInt(employee.strSequence.compareTo("") == 0 ? "0" : employee.strSequence));  // c 7
                    statement.bindString(9, employee.TandemElement);      // c 8
                    // HR employees start with NoFinger 0 and an empty EarliestStart; the EMPLOYEES
                    // section of a field definition download can set these later.
                    statement.bindLong(10, 0);                            // c 9
                    statement.bindString(11, "");                         // c 10
                    statement.bindLong(12, employee.bSupervisor == true ? 1 : 0); // c 11
                    statement.execute();
                }
                catch (Exception ex) {
                    ADSLog("DB Insert Badges", ex.getMessage());
                }
            }
            try{
                // Row failures are caught inside the loop, so the transaction is still marked
                // successful and endTransaction commits every row that did insert.
                sd.setTransactionSuccessful();
            }
            catch (Exception ex) {
                ADSLog("DB Insert Badges set Transaction", ex.getMessage());
            }
            finally {
                sd.endTransaction();
            }

            sd.close();
            }
            catch (Exception ex)
            {
                ADSLog("Retrieve DB Emp Parse", ex.getMessage());
            }
        }

        m_SQLGetStatus = 0;

        return true;
    }

    /**
     * Reads every row of the server's Employee table into EmployeeHRInfo objects. Any failure to
     * connect or read is logged and yields the rows collected so far, possibly none;
     * RetrieveDBEmployees treats an empty list as nothing to apply.
     */
    public static List<EmployeeHRInfo> SqlGetEmployeesFromDB(Context context) {
        List<EmployeeHRInfo> result = new ArrayList<>();
        Connection dbConn = null;

        boolean blnContinue = true;
        try {
            // Loading the class registers the jTDS driver with DriverManager, so getConnection
            // accepts the jdbc:jtds URL.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            String strSQLConnect = BuildConnectionString();
            // With incomplete options BuildConnectionString returned "", and no connection is
            // tried.
            blnContinue = TemplateServerConfiged();
            if (blnContinue) {
                // the password is masked before the connection string is logged
                ADSLog("HRDB-Connect", strSQLConnect.replaceAll("password=[^;]*", "password=***"));
                // The login timeout is global to DriverManager; two seconds stops an unreachable
                // server from holding the caller for long.
                DriverManager.setLoginTimeout(2);
                dbConn = DriverManager.getConnection(strSQLConnect);
            }
        } catch (Exception ex) {
            blnContinue = false;
            ADSLog("Get DB Emp Connect", ex.getMessage());
        }

        if (dbConn != null && blnContinue)
            try {
                try {
                    Statement dbStatement = dbConn.createStatement();
                    ResultSet dbResult = dbStatement.executeQuery(" select * from Employee");
                    ADSLog("HRDB-Execute", "Get Employees");
                    while (dbResult.next()) {
                        EmployeeHRInfo employeeHRInfo = new EmployeeHRInfo();
                        employeeHRInfo.BadgeNo = dbResult.getString("BadgeNo");
                        employeeHRInfo.EmployeeNo = dbResult.getString("EmployeeNo");
                        employeeHRInfo.FirstName = dbResult.getString("FirstName");
                        employeeHRInfo.MiddleName = dbResult.getString("MiddleName");
                        employeeHRInfo.LastName = dbResult.getString("LastName");
                        employeeHRInfo.TandemElement = dbResult.getString("TandemElement");
                        employeeHRInfo.H2A = dbResult.getString("H2A");
                        employeeHRInfo.strCrew = dbResult.getString("strCrew");
                        // Read as a boolean and stored later as EmpStatus 1 or 0.
                        employeeHRInfo.Active = dbResult.getBoolean("Active");
                        employeeHRInfo.strSequence = dbResult.getString("strSequence");

                        // strSupervisor is optional in the server table; only the exact value "1"
                        // marks a supervisor, and anything else, null included, leaves bSupervisor
                        // unset here.
                        if (ADSInteraction.setHasColumn(dbResult, "strSupervisor")) {
                            String strSup = dbResult.getString("strSupervisor");
                            employeeHRInfo.bSupervisor = "1".equals(strSup);
                        }
                        result.add(employeeHRInfo);
                    }
                    ADSLog("Get DB Emp", "sync complete");
                    ADSLog("HRDB-Emp Count", String.format("%d Employees received", result.size()));
                } catch (Exception ex) {
                    ADSLog("Get DB Emp Read", ex.getMessage());
                }
            }
            finally
            {
                try {
                    if (dbConn != null && !dbConn.isClosed()) {
                        dbConn.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        try {
            if (dbConn != null && !dbConn.isClosed()) {
                dbConn.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True when the result set has a column with exactly this name, compared case-sensitively with
     * the driver's metadata; a metadata error gives false.
     */
    public static boolean setHasColumn(ResultSet rs, String columnName) {
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            int columns = rsmd.getColumnCount();
            for (int x = 1; x <= columns; x++) {
                if (columnName.equals(rsmd.getColumnName(x))) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Records one clock status in the local table: the old row for the same employee and status is
     * deleted, then a new row is inserted with Sent=0 so GetLocalPendingEmpStatus picks it up for
     * synchronisation. An empty timestamp means now. Returns false on any database error.
     */
    public static boolean SetLocalEmpStatus(Context context, String empID, String empStatus, String timeStamp)
    {
        boolean result = true;

        try {
            SQLiteDatabase sd = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            String SQL = "DELETE from EmployeeClockStatus where EmployeeID=? and EmpStatus=?";
            sd.execSQL(SQL, new Object[]{empID, empStatus});

            if (timeStamp.compareTo("") == 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                timeStamp = sdf.format(new Timestamp(System.currentTimeMillis()));
            }
            SQL = "insert into EmployeeClockStatus (EmployeeID, EmpStatus, TimeStamp,Sent) values(?,?, ?,0)";
            sd.execSQL(SQL, new Object[]{empID, empStatus, timeStamp});
            sd.close();
        }
        catch (Exception ex) {
            ADSLog("Set Local Status", ex.getMessage());
            result = false;
        }

        return result;
    }

     /**
      * Appends a row to the server's EmployeeClockStatusLog with the employee, status, timestamp
      * (now when empty) and the device name with its spaces kept. Returns false when the server is
      * not configured or any step fails; unlike SqlSetEmpStatus it deletes nothing.
      */
     public static boolean SqlSetEmpStatusEx(Context context, String empID, String empStatus, String timeStamp) {
        boolean result = false;
        Connection dbConn = null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            String strSQLConnect = BuildConnectionString();

            if (strSQLConnect.compareTo("")==0)
                return false;

            DriverManager.setLoginTimeout(2);
            dbConn = DriverManager.getConnection(strSQLConnect);
            Log.w("Connection", "open");

            String deviceID = GetDeviceName(context,false);
            if (timeStamp.compareTo("") == 0)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                timeStamp = sdf.format(new Timestamp(System.currentTimeMillis()));
            }

            PreparedStatement psItem = null;
            String SQL2 = "insert into EmployeeClockStatusLog (EmployeeID, EmpStatus, TimeStamp, DeviceID) values(?, ?, ?, ?)";
            psItem = dbConn.prepareStatement(SQL2);
            int i = 1;
            psItem.setString(i++, empID);
            psItem.setString(i++, empStatus);
            psItem.setString(i++, timeStamp);
            psItem.setString(i++, deviceID);
            psItem.execute();

            dbConn.close();
            result = true;
        } catch (Exception ex) {
            Log.w("Error connection", "" + ex.getMessage());
            ADSLog("Set Status", "" + ex.getMessage());
        } finally {
            try {
                if (dbConn != null && !dbConn.isClosed()) {
                    dbConn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
        }

    /**
     * Server counterpart of SetLocalEmpStatus: deletes the server's row for this employee and
     * status and inserts the new one, so the server holds one timestamp per pair. An empty
     * timestamp means now; an unconfigured server or any failure returns false.
     */
    public static boolean SqlSetEmpStatus(Context context,String empID,String empStatus,String timeStamp) {
        boolean result = false;
        Connection dbConn = null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            String strSQLConnect = BuildConnectionString();

            if (strSQLConnect.compareTo("")==0)
                return false;

            DriverManager.setLoginTimeout(2);
            dbConn = DriverManager.getConnection(strSQLConnect);
            Log.w("Connection", "open");

            String SQL1 = "DELETE from EmployeeClockStatus where EmployeeID=? and EmpStatus=?";
            PreparedStatement ps = dbConn.prepareStatement(SQL1);
            ps.setString(1, empID);
            ps.setString(2, empStatus);
            ps.execute();

            if (timeStamp.compareTo("") == 0)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                timeStamp = sdf.format(new Timestamp(System.currentTimeMillis()));
            }
            PreparedStatement psItem = null;
            String SQL2 = "insert into EmployeeClockStatus (EmployeeID, EmpStatus, TimeStamp) values(?, ?, ?)";
            psItem = dbConn.prepareStatement(SQL2);
            psItem.setString(1, empID);
            psItem.setString(2, empStatus);
            psItem.setString(3, timeStamp);
            psItem.execute();

            dbConn.close();
            result = true;
        } catch (Exception ex) {
            Log.w("Error connection", "" + ex.getMessage());
            ADSLog("Set Status", "" + ex.getMessage());
        } finally {
            try {
                if (dbConn != null && !dbConn.isClosed()) {
                    dbConn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Two-way status sync on one connection, in three steps. It keeps only the pending local items
     * that are newer than the server's copy or missing there, writes those to the server, then
     * reads back the server's whole EmployeeClockStatus table and returns it. Any failure,
     * including an unconfigured server, returns null, so callers can tell a failure from an empty
     * table.
     */
    public static List<EmpClockStatusItem> SqlSyncPendingStatus(Context context,List<EmpClockStatusItem> pendingItems)
    {
        List<EmpClockStatusItem> result = new ArrayList<>();

        Connection dbConn = null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            String strSQLConnect = BuildConnectionString();

            // The string is built first, but an unconfigured server returns null before any
            // connection is tried.
            if (!TemplateServerConfiged())
                return null;

            DriverManager.setLoginTimeout(2);
            dbConn = DriverManager.getConnection(strSQLConnect);
        }
        catch(Exception ex) {
            Log.w("Error connection", "" + ex.getMessage());
            ADSLog("Sync Status Filter", "" + ex.getMessage());
            dbConn = null;
        }
        if (dbConn == null)
        {
            try {
                if (dbConn != null && !dbConn.isClosed()) {
                    dbConn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        try
        {
            // Timestamps are 14-digit strings, so text comparison orders them by time. Example: a
            // server copy ending "080000" and a local item ending "090000" on the same day means
            // the local item is uploaded; equal stamps are not.
            for(EmpClockStatusItem item:pendingItems) {
                PreparedStatement ps = dbConn.prepareStatement("select * from EmployeeClockStatus where EmployeeID=? and EmpStatus=?");
                ps.setString(1, item.EmployeeID);
                ps.setString(2, item.Status);
                ResultSet rs = ps.executeQuery();
                boolean bOnServer = false;
                while(rs.next()) {
                    bOnServer = true;
                    String tserver = rs.getString("TimeStamp").trim();
                    // An item is kept for upload when the server copy is older or missing.
                    if (tserver.compareTo(item.TimeStamp)<0)
                        result.add(item);
                    // Only the first server row for the pair is compared.
                    break;
                }
                if (!bOnServer)
                    result.add(item);
                ps.close();
            }
        }
        catch(Exception ex){
            Log.w("Error connection", "" + ex.getMessage());
            ADSLog("Sync Status Filter", "" + ex.getMessage());
            result = null;
        }
        if (result == null)
        {
            try {
                if (dbConn != null && !dbConn.isClosed()) {
                    dbConn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        try
        {
            String deviceID = GetDeviceName(context,false);
            // The same delete-then-insert as SqlSetEmpStatus, so the server keeps one row per
            // employee and status.
            for(EmpClockStatusItem item:result) {
                PreparedStatement ps = dbConn.prepareStatement("DELETE from EmployeeClockStatus where EmployeeID=? and EmpStatus=?");
                ps.setString(1,item.EmployeeID);
                ps.setString(2,item.Status);
                ps.execute();

                PreparedStatement psItem = null;
                String SQL2 = "insert into EmployeeClockStatus (EmployeeID, EmpStatus, TimeStamp) values(?, ?, ?)";
                psItem = dbConn.prepareStatement(SQL2);
                int i=1;
                psItem.setString(i++, item.EmployeeID);
                psItem.setString(i++, item.Status);
                psItem.setString(i++, item.TimeStamp);
                psItem.execute();

                ps.close();
                psItem.close();
            }
        }
        catch(Exception ex){
            Log.w("Error connection", "" + ex.getMessage());
            ADSLog("Sync Status Send", "" + ex.getMessage());
            result = null;
        }
        if (result == null)
        {
            try {
                if (dbConn != null && !dbConn.isClosed()) {
                    dbConn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        try
        {
            // The list is reused to carry the server's complete table back to the caller.
            result.clear();
            PreparedStatement ps = dbConn.prepareStatement("SELECT EmployeeID,EmpStatus,TimeStamp from EmployeeClockStatus");
            ResultSet rs = ps.executeQuery();
            while(rs.next()) {
                EmpClockStatusItem item = new EmpClockStatusItem(rs.getString(1), rs.getString(2), rs.getString(3));
                result.add(item);
            }
            ps.close();
            dbConn.close();
        }
        catch(Exception ex){
            Log.w("Error connection", "" + ex.getMessage());
            ADSLog("Sync Status Receive", "" + ex.getMessage());
            result = null;
        }
        if (result == null)
        {
            try {
                if (dbConn != null && !dbConn.isClosed()) {
                    dbConn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        return result;
    }

    /**
     * Replaces the whole local EmployeeClockStatus table with the given items, each marked Sent=1
     * so none counts as pending. Errors are only logged.
     */
    public static void UpdateLocalStatusTable(Context context, List<EmpClockStatusItem> statusItems) {
        SQLiteDatabase sd = null;
        try {
            sd = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            sd.execSQL("DELETE from EmployeeClockStatus");
            for (EmpClockStatusItem item : statusItems) {
                String SQL = "insert into EmployeeClockStatus (EmployeeID, EmpStatus, TimeStamp,Sent) values(?,?, ?,1)";
                sd.execSQL(SQL, new Object[]{item.EmployeeID, item.Status, item.TimeStamp});
            }
            sd.close();
        } catch (Exception ex) {
            ADSLog("Set Local Status", ex.getMessage());
        }
    }

    /**
     * Pending local status rows (Sent=0) as items; on an error the items read so far are returned.
     */
    public static List<EmpClockStatusItem> GetLocalPendingEmpStatus(Context context) {
        List<EmpClockStatusItem> results = new ArrayList<EmpClockStatusItem>();

        Cursor rs = null;
        try {
            SQLiteDatabase db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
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

    /**
     * TimeStamp of the local row for this employee and status, or "" when none exists or the query
     * fails.
     */
    public static String GetLocalEmpStatus(Context context, String empid, String empstatus) {
        String result = "";
        Cursor rs = null;

        try {
            SQLiteDatabase db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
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

    /**
     * Server TimeStamp for this employee and status, trimmed, or one of the markers "NO
     * CONNECTION" (options incomplete), "NOT FOUND" (no row) and "ERROR" (connection or query
     * failure). ProcessPrompt checks for these exact strings.
     */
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

    /**
     * "EmpStatus;TimeStamp" of the local row carrying the employee's latest timestamp, both parts
     * trimmed. No row and any error both give "ERROR"; when several rows share the latest stamp,
     * the first one returned wins.
     */
    public static String GetLocalLastEmpStatus(Context context, String empid) {
        String result = "ERROR";
        Cursor rs = null;

        try {
            SQLiteDatabase db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            // The subquery finds the latest stamp for the employee; MAX over text works because
            // the stamps are fixed-width digit strings.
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

    /**
     * Server version of GetLocalLastEmpStatus: "EmpStatus;TimeStamp", or "NO CONNECTION", "NOT
     * FOUND" or "ERROR".
     */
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

    /**
     * Downloads every row of EmployeeFingerTemplates into Templates/<ID>.finger files, overwriting
     * existing ones, and returns how many were written. -1 means the server is not configured or
     * the connection failed; a read error part-way returns the count so far and leaves
     * TEMPLATESYNC unchanged.
     */
    public static int SqlGetTemplates(Context context) {

        Connection con = null;
        try {
            if (!TemplateServerConfiged()) {
                return -1;
            }
            // Marks the download in progress; each later exit path resets it.
            m_SQLGetStatus = 1;

            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            String strConnString = BuildConnectionString();
            DriverManager.setLoginTimeout(2);
            con = DriverManager.getConnection(strConnString);
            // The received list is replaced only once the connection is open, so a failed connect
            // keeps the previous list.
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

                // Column 1 is the ID, trimmed and used as the file name; column 2 holds the
                // template bytes.
                while (rs.next()) {
                    String ID = rs.getString(1).trim();
                    ByteBuffer bb = ByteBuffer.wrap(rs.getBytes(2));
                    String filename = m_FolderPath + "/Templates/" + ID + ".finger";
                    // The Templates folder must already exist; a failed open throws, ends the loop
                    // through the catch below, and the count so far is returned.
                    FileOutputStream outStream = new FileOutputStream(filename);
                    outStream.write(bb.array());
                    outStream.close();
                    m_ReceivedTemplateList.add(ID);
                    ++nCount;
                }
                m_SQLGetStatus = 0;
                ADSLog("Get Templates", "sync complete");
                // The sync time is stored only after every row has been written.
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

    /**
     * Fills a prompt text: [LOGIN] becomes the server's EMP_LOGIN time, [LOGOUT] the current time,
     * and [HOURS] the time between them as H:MM:SS. Example: a login at 08:00:00 and now 16:30:15
     * on the same day give 30,615 seconds, shown as "8:30:15".
     */
    public static String ProcessPrompt(Context context, String strPrompt, String strEmployeeID) {
        String out = "";
        String login = SqlGetEmpStatus(context, strEmployeeID, "EMP_LOGIN").trim();
        int nSeconds = 0;
        int nHours = 0;
        int nMinutes = 0;
        String logout = getTimeStampShort();
        String strTime = "";
        // The markers from SqlGetEmpStatus become display text; in these cases nSeconds stays 0,
        // so [HOURS] shows "0:00:00".
        if (login.compareTo("NOT FOUND") == 0) {
            login = "NO LOGIN FOUND";
        } else if (login.compareTo("ERROR") == 0 || login.compareTo("NO CONNECTION") == 0) {
            login = "????";
        } else {
            // GetTimeDiff returns 86,401 when the dates differ, so a login from an earlier day
            // shows as 24:00:01.
            nSeconds = GetTimeDiff(logout, login);
            login = TimeStampToHHMMSS(login);
        }
        logout = TimeStampToHHMMSS(logout);

        // Takes off whole hours, then whole minutes, leaving under 60 seconds. Example: 30,615
        // loses 8 × 3,600 to reach 1,815, then 30 × 60 to reach 15.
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

    /**
     * Reads only the first line of Templates/badgelist.log, splits it at each "x", and trims every
     * piece before passing it through Utils.removeLastCharacter. A missing file or any error gives
     * the entries collected so far, often an empty list.
     */
    public static ArrayList<String> GetTemplateListFromLog() {
        ArrayList<String> strList = new ArrayList<String>();

        try {
            BufferedReader in = new BufferedReader(new FileReader(m_FolderPath + "/Templates/badgelist.log"));
            String line = in.readLine();
            if (line == null) {
                line = "";
            }
            // The second line is read and discarded.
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

    /**
     * Names of the .finger files in the Templates folder without the extension. A missing folder
     * makes listFiles return null and the loop throw; the error is logged and the empty list
     * returned.
     */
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

    /**
     * Decodes Base64 text using the platform default charset for the string's bytes.
     */
    public static byte[] base64Decode(String strData) {
        return Base64.decodeBase64(strData.getBytes());
    }

    /**
     * Encodes only the first nDataLen bytes; a length past the array end pads the copy with zero
     * bytes, as Arrays.copyOfRange does.
     */
    public static String base64Encode(byte[] encodeData, int nDataLen) {
        byte[] outData = Base64.encodeBase64(Arrays.copyOfRange(encodeData, 0, nDataLen));
        return new String(outData);
    }

    /**
     * Deletes all server templates for the employee. Returns true only when the delete ran, and
     * false when the server is not configured or any step fails.
     */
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

    /**
     * Uploads Templates/<ID>.finger as the employee's only server template: any existing rows are
     * deleted, then the file bytes are inserted. A missing or unreadable file returns false
     * without connecting.
     */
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
            // An empty path means no signature: signatureData stays null and is stored as a null
            // Signature. A path that cannot be read returns false without connecting.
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
                // results must hold at least three answers; a shorter array throws, is logged, and
                // the method returns false.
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

    /**
     * Queues a POST with the action, employee, status, database name and a timestamp, and returns
     * at once; only errors are acted on, by logging them. Nothing is sent when the SQL server
     * options are incomplete.
     */
    public static void EmpStatusOnline(final Context context, final String empID, final String empStatus, final String strAction) {

        RequestQueue mRequestQueue = ADSFingerprintKioskApp.getInstance().getRequestQueue();
        final boolean isSending = strAction.compareTo("SETSTATUS") == 0;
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
                // getParams runs when Volley builds the request body on its network thread, so
                // this timestamp is the send time, not the time of the call.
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

    // =====set data
    public static void EmpFingerprintOnline(final Context pContext, final String strEmpID, final String strAction)
    {
        // Queues a POST with the action, employee ID and database name, and returns at once,
        // logging only errors. Nothing is sent when the SQL server options are incomplete.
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
        // Requests a named file from the file service with the web folder and company ID. A reply
        // containing "<adsdelimiter>" goes to AsyncParseKeylist, which rebuilds the FILTER table
        // from it; other replies are ignored.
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

    /**
     * Reports this clock's serial ID, device name, IP address and today's employee count; the
     * reply is ignored and errors are logged.
     */
    public static void UpdateOnlineClockStatus(final Context pContext)
    {
        RequestQueue queue = ADSFingerprintKioskApp.getInstance().getRequestQueue();

        // Request a string response from the provided URL.
        String strQueryPage = "https://www.clockvendor.example/zInterface/TimeClockStatusAPI.aspx";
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
            // These values are gathered when Volley builds the body on its network thread, so the
            // employee count query runs there rather than on the caller's thread.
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

    /**
     * Downloads timeclock command files and applies each one not yet recorded in TimeclockFileLog.
     * A reply must start with "SUCCESS"; after its first marker it holds pairs of sections, a file
     * tag then the file content, each ending in "<adsdelimiter>". Each content line reads
     * "target;COMMAND;args" and is applied when the target is this device's DeviceName option or
     * "ANY".
     */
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

                        // The first marker ends the "SUCCESS" head; without one the whole reply is
                        // read as pairs.
                        int intPos;
                        intPos = strResponse.indexOf("<adsdelimiter>");
                        if (intPos!=-1)
                            strResponse = strResponse.substring(intPos+14);

                        // Example: "SUCCESS<d>T1<d>ANY;OPTION;Key;Val\n<d>", with <d> the marker,
                        // yields tag "T1" and one line that sets option Key to Val. A pair missing
                        // its closing marker ends the loop.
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
                            // Tags already recorded are skipped, so a file applied once is not
                            // applied again on later downloads.
                            if (!CheckTimeclockFileLog(pContext, strDateLog))
                            {
                                ADSLog("tc file","parsing");
                                lstString = strFileContent.split("\n");
                                for (int intP = 0; intP < lstString.length; intP++)
                                {
                                    ADSLog("tc file parse",lstString[intP]);
                                    String[] lstCommands = lstString[intP].split(";");
                                    // OPTION writes lstCommands[2] as the entry and lstCommands[3]
                                    // as the value, both trimmed; the other commands only raise
                                    // flags on MainActivity.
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

                                // The tag is recorded only after all of its lines have run.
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

        // A 7.5-second initial timeout, with Volley's default retry count and backoff.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(7500,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(multipartRequest);
    }

    /**
     * Requests field definitions for the company and web folder, then hands any non-empty reply to
     * AsyncUpdateBadgeDatabase, which parses it in the background and clears m_RetrieveStatus. The
     * message shows the reply length and the request and reply times.
     */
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

    /**
     * Variant of RetrieveData that handles upload replies itself. Direction 0 downloads field
     * definitions and parses them in the background, 99 requests the test page, and any other
     * value posts the send parameters, with 1 attaching the pending raw data. lngRawLen carries
     * the length of the attached text from getParams to the reply handler.
     */
    public static void RetrieveDataEx(final Context pContext, final int UseDirection)
    {
        // With nothing pending, a raw send returns before any request is made.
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
            queryUrl = "https://www.clockvendor.example/zInterface/empjsontest.aspx";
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
                            ((MainActivity)m_Context).SetMessageText("Received! Updating Employee Info...");
                            ((MainActivity)m_Context).SetDelay(2);
                        }
                        String strArray = response;
                        long len;
                        len = strArray.length();
                        int intPos;
                        // Direction 0 hands the whole reply to the background parser and empties
                        // strArray, so the section loop below is skipped.
                        if (UseDirection == 0) {
                            ADSLog("RetrieveDataEX Response", String.format("%s %d",UseDirection == 0 ? "GET" : "SEND", len));
                            if (!strArray.equals("")) {
                                new AsyncUpdateBadgeDatabase().execute(strArray);
                                strArray = "";
                            }
                        }
                        // Walks the reply section by section. Example: after 120 characters were
                        // sent, "SUCCESSUPLOAD<d>120<d>" reports 120, which equals lngRawLen, so
                        // every raw row is marked sent and the RECOVERY option set to FALSE; a
                        // different count leaves the rows at Sent=0 for the next send.
                        while (!strArray.equals("")) {
                            String strCompare = strArray.indexOf("<adsdelimiter>") < 0 ? strArray : strArray.substring(0,strArray.indexOf("<adsdelimiter>"));
                            if (strCompare.indexOf("SUCCESSUPLOAD")>=0)
                            {
                                //grab the received length from the server reply
                                int intOutTrans = -1;
                                if (UseDirection ==1 && lngRawLen[0]!=-1) {
                                    intPos = strArray.indexOf("<adsdelimiter>");
                                    strArray = strArray.substring(intPos + 14);
                                    // The count must be followed by another marker; a non-numeric
                                    // count is taken as 0 and cannot match.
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
                            //scrap pos; a reply without a delimiter ends here
                            intPos = strArray.indexOf("<adsdelimiter>");
                            strArray = intPos < 0 ? "" : strArray.substring(intPos + 14);
                        }
                        // The sync times are written when the reply arrives, before the background
                        // parse has finished.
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
                // FOLDER gets the folder alone and COMPANYID the company, while direction 0 sends
                // the two joined as "company/folder".
                final String strFileCheck = strFolder;
                strFolder = strCoyID+"/"+strFolder;
                if(UseDirection==0) {   //get field
                    params.put("Action", "GETFIELDDEFEX");   //tag
                    params.put("Folder", strFolder);
                }
                else {
                    // After ResetAllData sets RECOVERY to TRUE, the upload is named "Recover"
                    // instead of "Pending" until a confirmed send sets it back to FALSE.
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

                        // The recorded length is the character count of exactly the text attached,
                        // which the server's reported count is compared against.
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
        // Shown after queueing, so the message appears while the request waits for the server.
        if(UseDirection==0) {
            ((MainActivity)m_Context).SetMessageText("waiting for server...");
            ((MainActivity)m_Context).ClearDelay();
        }

    }

    // Loads a RetrieveData reply into the local database: badges, employees, profile levels and details,
    // and the sent-length checks of uploads. Returns false when the reply could not be parsed.
    public static boolean ParseRetrievedData(final Context context, String response, final int UseDirection, final long[] sentLength) {
        // Sections are split at "<adsdelimiter>", 14 characters long, and every section, the last
        // included, must end with one: a section with no marker after it makes substring throw,
        // which is caught below and returns false. strTest1 and strLine hold the section being
        // parsed for the error log.
        SQLiteDatabase db = null;
        String sqlString = response;
        String strTest1 = "";
        String strLine = "";
        try {
            // always open it so we have it
            db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);

            // Direction 99: rows are separated by '@' and fields by ';'; rows with at least seven
            // fields replace the TESTBADGES table in one transaction, and the section loop is then
            // skipped.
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
                    // The split limit of 8 keeps any eighth field whole, semicolons included; that
                    // field is not stored.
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

            // Each pass reads the head of one section; FILE sections also consume the following
            // section as their data before the shared advance at the bottom.
            while (!sqlString.equals("")) {
                String strTemp = sqlString.substring(0, sqlString.indexOf("<adsdelimiter>"));
                if (!db.isOpen())
                    db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
                // On a raw send, a plain "SUCCESS" head is followed by a section holding the
                // length the server received; only an exact match with sentLength marks every
                // RAWDATA row sent.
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
                        // The same length check for a "SUCCESSUPLOAD" head on a raw send;
                        // sentLength is -1 when nothing was attached, and the check is then
                        // skipped.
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
                        // Log sends chain: while m_ADSLogBuffer still holds text, another
                        // LogAppend request (direction 22) is queued, so each reply triggers
                        // exactly one next chunk until the buffer is empty.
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
                        // System log sends chain the same way with direction 33 while
                        // FormatSystemLog reported chunks remaining.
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
                    // The head's text after its first ';' names the file type; for example
                    // "FILE;BADGE" gives "BADGE".
                    strTemp = strTemp.substring(strTemp.indexOf(";") + 1);
                    if (strTemp.equals("BADGE")) {
                        // need to wipe out current badge table
                        db.execSQL("delete from BADGES");
                        // Moves past the head to the data section, whose rows are separated by
                        // newlines.
                        sqlString = sqlString.substring(sqlString.indexOf("<adsdelimiter>") + 14);
                        strLine = sqlString.substring(0, sqlString.indexOf("<adsdelimiter>"));
                        strTest1 = "BADGE";
                        // Compiled once and rebound for each row.
                        SQLiteStatement statement = db.compileStatement("INSERT INTO BADGES VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
                        db.beginTransaction();
                        String[] rows = strLine.split("\n");
                        for (int i = 0; i < rows.length; i++) {
                            // read the row in
                            String[] cols = (rows[i] + ";;;;;;;;;").split(";", 8);
                            // Field mapping into BADGES: number to BadgeID, type to Type1, name to
                            // Type2, position to ButtonID, default menu to Description, announce
                            // to Misc. The nine appended ';' guarantee at least six fields, so
                            // "Employee;Name;123" gets an empty position, menu and announce.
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
                            // Rows of any other type are dropped; the type comparison is
                            // case-sensitive.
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
                                // Loaded rows start as active (EmpStatus 1) with sequence 0, no
                                // tandem, NoFinger 0, no earliest start and no supervisor flag;
                                // the EMPLOYEES section can update all but the last.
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
                        // EMPLOYEES rows update existing Employee badges matched by Misc equal to
                        // field 0: field 1 goes to EmpTandem, 2 to EmpStatus, 3 to EmpSequence, 4
                        // to NoFinger and 5 to EarliestStart. A row whose Misc matches no badge
                        // changes nothing.
                        SQLiteStatement statement = db.compileStatement("UPDATE BADGES SET EmpTandem=?, EmpStatus=?, EmpSequence=?, NoFinger=?, EarliestStart=? WHERE Type1=? AND Misc=?");
                        db.beginTransaction();
                        String[] rows = strLine.split("\n");
                        for (int i = 0; i < rows.length; i++) {
                            // pad so the optional columns are always there
                            String[] cols = (rows[i] + ";;;;;;;;$$;").split(";");
                            // The padding ends with "$$" because split drops trailing empty
                            // strings; a non-empty token after the eight ';' keeps the empty
                            // fields before it, so cols[5] always exists. Example: "E1" splits
                            // into "E1", seven empty strings and "$$".
                            int empStatus = 1;
                            int empSequence = 0;
                            int noFinger = 0;
                            try {
                                // An empty status or sequence defaults to "1" and an empty
                                // NoFinger to "0". The values parse in order, so a bad sequence
                                // keeps the parsed status and leaves sequence and NoFinger at 0.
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
                        // LEVELS, m_Levels and m_Filter are all cleared before the new levels are
                        // read; ClearLevels deletes the LEVELS rows again through its own handle.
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
                        // Layout read: one line skipped, the profile name, one more line skipped,
                        // then a block of lines whose length depends on the name, then up to
                        // twelve level lines. Every line must end with '\n'; a missing one makes
                        // substring throw and the parse fail.
                        while (!strLine.equals("")) {
                            String tempLine = strLine.substring(0, strLine.indexOf('\n'));
                            strLine = strLine.substring(strLine.indexOf('\n') + 1);
                            String ProfileName = strLine.substring(0, strLine.indexOf('\n')).trim();
                            strLine = strLine.substring(strLine.indexOf('\n') + 1);
                            strLine = strLine.substring(strLine.indexOf('\n') + 1);
                            // Names of up to six characters skip 70 lines and names of seven or
                            // eight skip 80; longer names skip 11, or the count given on the next
                            // line when that line is numeric, that line being consumed as well.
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
                            // Names longer than eight characters also skip one more line after the
                            // block.
                            if (ProfileName.length() > 8) {
                                strLine = strLine.substring(strLine.indexOf('\n') + 1);
                            }
                            for (int k = 0; k < 12; k++) {
                                // Six spaces of padding let substring(0, 6) run on short lines; a
                                // line starting with "//THIS" ends the level list.
                                tempLine = (strLine.substring(0, strLine.indexOf('\n')) + "      ");
                                strLine = strLine.substring(strLine.indexOf('\n') + 1);
                                if (tempLine.substring(0, 6).equals("//THIS")) {
                                    break;
                                }
                                // Lines in parentheses still use up their slot k, which keeps its
                                // emptied value.
                                String LevelName = tempLine.trim();
                                // skip the filters   (area) (type) etc
                                if (LevelName.startsWith("(") || LevelName.endsWith(")"))
                                    continue;
                                // Slot k and lvlOrder k are the same number, so LoadLevels
                                // rebuilds m_Levels in this layout.
                                m_Levels[k] = LevelName;
                                ContentValues values = new ContentValues();
                                values.put("lvlOrder", k);
                                values.put("lvlName", LevelName);
                                db.insert("LEVELS", null, values);
                            }
                            // only the first profile's levels are loaded
                            strLine = "";
                        }
                    }
                    else if (strTemp.equals("DETAILS")) {
                        // The DETAILS table is emptied and refilled with one row per line, read as
                        // "BadgeID;Detail". The ";;;" padding ensures both cuts find a ';', lines
                        // with an empty BadgeID are skipped, and fields after the second are
                        // ignored.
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

                // Moves past the marker that ends the current section; for FILE sections this is
                // the data section's marker, the head having been passed above.
                sqlString = sqlString.substring(sqlString.indexOf("<adsdelimiter>") + 14);
            }
            db.close();
            return true;
        } catch (Exception e) {
            // On any failure the in-progress flag is cleared and up to 100 characters of the last
            // data section read are logged.
            m_RetrieveStatus = 0;
            Log.e("log_tag", "error parsing data" + e.getMessage());
            ADSLog("Parsing ", e.getMessage());
            ADSLog(strTest1, (strLine.length() > 100 ? strLine.substring(0, 100) : strLine));
            if (db.isOpen())
                db.close();
            return false;
        }
    }

    /*
     * Posts a request for the given direction and loads the reply into the local database.
     * Directions: 0 field definitions download, 1 pending data send, 2/4/22 log send and append,
     * 3/33 system log send and append, 99 test badge download.
     */
    public static void RetrieveData(final Context context, final int UseDirection) {

        // With nothing pending, a raw send stops here without a request.
        if (UseDirection == 1) {
            boolean bolData = bolDataExist(context);
            if (!bolData) {
                return;
            }
        }

        // A one-element array lets the anonymous request set the sent length in getParams and the
        // listener read it; -1 means nothing was attached.
        final long[] sentLength = new long[1];
        sentLength[0] = -1;

        RequestQueue requestQueue = ADSFingerprintKioskApp.getInstance().getRequestQueue();
        String url;
        if (UseDirection == 0) {
            m_RetrieveStatus = 1; // retrieve in progress
            String URL = "https://www.sync-host.example/Interface";
            url = URL + "/getfielddefex.php";
        }
        else {
            if ( UseDirection == 99 )
                // test location
                url = "https://www.test-host.example/zInterface/empjsontest.aspx";
            else
                url = "https://www.sync-host.example/Interface/adsdtdataexandroid.php";
        }
        // Directions 0, 2 and 4 mark a retrieve in progress; the success handler clears it only
        // for these, and errors clear it for every direction.
        if ((UseDirection == 2) || (UseDirection == 4))
            m_RetrieveStatus = 1; // retrieve in progress

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse (String response){
                        // Parsing runs in the listener on the main thread, unlike RetrieveDataEx,
                        // which hands direction 0 replies to an AsyncTask.
                        if (ParseRetrievedData(context, response, UseDirection, sentLength)) {
                            if ((UseDirection == 0) || (UseDirection == 2) || (UseDirection == 4)) {
                                m_RetrieveStatus = 0;
                                ADSLog("Retrieve Data", "Sync Complete");
                            }
                            // Shown after every successful parse, each chained log chunk included.
                            Toast.makeText(context, "Data Synced", Toast.LENGTH_LONG).show();
                            // The sync times are stored only after a field definition download
                            // parsed successfully.
                            if (UseDirection == 0) {
                                // remember when the last sync happened
                                String syncTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                                        .format(new Timestamp(System.currentTimeMillis()));
                                SetOption(m_Context, OPTION_DATASYNC, syncTime);
                                String syncStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                                        .format(new Timestamp(System.currentTimeMillis()));
                                SetOption(m_Context, OPTION_DATASYNC2, syncStamp);
                            }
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
            // A retry resends the parameters built for the first try, so no chunk is cut twice.
            private Map<String, String> m_Params;

            @Override
            protected Map<String, String> getParams() {
                if (m_Params != null) return m_Params;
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
                    // Every send from this method is named "Pending"; the "Recover" name is used
                    // only by RetrieveDataEx.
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
                        // Direction 2 reads the whole ADS log file into the buffer and sends the
                        // first chunk. Example: a 2,500,000-character log goes as 1,000,000 with
                        // LogSend, then 1,000,000 and 500,000 with LogAppend (direction 22), each
                        // requested by the previous reply.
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
                        // Direction 4 sends the BADGES listing through the same log channel and
                        // chunking.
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
                        // Direction 3 resets the chunk index, so FormatSystemLog recombines the
                        // log files and returns chunk 1.
                        params.put("ACTION", "LogSend");
                        params.put("LOGNAME", m_SysLogName);
                        m_SystemLogIndex = 0;
                        m_SysLogBuffer = FormatSystemLog(context);
                        // While chunks remain, the buffer is left holding only the word "more";
                        // the next chunk is read from the combined file by index, not from this
                        // buffer.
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
                        // Direction 33 reads the next chunk, m_SystemLogIndex having been advanced
                        // by the previous FormatSystemLog call.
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
                m_Params = params;
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // A 7.5-second initial timeout, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }
    //endregion

    //region LogFile Functions
    // Deletes the log file
    public static boolean ClearLog() {
        // Returns false when the file does not exist or cannot be deleted; rotated logs, whose
        // names start with a timestamp, are left alone.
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
     * Writes every option as "Entry: Value", sorted by Entry, as a single ADSLog entry headed by a
     * version line.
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
            ADSLog("--OPTIONS LISTING--", strBody);
        }
        catch (Exception ex) {
            ADSLog("Write Options", ex.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }
    }


    // Writes to a log file for debugging
    public static void ADSLog(String strTag, String message) {
        // A call appends two lines, the date and time and then "tag: message", opening and closing
        // the file. Once the file passes 9,000,000 bytes it is renamed to the 14-digit stamp
        // followed by "adslog.txt", and a new empty file is started. The folder must exist; I/O
        // errors are only printed.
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

        // blnNew stays false when the file already existed or could not be created.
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
    // One BadgeButtonInfo per BADGES row whose Misc equals the profile name, in query order, with
    // Badge from BadgeID and Desc from Description. An error returns the items read so far.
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
        // Joins the non-empty BadgeItem values for the key in BadgeOrder order, each followed by
        // ';'. Example: rows E5 (order 1) and E7 (order 3) give "E5;E7;"; no rows give "".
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

    /**
     * Rebuilds level filters from one key's FILTER list. Each listed badge's Misc (field 5 of
     * GetBadgeInfo) is matched against the level names; the first badge for a level clears that
     * level's filter, then the badge IDs are appended. Levels none of the badges match keep their
     * previous filter. Example: "E5;E7;" with both badges' Misc equal to m_Levels[2] gives
     * m_Filter[2] = "E5;E7;".
     */
    public static void UpdateFilter(Context pContext, String pBadgeKey) {
        // retrieve the filters for the given badge
        String strFilter = GetFilterItems(pContext, pBadgeKey);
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
                // A badge with no row in BADGES has no info and is skipped.
                if (arrBadgeInfo.length < 6) continue;
                int nLevel = -1;
                for (int nIndex = 0; nIndex < 12; nIndex++) {
                    // Exact, case-sensitive match; the first slot with an equal name wins.
                    if (m_Levels[nIndex].compareTo(arrBadgeInfo[5]) == 0) {
                        nLevel = nIndex;
                        break;
                    }
                }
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
        // Returns "Type1;Type2;BadgeID;ButtonID;Description;Misc;EmpTandem;" for the first BADGES
        // row with this BadgeID, or "" when there is none. A null column throws while the text is
        // built, and the part built before that column is returned after logging.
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
     * Absolute difference in seconds between the time parts of two 14-digit stamps on the same
     * date; 86,401 when the dates differ and -1 when either is not numeric. Example: stamps ending
     * "163015" and "080000" give |59,415 − 28,800| = 30,615. The non-short-circuit | evaluates
     * both IsNumeric calls.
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
            int n2Time = (Integer.parseInt(pString2.substring(8, 10)) * 3600);
            n2Time += (Integer.parseInt(pString2.substring(10, 12)) * 60);
            n2Time += Integer.parseInt(pString2.substring(12, 14));
            nReturn = Integer.parseInt(pString1.substring(8, 10)) * 3600;
            nReturn += Integer.parseInt(pString1.substring(10, 12)) * 60;
            nReturn += Integer.parseInt(pString1.substring(12, 14));
            nReturn = nReturn - n2Time;
            if (nReturn < 0) {
                nReturn = nReturn * -1;
            }

        }
        return nReturn;
    }

    /**
     * Looks a ButtonID up in BADGES and returns its BadgeID when pGetBadgeID is true, otherwise
     * its Misc. With no match or an error, the button ID itself is returned.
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
     * Number of distinct Misc values among Employee rows, so an employee with several badges
     * counts once. Reads through m_Context; errors give 0.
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
        // Queues an ID in PENDING for SendPendingTemplates; a "-" before the ID requests removal
        // from the server. The result is false in every case.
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
        // Number of PENDING rows, or -1 when the query fails.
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
     * Lists the PENDING IDs, comma-separated with a trailing comma, and their count on
     * MainActivity with a duration argument of 15000; pContext must be that activity.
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
     * Same as RunShowPendingList, for the template IDs in the SENSOR table.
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
        // Uploads every .finger file in the Templates folder with SqlSaveData, each on its own
        // connection; the results of SqlSaveData are not checked. A missing folder is logged, and
        // m_SQLSendStatus is reset to 0 at the end.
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


    public static void SendPendingTemplates(Context pContext) {
        // All pending fingerprints that have not yet made it to the server
        Cursor cursor = null;
        // Works through PENDING: an ID beginning with "-" removes that employee's server
        // templates, and any other ID uploads its file. Rows that succeeded, and rows with an
        // empty ID, are deleted; failed ones stay for the next run. Example: rows "E5" and "-E7"
        // upload E5's file and delete E7's server templates.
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
        // A missing folder makes listFiles return null, and the count is then 0.
        File[] fileList = filePath.listFiles();
        if (fileList == null) {
            return nReturn;
        }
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
        // Sends the file as a multipart POST: strFileName as a form field and the bytes as part
        // "employee" under the name prmFileName. The reply counts as success when "SUCCESS"
        // appears anywhere in it.
        RequestQueue requestQueue = ADSFingerprintKioskApp.getInstance().getRequestQueue();
        final String url = "https://www.kiosk-vendor.example/zInterface/adsfp_uploaddatabase.aspx";

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String responseString = new String(response.data);
                        try {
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

                // The file is read whole into memory when Volley builds the body, not when the
                // upload is queued.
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


    /**
     * Uploads the database file under the name "<CompanyID>_<device name>_<yyyyMMddHHmmss>", with
     * spaces in the device name turned to '_' and any ':' removed.
     */
    public static void StartUploadDatabase(Context context) {
        String strDBPath = Environment.getExternalStorageDirectory() + "/" + ADSInteraction.DBPath + ADSInteraction.DBFILE;
        String strCreateDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String strUniqueName = GetOption(context, OPTION_COMPANYID) + "_" + GetSerialID() + "_" + strCreateDate;
        String strFileSource = GetOption(context, OPTION_COMPANYID) + "_" + GetDeviceName(context, true) + "_" + strCreateDate;
        strFileSource = strFileSource.replace(":", "");
        File f = new File(strDBPath);
        Uri file = Uri.fromFile(f);

        uploadDatabaseToServer(context, strFileSource, file);
    }

    /**
     * Reads the file at the URI's path in 1,024-byte blocks; a missing file gives an empty array,
     * and a read error gives the bytes read so far.
     */
    public static byte[] getByteArray(Uri prmUrlFile) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(prmUrlFile.getPath()));
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return bos.toByteArray();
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

        return bos.toByteArray();
    }

    /**
     * Finds an Employee badge by employee ID or by badge number. The first pass matches Misc
     * against the input as given; the second matches BadgeID against the input padded to six
     * digits with leading zeros, or cut to its last six characters when longer, so "123" becomes
     * "000123" and "98765432" becomes "765432". The first Employee row found ends both passes;
     * with none, the returned ADSBadges keeps its initial fields.
     */
    public static ADSBadges FindBadgeFromEither(Context context, String MiscOrBadgeID){
        SQLiteDatabase db = null;
        Cursor rs = null;
        ADSBadges aBadge = new ADSBadges();
        String sSQL = "";
        String sMiscOrBadgeID = MiscOrBadgeID;
        try {
            db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            // *** BADGE ***
            while (sMiscOrBadgeID.length() < 6){
                sMiscOrBadgeID = "0" + sMiscOrBadgeID;
            }
            String sBadgeID = sMiscOrBadgeID;
            if (sBadgeID.length() > 6){
                sBadgeID = sBadgeID.substring(sBadgeID.length() - 6);
            }
            String args[] = new String[1];
            for (int i=0;i<2;i++){
                if (i == 0){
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
                            // Type1 is compared here without regard to case, unlike the BADGE
                            // loader's exact "Employee" check.
                            if (sTempType1.compareToIgnoreCase("EMPLOYEE") == 0){
                                aBadge.Misc = rs.getString(rs.getColumnIndex("Misc"));
                                aBadge.Badge = rs.getString(rs.getColumnIndex("BadgeID"));
                                aBadge.Button = rs.getString(rs.getColumnIndex("ButtonID"));
                                // Setting i to 3 ends the outer for loop once the break leaves the
                                // row loop.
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
        if (db != null){
            db.close();
        }
        return aBadge;
    }

    /**
     * Looks an employee up by BadgeID (toBadgeOnly) or by Misc and returns 1 for EmpStatus 1, -1
     * for EmpStatus 0, 0 for other statuses or no match, and 101 when the input only matches a
     * ButtonID. Matching rows also fill MainActivity.m_MyEmployee and the message text, so context
     * must be that activity.
     */
    public static int GetEmpStatus(Context context, String sBadgeID, boolean toBadgeOnly, String sConfirmBadgeID){
        int iOut = 0;
        boolean bStatusFound = false;
        // Confirmation badge padded to 6 digits
        String sNameCheck = sConfirmBadgeID;
        // Example: "123" becomes "000123", and an empty confirmation badge becomes "000000".
        while (sNameCheck.length() < 6){ sNameCheck = "0" + sNameCheck; }
        String sNameCheckB = sBadgeID;
        SQLiteDatabase db = null;
        Cursor rs = null;
        try {
            db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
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
                                    // On the first pass, the scan stops at the first Employee row
                                    // whose BadgeID equals the padded confirmation value. Each
                                    // Employee row before it has already written its values and
                                    // status; with no equal row, the last Employee row's values
                                    // and status remain.
                                    if (sRowBadgeID.compareTo(sNameCheck) != 0){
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
            // ButtonID fallback: the input is left-padded to twelve digits, so "4567" becomes
            // "000000004567", the same form SaveData gives a value before its check-digit '-'.
            // Only the name, button, ID and badge are filled, and the result is 101.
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
     * Builds the upload text from every RAWDATA row, sent or not, in ID order, then marks all rows
     * sent. The format matches FormatPendingData: a header "H <now>0 00 <device name>" and one
     * line per row.
     */
    public static String GetAllRawData(Context context){
        String sOut = "";
        SQLiteDatabase db = null;
        Cursor rs = null;
        try {
            db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            // SQLite's substr with a start of 0 returns one character fewer than the length given,
            // so this yields the first 15 characters: the whole stored stamp, 14 digits plus
            // SaveData's trailing "0".
            String sSQL = "SELECT substr(TimeStamp,0,16) as TimeStamp, Value FROM RAWDATA ORDER BY ID";
            rs = db.rawQuery(sSQL, null);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setCalendar(cal);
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
                        // Each line reads "<stamp> AD <value>", for example a stamp followed by "
                        // AD 000000004567-".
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

    public static boolean ResetAllData(Context context, boolean bDateRestricted){
        boolean bOut = false;
        SQLiteDatabase db = null;
        String sSQL = "";
        try {
            db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            SimpleDateFormat longToTime = new SimpleDateFormat("yyyyMMdd000000");
            java.sql.Date dt = new java.sql.Date(System.currentTimeMillis());
            long offset = 1000L*60*60*24*7;
            dt.setTime(dt.getTime() - offset);
            String sSentTimeStamp = longToTime.format(dt);

            if (bDateRestricted){
                sSQL = "update RAWDATA set Sent=0 WHERE TimeStamp>'" + sSentTimeStamp + "'";
            }
            else{
                sSQL = "update RAWDATA set Sent=0";
            }
            db.execSQL(sSQL);
            db.close();
            bOut = true;
            SetOption(m_Context, OPTION_RECOVEREDDATA, "TRUE");
        }
        catch (Exception e) {
        }
        return bOut;
    }

    public static void CombineSystemLogs(Context context){
        String sPathOut = Environment.getExternalStorageDirectory() + "/" + "SystemLog_Send.txt";
        File fNewFile = null;
        try {
            // delete
            fNewFile = new File(sPathOut);
            if (fNewFile.exists()){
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
            Arrays.sort(directoryListing);
            byte buf[] = new byte[10000000];

            for (int q = 0; q < directoryListing.length; ++q){
                ADSLog(String.format("File %d", q+1), directoryListing[q].getName());
                File f1 = new File(directoryListing[q].getAbsolutePath());
                FileInputStream in = new FileInputStream(f1);
                long len1 = f1.length();
                ADSLog(String.format("File %d", q+1), String.format("%d", len1));

                writer.write("**** BEGIN LOG FILE: " + directoryListing[q].getName() + "****\n");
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
                int nRead = in.read(buf);
                in.close();
                // Only the bytes read are decoded; the last chunk is shorter than the buffer.
                sOut = new String(buf, 0, Math.max(nRead, 0), "UTF-8");
                long lFileLen = fNewFile.length();
                long lEndIndex = lStartIndex + MAXSENDLENGTH;
                // number of full chunks left after this one
                m_SystemChunkRemaining = 0;
                if (lFileLen > lEndIndex){
                    m_SystemChunkRemaining = (int)(fNewFile.length() - (lStartIndex + MAXSENDLENGTH))/MAXSENDLENGTH;
                }
            }
        }
        catch (Exception e){
            ADSLog("Format Sys Log", e.getMessage());
        }
        return sOut;
    }

    public static String FormatEmployeeList(Context context){
        String sOut = "";
        SQLiteDatabase db = null;
        Cursor rs = null;
        try {
            db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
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

    public static String FormatPendingData(Context context){
        String sOut = "";
        SQLiteDatabase db = null;
        Cursor rs = null;
        try {
            db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            String sSQL = "SELECT substr(TimeStamp,0,16) as TimeStamp, Value FROM RAWDATA WHERE Sent=0 ORDER BY ID";
            rs = db.rawQuery(sSQL, null);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setCalendar(cal);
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

    public static void MarkSentData(Context context){
        try {
            SQLiteDatabase db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            db.execSQL("update RAWDATA set Sent=1");
            db.close();
        }
        catch (Exception e) {
        }
    }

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
            SQLiteDatabase db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
            db.execSQL("delete from LEVELS");
            db.close();
        }
        catch (Exception e) {
        }
    }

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

    public static void LoadLevels(Context context){
        SQLiteDatabase db = null;
        Cursor rs = null;
        try {
            db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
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

    public static boolean UpdateSensorList(Context context, List<String> templateList){
        String sTemplateOutput = "";
        boolean bOutput = false;
        try {
            SQLiteDatabase db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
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

    public static ArrayList<String> GetSensorList(Context context){
        ArrayList<String> templateOut = new ArrayList<String>();
        String sTemplateOutput = "";
        SQLiteDatabase db = null;
        Cursor rs = null;
        try {
            db = context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);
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

    public static boolean SetOption( Context p_Context, String p_Entry, String p_Value ){
        boolean v_Return = false;

        if( p_Entry.compareTo( "" ) != 0 ){
            Cursor cursor = null;
            v_Return = true ;

            try{
                SQLiteDatabase db = p_Context.openOrCreateDatabase( FULL_DB_PATH, Context.MODE_PRIVATE, null );
                cursor = db.rawQuery( "SELECT * FROM OPTIONS WHERE Entry=?", new String[]{ p_Entry } );

                boolean v_RecExists = false;

                if( cursor != null ){
                    if( cursor.getCount() > 0 ){
                        v_RecExists = true ;
                    }
                    cursor.close() ;
                }

                if( v_RecExists == true ) {
                    db.execSQL( "update OPTIONS set Value=? where Entry=?", new Object[]{ p_Value, p_Entry } );
                } else {
                    db.execSQL( "insert into OPTIONS (Entry, Value) VALUES(?, ?)", new Object[]{ p_Entry, p_Value } );
                }


                db.close();

            }catch( Exception e ){
                ADSLog( "set option", e.getMessage() );
            }

            if( cursor != null ){
                cursor.close();
            }
            cursor = null ;
        }

        return v_Return ;
    }

    public static void CheckTestEmp( Context p_Context ){
        Cursor cursor = null;

        try{
            SQLiteDatabase db = p_Context.openOrCreateDatabase( FULL_DB_PATH, Context.MODE_PRIVATE, null );
            cursor = db.rawQuery( "select count(*) as [cnt] from TESTBADGES", null );

            if( cursor != null ){
                if( cursor.moveToFirst() ){
                    int v_cnt = cursor.getInt( 0 );
                    String v_Msg = String.format( "%d emps found...", v_cnt );
                    ((MainActivity)p_Context).SetMessageText( v_Msg );

                }
                cursor.close();
            }
            db.close();
        } catch( Exception e ){
            ADSLog( "Check Test Emp", e.getMessage() );
        }

        if( cursor != null ){
            cursor.close();
        }
        cursor = null ;

    }

    public static void SetPauseScreen( int p_Val ) {
        ADSInteraction.m_PauseScreen = p_Val ;
    }

    public static String GetOption( String p_Entry ){
        return GetOption( m_Context, p_Entry ) ;
    }

    public static String GetOption( Context p_Context, String p_Entry ){
        String v_Return = "" ;
        Cursor cursor = null ;

        try{
            SQLiteDatabase db = p_Context.openOrCreateDatabase( FULL_DB_PATH, Context.MODE_PRIVATE, null );
            cursor = db.rawQuery( "select * from OPTIONS where Entry=?", new String[]{ p_Entry } );

            if( cursor != null ){
                if( cursor.moveToFirst() ){
                    v_Return = cursor.getString( cursor.getColumnIndex( "Value" ) );
                }
                cursor.close();
            }

            db.close() ;

        } catch( Exception e ){
            ADSLog( "Get Option " + p_Entry, e.getMessage() );
        }

        if( cursor != null ){
            cursor.close();
        }
        cursor = null ;

        return v_Return ;

    }

    public static boolean CheckTimeclockFileLog( Context p_Context, String p_Filename ){
        boolean v_Return = false ;

        Cursor cursor = null;

        try {

            SQLiteDatabase db = p_Context.openOrCreateDatabase( FULL_DB_PATH, Context.MODE_PRIVATE, null );
            String qry = "select * from TimeclockFileLog where FileName=?";
            cursor = db.rawQuery(qry, new String[]{ p_Filename });

            if (cursor != null) {
                v_Return = cursor.moveToFirst();

                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            ADSLog("Check TC File " + p_Filename, e.getMessage());
        }

        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
        return v_Return ;
    }

    public static boolean SetTimeclockFileLog( Context p_Context, String p_Filename ){

        String p_TimeStamp = getTimeStampShort() ;

        try{

            SQLiteDatabase db = p_Context.openOrCreateDatabase( FULL_DB_PATH, Context.MODE_PRIVATE, null );
            db.execSQL( "insert into TimeclockFileLog (FileName, DateRead) VALUES(?, ?)", new Object[]{ p_Filename, p_TimeStamp } );


            db.close() ;

        }catch( Exception e ){
            ADSLog( "set timeclockfilelog", e.getMessage() );
        }

        return true ;
    }


    public static long SaveTemperatureData( Context p_Context, String p_EventAction, String p_EmployeeID, String p_Temp, String p_FOrC ) {
        long mysqlite_id = -1;

        try {
            SQLiteDatabase db = p_Context.openOrCreateDatabase(FULL_DB_PATH, Context.MODE_PRIVATE, null);

            ContentValues v_map = new ContentValues();
            SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmmss" ) ;

            v_map.put( "TimeStamp" , dateFormat.format( new Date() ) ) ;
            v_map.put( "EventAction" , p_EventAction ) ;
            v_map.put( "EmployeeID" , p_EmployeeID ) ;
            v_map.put( "Temperature" , p_Temp ) ;
            v_map.put( "Scale" , p_FOrC ) ;
            v_map.put( "Sent" , 0 ) ;

            mysqlite_id = db.insert( "TEMPERATUREDATA", null, v_map );

            db.close();
        } catch (Exception e) {
            ADSLog("Save Data", e.getMessage());
        }

        return mysqlite_id;

    }




    public static Calendar GetCalendarFromTimestamp( String p_timestamp ){
        Calendar cal = Calendar.getInstance() ;

        cal.set( Calendar.YEAR, Integer.parseInt( p_timestamp.substring( 0, 4 ) ) ) ;
        cal.set( Calendar.MONTH, Integer.parseInt( p_timestamp.substring( 4, 6 ) ) - 1 ) ;
        cal.set( Calendar.DAY_OF_MONTH, Integer.parseInt( p_timestamp.substring( 6, 8 ) ) ) ;
        cal.set( Calendar.HOUR_OF_DAY, Integer.parseInt( p_timestamp.substring( 8, 10 ) ) ) ;
        cal.set( Calendar.MINUTE, Integer.parseInt( p_timestamp.substring( 10, 12 ) ) ) ;
        cal.set( Calendar.SECOND, Integer.parseInt( p_timestamp.substring( 12, 14 ) ) ) ;

        return cal ;
    }

    public static String UpdateTimeStamp( String p_NewDate, String p_Current ){
        String v_NewTimeStamp = p_Current ;

        Calendar cal = ADSInteraction.GetCalendarFromTimestamp( p_Current ) ;
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmmss" );
        dateFormat.setCalendar( cal );

        if( p_NewDate.compareTo( p_Current.substring( 0, 8 ) ) != 0 ){
            if( IsNumeric( p_Current.substring( 0, 8 ) ) ) {
                if (Long.parseLong( p_NewDate ) < Long.parseLong( p_Current.substring(0, 8 ) ) ) {

                    int v_Back = 0;
                    String v_Date = p_Current;

                    // step back a day at a time, at most 3 days
                    while (p_NewDate.compareTo( v_Date.substring(0, 8 ) ) != 0 && v_Back < 3) {
                        v_Back++;
                        cal.add( Calendar.HOUR, -24 );
                        dateFormat.setCalendar( cal );
                        v_Date = dateFormat.format( cal.getTime() );
                    }
                    if( v_Back <= 2 ){
                        String v_NewHour = String.format( "%02d", v_Back*24 + Integer.parseInt( v_Date.substring( 8, 10 ) ) ) ;

                        v_NewTimeStamp = v_Date.substring( 0, 8 ) + v_NewHour + v_Date.substring( 10, 14 ) ;
                    }
                }
            }
        }



        return v_NewTimeStamp ;
    }

    public static long SaveData( Context p_Context, String p_value, int p_Thousandths, String p_Timestamp ){
        return SaveData( p_Context, p_value, p_Thousandths, p_Timestamp, false ) ;
    }

    public static long SaveData( Context p_Context, String p_value, int p_Thousandths, String p_Timestamp, boolean p_AddCheckDigit ){
        Calendar cal = Calendar.getInstance() ;
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmmss" );

        // ensure additional seconds are added, not milliseconds
        while( p_Thousandths >= 10 ) {
            p_Thousandths -= 10 ;
            cal.add( Calendar.SECOND, 1 ) ;

        }
        dateFormat.setCalendar( cal );


        String v_Now = dateFormat.format( cal.getTime() ) ;

        if( p_Timestamp.compareTo( "" ) != 0 ){
            if( p_Timestamp.length() == 8 ){
                // only a date was given
                p_Timestamp = UpdateTimeStamp( p_Timestamp, v_Now ) ;
            } else if( p_Timestamp.length() != 14 ){
                p_Timestamp = v_Now ;
            }
        } else {
            p_Timestamp = v_Now ;
        }

        String v_UseTimestamp = p_Timestamp + "0" ;

        String v_UseValue = p_value ;
        if( p_AddCheckDigit == true ){

            while( v_UseValue.length() < 12 ){
                v_UseValue = "0" + v_UseValue ;
            }
            v_UseValue = v_UseValue + "-" ;
        }

        long mysqlite_id = -1 ;

        try{
            SQLiteDatabase db = p_Context.openOrCreateDatabase( FULL_DB_PATH, Context.MODE_PRIVATE, null );

            ContentValues v_map = new ContentValues() ;

            v_map.put( "TimeStamp", v_UseTimestamp ) ;
            v_map.put( "Value", v_UseValue ) ;
            v_map.put( "Sent", 0 ) ;

            mysqlite_id = db.insert( "RAWDATA", null, v_map );

            db.close();
        }catch( Exception e ){
            ADSLog( "Save Data", e.getMessage() );
        }

        return mysqlite_id ;

    }

    private static void Testing( Context p_Context ) {
        ADSFingerprintKioskApp.getInstance().getRequestQueue();
    }

    private static void sendPOST() throws IOException {
        String POST_PARAMS = "Action=GETFIELDDEF&Folder=SAMPLEFOLDER";
        URL obj = new URL("https://www.interface-host.example/Interface/getfielddefex.php");
        HttpURLConnection postConnection = (HttpURLConnection) obj.openConnection();
        postConnection.setRequestMethod("POST");
        postConnection.setDoOutput(true);

        OutputStream os = postConnection.getOutputStream();
        os.write(POST_PARAMS.getBytes());
        os.flush();
        os.close();
        int responseCode = postConnection.getResponseCode();
        System.out.println("POST Response Code :: " + responseCode);

        if (responseCode == HttpURLConnection.HTTP_OK) { //success
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    postConnection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in .readLine()) != null) {
                response.append(inputLine);
            } in .close();

            // print result
            System.out.println(response.toString());
        } else {
            System.out.println("POST request not worked");
        }
    }

    public static int CheckResetCounter( int p_Minutes ){
        int v_cnt = 0 ;

        // create a timestamp to be compared
        List<String> v_List = new ArrayList<String>() ;
        String v_Filename = Environment.getExternalStorageDirectory() + "/" + DBPath + "reset.log" ;
        String v_StateTimeStamp = getTimeStampShort() ;

        // first read all of the entries
        try {
            File v_File = new File( v_Filename );
            // don't bother if it doesn't exist
            if (v_File.exists() == true) {

                BufferedReader br = new BufferedReader( new FileReader( v_Filename ) );
                String line;

                while ((line = br.readLine()) != null) {

                    v_List.add( line );
                }
                br.close();

            }

        }catch( Exception e ){
            // read errors are ignored

        }


        for( int i = v_List.size() - 1; i >= 0; i-- ){
            String v_TC = v_List.get( i ) ;

            if( GetTimeDiff( v_StateTimeStamp, v_TC ) < p_Minutes ){
                v_cnt++ ;
            }

        }

        // add the latest time
        v_List.add( v_StateTimeStamp ) ;

        String v_AllTheTimestamps = "" ;

        for( int i = 0; i < v_List.size(); i++ ){
            v_AllTheTimestamps += v_List.get( i ) + "\n";
        }

        try {
            BufferedWriter out = new BufferedWriter( new FileWriter( v_Filename, false ) ); // false for overwrite

            out.write( v_AllTheTimestamps );
            out.close();
        } catch (Exception e) {
            ADSLog( "check reset", e.getMessage() );
        }

        return v_cnt ;
    }

    public static JSONObject createJsonPostData( String p_Colour, String p_Mode, String p_RGBValue, String p_Brightness ) {
        JSONObject POST_DATA_JSON = new JSONObject();
        try {
            if( p_Mode.isEmpty() == false ) {
                POST_DATA_JSON.put("mode", p_Mode.toLowerCase());
            }
            if( p_Colour.isEmpty() == false ) {
                POST_DATA_JSON.put("colour", p_Colour.toLowerCase());
            }
            if( p_Brightness.isEmpty() == false ) {
                POST_DATA_JSON.put("brightness", p_Brightness.toLowerCase());
            }
            if( p_RGBValue.isEmpty() == false ) {
                POST_DATA_JSON.put("rgbvalue", p_RGBValue.toLowerCase());
            }
            POST_DATA_JSON.put("offtime", "0");
            POST_DATA_JSON.put("ontime", "0");

        } catch (JSONException e) {
            Log.e( "create json post data", "Error adding the data." + e.getMessage() );
        }
        return POST_DATA_JSON;
    }


    public static String GetOnlineOptionType( int p_ID ){
        String v_Return = "" ;
        String[] v_OptionType = {
                "TEXT",
                "TEXT",
                "TEXT",
                "TEXT",
                "TEXT",
                "TEXT",
                "TEXT",
                "CHECK",
                "CHECK",
                "CHECK",
                "CHECK",
                "CHECK",
                "CHECK",
                "CHECK"
        } ;

        if (p_ID >= 0 &&
                p_ID < v_OptionType.length ) {
            v_Return = v_OptionType[p_ID];
        }

        return v_Return ;
    }

    public static String GetOnlineOptionName( int p_ID ){
        String v_Return = "" ;
        String[] v_OptionNames = {
                "Folder",
                "CompanyID",
                "DeviceName",
                "ServerName",
                "Database",
                "dbUser",
                "dbPass",
                "UseBadgeIDasPin",
                "EnableFailsafe",
                "SkipProfileEntry",
                "UseCustomText",
                "UseBiometric",
                "AllowProfileOverride",
                "UseLogoutPrompts"
        } ;


        if (p_ID >= 0 &&
                p_ID < v_OptionNames.length ) {
            v_Return = v_OptionNames[p_ID];
        }

        return v_Return ;
    }

    public static void ApplyOnlineOptions( Context p_Context, String p_StringData ){
        // append 16 ;'s to the end so every field is terminated
        p_StringData += ";;;;;;;;;;;;;;;;" ;

        if( p_StringData.indexOf( "ADSIGNORE" ) >= 0 ){
            return ;
        }
//TRUE;FOLDER;COMPANYID;DEVICENAME;SERVERNAME;DATABASE;USER;PASS
//
        if( p_StringData.toUpperCase().startsWith( "TRUE;" ) == true ) {
            String v_Param = p_StringData.substring(p_StringData.indexOf( ';' ) + 1 ) ;

            int p_cnt = 0 ;
            while( v_Param.compareTo( "" ) != 0 ){
                String v_OptionName = GetOnlineOptionName( p_cnt ) ;
                String v_OptionType = GetOnlineOptionType( p_cnt ) ;
                String v_Value = v_Param.substring( 0, v_Param.indexOf( ';' ) );
                v_Param = v_Param.substring( v_Param.indexOf( ';' ) + 1 ) ;

                v_Value = v_Value.trim();
                p_cnt++ ;

                if( v_OptionName.compareTo( "" ) != 0 ){

                    if( v_OptionType.compareTo( "CHECK" ) == 0 ){
// if it's a CHECK, then it should have a 0 or 1
                        if( v_Value.compareTo( "1" ) == 0 ){
                            v_Value = "TRUE" ;
                        }else if( v_Value.compareTo( "0" ) == 0 ){
                            v_Value = "FALSE" ;
                        }

                    }

                    ADSInteraction.SetOption( p_Context, v_OptionName, v_Value );
                }

            }


        }
        MainActivity v_Form = (MainActivity)p_Context ;
        v_Form.LoadOptions() ;
        v_Form.ShowView( MainActivity.VIEW_DEFAULT, "", 0 ) ;

    }

    public static String GenerateOptionsString( Context p_Context ){
        String v_Return = "" ;
        int p_ID = 0 ;

        String v_OptionName ;
        do {
            v_OptionName = GetOnlineOptionName( p_ID );
            p_ID++ ;

            if (v_OptionName.compareTo("") != 0) {
                v_Return += ADSInteraction.GetOption(p_Context, v_OptionName) + ";";
            }


        } while( v_OptionName.compareTo( "" ) != 0 ) ;
        // convert check values to 1/0; repeated so adjacent values are all converted
        while( v_Return.contains( ";TRUE;" ) ){
            v_Return = v_Return.replace( ";TRUE;", ";1;" ) ;
        }
        while( v_Return.contains( ";FALSE;" ) ){
            v_Return = v_Return.replace( ";FALSE;", ";0;" ) ;
        }

        return v_Return ;

    }


    public static void updateExpirationCheck( String p_Result ){
        ADSLog( "Check Exp", p_Result );

        if( p_Result.length() > 0 ){
            String v_RetVal = p_Result.substring( 0, 1 );

            if( v_RetVal.compareTo( "1" ) == 0 ){
                // insert last check into options list
                ADSInteraction.SetOption( ADSInteraction.m_Context, ADSInteraction.OPTION_EXPIRATION, ADSInteraction.GetEncodedDate( ADSInteraction.m_Context, ADSInteraction.EXPIRATIONLENGHT ) );
                ADSInteraction.SetOption( ADSInteraction.m_Context, ADSInteraction.OPTION_LASTCHECK, getTimeStampShort() );
                ADSInteraction.SetOption( ADSInteraction.m_Context, ADSInteraction.OPTION_REGISTRATION, "OK" );

                ADSLog( "Set Exp", ADSInteraction.GetEncodedDate( ADSInteraction.m_Context, ADSInteraction.EXPIRATIONLENGHT ) );
                m_LicenseOK = true ;
            }else if( v_RetVal.compareTo( "0" ) == 0 ){
                // a registration initialised today still counts as licensed
                if( ADSInteraction.GetOption( ADSInteraction.m_Context, ADSInteraction.OPTION_REGISTRATION ).compareTo( "INIT" + getTimeStampShort().substring( 0, 8 ) ) == 0 ){
                    m_LicenseOK = true ;
                } else {
                    ADSInteraction.SetOption( ADSInteraction.m_Context, ADSInteraction.OPTION_REGISTRATION, "" );
                    m_LicenseOK = false;
                }

            }else if( v_RetVal.compareTo( "2" ) == 0 ){
                // app is being deactivated - so set the expiration to yesterday
                m_LicenseOK = false ;
                ADSInteraction.SetOption( ADSInteraction.m_Context, ADSInteraction.OPTION_EXPIRATION, ADSInteraction.GetEncodedDate( ADSInteraction.m_Context, -1 ) );
                ADSInteraction.SetOption( ADSInteraction.m_Context, ADSInteraction.OPTION_LASTCHECK, getTimeStampShort() );
                ADSInteraction.SetOption( ADSInteraction.m_Context, ADSInteraction.OPTION_REGISTRATION, "OFF" );

                ADSLog( "Set Exp", ADSInteraction.GetEncodedDate( ADSInteraction.m_Context, -1 ) );

            }else {
                m_LicenseOK = ADSInteraction.CheckExpiratonOK( ADSInteraction.m_Context ) ;

            }
            MainActivity v_MainActivity = (MainActivity)ADSInteraction.m_Context ;
            v_MainActivity.runClearScreen() ;
        }

    }

    public static void CheckLicense(){

    }


    public static void UpdateIdentifyTemplates( String p_Params ){

    }

}
