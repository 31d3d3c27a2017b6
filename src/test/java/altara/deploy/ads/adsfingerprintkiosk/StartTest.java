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
        assertEquals("BADGES|DETAILS|FILTER|LEVELS|OPTIONS|RAWDATA\n",
                rows("select group_concat(name, '|') from (select name from sqlite_master where type='table' and name in ('BADGES','RAWDATA','OPTIONS','LEVELS','FILTER','DETAILS') order by name)"));
    }

    @Test
    public void configuredKioskLoadsEmployeesAndLevels() throws Exception {
        start();
        configure();
        System.out.println(kiosk.screen());
        System.out.println(rows("select * from BADGES"));
        System.out.println(rows("select * from LEVELS"));
        System.out.println(rows("select * from FILTER"));
    }
}
