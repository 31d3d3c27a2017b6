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

public class ADSInteraction {
    private static String FULL_DB_PATH = "";
    private static String DBPath = "AltaRa/";
    private static String DBFILE = "ADS_Kiosk.DB";
    public static Context m_Context;

    public static String m_FolderPath = "";
    public static String m_ADSLogBuffer = "";
    public static String m_ADSLogName = "";
    public static String m_SysLogBuffer = "";
    public static String m_SysLogName = "";

    public static int EXPIRATIONLENGHT = 14;
    public static int EXPIRATIONTIMEOUT = 12;
    public static boolean m_ForceAccountCheck = false;

    public static boolean m_LicenseOK = true;
    public static int m_SystemChunkRemaining = 0;
    public static int m_PauseScreen = 1;
    public static List<String> m_ReceivedTemplateList;

    public static int MAXSENDLENGTH = 1000000;
    public static int m_FieldTrackStatus;
    public static String[] m_Filter;
    public static int m_ImportTemplateStatus;
    public static String[] m_Levels;
    public static int m_RetrievePercent;
    public static int m_RetrieveStatus;
    public static int m_SQLGetStatus;
    public static int m_SQLSendStatus;
    public static int m_SystemLogIndex;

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


    public static void InitDBName() {
        FULL_DB_PATH = Environment.getExternalStorageDirectory() + "/" + DBPath + DBFILE;
    }

    public static String GetDBPath() {
        return FULL_DB_PATH;
    }

