/*
 * Covers the options screen. Scanning 999000999 opens it; the finger-mode button toggles; the
 * connection test answers; and cancel keeps the saved values. Saved options are read back through
 * ADSInteraction.GetOption. A reboot time triggers a reboot request when it arrives. The logout
 * prompts that chkUseLogoutPrompts turns on are asked in sequence, answered, stored on the server,
 * and added as a punch.
 */
package altara.deploy.ads.adsfingerprintkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import altara.deploy.ads.adsfingerprintkiosk.Util.ATSManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/** The options screen, and the logout prompts it turns on. */
public class OptionsTest extends KioskTest {

    @Test
    public void saveCancelFingerModeAndTestConnection() throws Exception {
        start();
        // Opens the options without configure, so nothing here is saved unless cmdSaveOptions is
        // tapped.
        kiosk.scan("999000999");
        kiosk.tap("cmdSetFingermode");
        assertEquals("MODE:\nIDENTIFY", kiosk.text("cmdSetFingermode"));
        kiosk.tap("cmdSetFingermode");
        assertEquals("MODE:\nVERIFY", kiosk.text("cmdSetFingermode"));
        kiosk.tap("cmdServerTab");
        kiosk.type("txtServerName", "127.0.0.1");
        kiosk.type("txtDatabase", "KIOSK");
        kiosk.type("txtUser", "kiosk");
        kiosk.type("txtPassword", "secret");
        kiosk.tap("cmdTestDB");
        // The connection test reports the number of templates on the server; there are none yet.
        assertEquals("Connection Successful! 0 Templates found", kiosk.text("txtOptionsMessage"));
        // A different address fails with a message beginning "Network error".
        kiosk.type("txtServerName", "127.0.0.3");
        kiosk.tap("cmdTestDB");
        assertTrue(kiosk.text("txtOptionsMessage").startsWith("Network error"));
        kiosk.tap("cmdCancelOptions");
        // Cancel saved nothing, so the folder option is still empty.
        assertEquals("", ADSInteraction.GetOption(main, ADSInteraction.OPTION_WEBFOLDER));

        // With no boxes, configure only fills in the text fields and saves.
        configure();
        assertEquals("MAIN", ADSInteraction.GetOption(main, ADSInteraction.OPTION_WEBFOLDER));
        assertEquals("ACME", ADSInteraction.GetOption(main, ADSInteraction.OPTION_COMPANYID));
        assertEquals("127.0.0.1", ADSInteraction.GetOption(main, ADSInteraction.OPTION_SERVERNAME));
        // the save sync stored the options on the server under the device's serial
        assertTrue(kiosk.vendor.setups.get("KIOSK0001").startsWith("MAIN;ACME;"));
        // cancel leaves what was saved
        kiosk.scan("999000999");
        // Changing a field and cancelling must leave the saved folder alone.
        kiosk.type("txtFolderOption", "OTHER");
        kiosk.tap("cmdCancelOptions");
        assertEquals("MAIN", ADSInteraction.GetOption(main, ADSInteraction.OPTION_WEBFOLDER));
    }

    @Test
    public void rebootTimeSendsARebootRequestWhenItComes() throws Exception {
        start();
        kiosk.scan("999000999");
        Calendar soon = Calendar.getInstance();
        // Four seconds ahead, formatted HH:mm:ss, so the request comes during the 15 s wait below.
        soon.add(Calendar.SECOND, 4);
        kiosk.type("txtRebootTime", new SimpleDateFormat("HH:mm:ss").format(soon.getTime()));
        kiosk.tap("cmdSaveOptions");
        assertTrue(kiosk.pumpUntil(() -> kiosk.setup.requests.stream().anyMatch(r -> r.contains("Reboot Terminal")), 15000));
        // a lone number is no time of day: it is dropped
        kiosk.scan("999000999");
        kiosk.type("txtRebootTime", "5");
        kiosk.tap("cmdSaveOptions");
        assertEquals("", ADSInteraction.GetOption(main, ADSInteraction.OPTION_REBOOTTIME));
    }

    @Test
    public void logoutPromptsAreAskedSavedAndPunched() throws Exception {
        start();
        configure("chkSkipProfileEntry", "chkUseLogoutPrompts");
        Calendar login = Calendar.getInstance();
        // A login 125 minutes ago, which is 2 h 5 min, so the third prompt starts "Did you work
        // 2:0".
        login.add(Calendar.MINUTE, -125);
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(login.getTime());
        try (java.sql.Connection c = kiosk.sql.connect()) {
            c.createStatement().execute("insert into EmployeeClockStatus values ('1001', 'EMP_LOGIN', '" + stamp + "')");
        }
        kiosk.tap("cmdLogout");
        enter("1001");
        assertTrue(kiosk.text("txtPrompt").startsWith("Did you log in at " + new SimpleDateFormat("HH:mm:ss").format(login.getTime()) + " and log out at "));
        kiosk.tap("cmdQuestionOK");
        assertTrue(kiosk.text("txtPrompt").startsWith(ATSManager.PROMPT_EN_DEF_2));
        // Toggling the second prompt turns its answer to NO, matching the stored YES|NO|YES.
        kiosk.tap("tglPrompt");
        kiosk.tap("cmdQuestionOK");
        assertTrue(kiosk.text("txtPrompt").startsWith("Did you work 2:0"));
        kiosk.tap("cmdQuestionOK");
        assertTrue(kiosk.pumpUntil(() -> kiosk.text("txtTopMessage").startsWith("ACCEPTED!  LOGGING OUT"), 5000));
        assertEquals("1001|YES|NO|YES\n", sql("select EmployeeID, Response1, Response2, Response3 from EmployeePromptResponses"));
        // The answered prompts also add a PRMP02 value followed by the employee ID to RAWDATA.
        assertTrue(rows("select Value from RAWDATA order by ID").contains("PRMP02\n1001\n"));
    }
}
