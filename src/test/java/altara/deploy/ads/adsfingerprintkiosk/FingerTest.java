/*
 * Exercises fingerprint enrollment and the finger check at a punch, driving the kiosk while the
 * tests set which finger lies on the simulated sensor. Enrollment goes through supervisor mode and
 * F4, then scans an ID and waits for that ID's template file to appear. A verify-mode punch reads
 * the ID first and then compares the finger. In identify mode the template also lands in the
 * device's template map, and a finger alone names the employee. Each test calls start first, then
 * configure before enrolling.
 */
package altara.deploy.ads.adsfingerprintkiosk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;

import stubs.ClockDevice;

/** Fingerprint enroll and the finger check at a punch, in verify and identify mode. */
public class FingerTest extends KioskTest {

    /**
     * The file name comes from the employee ID, and its content is the raw template bytes, not
     * base64.
     */
    private byte[] templateFile(String id) throws Exception {
        return Files.readAllBytes(new File(ADSInteraction.m_FolderPath + "/Templates/" + id + ".finger").toPath());
    }

    /** Supervisor mode, F4, then the employee's ID with the finger on the sensor. */
    private void enroll(String id, String finger) {
        // The finger is set before the supervisor code, since the sensor reads it during the
        // enroll that follows.
        kiosk.device.finger = finger;
        enter("999999");
        kiosk.keys("F4");
        assertTrue(kiosk.pumpUntil(() -> "Fingerprint Enroll".equals(kiosk.text("txtTopMessage")), 5000));
        enter(id);
        // Waits for the file in both modes; the identify test also enrolls through here, so the
        // file is written there as well.
        assertTrue(kiosk.pumpUntil(() -> new File(ADSInteraction.m_FolderPath + "/Templates/" + id + ".finger").isFile(), 10000));
        home();
    }

    @Test
    public void verifyModeEnrollsAFileAndChecksTheFingerAtAPunch() throws Exception {
        start();
        configure("chkSkipProfileEntry");
        enroll("1001", "alice");
        // The decoded base64 template must match the file byte for byte, and the enrolled ID is
        // queued in PENDING.
        assertArrayEquals(Base64.getDecoder().decode(ClockDevice.templateOf("alice")), templateFile("1001"));
        assertEquals("1001\n", rows("select TemplateID from PENDING"));

        // The finger check is turned on only after enrolling, so the enrollment step itself needs
        // no finger match.
        configure("chkUseBiometric");
        kiosk.device.finger = "alice";
        assertEquals("ACCEPTED!  LOGGING OUT\n1001 - John Smith", punchWithFinger("1001"));
        home();
        // The log is cleared so the "red on" found below can only come from this rejected finger.
        kiosk.device.ledLog.clear();
        kiosk.device.finger = "bob";
        assertEquals("Finger Not Found!", punchWithFinger("1001"));
        assertTrue(kiosk.pumpUntil(() -> kiosk.device.ledLog.contains("red on"), 3000));
        // Only the accepted punch wrote a logout row; the rejected one left none.
        assertEquals("1\n", rows("select count(*) from RAWDATA where Value='SLOGOT'"));
    }

    /**
     * Waits for the top message to stop starting with the ID, then gives it 300 ms to settle, and
     * drops '\r' so expected texts use plain '\n'.
     */
    private String punchWithFinger(String id) {
        kiosk.tap("cmdLogout");
        enter(id);
        kiosk.pumpUntil(() -> !kiosk.text("txtTopMessage").startsWith(id), 5000);
        kiosk.pump(300);
        return kiosk.text("txtTopMessage").replace("\r", "");
    }

    @Test
    public void failsafeAfterThreeFailuresAndSupervisorOverride() throws Exception {
        start();
        configure("chkSkipProfileEntry");
        enroll("1001", "alice");
        configure("chkUseBiometric", "chkEnableFailsafe");
        kiosk.device.finger = "bob";
        assertEquals("Finger Not Found!", punchWithFinger("1001"));
        home();
        assertEquals("Finger Not Found!", punchWithFinger("1001"));
        home();
        // the third failure in a row lets the punch through, marked as a failed finger
        assertTrue(punchWithFinger("1001").startsWith("ACCEPTED!  LOGGING OUT"));
        home();
        // The failsafe punch is stored as a RAWDATA value carrying the failure note.
        assertEquals("Finger check failed. Please see your supervisor.\n", rows("select Value from RAWDATA where Value like 'Finger%'"));
        // a supervisor override (F7 in supervisor mode) skips the finger
        enter("999999");
        kiosk.keys("F7");
        assertTrue(kiosk.pumpUntil(() -> "Supervisor Override!".equals(kiosk.text("txtTopMessage")), 5000));
        // The second ID has no template at all, yet the override lets its punch through.
        assertTrue(punchWithFinger("1002").startsWith("ACCEPTED!  LOGGING OUT"));
        assertEquals("Supervisor Override\n", rows("select Value from RAWDATA where Value like 'Supervisor%'"));
    }

    @Test
    public void identifyModeEnrollsOnTheSensorAndFindsTheEmployee() throws Exception {
        start();
        // The mode button switches the device to identify, and the title bar marks this with
        // "(i)".
        configure("cmdSetFingermode", "chkSkipProfileEntry", "chkUseBiometric");
        assertEquals("identify", kiosk.device.mode);
        assertTrue(kiosk.text("txtTitleBar").startsWith("ADS Fingerprint Kiosk 1.0(i)"));
        enroll("1002", "carol");
        assertEquals(ClockDevice.templateOf("carol"), kiosk.device.templates.get("1002"));
        assertEquals("1002\n", rows("select TemplateID from PENDING"));

        kiosk.device.finger = "carol";
        kiosk.tap("cmdLogout");
        assertTrue(kiosk.pumpUntil(() -> kiosk.text("txtTopMessage").startsWith("ACCEPTED!"), 5000));
        // Read straight from the view, so the '\r\n' is still present here.
        assertEquals("ACCEPTED!  LOGGING OUT\r\n1002 - Maria Lopez", kiosk.text("txtTopMessage"));
        home();
        kiosk.device.finger = "dave";
        kiosk.tap("cmdLogout");
        assertTrue(kiosk.pumpUntil(() -> "Employee Finger Not Found!".equals(kiosk.text("txtTopMessage")), 5000));
    }
}
