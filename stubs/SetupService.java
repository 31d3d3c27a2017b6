// Stand-in for the clock's setup service: records each request_to_clock_action request (pinning,
// startup app, reboot, APK download) and answers it on clock_response_action.
package stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SetupService extends BroadcastReceiver {
    public static final String PERMISSION = "com.accutime.permission.ready.set.broadcast";
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** The context the kiosk's receivers get: the activity that registered them. */
    public Context receiverContext;

    public void register(Context context) {
        receiverContext = context;
        IntentFilter filter = new IntentFilter("request_to_clock_action");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(this, filter, PERMISSION, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String request = intent.getStringExtra("request_to_clock_key");
        requests.add(request);
        System.out.println("[setup] " + request);
        Intent answer = new Intent("clock_response_action");
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        answer.putExtra("clock_response_key", "OK");
        // delivered as a device delivers it: to the receivers still registered when it arrives
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            for (BroadcastReceiver r : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getReceiversForIntent(answer)) {
                r.onReceive(receiverContext, answer);
            }
        });
    }
}
