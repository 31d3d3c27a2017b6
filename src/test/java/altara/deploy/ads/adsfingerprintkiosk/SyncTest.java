package altara.deploy.ads.adsfingerprintkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The cloud sync with the vendor's servers, and the licence and trial that gate it. */
public class SyncTest extends KioskTest {

    /**
     * Gives an empty string when the file is absent, so a contains check fails instead of
     * throwing.
     */
    private String received(String name) throws Exception {
        File f = new File(data, "ACME/MAIN/received/" + name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    private void syncNow() {
        // The count is taken before the code is entered so that a sync which closes during enter
        // is still counted.
        int syncs = kiosk.syncsFinished;
        enter("999999999");
        assertTrue(kiosk.syncs(syncs + 1));
        home();
    }

    @Test
    public void fieldDefinitionsLoadAndPunchesAndEventsGoUp() throws Exception {
        start();
        configure("chkSkipProfileEntry");
        // lastSyncResult is the result code of the most recently closed sync screen.
        assertEquals(Activity.RESULT_OK, kiosk.lastSyncResult);
        assertEquals("1001|John Smith|1\n", rows("select Misc, Description, EmpStatus from BADGES where BadgeID='001001'"));
        assertEquals("0|Crew\n1|Job\n", rows("select lvlOrder, lvlName from LEVELS order by lvlOrder"));
        assertEquals("1001|Field crew lead\n", rows("select * from DETAILS"));
        // Rows are sorted by key and then BadgeOrder, so C01's three jobs come before C02's one.
        assertEquals("C01|J01\nC01|J02\nC01|J09\nC02|J03\n", rows("select BadgeKey, BadgeItem from FILTER order by BadgeKey, BadgeOrder"));

        assertTrue(punch("cmdLogout", "1001").startsWith("ACCEPTED!"));
        home();
        // The stamp is read while the punch is still local; the sent file must contain it followed
        // by " AD SLOGOT".
        String stamp = rows("select substr(TimeStamp,1,15) from RAWDATA order by ID limit 1").trim();
        syncNow();
        assertTrue(allSent("RAWDATA"));
        // the kiosk's line format: header, then "<timestamp><slot> AD <value>" a row
        assertTrue(received("RawSend-" + ADSInteraction.GetDeviceName(main, true) + ".txt").contains(stamp + " AD SLOGOT\n"));
        assertTrue(allSent("SCANEVENTLOG"));
        String events = new String(Files.readAllBytes(new File(data, "fieldtrack/received/events.json").toPath()));
        assertTrue(events.contains("\"employeeId\":\"1001\""));
        // The DeviceId in the events must equal the kiosk's device-name option.
        assertTrue(events.contains("\"DeviceId\":\"" + ADSInteraction.GetOption(main, ADSInteraction.OPTION_DEVICENAME) + "\""));
    }

    @Test
    public void timeclockFileSetsAnOptionOnceAndSendsTheLog() throws Exception {
        start();
        configure();
        File tc = new File(data, "ACME/MAIN/timeclock");
        tc.mkdirs();
        // The ANY lines apply to this kiosk. The OTHERCLOCK line names another clock and must
        // leave Pinning unchanged, and SENDLOG asks for the log upload.
        Files.write(new File(tc, "20261201.txt").toPath(), "ANY;OPTION;SCANFIRSTENABLED;TRUE\nOTHERCLOCK;OPTION;Pinning;TRUE\nANY;SENDLOG\n".getBytes());
        syncNow();
        assertEquals("TRUE", ADSInteraction.GetOption(main, ADSInteraction.OPTION_SCANFIRSTENABLED));
        // Pinning may read as an empty string or as FALSE. Removing FALSE lets either pass, while
        // TRUE would fail.
        assertEquals("", ADSInteraction.GetOption(main, ADSInteraction.OPTION_PINNING).replace("FALSE", ""));
        // SENDLOG sends the ADS log once the sync screen has closed
        assertTrue(kiosk.pumpUntil(() -> new File(data, "ACME/MAIN/received").list((d, n) -> n.startsWith("log-adslog_")).length > 0, 20000));
        // a file already read is not run again
        ADSInteraction.SetOption(main, ADSInteraction.OPTION_SCANFIRSTENABLED, "FALSE");
        syncNow();
        assertEquals("FALSE", ADSInteraction.GetOption(main, ADSInteraction.OPTION_SCANFIRSTENABLED));
    }

    @Test
    public void onlineSetupIsAppliedAtTheFirstSync() throws Exception {
        start();
        // No setup is stored for the serial yet, so the syncs run at start had none to apply.
        String saved = kiosk.vendor.setups.get("KIOSK0001");
        assertEquals(null, saved);
        // KIOSK0001 is the serial the host sets when no kiosk.serial property is given. The
        // assertions below show the first field as web folder, the second as company ID and the
        // fourth as server name.
        kiosk.vendor.setups.put("KIOSK0001", "MAIN;ACME;CLOCK7;127.0.0.1;KIOSK;kiosk;secret;0;0;0;0;0;0;0;");
        syncNow();
        assertEquals("MAIN", ADSInteraction.GetOption(main, ADSInteraction.OPTION_WEBFOLDER));
        assertEquals("ACME", ADSInteraction.GetOption(main, ADSInteraction.OPTION_COMPANYID));
        assertEquals("127.0.0.1", ADSInteraction.GetOption(main, ADSInteraction.OPTION_SERVERNAME));
    }

    @Test
    public void trialSyncsAndAnExpiredKioskSkipsItsSyncs() throws Exception {
        start();
        // the 3-day trial from the first start
        assertEquals(ADSInteraction.GetEncodedDate(main, 3), ADSInteraction.GetOption(main, ADSInteraction.OPTION_EXPIRATION));
        configure("chkSkipProfileEntry");
        // a trial started on an earlier day: the server does not license it, the title warns
        ADSInteraction.SetOption(main, ADSInteraction.OPTION_REGISTRATION, "INIT20260101");
        enter("999999");
        int syncs = kiosk.syncsFinished;
        // On the 999999 screen, F8 from the keypad starts a sync.
        kiosk.keys("F8");
        assertTrue(kiosk.syncs(syncs + 1));
        home();
        assertTrue(kiosk.text("txtTitleBar").endsWith(" - NOT LICENSED"));
        // The unlicensed trial still accepts punches, and the next sync sends them.
        assertTrue(punch("cmdLogout", "1001").startsWith("ACCEPTED!"));
        home();
        syncNow();
        assertTrue(allSent("RAWDATA"));
        // once the expiry date has passed, syncs close at once and nothing is sent
        ADSInteraction.SetOption(main, ADSInteraction.OPTION_EXPIRATION, ADSInteraction.GetEncodedDate(main, -1));
        assertTrue(punch("cmdLogout", "1002").startsWith("ACCEPTED!"));
        home();
        syncNow();
        // Rows punched after expiry stay at Sent=0 because the sync closed without sending.
        assertEquals("2\n", rows("select count(*) from RAWDATA where Sent=0"));
    }
}
