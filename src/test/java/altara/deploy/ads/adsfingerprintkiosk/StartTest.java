/*
 * Starts the kiosk and checks its first screen and the local SQLite tables. It then checks that,
 * after a restart with the vendor server stopped, the level buttons and fingerprint checking still
 * work from data saved before the restart.
 */
package altara.deploy.ads.adsfingerprintkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends KioskTest {

    @Test
    public void startShowsTitleButtonsAndTables() throws Exception {
        start();
        assertTrue(kiosk.text("txtTitleBar").startsWith("ADS Fingerprint Kiosk 1.0(v)"));
        assertEquals("LOG IN", kiosk.text("cmdLogin"));
        assertEquals("LOG OUT", kiosk.text("cmdLogout"));
        assertEquals("LUNCH BEGIN", kiosk.text("cmdLunchin"));
        assertEquals("LUNCH END", kiosk.text("cmdLunchout"));
        assertEquals("BREAK BEGIN", kiosk.text("cmdBreakin"));
        assertEquals("BREAK END", kiosk.text("cmdBreakout"));
        // The subquery keeps only the six kiosk tables and sorts them, so group_concat yields one
        // row whatever other tables sqlite_master lists.
        assertEquals("BADGES|DETAILS|FILTER|LEVELS|OPTIONS|RAWDATA\n",
                rows("select group_concat(name, '|') from (select name from sqlite_master where type='table' and name in ('BADGES','RAWDATA','OPTIONS','LEVELS','FILTER','DETAILS') order by name)"));
    }

    @Test
    public void afterARestartWithoutSyncLevelsAndFingerModeComeFromTheDatabase() throws Exception {
        start();
        configure("chkUseBiometric", "chkUseLogoutPrompts");
        kiosk.device.finger = "alice";
        enter("999999");
        kiosk.keys("F4");
        assertTrue(kiosk.pumpUntil(() -> "Fingerprint Enroll".equals(kiosk.text("txtTopMessage")), 5000));
        enter("1001");
        // Enrolment of 1001 with alice's finger is complete once this message shows.
        assertTrue(kiosk.pumpUntil(() -> "Finger Enrolled Successfully!".equals(kiosk.text("txtBottomMessage")), 10000));
        home();
        // the servers are gone: the restarted kiosk has only its own database
        kiosk.vendor.stop();
        main = kiosk.restart();
        // The restarted activity gets three seconds of real time for its start-up work before the
        // first tap.
        kiosk.pump(3000);
        home();
        kiosk.tap("cmdLogin");
        // The login screen shows the two crew buttons loaded before the restart, although no
        // server is reachable now.
        assertEquals("\"Crew A\" \"Crew B\"", madeButtons());
        kiosk.tap("cmdBack");
        home();
        // after the logout prompts the finger is still checked
        kiosk.device.finger = "bob";
        kiosk.tap("cmdLogout");
        enter("1001");
        // The three prompts come from chkUseLogoutPrompts, and each OK tap also pumps the looper
        // for 100 ms.
        for (int i = 0; i < 3; i++) kiosk.tap("cmdQuestionOK");
        assertTrue(kiosk.pumpUntil(() -> "Finger Not Found!".equals(kiosk.text("txtTopMessage")), 5000));
    }
}
