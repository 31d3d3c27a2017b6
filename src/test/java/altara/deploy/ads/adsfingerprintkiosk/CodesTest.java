/*
 * Robolectric tests that enter kiosk codes and check what each one does: log and diagnostic
 * uploads, the stats screen, option toggles, pinning, device registration, upgrade requests, data
 * resets and crash-restart counting. Each step goes back to the home screen before the next code.
 * Results that arrive asynchronously are awaited with pumpUntil and a timeout instead of being
 * checked at once.
 */
package altara.deploy.ads.adsfingerprintkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The codes for logs, diagnostics and the device. */
public class CodesTest extends KioskTest {

    /**
     * Returns the first received file whose name starts with the prefix, or null when there is
     * none or the folder is missing; which file counts as first is up to listFiles.
     */
    private File received(String prefix) {
        File[] f = new File(data, "ACME/MAIN/received").listFiles((d, n) -> n.startsWith(prefix));
        return f != null && f.length > 0 ? f[0] : null;
    }

    @Test
    public void logsAndDiagnostics() throws Exception {
        start();
        configure("chkSkipProfileEntry");
        assertTrue(punch("cmdLogout", "1001").startsWith("ACCEPTED!"));
        home();
        enter("911911911");
        // Uploads arrive asynchronously, so each check waits up to 20 seconds for the file before
        // reading it.
        assertTrue(kiosk.pumpUntil(() -> received("log-adslog_") != null, 20000));
        assertTrue(new String(Files.readAllBytes(received("log-adslog_").toPath())).contains("Folder"));
        home();
        enter("933933933");
        assertTrue(kiosk.pumpUntil(() -> received("log-adsEmployeeLog_") != null, 20000));
        assertTrue(new String(Files.readAllBytes(received("log-adsEmployeeLog_").toPath())).contains("John Smith"));
        home();
        // the clock's own log folder; the last chunk carries the bytes read, not the rest of the buffer
        File logs = new File(Environment.getExternalStorageDirectory(), "Logs");
        logs.mkdirs();
        Files.write(new File(logs, "system.log").toPath(), "I/clock: up\n".getBytes());
        enter("901901901");
        assertTrue(kiosk.pumpUntil(() -> received("log-system_log_") != null, 20000));
        // Waits again for a non-empty file, since the name can appear before its bytes are
        // written.
        assertTrue(kiosk.pumpUntil(() -> received("log-system_log_").length() > 0, 5000));
        assertFalse(new String(Files.readAllBytes(received("log-system_log_").toPath())).contains("\0"));
        home();
        assertEquals("Log Cleared!", enter("922922922"));
        // The cleared log may hold new lines but has to stay under 200 bytes.
        assertTrue(new File(ADSInteraction.m_FolderPath + "/adslog.txt").length() < 200);
        home();
        // the stats screen
        kiosk.scan("999111999");
        assertTrue(kiosk.text("txtBottomMessage").contains("Total Employees: 7"));
        assertTrue(kiosk.text("txtBottomMessage").contains("Device ID: KIOSK0001"));
        home();
        assertEquals("0 emps found...", enter("321321321"));
        home();
        // the database upload
        enter("989898911");
        assertTrue(kiosk.pumpUntil(() -> new File(data, "uploads/received").isDirectory(), 10000));
        assertTrue(new File(data, "uploads/received").listFiles()[0].length() > 1000);
    }