    public static void VerifyDatabase(Context pContext) {
        m_Levels = new String[12];
        m_Filter = new String[12];
        String strPath = FULL_DB_PATH;
        Cursor cr = null;
        boolean bnoFinger = false;
        boolean bSupervisor = false;
        if (checkDataBase(strPath)) {
            try {
                if (new File(strPath).exists() == true) {
                    new File(strPath).mkdirs();
                }
                SQLiteDatabase db = pContext.openOrCreateDatabase(strPath, 0, null);
                db.execSQL("create table if not exists BADGES (BadgeID TEXT, Type1 TEXT, Type2 TEXT, ButtonID TEXT, Description TEXT, Misc TEXT, EmpStatus INT, EmpSequence INT, EmpTandem TEXT, NoFinger INT, EarliestStart TEXT, bSupervisor INT DEFAULT 0)");
                db.execSQL("CREATE TABLE if not exists TESTBADGES (BadgeID TEXT, Type1 TEXT, Type2 TEXT, ButtonID, Description TEXT, Misc TEXT, strFlag TEXT)");
                db.execSQL("create table if not exists RAWDATA (ID INTEGER PRIMARY KEY,TimeStamp TEXT, Value TEXT, Sent INT) ");
                db.execSQL("create table if not exists RAWDATA2 (TimeStamp TEXT, Value TEXT, Sent INT) ");
                db.execSQL("create table if not exists TEMPERATUREDATA (ID INTEGER PRIMARY KEY,TimeStamp TEXT, EventAction TEXT, EmployeeID TEXT, Temperature TEXT, Scale TEXT, Sent INT) ");
                db.execSQL("create table if not exists LEVELS (lvlOrder INT, lvlName TEXT)");
                db.execSQL("create table if not exists OPTIONS (Entry TEXT, Value TEXT)");
                db.execSQL("create table if not exists FILTER (BadgeKey TEXT, BadgeItem TEXT, BadgeOrder INT)");
                db.execSQL("create table if not exists PENDING (TemplateID TEXT)");
                db.execSQL("create table if not exists SENSOR (TemplateID TEXT, PushDate Text)");
                db.execSQL("create table if not exists EmployeeClockStatus (EmployeeID TEXT, EmpStatus Text, TimeStamp Text, Sent INT DEFAULT 0)");
                db.execSQL("create table if not exists TimeclockFileLog (FileName TEXT, DateRead TEXT)");
                db.execSQL("create table if not exists SCANEVENTLOG (EmployeeID TEXT, EventType TEXT,EventTime TEXT,Counts TEXT,Profile TEXT,Sent INT)");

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
                if (bnoFinger == false) {
                    db.execSQL("ALTER TABLE BADGES ADD COLUMN NoFinger INT DEFAULT 0");
                    db.execSQL("ALTER TABLE BADGES ADD COLUMN EarliestStart TEXT DEFAULT ''");
                }
                if (bSupervisor == false){
                    db.execSQL("ALTER TABLE BADGES ADD COLUMN bSupervisor INT DEFAULT 0");
                }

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

                db.close();

                String strKey = GetOption(pContext, OPTION_REGISTRATION);
                if (strKey.compareTo("") == 0) {
                    SetOption(pContext, OPTION_WEBFOLDER, "");
                    SetOption(pContext, OPTION_COMPANYID, "");
                    SetOption(pContext, OPTION_DEVICENAME, GetSerialID());
                    strKey = GetEncodedDate(pContext, 3);
                    SetOption(pContext, OPTION_EXPIRATION, strKey);
                    SetOption(pContext, OPTION_REGISTRATION, "INIT" + getTimeStampShort().substring(0, 8));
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

    public static double GetTimeDiffDouble(String strTimeStart, String strTimeEnd) {
        double dResult=0.0;
        if (IsNumeric(strTimeStart) && strTimeStart.length() == 14) {
            if (IsNumeric(strTimeEnd) && strTimeEnd.length() == 14) {
                GregorianCalendar gcStart = new GregorianCalendar(
                        Integer.parseInt(strTimeStart.substring(0, 4),10),
                        Integer.parseInt(strTimeStart.substring(4, 6),10),
                        Integer.parseInt(strTimeStart.substring(6, 8),10),
                        Integer.parseInt(strTimeStart.substring(8, 10),10),
                        Integer.parseInt(strTimeStart.substring(10, 12),10),
                        Integer.parseInt(strTimeStart.substring(12, 14),10));
                GregorianCalendar gcEnd = new GregorianCalendar(
                        Integer.parseInt(strTimeEnd.substring(0, 4),10),
                        Integer.parseInt(strTimeEnd.substring(4, 6),10),
                        Integer.parseInt(strTimeEnd.substring(6, 8),10),
                        Integer.parseInt(strTimeEnd.substring(8, 10),10),
                        Integer.parseInt(strTimeEnd.substring(10, 12),10),
                        Integer.parseInt(strTimeEnd.substring(12, 14),10));
                long lngDiff=gcEnd.getTimeInMillis()-gcStart.getTimeInMillis();
                lngDiff /= 1000;
                dResult = lngDiff / 3600.00;
            }
        }
        return dResult;
    }


    public static long GetTimeDiffSeconds2(String strTimeStart, String strTimeEnd) {
        long lngDiff = 0;
        ADSLog("Get Time Diff", String.format("%s - %s", strTimeStart, strTimeEnd));
        int nCol = strTimeStart.substring(0, 8).compareTo(strTimeEnd.substring(0, 8));
        int nDays = 0;
        if (nCol != 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
            Calendar calStart;
            Calendar calEnd;
            try {
                calStart = GetCalendarFromTimestamp(strTimeStart);
                calEnd = GetCalendarFromTimestamp(strTimeEnd);
                while (calStart.before(calEnd) && nDays < 5) {
                    nDays++;
                    calStart.add(Calendar.DATE, 1);
                }
                if (nDays > 0) {
                    if (nDays == 1) {
                        lngDiff = GetTimeOnlySecondsDiff(strTimeStart.substring(8, 14), "235959");
                    } else if (nDays > 1) {
                        lngDiff = 24 * 60 * 60 * nDays;
                    }
                    strTimeStart = strTimeEnd.substring(0, 8) + "000000";
                }
            } catch (Exception e) {
                ADSLog("calendar?", e.getMessage());
            }
        }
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
            ADSLog("Get Time Diff Error", String.format("%s - %s", strTimeStart, strTimeEnd));
            lngDiff = GetTimeDiffSeconds(strTimeStart, strTimeEnd);
            ADSLog("Get Time Diff Error Result", String.format("%d", lngDiff));
        }
        return lngDiff;
    }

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

    public static long GetTimeDiffSeconds(String strTimeStart, String strTimeEnd) {
        long lngDiff = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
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
        String strKey = "";
        GregorianCalendar gdDate = new GregorianCalendar();
        gdDate.add(Calendar.DATE, nDays);
        strKey += String.format("%d%02d%02d", gdDate.get(Calendar.YEAR), gdDate.get(Calendar.MONTH) + 1, gdDate.get(Calendar.DATE));

        return GetSerialID() + strKey + GetAndroidID(pContext);
    }

    public static double CheckLastExpiration(Context pContext) {
        double dblResult = 0;
        String strLast = GetOption(pContext, OPTION_LASTCHECK);
        String strCurrent = getTimeStampShort();
        long lngDiff = ADSInteraction.GetTimeDiffSeconds(strLast, strCurrent);
        dblResult = lngDiff / 3600.0;
        return dblResult;
    }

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

    public static boolean CheckExpiration(Context pContext) {
        boolean bResult = false;
        double dblHours = CheckLastExpiration(pContext);
        if ((dblHours > EXPIRATIONTIMEOUT) || m_ForceAccountCheck ) {
            m_ForceAccountCheck = false;
            AsyncAccountInformataion asyncTask = new AsyncAccountInformataion();
            asyncTask.execute(GetSerialID(), pContext.getString(R.string.app_version));
        }
        bResult = CheckExpiratonOK(pContext);
        return bResult;
    }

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
        return checkDB != null ? true : false;
    }

    public static boolean bolDataExist(Context pContext) {
        boolean bResult = false;
        String strPath = Environment.getExternalStorageDirectory() + "/" + DBPath + DBFILE;
        SQLiteDatabase db;
        Cursor cr = null;
        try {
            int nCount = 0;
            db = pContext.openOrCreateDatabase(strPath, 0, null);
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

    public static int getEmployeeCountToday(Context pContext) {
        Cursor cr = null;
        Cursor cursor = null;
        String strTime = getTimeStampShort();
        List<String> listPunch = new ArrayList<String>();
        String strDate = strTime.substring(0, 8);
        strTime = strDate + "000000";
        String strBadge;
        try {
            SQLiteDatabase db = pContext.openOrCreateDatabase(FULL_DB_PATH, 0, null);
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
                        if (strType.indexOf("Employee") == 0) {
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

    public static String getBadgeType(Context pContext, String strBadge) {
        Cursor cr = null;
        String strType1 = "";
        String strType2 = "";
        String strType = "";
        try {
            String strPath = Environment.getExternalStorageDirectory() + "/" + DBPath + DBFILE;
            SQLiteDatabase db = pContext.openOrCreateDatabase(strPath, 0, null);
            cr = db.rawQuery("select Type1, Type2 from BADGES WHERE Badge=?", new String[]{strBadge});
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

    public static int bolDataCount(Context pContext) {
        int nCount = 0;
        Cursor cr = null;
        try {
            String strPath = Environment.getExternalStorageDirectory() + "/" + DBPath + DBFILE;
            SQLiteDatabase db = pContext.openOrCreateDatabase(strPath, 0, null);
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
            updateExpirationCheck(strReturn);
        }
    }

}
