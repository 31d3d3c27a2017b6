package altara.deploy.ads.adsfingerprintkiosk;

import static org.junit.Assert.assertTrue;

import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Kiosk;

/** Runs the kiosk with every stand-in, on a copy of stubs/data. */
@RunWith(RobolectricTestRunner.class)
public abstract class KioskTest {
    /**
     * There is one kiosk per test, and it is stopped after each test.
     */
    protected final Kiosk kiosk = new Kiosk();
    protected MainActivity main;
    protected File data;

    @After
    public void stopKiosk() {
        kiosk.stop();
    }

    /** Starts the kiosk and waits for its first sync. */
    protected void start() throws Exception {
        // Each test gets a fresh copy, so whatever the kiosk writes lands in the copy and never in
        // stubs/data.
        data = Files.createTempDirectory("vendor").toFile();
        try (Stream<Path> files = Files.walk(new File("stubs/data").toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // This maps p from under stubs/data to the same relative path in the copy.
                // Files.walk visits a directory before its entries, so a folder always exists
                // before its files are copied.
                Path to = data.toPath().resolve(new File("stubs/data").toPath().relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        main = kiosk.start(data);
        // The first sync must finish before any step of a test.
        assertTrue(kiosk.syncs(1));
        home();
    }

    /** Sets the options through the options screen (company ACME, folder MAIN, the SQL Server stand-in), ticks the given boxes and saves. */
    protected void configure(String... boxes) {
        // The count is read before the save, so the sync the save starts is the one awaited.
        int syncs = kiosk.syncsFinished;
        // This scan opens the options screen. Its fields only exist once it has appeared.
        kiosk.scan("999000999");
        assertTrue(kiosk.pumpUntil(() -> kiosk.view("txtCompanyIDOption") != null, 3000));
        kiosk.type("txtCompanyIDOption", "ACME");
        kiosk.type("txtFolderOption", "MAIN");
        kiosk.type("txtServerName", "127.0.0.1");
        kiosk.type("txtDatabase", "KIOSK");
        kiosk.type("txtUser", "kiosk");
        kiosk.type("txtPassword", "secret");
        for (String box : boxes) kiosk.tap(box);
        kiosk.tap("cmdSaveOptions");
        // Saving starts a sync, and the next steps wait for it to finish.
        assertTrue(kiosk.syncs(syncs + 1));
        home();
    }

    /** Presses an action button, then enters the ID as a scan; returns the top message. */
    protected String punch(String button, String id) {
        kiosk.tap(button);
        return enter(id);
    }

    /** Enters an ID or code as a scan and returns the top message once it has answered. */
    protected String enter(String id) {
        String before = kiosk.text("txtTopMessage");
        kiosk.scan(id);
        // Waits up to 2 s for the message to change, then 300 ms for any follow-up. If nothing
        // changes, the old message is returned.
        kiosk.pumpUntil(() -> !kiosk.text("txtTopMessage").equals(before), 2000);
        kiosk.pump(300);
        return kiosk.text("txtTopMessage").replace("\r", "");
    }

    /** The texts of the visible buttons that the current screen made at run time (no id). */
    protected String madeButtons() {
        StringBuilder out = new StringBuilder();
        for (String line : kiosk.screen().split("\n")) {
            // A made button prints as '  button  "text"'. substring(10) skips the 10-character
            // prefix, so '  button  "Crew A"' gives '"Crew A"'.
            if (line.startsWith("  button  \"")) out.append(line.substring(10)).append(' ');
        }
        return out.toString().trim();
    }

    /** Lets the kiosk go back to its home screen. */
    protected void home() {
        // Home means cmdLogin is shown and the top message is empty. Returns to home may take up
        // to 60 s.
        kiosk.pumpUntil(() -> kiosk.view("cmdLogin") != null && kiosk.text("txtTopMessage").isEmpty(), 60000);
        // as a person would, let a pending return to the home screen pass first
        kiosk.pump(2500);
    }

    /** The rows of a query on the SQL Server stand-in, each as its columns joined by '|'. */
    protected String sql(String query) throws Exception {
        StringBuilder out = new StringBuilder();
        try (java.sql.Connection c = kiosk.sql.connect(); java.sql.ResultSet rs = c.createStatement().executeQuery(query)) {
            while (rs.next()) {
                // JDBC columns are numbered from 1.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) out.append(i > 1 ? "|" : "").append(rs.getString(i));
                out.append('\n');
            }
        }
        return out.toString();
    }

    /** Waits until every row of the table is marked sent: the sync window may close before the send's answer. */
    protected boolean allSent(String table) {
        // Compares with "0\n", the one-row form that rows() returns.
        return kiosk.pumpUntil(() -> rows("select count(*) from " + table + " where Sent=0").equals("0\n"), 20000);
    }

    /** The rows of a query on the kiosk's own database, each as its columns joined by '|'. */
    protected static String rows(String sql, String... args) {
        // Opened read-only on each call and closed in finally, even when the query fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ADSInteraction.GetDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // Cursor columns are numbered from 0. A NULL column comes back as null and is
                // appended as the text "null".
                for (int i = 0; i < c.getColumnCount(); i++) out.append(i > 0 ? "|" : "").append(c.getString(i));
                out.append('\n');
            }
        } finally {
            db.close();
        }
        return out.toString();
    }
}