    @Test
    public void deviceCodes() throws Exception {
        start();
        configure("chkSkipProfileEntry");
        // Each option code answers with a short status and the stored option is checked as well,
        // so the reply and the saved value have to agree.
        assertEquals("p/f", enter("114477753"));
        assertEquals("FALSE", ADSInteraction.GetOption(main, ADSInteraction.OPTION_PINNING));
        home();
        assertEquals("p/t", enter("114477951"));
        assertEquals("TRUE", ADSInteraction.GetOption(main, ADSInteraction.OPTION_PINNING));
        home();
        assertEquals("s/f ON", enter("336699951"));
        assertEquals("TRUE", ADSInteraction.GetOption(main, ADSInteraction.OPTION_SCANFIRSTENABLED));
        home();
        assertEquals("s/f OFF", enter("336699753"));
        assertEquals("FALSE", ADSInteraction.GetOption(main, ADSInteraction.OPTION_SCANFIRSTENABLED));
        home();
        // the kiosk starts pinned (lock task); the lock code toggles it
        assertEquals("UNLocking...", enter("987987"));
        // Entering the same code a second time toggles back, so the two replies alternate.
        home();
        assertEquals("Locking...", enter("987987"));
        home();
        // register device: the serial is typed on the keypad screen, then pinning and startup requests go to the clock
        kiosk.scan("225588999");
        assertEquals("Enter your device serial number", kiosk.text("txtBottomMessage"));
        kiosk.scan("CLOCK42");
        assertTrue(kiosk.pumpUntil(() -> kiosk.setup.requests.stream().anyMatch(r -> r.contains("Authenticate Kiosk Application")), 5000));
        assertTrue(kiosk.pumpUntil(() -> kiosk.setup.requests.stream().anyMatch(r -> r.contains("Modify Parameters")), 5000));
        assertTrue(kiosk.pumpUntil(() -> new File(data, "account/received/KIOSK0001.txt").isFile(), 10000));
        main.onBackPressed();
        home();
        // APK upgrade from the upgrade address, asked of the clock's setup service
        ADSInteraction.SetOption(main, ADSInteraction.OPTION_UPGRADEADDRESS, "127.0.0.1");
        // The code is followed by the serial registered above.
        enter("3635353CLOCK42");
        assertTrue(kiosk.pumpUntil(() -> kiosk.setup.requests.stream().anyMatch(r -> r.contains("Download Kiosk APK") && r.contains("127.0.0.1:8091")), 5000));
        home();
        // data resets mark the punches to be sent again
        assertTrue(punch("cmdLogout", "1001").startsWith("ACCEPTED!"));
        home();
        // Read before the code, so syncs(syncs + 1) waits for the finished-sync count to go up by
        // one.
        int syncs = kiosk.syncsFinished;
        enter("999999999");
        assertTrue(kiosk.syncs(syncs + 1));
        home();
        assertTrue(allSent("RAWDATA"));
        enter("9988776655");
        assertTrue(kiosk.syncs(syncs + 2));
        assertTrue(allSent("RAWDATA"));
        StringBuilder raw = new StringBuilder();
        for (File f : new File(data, "ACME/MAIN/received").listFiles((d, n) -> n.startsWith("RawSend-"))) {
            raw.append(new String(Files.readAllBytes(f.toPath())));
        }
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence across all RawSend files; the test expects two.
        assertEquals(2, raw.toString().split("AD SLOGOT", -1).length - 1);
        home();
        assertEquals("CLOCK42", ADSInteraction.GetOption(main, ADSInteraction.OPTION_SERIALNUMBER));
        enter("987987987CLOCK42");
        // The code with the matching serial makes the activity finish.
        assertTrue(main.isFinishing());
    }

    @Test
    public void crashRestartCountsResets() throws Exception {
        start();
        // start() has to have installed MyExceptionHandler as the default handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyExceptionHandler);
        // two resets in a row are counted; the handler restarts only while fewer than two are recent
        assertEquals(0, ADSInteraction.CheckResetCounter(90));
        // Calls made one right after another return 0, 1 and 2, going up by one each time.
        assertEquals(1, ADSInteraction.CheckResetCounter(90));
        assertEquals(2, ADSInteraction.CheckResetCounter(90));
        // the restarted kiosk logs that it recovered
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("crash", true).putExtra("stacktrace", "boom")).create();
        String log = new String(Files.readAllBytes(new File(ADSInteraction.m_FolderPath + "/adslog.txt").toPath()));
        assertTrue(log.contains("Crash Recovery: System recovered from crash"));
        assertTrue(log.contains("StackTrace: boom"));
    }
}
