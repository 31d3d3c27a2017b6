package altara.deploy.ads.adsfingerprintkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PunchTest extends KioskTest {

    @Test
    public void sixActionsAreAcceptedAndRecorded() throws Exception {
        start();
        configure("chkSkipProfileEntry");
        // Each entry holds the button, the verb in the answer, and the RAWDATA code.
        String[][] actions = {{"cmdLogin", "LOGGING IN", "SLOGIN"}, {"cmdLogout", "LOGGING OUT", "SLOGOT"},
                {"cmdLunchin", "STARTING LUNCH", "BLUNCH"}, {"cmdLunchout", "ENDING LUNCH", "ELUNCH"},
                {"cmdBreakin", "STARTING BREAK", "BBREAK"}, {"cmdBreakout", "ENDING BREAK", "EBREAK"}};
        StringBuilder raw = new StringBuilder();
        for (String[] a : actions) {
            assertEquals("ACCEPTED!  " + a[1] + "\n1001 - John Smith", punch(a[0], "1001"));
            // Each punch writes two RAWDATA rows: the action code, then the ID.
            raw.append(a[2]).append("\n1001\n");
            home();
        }
        // Sent=0 means none of the rows has been sent yet.
        assertEquals(raw.toString(), rows("select Value from RAWDATA where Sent=0 order by ID"));
        // The login also adds an EMP_LOGIN status after SLOGIN, so six punches give seven
        // statuses.
        assertEquals("SLOGIN\nEMP_LOGIN\nSLOGOT\nBLUNCH\nELUNCH\nBBREAK\nEBREAK\n", rows("select EmpStatus from EmployeeClockStatus where EmployeeID='1001'"));
        // One scan event is logged per punch.
        assertEquals("6\n", rows("select count(*) from SCANEVENTLOG where EmployeeID='1001'"));
        // the clock status goes to SQL Server at each punch
        assertEquals("SLOGIN\nEMP_LOGIN\nSLOGOT\nBLUNCH\nELUNCH\nBBREAK\nEBREAK\n", sql("select EmpStatus from EmployeeClockStatusLog where EmployeeID='1001'"));
        // the same punch again within three minutes is a duplicate, marked as such
        assertTrue(punch("cmdBreakout", "1001").startsWith("ACCEPTED!"));
        // ID>12 skips the twelve rows above. A duplicate's values are zero-padded to 12 characters
        // and marked with '-': EBREAK becomes 000000EBREAK-, and 1001 becomes 000000001001-.
        assertEquals("000000EBREAK-\n000000001001-\n", rows("select Value from RAWDATA where ID>12 order by ID"));
    }

    @Test
    public void idRulesFindTheEmployeeOrSayWhyNot() throws Exception {
        start();
        configure("chkSkipProfileEntry");
        // The unknown ID is echoed in brackets.
        assertEquals("Employee ID Not Found! (7777)", punch("cmdLogout", "7777"));
        home();
        assertEquals("Employee is INACTIVE (1003)", punch("cmdLogout", "1003"));
        home();
        // a card whose sequence number is below the employee's is locked
        assertEquals("Employee Card is INACTIVE", punch("cmdLogout", "1004$3"));
        home();
        assertEquals("ACCEPTED!  LOGGING OUT\n1004 - Sam Sequence", punch("cmdLogout", "1004$5"));
        home();
        // 12- and 14-digit barcodes carry the badge between a start and an end code
        assertEquals("ACCEPTED!  LOGGING OUT\n1002 - Maria Lopez", punch("cmdLogout", "AAAA001002ZZ"));
        home();
        assertEquals("ACCEPTED!  LOGGING IN\n1002 - Maria Lopez", punch("cmdLogin", "AAAAAA001002ZZ"));
        home();
        // leading zeros are trimmed: 0042 is the employee whose ID is 42
        assertEquals("ACCEPTED!  LOGGING OUT\n42 - Tim Trim", punch("cmdLogout", "0042"));
        home();
    }

    @Test
    public void doNotTrimAndBadgeAsPinChangeTheLookup() throws Exception {
        start();
        configure("chkSkipProfileEntry", "chkDoNotTrimID");
        // With trimming off, 0042 is its own employee, not employee 42.
        assertEquals("ACCEPTED!  LOGGING OUT\n0042 - Zed Zero", punch("cmdLogout", "0042"));
        home();
        configure("chkDoNotTrimID", "chkUseBadgeID");
        // the ID is padded to a six-digit badge and the badge is punched
        assertEquals("ACCEPTED!  LOGGING OUT\n001001 - John Smith", punch("cmdLogout", "1001"));
        // The status keeps each ID as it was punched: 0042, and the padded 001001.
        assertEquals("0042|SLOGOT\n001001|SLOGOT\n", rows("select EmployeeID, EmpStatus from EmployeeClockStatus"));
    }
}
