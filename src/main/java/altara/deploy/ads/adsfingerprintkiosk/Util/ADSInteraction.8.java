package altara.deploy.ads.adsfingerprintkiosk.Util;

import altara.deploy.ads.adsfingerprintkiosk.ADSFingerprintKioskApp;
import altara.deploy.ads.adsfingerprintkiosk.MainActivity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ADSInteraction {
    private static String DBPath = "AltaRa/" ;
    public static boolean m_LicenseOK = true;
    public static int EXPIRATIONLENGHT = 14 ;
    private static String FULL_DB_PATH = "" ;

    public static String OPTION_EXPIRATION = "Expiration" ;
    public static String OPTION_LASTCHECK = "LastCheck" ;
    public static String OPTION_REGISTRATION = "Registration" ;
    public static String OPTION_FINGERMODE = "FINGERMODE" ;

    public static Context m_Context ;
    public static int m_PauseScreen = 1 ;

    /**
     * Returns true for any non-empty entry, even when the database write fails. Only an empty
     * entry returns false with nothing written. An existing row is updated and a new one is
     * inserted, so an entry never gains a second row through this method.
     */
    public static boolean SetOption( Context p_Context, String p_Entry, String p_Value ){
        boolean v_Return = false;

        if( p_Entry.compareTo( "" ) != 0 ){
            if( p_Entry.compareTo( OPTION_FINGERMODE ) == 0 ) {
                new StringBuilder().append( "" ).append( "" ).toString() ;
            }
            Cursor cursor = null;
            v_Return = true ;

            try{
                SQLiteDatabase db = p_Context.openOrCreateDatabase( FULL_DB_PATH, 0, null );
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

            // The cursor is closed again here in case an exception skipped the earlier close.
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
            SQLiteDatabase db = p_Context.openOrCreateDatabase( FULL_DB_PATH, 0, null );
            // Assumes p_Context is a MainActivity. Any other context makes the cast throw, which
            // is logged by the catch below.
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

    /**
     * Uses the static m_Context, which must be set before the first call.
     */
    public static String GetOption( String p_Entry ){
        return GetOption( m_Context, p_Entry ) ;
    }

    /**
     * Returns "" when the entry is absent or the read fails, so callers cannot tell the two apart.
     */
    public static String GetOption( Context p_Context, String p_Entry ){
        String v_Return = "" ;
        if( p_Entry.compareTo( OPTION_FINGERMODE ) == 0 ){
            v_Return = new StringBuilder().append( "" ).append( "" ).toString() ;
        }
        Cursor cursor = null ;

        try{
            SQLiteDatabase db = p_Context.openOrCreateDatabase( FULL_DB_PATH, 0, null );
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

    /**
     * True when at least one row with this file name exists, and false on any error.
     */
    public static boolean CheckTimeclockFileLog( Context p_Context, String p_Filename ){
        boolean v_Return = false ;

        Cursor cursor = null;

        try {

            SQLiteDatabase db = p_Context.openOrCreateDatabase( FULL_DB_PATH, 0, null );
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

    /**
     * Always returns true, even if the insert failed and was only logged.
     */
    public static boolean SetTimeclockFileLog( Context p_Context, String p_Filename ){

        String p_TimeStamp = getTimeStampShort() ;

        try{

            SQLiteDatabase db = p_Context.openOrCreateDatabase( FULL_DB_PATH, 0, null );
            db.execSQL( "insert into TimeclockFileLog (FileName, DateRead) VALUES(?, ?)", new Object[]{ p_Filename, p_TimeStamp } );


            db.close() ;

        }catch( Exception e ){
            ADSLog( "set timeclockfilelog", e.getMessage() );
        }

        return true ;
    }


    /**
     * Sent starts at 0. Returns -1 when the insert or open fails.
     */
    public static long SaveTemperatureData( Context p_Context, String p_EventAction, String p_EmployeeID, String p_Temp, String p_FOrC ) {
        long mysqlite_id = -1;

        try {
            SQLiteDatabase db = p_Context.openOrCreateDatabase(FULL_DB_PATH, 0, null);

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




    /**
     * Expects at least 14 digits in the form yyyyMMddHHmmss. Shorter or non-numeric input throws.
     * The month is stored zero-based, and milliseconds are left as the current time's.
     */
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

    /**
     * Returns p_Current unchanged unless p_NewDate is an earlier yyyyMMdd than p_Current's date
     * part. Otherwise it moves the date back by the day gap and adds 24 hours per day to the hour.
     * For example, one day back with current hour 05 gives hour "29", so the result still sorts
     * after that earlier date's normal hours.
     */
    public static String UpdateTimeStamp( String p_NewDate, String p_Current ){
        String v_NewTimeStamp = p_Current ;

        Calendar cal = ADSInteraction.GetCalendarFromTimestamp( p_Current ) ;
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmmss" );
        dateFormat.setCalendar( cal );

        // Both timestamps must hold at least 8 characters, and p_NewDate must parse as a long when
        // the dates differ.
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
                    // A match found within 1 or 2 days gives an hour of 24 to 71. A gap of 3 or
                    // more days, or no match, leaves p_Current unchanged.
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

    /**
     * Stores one reading in RAWDATA with Sent=0. Returns the new row id, or -1 when the insert
     * fails or the database cannot be opened.
     */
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

        // An 8-character value is read as a date and rebased onto now through UpdateTimeStamp. A
        // 14-character value is kept as given. Any other length, including empty, is replaced by
        // now.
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

        // The stored TimeStamp always gains one extra trailing "0", so a 14-character stamp
        // becomes 15 characters.
        String v_UseTimestamp = p_Timestamp + "0" ;

        String v_UseValue = p_value ;
        if( p_AddCheckDigit == true ){

            // Left-pads to 12 characters and then appends "-". For example, "123" becomes
            // "000000000123-". Values already 12 or longer are only suffixed.
            while( v_UseValue.length() < 12 ){
                v_UseValue = "0" + v_UseValue ;
            }
            v_UseValue = v_UseValue + "-" ;
        }

        long mysqlite_id = -1 ;

        try{
            SQLiteDatabase db = p_Context.openOrCreateDatabase( FULL_DB_PATH, 0, null );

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
        URL obj = new URL("http://www.interface-host.example/Interface/getfielddefex.php");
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

    /**
     * Counts the lines in reset.log for which GetTimeDiff against now is below p_Minutes. It then
     * rewrites the file with every previous line plus now, so the file grows by one line per call.
     * A missing or unreadable file counts as zero entries.
     */
    public static int CheckResetCounter( int p_Minutes ){
        int v_cnt = 0 ;

        // create a timestamp to be compared
        List v_List = new ArrayList() ;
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

                    String inputLine = line;

                    v_List.add( inputLine );
                }
                br.close();

            }

        }catch( Exception e ){
            // read errors are ignored

        }


        for( int i = v_List.size() - 1; i >= 0; i-- ){
            String v_TC = (String)v_List.get( i ) ;

            if( GetTimeDiff( v_StateTimeStamp, v_TC ) < p_Minutes ){
                v_cnt++ ;
            }

        }

        // add the latest time
        v_List.add( v_StateTimeStamp ) ;

        String v_AllTheTimestamps = "" ;

        for( int i = 0; i < v_List.size(); i++ ){
            v_AllTheTimestamps += (String)v_List.get( i ) + "\n";
        }

        try {
            // The whole list is rewritten in one write. A failure here is logged but the count is
            // still returned.
            BufferedWriter out = new BufferedWriter( new FileWriter( v_Filename, false ) ); // false for overwrite

            out.write( v_AllTheTimestamps );
            out.close();
        } catch (Exception e) {
            ADSLog( "check reset", e.getMessage() );
        }

        return v_cnt ;
    }

    /**
     * Empty fields are left out, and the included values are lower-cased. offtime and ontime are
     * always sent as "0".
     */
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


    /**
     * Index positions here must stay aligned with GetOnlineOptionName, because both are read with
     * the same counter. Out-of-range ids give "".
     */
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

    /**
     * The order defines the field order used by both ApplyOnlineOptions and GenerateOptionsString.
     * The first empty result ends the enumeration in GenerateOptionsString.
     */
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

    /**
     * Reloads options and shows view 0 whether or not the data starts with "TRUE;". The only
     * exception is data containing "ADSIGNORE", which returns before that. p_Context must be a
     * MainActivity.
     */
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
            // Fields map by position to GetOnlineOptionName. Fields past the last known name are
            // read but not stored, because their name is empty.
            while( v_Param.compareTo( "" ) != 0 ){
                String v_OptionName = GetOnlineOptionName( p_cnt ) ;
                String v_OptionType = GetOnlineOptionType( p_cnt ) ;
                String v_Value = v_Param.substring( 0, v_Param.indexOf( ';' ) );
                v_Param = v_Param.substring( v_Param.indexOf( ';' ) + 1 ) ;

                // Only exact "1" and "0" are translated for CHECK options. Any other value is
                // stored as-is after trimming.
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
        v_Form.ShowView( 0, "", 0 ) ;

    }

    /**
     * Emits every named option in index order, each followed by ';'. Missing options come out as
     * empty fields.
     */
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


    /**
     * Only the first character of p_Result decides the outcome. An empty result changes nothing
     * and skips the screen refresh. Requires m_Context to be set to a MainActivity.
     */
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
                // An offset of -1 stores yesterday's encoded date, so later expiration checks
                // fail.
                ADSInteraction.SetOption( ADSInteraction.m_Context, ADSInteraction.OPTION_EXPIRATION, ADSInteraction.GetEncodedDate( ADSInteraction.m_Context, -1 ) );
                ADSInteraction.SetOption( ADSInteraction.m_Context, ADSInteraction.OPTION_LASTCHECK, getTimeStampShort() );
                ADSInteraction.SetOption( ADSInteraction.m_Context, ADSInteraction.OPTION_REGISTRATION, "OFF" );

                ADSLog( "Set Exp", ADSInteraction.GetEncodedDate( ADSInteraction.m_Context, -1 ) );

            }else {
                // Any other leading character falls back to the locally stored expiration.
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
