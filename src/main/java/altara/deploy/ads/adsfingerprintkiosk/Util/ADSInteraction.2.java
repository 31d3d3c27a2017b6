package altara.deploy.ads.adsfingerprintkiosk.Util;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ADSInteraction {

    private static String FULL_DB_PATH = "";
    public static String OPTION_DBUSER = "dbUser";
    public static String OPTION_DBPASS = "dbPass";
    public static String OPTION_SERVERNAME = "ServerName";
    public static String OPTION_DATABASENAME = "Database";

    public static int m_SQLGetStatus = 0;

    public static Context m_Context;

    /**
     * Builds the next occurrence of an H:M[:S] time of day: a time already past today moves to
     * tomorrow. For example, "08:30" read at 09:00 gives 08:30 on the following day. An invalid
     * string returns the current moment unchanged.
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
            if (calC.compareTo(calNow) < 0) {
                calC.add(Calendar.DATE, 1);
            }
        }
        return calC;
    }

    /**
     * Accepts one to three colon-separated parts, but numbers are checked only when there are at
     * least two, so a single part such as "abc" passes; the caller then fails parsing arr[1].
     */
    public static boolean IsValidTime(String strTime) {
        boolean result = false;

        String[] arr = strTime.split(":");
        if (arr.length <= 3) {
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
     * Any value Double.parseDouble accepts counts, including "1.5" or "-3", which Integer.parseInt
     * later rejects.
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
     * Returns true when any network reports connected, not only the active one; no active network
     * at all gives false right away.
     */
    public static boolean CheckConnection() {
        ConnectivityManager cm = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if (activeNetwork != null)
        {
            if (Build.VERSION.SDK_INT>=21)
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
     * The default server names combined with the CUST/PASS pair are replaced by built-in
     * credentials and the resolved host address; otherwise the stored options are used as they
     * are.
     */
    public static String BuildConnectionString()
    {
        String result = "";

        String svrname = GetOption(m_Context, OPTION_SERVERNAME);
        String dbser = GetOption(m_Context, OPTION_DATABASENAME);
        String dbuser = GetOption(m_Context, OPTION_DBUSER);
        String dbpass = GetOption(m_Context, OPTION_DBPASS);

        if (svrname.compareTo("www.kiosk-server.example")==0 || svrname.compareTo("ADS")==0)
        if (dbuser.compareToIgnoreCase("CUST")==0 && dbpass.compareToIgnoreCase("PASS")==0)
        {
            dbuser = "DB_USER_PLACEHOLDER";
            dbpass = "DB_PASSWORD_PLACEHOLDER";
            svrname="203.0.113.10";
            try {
                // If the lookup fails, the literal fallback address set just above is used.
                svrname = InetAddress.getByName("www.kiosk-server.example").getHostAddress();
                svrname = StripIP(svrname);
            } catch (Exception ex) {
                ADSLog("Ping Host", ex.getMessage());
            }
        }
        result = String.format("jdbc:jtds:sqlserver://%s/%s;user=%s;password=%s", svrname, dbser, dbuser, dbpass);

        // Returns an empty string when any option is blank; callers test for "" to skip
        // connecting.
        if (!TemplateServerConfiged())
            result = "";

        return result;
    }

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
     * True only when all four options are non-blank after trimming.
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
     * Takes yyyyMMddHHmmss (14 characters) or HHmmss (6); for example "20240101134502" gives
     * "13:45:02". Any other length gives "".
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
     * Same input rules as TimeStampToHHMMSS, dropping the seconds; "134502" gives "13:45".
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

    public static String getTimeStampShort()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = sdf.format(new Timestamp(System.currentTimeMillis()));
        return timeStamp;
    }

    public static String getTimeStamp()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String timeStamp = sdf.format(new Timestamp(System.currentTimeMillis()));
        return timeStamp;
    }

    public static String getTimeStampLong()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStamp = sdf.format(new Timestamp(System.currentTimeMillis()));
        return timeStamp;
    }

    public static boolean RetrieveDBEmployees(Context context) {
        // m_SQLGetStatus stays 1 while the pull runs and is reset to 0 afterwards; the method
        // returns true whatever happened.
        m_SQLGetStatus = 1;

        SQLiteDatabase sd = null;
        List<EmployeeHRInfo> employeeHRInfos = new ArrayList<>();

        // The remote fetch runs before the local database is opened, so a slow or failed server
        // connection never holds the local file open.
        List<EmployeeHRInfo> employees = SqlGetEmployeesFromDB(context);
        try {
            sd = context.openOrCreateDatabase(FULL_DB_PATH, SQLiteDatabase.OPEN_READWRITE, null);
            if (!sd.isOpen()) {
                sd = context.openOrCreateDatabase(FULL_DB_PATH, SQLiteDatabase.OPEN_READWRITE, null);
            }
        }
        catch (Exception ex) {
            ADSLog("Retrieve DB Emp Connect", ex.getMessage());
        }

        // An empty result, whether from an empty table or a failed connection, leaves the existing
        // local Employee badges untouched instead of wiping them.
        if (employees.size() > 0) {
            try{
            // The delete runs outside the transaction, so old Employee badges are gone even if
            // every following insert fails.
            sd.execSQL("delete from BADGES where Type1='Employee'");
            SQLiteStatement statement = sd.compileStatement("INSERT INTO BADGES VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
            sd.beginTransaction();
            for (EmployeeHRInfo employee : employees) {
                String empName = String.format("%s %s %s", employee.FirstName, employee.MiddleName, employee.LastName);
                empName = empName.trim();
                try {
                    statement.clearBindings();
                    statement.bindString(1, employee.BadgeNo);            // c 0
                    statement.bindString(2, "Employee");                  // c 1
                    statement.bindString(3, "");                          // c 2
                    statement.bindString(4, employee.BadgeNo);            // c 3
                    statement.bindString(5, empName);                     // c 4
                    statement.bindString(6, employee.EmployeeNo);         // c 5
                    statement.bindLong(7, employee.Active == true ? 1 : 0);// c 6
                    // An empty sequence is stored as 0; a non-numeric sequence throws here and
                    // only that employee's row is skipped.
                    statement.bindLong(8, Integer.parseInt(employee.strSequence.compareTo("") == 0 ? "0" : employee.strSequence));  // c 7
                    statement.bindString(9, employee.TandemElement);      // c 8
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
                sd.setTransactionSuccessful();
            }
            catch (Exception ex) {
                ADSLog("DB Insert Badges set Transaction", ex.getMessage());
            }
            finally {
                sd.endTransaction();
            }

            // The database is only closed on this path; when the list is empty the handle opened
            // above stays open.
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
     * Returns an empty list, never null, whether the server is unconfigured, unreachable or the
     * query fails.
     */
    public static List<EmployeeHRInfo> SqlGetEmployeesFromDB(Context context) {
        List<EmployeeHRInfo> result = new ArrayList<>();
        Connection dbConn = null;

        boolean blnContinue = true;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            String strSQLConnect = BuildConnectionString();
            // The connection string is already empty when settings are incomplete, and this check
            // stops the attempt to connect with it.
            blnContinue = TemplateServerConfiged();
            if (blnContinue) {
                // the password is masked before the connection string is logged
                ADSLog("HRDB-Connect", strSQLConnect.replaceAll("password=[^;]*", "password=***"));
                // A 2-second login timeout keeps an unreachable server from stalling the caller
                // for long.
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
                        employeeHRInfo.Active = dbResult.getBoolean("Active");
                        employeeHRInfo.strSequence = dbResult.getString("strSequence");

                        // strSupervisor is optional in the remote table; when it is absent
                        // bSupervisor keeps its default value.
                        if (ADSInteraction.setHasColumn(dbResult, "strSupervisor")) {
                            String strSup = dbResult.getString("strSupervisor");
                            // Only the exact text "1" marks a supervisor; "true", " 1" or null do
                            // not.
                            employeeHRInfo.bSupervisor = "1".equals(strSup);
                            if (employeeHRInfo.bSupervisor)
                                strSup = "" + strSup;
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
     * Column names are compared with exact case; any metadata error counts as the column being
     * absent.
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
     * Keeps one local row per employee and status: the previous row is deleted, then a new one is
     * stored unsent (Sent=0). An empty timeStamp means now.
     */
    public static boolean SetLocalEmpStatus(Context context, String empID, String empStatus, String timeStamp)
    {
        boolean result = true;

        try {
            SQLiteDatabase sd = context.openOrCreateDatabase(FULL_DB_PATH, SQLiteDatabase.OPEN_READWRITE, null);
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
      * Appends a row to the server log tagged with this device and, unlike SqlSetEmpStatus, does
      * not remove earlier rows.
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
     * Replaces the server row for this employee and status; the delete and the insert are separate
     * statements, so a failure between them leaves no row.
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

    public static List<EmpClockStatusItem> SqlSyncPendingStatus(Context context,List<EmpClockStatusItem> pendingItems)
    {
        List<EmpClockStatusItem> result = new ArrayList<>();

        Connection dbConn = null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            String strSQLConnect = BuildConnectionString();

            // Returns null rather than an empty list when server settings are incomplete, so
            // callers must treat null as "could not sync".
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
        // dbConn is always null inside this block, so the close attempt does nothing and only the
        // null return matters.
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
            for(EmpClockStatusItem item:pendingItems) {
                PreparedStatement ps = dbConn.prepareStatement("select * from EmployeeClockStatus where EmployeeID=? and EmpStatus=?");
                ps.setString(1, item.EmployeeID);
                ps.setString(2, item.Status);
                ResultSet rs = ps.executeQuery();
                // Only the first server row per EmployeeID/EmpStatus pair is compared; string
                // comparison of timestamps orders correctly only while both use the same
                // fixed-width yyyyMMddHHmmss form.
                while(rs.next()) {
                    String tserver = rs.getString("TimeStamp").trim();
                    // An item is kept for upload only when the server copy is older; items with no
                    // server row at all never enter the result and so are never sent.
                    if (tserver.compareTo(item.TimeStamp)<0)
                        result.add(item);
                    break;
                }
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
            // The same list is reused to hold the full server table, so callers get the server's
            // status rows rather than the items that were sent.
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
     * Replaces the whole local status table with the given rows and marks each as Sent=1; a
     * failure partway leaves the table partly filled because no transaction is used.
     */
    public static void UpdateLocalStatusTable(Context context, List<EmpClockStatusItem> statusItems) {
        SQLiteDatabase sd = null;
        try {
            sd = context.openOrCreateDatabase(FULL_DB_PATH, SQLiteDatabase.OPEN_READWRITE, null);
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
}
