package altara.deploy.ads.adsfingerprintkiosk;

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

/** Templates between the kiosk and the sensor, in identify mode. */
public class SensorTest extends KioskTest {

    /**
     * The template file path for an ID, whether or not the file exists.
     */
    private File templateFile(String id) {
        return new File(ADSInteraction.m_FolderPath + "/Templates/" + id + ".finger");
    }

    @Test
    public void importListExportPullAndDelete() throws Exception {
        start();
        configure("cmdSetFingermode", "chkSkipProfileEntry", "chkUseBiometric");
        // The server stores the decoded template bytes, not the base64 text.
        try (Connection c = kiosk.sql.connect(); PreparedStatement ps = c.prepareStatement("insert into EmployeeFingerTemplates values (?, ?)")) {
            for (String[] t : new String[][]{{"1001", "alice"}, {"1002", "carol"}}) {
                ps.setString(1, t[0]);
                ps.setBytes(2, Base64.getDecoder().decode(ClockDevice.templateOf(t[1])));
                ps.execute();
            }
        }
        int syncs = kiosk.syncsFinished;
        // This scan is followed by one finished sync. The import below relies on the template
        // files it leaves.
        enter("999888200");
        assertTrue(kiosk.syncs(syncs + 1));
        home();
        // import: every template file is pushed to the sensor
        enter("999888300");
        assertTrue(kiosk.pumpUntil(() -> kiosk.device.templates.size() == 2, 10000));
        assertEquals(ClockDevice.templateOf("carol"), kiosk.device.templates.get("1002"));
        // Each pushed template is also listed in SENSOR.
        assertEquals("1001\n1002\n", rows("select TemplateID from SENSOR order by TemplateID"));
        home();

        // the identify finger of an imported template punches its employee
        kiosk.device.finger = "alice";
        kiosk.tap("cmdLogout");
        assertTrue(kiosk.pumpUntil(() -> kiosk.text("txtTopMessage").startsWith("ACCEPTED!  LOGGING OUT\r\n1001"), 5000));
        home();

        // the badge list: the sensor's ids, then the local files'
        kiosk.device.templates.put("1003", ClockDevice.templateOf("dave"));
        enter("888101");
        String log = new String(Files.readAllBytes(new File(ADSInteraction.m_FolderPath + "/Templates/badgelist.log").toPath()));
        // The log has two lines: first the sensor's three ids, then the two local files, with each
        // id followed by ",x".
        assertEquals("1001,x1002,x1003,x\n1001,x1002,x\n", log);
        // these messages stay until the person presses Back
        main.onBackPressed();
        home();
        // pull: the sensor's templates that have no file here
        enter("9996663332");
        // Only 1003 has no file here, so it is the one pulled.
        assertTrue(kiosk.pumpUntil(() -> templateFile("1003").isFile(), 10000));
        main.onBackPressed();
        home();
        // export: every listed template is pulled from the sensor into its file
        assertTrue(templateFile("1002").delete());
        enter("999888500");
        assertTrue(kiosk.pumpUntil(() -> templateFile("1002").isFile(), 10000));
        assertEquals(ClockDevice.templateOf("carol"), Base64.getEncoder().encodeToString(Files.readAllBytes(templateFile("1002").toPath())));
        home();

        // delete one test template, then every template on the reader
        assertEquals("Delete Failed", enter("555555"));
        home();
        kiosk.device.templates.put("1012", ClockDevice.templateOf("erin"));
        assertEquals("Template Deleted!", enter("555555"));
        assertFalse(kiosk.device.templates.containsKey("1012"));
        home();
        // This scan clears every template on the sensor.
        enter("999777555111333");
        assertTrue(kiosk.device.templates.isEmpty());
    }
}
