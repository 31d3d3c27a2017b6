package altara.deploy.ads.adsfingerprintkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Profile selection at login, and the supervisor and bulk modes. */
public class ProfileTest extends KioskTest {

    @Test
    public void loginWalksTheLevelsWithFiltersBackAndOverride() throws Exception {
        start();
        configure("chkAllowProfileOverride");
        kiosk.tap("cmdLogin");
        // The first level shows the crews as buttons made at run time.
        assertEquals("\"Crew A\" \"Crew B\"", madeButtons());
        kiosk.tap("\"Crew A\"");
        // KEYLIST.DEF lets Crew A through to Harvest and Packing only (J09 is no badge)
        assertEquals("\"Harvest\" \"Packing\"", madeButtons());
        // Back goes up one level, to the crew list.
        kiosk.tap("cmdBack");
        assertEquals("\"Crew A\" \"Crew B\"", madeButtons());
        kiosk.tap("\"Crew B\"");
        assertEquals("\"Planting\"", madeButtons());
        kiosk.tap("\"Planting\"");
        assertEquals("Crew B, Planting", kiosk.text("txtTopMessage").trim());
        // With chkAllowProfileOverride ticked, Override is offered once a full profile is chosen.
        assertTrue(kiosk.view("cmdOverride").isShown());
        assertEquals("ACCEPTED!  LOGGING IN\n1001 - John Smith", enter("1001"));
        // The crew and job codes are written before the login row and the ID.
        assertEquals("C02\nJ03\nSLOGIN\n1001\n", rows("select Value from RAWDATA order by ID"));
        home();

        // set a profile override from the PIN screen: the login is marked as ignoring the tandem
        kiosk.tap("cmdLogin");
        kiosk.tap("\"Crew A\"");
        kiosk.tap("\"Harvest\"");
        // Override restarts the selection from the first level.
        kiosk.tap("cmdOverride");
        // the new selection starts with no profile on top
        assertEquals("...", kiosk.text("txtTopMessage").trim());
        kiosk.tap("\"Crew A\"");
        kiosk.tap("\"Packing\"");
        // Once the new selection is complete, Clear Profile is offered.
        assertTrue(kiosk.view("cmdClearProfile").isShown());
        assertEquals("ACCEPTED!  LOGGING IN\n1002 - Maria Lopez", enter("1002"));
        // ID>4 skips the four rows of the first login. The override adds its note after SLOGIN.
        assertEquals("C01\nJ02\nSLOGIN\nSingle tandem ignored\n1002\n", rows("select Value from RAWDATA where ID>4 order by ID"));
        home();

        // clear profile drops the chosen profile
        kiosk.tap("cmdLogin");
        kiosk.tap("\"Crew A\"");
        kiosk.tap("\"Harvest\"");
        kiosk.tap("cmdClearProfile");
        // A badge with card sequence $5, which passes the card check.
        assertEquals("ACCEPTED!  LOGGING IN\n1004 - Sam Sequence", enter("1004$5"));
        // ID>9 skips the nine earlier rows. With the profile cleared, no crew or job rows are
        // written.
        assertEquals("SLOGIN\n1004\n", rows("select Value from RAWDATA where ID>9 order by ID"));
    }

    @Test
    public void supervisorModeTogglesAndBulkLoginLoops() throws Exception {
        start();
        configure("chkSkipProfileEntry", "chkUseBulkMode", "chkUseAnySupervisor");
        // with bulk mode on, 999999 first asks for a supervisor to verify
        enter("999999");
        assertEquals("Scan your Employee card to Verify", kiosk.text("txtTopMessage"));
        // The screen is light blue while it waits for the verifying card.
        assertEquals("#FFE3F2FD", stubs.Kiosk.colour(kiosk.view("viewMain")));
        enter("1001");
        // Once the card is verified, the screen turns light green, which is supervisor mode.
        assertTrue(kiosk.pumpUntil(() -> "#FFC8E6C9".equals(stubs.Kiosk.colour(kiosk.view("viewMain"))), 3000));
        assertEquals("BULK\nLOGIN", kiosk.text("cmdLogin"));
        kiosk.tap("cmdLogin");
        assertTrue(kiosk.view("cmdBulkExit").isShown());
        assertEquals("ACCEPTED!  LOGGING IN\n1001 - John Smith", enter("1001"));
        // After each accepted login, bulk mode returns to BULK ENTRY for the next person.
        assertTrue(kiosk.pumpUntil(() -> kiosk.text("txtTopMessage").startsWith("BULK ENTRY"), 5000));
        assertEquals("ACCEPTED!  LOGGING IN\n1002 - Maria Lopez", enter("1002"));
        assertTrue(kiosk.pumpUntil(() -> kiosk.text("txtTopMessage").startsWith("BULK ENTRY"), 5000));
        kiosk.tap("cmdBulkExit");
        home();
        // Both bulk logins are on record as logged in.
        assertEquals("1001\n1002\n", rows("select EmployeeID from EmployeeClockStatus where EmpStatus='SLOGIN' order by EmployeeID"));
        // leaving bulk entry also leaves supervisor mode
        assertEquals("#FFFFFFFF", stubs.Kiosk.colour(kiosk.view("viewMain")));
    }
}
