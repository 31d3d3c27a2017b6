package altara.deploy.ads.adsfingerprintkiosk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Base64;

import org.junit.Test;

import stubs.ClockDevice;

/** Template sync and HR employees with the customer's SQL Server. */
public class SqlServerTest extends KioskTest {

    /**
     * Each local template is a file named <id>.finger in the Templates folder, and the tests check
     * whether that file is present to see what the kiosk holds.
     */
    private File templateFile(String id) {
        return new File(ADSInteraction.m_FolderPath + "/Templates/" + id + ".finger");
    }

    private void code(String code) {
        // The count is read before the code is entered. If it were read after and the sync had
        // already closed during enter, syncs would wait for a second sync that never comes and
        // fail at its timeout.
        int syncs = kiosk.syncsFinished;
        enter(code);
        assertTrue(kiosk.syncs(syncs + 1));
        home();
    }

    /** Waits for the server's rows: the sync window may close before its background jobs end. */
    private boolean serverRows(String query, String expected) {
        return kiosk.pumpUntil(() -> {
            try {
                return sql(query).equals(expected);
            } catch (Exception e) {
                // A query that throws counts as not yet matching, so polling goes on until the
                // 20-second limit.
                return false;
            }
        }, 20000);
    }

    @Test
    public void templateSyncSendsPendingRemovesAndGetsAll() throws Exception {
        start();
        configure("chkSkipProfileEntry");
        // The server column holds raw bytes while ClockDevice deals in Base64, so the same
        // template is decoded here. The last assertion of this block compares the downloaded 1002
        // file with these bytes.
        byte[] carol = Base64.getDecoder().decode(ClockDevice.templateOf("carol"));
        try (Connection c = kiosk.sql.connect(); PreparedStatement ps = c.prepareStatement("insert into EmployeeFingerTemplates values (?, ?)")) {
            ps.setString(1, "1002");
            ps.setBytes(2, carol);
            ps.execute();
        }
        // enroll 1001 in verify mode: a pending template
        kiosk.device.finger = "alice";
        enter("999999");
        kiosk.keys("F4");
        assertTrue(kiosk.pumpUntil(() -> "Fingerprint Enroll".equals(kiosk.text("txtTopMessage")), 5000));
        enter("1001");
        assertTrue(kiosk.pumpUntil(() -> templateFile("1001").isFile(), 10000));
        home();
        // The reply gives the count of queued IDs and then each ID followed by a comma; here only
        // 1001 waits to be sent.
        assertEquals("Pending(1): 1001,", enter("888201"));
        home();
        code("999888200");
        assertTrue(serverRows("select EmployeeID from EmployeeFingerTemplates order by EmployeeID", "1001\n1002\n"));
        // The download of 1002 and the emptying of PENDING are awaited together because either may
        // finish after the sync screen closes.
        assertTrue(kiosk.pumpUntil(() -> templateFile("1002").isFile() && rows("select * from PENDING").isEmpty(), 20000));
        assertArrayEquals(carol, Files.readAllBytes(templateFile("1002").toPath()));

        // removing a template (999777555, then the ID) queues a "-" entry that deletes it on the server
        kiosk.device.templates.put("1001", ClockDevice.templateOf("alice"));
        enter("999777555");
        assertEquals("Fingerprint Template Removed!", enter("1001"));
        assertFalse(templateFile("1001").exists());
        // the delete screen stays until the person presses Back
        main.onBackPressed();
        home();
        code("999888200");
        assertTrue(serverRows("select EmployeeID from EmployeeFingerTemplates order by EmployeeID", "1002\n"));

        // 999888400 sends every template file
        try (Connection c = kiosk.sql.connect()) {
            // With the server table emptied, any row seen afterwards comes from the full send.
            // Since 1001's file was removed above, only 1002 is expected.
            c.createStatement().execute("delete from EmployeeFingerTemplates");
        }
        code("999888400");
        assertTrue(serverRows("select EmployeeID from EmployeeFingerTemplates", "1002\n"));
    }

    @Test
    public void hrEmployeesReplaceTheBadgesWithSupervisors() throws Exception {
        start();
        configure("chkSkipProfileEntry");
        try (Connection c = kiosk.sql.connect()) {
            // The first two columns become BadgeID and Misc, and Description joins first, middle
            // and last name with single spaces. The two employees differ in their flag columns,
            // which give EmpStatus and bSupervisor 1 for Hana and 0 for Ivo.
            c.createStatement().execute("insert into Employee values ('002001', '2001', 'Hana', 'B', 'Ruiz', '', '0', 'C1', 1, '0', '1'),"
                    + " ('002002', '2002', 'Ivo', 'C', 'Stan', '', '0', 'C1', 0, '0', '0')");
        }
        enter("9898987");
        // A count of exactly two means no other Employee badge remains beside these two rows.
        assertTrue(kiosk.pumpUntil(() -> rows("select count(*) from BADGES where Type1='Employee'").equals("2\n"), 10000));
        assertEquals("002001|2001|Hana B Ruiz|1|1\n002002|2002|Ivo C Stan|0|0\n",
                rows("select BadgeID, Misc, Description, EmpStatus, bSupervisor from BADGES where Type1='Employee' order by BadgeID"));
        home();
        assertEquals("ACCEPTED!  LOGGING OUT\n2001 - Hana B Ruiz", punch("cmdLogout", "2001"));
        home();
        // Ivo's badge has EmpStatus 0, so his logout is refused and the message carries his Misc
        // number.
        assertEquals("Employee is INACTIVE (2002)", punch("cmdLogout", "2002"));
    }
}
