/*
 * Checks the lunch rules. The lunch lock refuses an early lunch end, and the end-lunch insert adds
 * a lunch end when someone logs out during lunch. Group codes scanned at ID entry punch everyone
 * at once. A logout after midnight takes the date of its login. Each test reads the kiosk's
 * RAWDATA table, and the group test also checks the server's clock status. The midnight test moves
 * the JVM default time zone and restores it in finally.
 */
package altara.deploy.ads.adsfingerprintkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class LunchTest extends KioskTest {

    @Test
    public void lunchLockRefusesAnEarlyReturnAndEndLunchInsertFillsTheGap() throws Exception {
        start();
        configure("chkSkipProfileEntry", "chkEnableLunchLock", "chkEnableEndLunchInsert");
        assertTrue(punch("cmdLunchin", "1001").startsWith("ACCEPTED!  STARTING LUNCH"));
        home();
        // With the lock on, the lunch end right after the begin is refused and writes no ELUNCH
        // row.
        assertTrue(punch("cmdLunchout", "1001").startsWith("*** Attention: Your punch was not accepted! ***"));
        home();
        assertEquals("", rows("select Value from RAWDATA where Value='ELUNCH'"));
        // a logout after a lunch begin inserts the lunch end, 30 minutes after the begin
        assertTrue(punch("cmdLunchin", "1002").startsWith("ACCEPTED!"));
        home();
        // The first 14 characters are yyyyMMddHHmmss; a begin at 12:10:00 expects an ILUNCH at
        // 12:40:00.
        String begin = rows("select substr(TimeStamp,1,14) from RAWDATA where Value='BLUNCH' order by ID desc limit 1").trim();
        assertTrue(punch("cmdLogout", "1002").startsWith("ACCEPTED!  LOGGING OUT"));
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(begin));
        c.add(Calendar.MINUTE, 30);
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").format(c.getTime()) + "|ILUNCH\n",
                rows("select substr(TimeStamp,1,14), Value from RAWDATA where Value='ILUNCH'"));
    }

    @Test
    public void groupLunchCodesPunchEveryone() throws Exception {
        start();
        configure("chkSkipProfileEntry", "chkEnableLunchLock");
        // group codes are scanned at the ID entry
        assertEquals("ACCEPTED!  STARTING LUNCH\nAll Employees", punch("cmdLunchin", "BLUNCHALL"));
        home();
        // The group punch is stored on the server under the employee ID "*ALL*".
        assertEquals("*ALL*|BLUNCH\n", sql("select EmployeeID, EmpStatus from EmployeeClockStatus where EmployeeID='*ALL*'"));
        assertTrue(punch("cmdLunchout", "ELUNCHALL").startsWith("*** Attention"));
        home();
        // Ticking the lunch-lock box again lets the same group end through, as the next assert
        // shows.
        configure("chkEnableLunchLock");
        assertEquals("ACCEPTED!  ENDING LUNCH\nAll Employees", punch("cmdLunchout", "ELUNCHALL"));
        // The refused group end left no row, so only the two accepted group codes are there.
        assertEquals("BLUNCHALL\nELUNCHALL\n", rows("select Value from RAWDATA order by ID"));
    }

    @Test
    public void aLogoutAfterMidnightIsDatedWithItsLogin() throws Exception {
        // the device's clock reads 01:30 local time, so a login at 22:00 was yesterday
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes past midnight in UTC.
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // Gives the offset that makes local time 01:30 (90 minutes). For example, UTC 10:00 gives
        // now 600; (90-600)%1440 is -510, plus 1440 is 930, and %1440 is 930.
        int offset = ((90 - now) % 1440 + 1440) % 1440;
        // Keeps the offset within ±12 h: 930 becomes -510, and the zone GMT-08:30 then reads 10:00
        // as 01:30.
        if (offset > 720) offset -= 1440;
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        try {
            start();
            configure("chkSkipProfileEntry", "chkAssociateLogins");
            Calendar login = Calendar.getInstance();
            // The calendar is in the new zone, so one day back is yesterday's local date.
            login.add(Calendar.DATE, -1);
            login.set(Calendar.HOUR_OF_DAY, 22);
            String yesterday = new SimpleDateFormat("yyyyMMdd").format(login.getTime());
            try (java.sql.Connection c = kiosk.sql.connect()) {
                // An open login at 22:00 yesterday, written straight into the server's status
                // table.
                c.createStatement().execute("insert into EmployeeClockStatus values ('1001', 'SLOGIN', '" + yesterday + "220000')");
            }
            assertTrue(punch("cmdLogout", "1001").startsWith("ACCEPTED!  LOGGING OUT"));
            // With logins associated, the logout row is dated yesterday, not today.
            assertEquals(yesterday + "\n", rows("select substr(TimeStamp,1,8) from RAWDATA where Value='SLOGOT'"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
