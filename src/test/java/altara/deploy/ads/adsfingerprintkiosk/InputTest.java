/*
 * Feeds badge input from a card read and an NFC tag, and keypad keys, into the kiosk, then checks
 * the top message, the PIN field and the screen colour. topAfter snapshots the top message, runs
 * the input, and waits for that message to change.
 */
package altara.deploy.ads.adsfingerprintkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Kiosk;

/** Badge input (card reader, NFC) and the clock's keypad. */
public class InputTest extends KioskTest {

    /**
     * Waits up to 5 s for a change, then 300 ms more so a follow-up text lands, and strips '\r'.
     */
    private String topAfter(Runnable input) {
        String before = kiosk.text("txtTopMessage");
        input.run();
        kiosk.pumpUntil(() -> !kiosk.text("txtTopMessage").equals(before), 5000);
        kiosk.pump(300);
        return kiosk.text("txtTopMessage").replace("\r", "");
    }

    @Test
    public void badgeInputFromReaderAndNfc() throws Exception {
        start();
        configure("chkSkipProfileEntry");
        kiosk.tap("cmdLogout");
        // MiFare 305419896 is hex 12345678, read byte-reversed: the button 78563412
        assertEquals("ACCEPTED!  LOGGING OUT\n1005 - Carl Card", topAfter(() -> kiosk.card("305419896", "MiFare")));
        home();
        // An NFC read gives no punch here: the message shows the tag ID upper-cased, followed by
        // the intent extra names.
        assertEquals("04A1B2C3-android.nfc.extra.ID:android.nfc.extra.TAG", topAfter(() -> kiosk.nfc("04a1b2c3")));
    }

    @Test
    public void keypadKeysEnterClearOverrideAndSync() throws Exception {
        start();
        configure("chkSkipProfileEntry");
        kiosk.tap("cmdLogout");
        kiosk.keys("1", "0", "0");
        // Digits pile up in the PIN field until ENTER or CLEAR.
        assertTrue(kiosk.pumpUntil(() -> "100".equals(kiosk.text("txtPinEntry")), 5000));
        kiosk.keys("CLEAR");
        assertTrue(kiosk.pumpUntil(() -> "".equals(kiosk.text("txtPinEntry")), 5000));
        assertEquals("ACCEPTED!  LOGGING OUT\n1002 - Maria Lopez", topAfter(() -> kiosk.keys("1", "0", "0", "2", "ENTER")));
        home();
        // supervisor mode (999999), then F7 overrides and F8 forces a full sync
        kiosk.keys("9", "9", "9", "9", "9", "9", "ENTER");
        // the screen turns light green while supervisor mode waits
        assertTrue(kiosk.pumpUntil(() -> Kiosk.colour(kiosk.view("viewMain")).equals("#FFC8E6C9"), 5000));
        kiosk.keys("F7");
        assertTrue(kiosk.pumpUntil(() -> "Supervisor Override!".equals(kiosk.text("txtTopMessage")), 5000));
        // The sync count is read before F8, so the wait below needs exactly one more finished
        // sync.
        int syncs = kiosk.syncsFinished;
        kiosk.keys("F8");
        assertTrue(kiosk.syncs(syncs + 1));
        // After the forced sync the screen is white again, meaning supervisor mode has ended.
        assertEquals("#FFFFFFFF", Kiosk.colour(kiosk.view("viewMain")));
    }
}
