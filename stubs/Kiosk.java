// The start command's host: runs the kiosk under Robolectric as a device would (Android host, clock
// device, setup service, vendor servers, SQL Server), pumps the main looper in real time, starts the
// activities the app starts and hands their results back, and does what a person's hands do. The start
// command also keeps the clock's system log folder (the Android log) and ends when the kiosk closes.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import altara.deploy.ads.adsfingerprintkiosk.MainActivity;
import altara.deploy.ads.adsfingerprintkiosk.R;
import altara.deploy.ads.adsfingerprintkiosk.SyncActivity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Kiosk {
    public final ClockDevice device = new ClockDevice();
    public final SetupService setup = new SetupService();
    public VendorServer vendor;
    public SqlServer sql;
    public ActivityController<MainActivity> main;
    private ActivityController<SyncActivity> sync;
    private int syncRequest;
    private final ArrayDeque<ShadowActivity.IntentForResult> pending = new ArrayDeque<>();
    public int syncsFinished;
    public int lastSyncResult;

    /** Starts the stand-ins, the device's identity and the kiosk. */
    public MainActivity start(File data) throws Exception {
        device.start();
        vendor = new VendorServer(data);
        vendor.start();
        sql = new SqlServer();
        sql.start();
        // the clock's Android reports its serial in Build.SERIAL
        String serial = System.getProperty("kiosk.serial", "KIOSK0001");
        ShadowBuild.setSerial(serial);
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "SERIAL", serial);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SetupService.PERMISSION);
        setup.register(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        setup.receiverContext = main.get();
        pump(200);
        return main.get();
    }

    /** The kiosk app starts again (as after a reboot), its database kept. */
    public MainActivity restart() {
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        setup.receiverContext = main.get();
        pump(200);
        return main.get();
    }

    public void stop() {
        device.stop();
        if (vendor != null) vendor.stop();
        if (sql != null) sql.stop();
    }

    /** Runs the main looper for the given real time, starting and finishing the activities the app starts. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            long before = System.currentTimeMillis();
            sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - before));
            activities();
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds, for at most the given real time; returns the condition. */
    public boolean pumpUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) pump(50);
        return done.getAsBoolean();
    }

    /** Pumps until the given number of sync screens have closed and none is open or waiting; returns whether they did. */
    public boolean syncs(int count) {
        return pumpUntil(() -> syncsFinished >= count && sync == null && pending.isEmpty(), 60000);
    }

    private void activities() {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main.get()).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(SyncActivity.class.getName())) {
                pending.add(next);
            } else {
                System.out.println("[host] started " + next.intent);
            }
        }
        if (sync == null && !pending.isEmpty()) {
            ShadowActivity.IntentForResult next = pending.poll();
            syncRequest = next.requestCode;
            System.out.println("[host] sync " + next.intent.getStringExtra("type"));
            sync = Robolectric.buildActivity(SyncActivity.class, next.intent).setup();
        }
        if (sync != null && sync.get().isFinishing()) {
            ShadowActivity done = shadowOf(sync.get());
            sync.pause().stop().destroy();
            sync = null;
            syncsFinished++;
            lastSyncResult = done.getResultCode();
            shadowOf(main.get()).receiveResult(new Intent(main.get(), SyncActivity.class), done.getResultCode(), done.getResultIntent());
            if (syncRequest != 101) System.out.println("[host] sync request " + syncRequest);
        }
    }

    // ---- a person's hands ----

    public <T extends View> T view(String id) {
        int res = main.get().getResources().getIdentifier(id, "id", main.get().getPackageName());
        return main.get().findViewById(res);
    }

    public void tap(String idOrText) {
        View v = idOrText.startsWith("\"") ? button(idOrText.replace("\"", "")) : view(idOrText);
        if (v == null) throw new IllegalArgumentException("nothing to tap: " + idOrText);
        v.performClick();
        pump(100);
    }

    private Button button(String text) {
        return find(main.get().getWindow().getDecorView(), text);
    }

    private Button find(View v, String text) {
        if (v instanceof Button && v.isShown() && ((Button) v).getText().toString().replace("\n", " ").equalsIgnoreCase(text)) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    public void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public void keys(String... names) {
        for (String name : names) device.keys.add(ClockDevice.keyCode(name));
    }

    public void card(String number, String source) {
        device.cards.add(new String[]{source, number});
    }

    public void scan(String code) {
        // as on a device, a receiver that an activity registered gets that activity as its context
        Intent intent = new Intent("BARCODE_ACTION").putExtra("com.symbol.datawedge.data_string", code);
        for (android.content.BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            r.onReceive(main.get(), intent);
        }
        pump(100);
    }

    public void nfc(String hexId) {
        byte[] id = new byte[hexId.length() / 2];
        for (int i = 0; i < id.length; i++) id[i] = (byte) Integer.parseInt(hexId.substring(2 * i, 2 * i + 2), 16);
        Tag tag = Tag.createMockTag(id, new int[0], new android.os.Bundle[0], 0L);
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
        main.newIntent(intent);
        pump(100);
    }

    public String text(String id) {
        View v = view(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    public static String colour(View v) {
        return v != null && v.getBackground() instanceof ColorDrawable
                ? String.format("#%08X", ((ColorDrawable) v.getBackground()).getColor()) : "none";
    }

    /** What the screen shows. */
    public String screen() {
        StringBuilder s = new StringBuilder();
        s.append("title:  ").append(text("txtTitleBar")).append("   [bar ").append(colour(view("llTitleBar"))).append("]\n");
        s.append("top:    ").append(text("txtTopMessage")).append("   [").append(colour(view("txtTopMessage"))).append("]\n");
        if (view("txtBottomMessage") != null) s.append("bottom: ").append(text("txtBottomMessage")).append('\n');
        if (view("txtPinEntry") != null) s.append("pin:    ").append(text("txtPinEntry")).append('\n');
        fields(main.get().findViewById(R.id.viewMain), s);
        s.append("toast:  ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        synchronized (device.leds) {
            s.append("leds:   ").append(device.leds).append('\n');
        }
        return s.toString();
    }

    private void fields(View v, StringBuilder s) {
        if (!v.isShown()) return;
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof CheckBox) {
            s.append("  [").append(((CheckBox) v).isChecked() ? "x" : " ").append("] ").append(name).append('\n');
        } else if (v instanceof Button) {
            s.append("  button ").append(name).append(" \"").append(((Button) v).getText().toString().replace("\n", " ")).append("\"\n");
        } else if (v instanceof EditText || (v instanceof TextView && !name.matches("txtTitleBar|txtTopMessage|txtBottomMessage|txtPinEntry"))) {
            s.append("  ").append(name).append(": ").append(((TextView) v).getText().toString().replace("\n", " | ")).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), s);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- the start command ----

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Kiosk.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        // the clock keeps its system log (the Android log) in <external storage>/Logs
        File logs = new File(Environment.getExternalStorageDirectory(), "Logs");
        logs.mkdirs();
        ShadowLog.stream = new PrintStream(new FileOutputStream(new File(logs, "system.log"), true), true, "UTF-8");
        start(new File(System.getProperty("stubs.data", "stubs/data")));
        System.out.println(screen());
        while (true) {
            if (main.get().isFinishing()) {
                System.out.println("[host] the kiosk has closed");
                stop();
                return;
            }
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                pump(20);
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit": stop(); return;
                    case "tap": tap(line.substring(4).trim()); break;
                    case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "key": keys(line.substring(4).trim().split("\\s+")); pump(1500); break;
                    case "card": card(w[1], w.length > 2 ? w[2] : "MiFare"); pump(1500); break;
                    case "scan": scan(w[1]); break;
                    case "nfc": nfc(w[1]); break;
                    case "finger": device.finger = w[1].equals("none") ? null : w[1]; break;
                    case "wait": pump((long) (Double.parseDouble(w[1]) * 1000)); break;
                    case "screen": break;
                    default: System.out.println("unknown command: " + w[0]); continue;
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            pump(300);
            if (!main.get().isFinishing()) System.out.println(screen());
        }
    }
}
