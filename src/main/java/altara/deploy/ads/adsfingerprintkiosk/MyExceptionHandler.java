/*
 * Handles any uncaught exception by scheduling MainActivity to relaunch with the crash details
 * attached, then finishing the stored activity and ending the process. The stack trace is rendered
 * to text once, placed in both the "uncaughtException" and "stacktrace" extras, and searched to
 * choose the relaunch delay. The relaunch alarm is set only when
 * ADSInteraction.CheckResetCounter(90) returns less than 2; otherwise the process still exits,
 * with nothing scheduled.
 */
package altara.deploy.ads.adsfingerprintkiosk;

import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Activity activity;

    public MyExceptionHandler(Activity mActivity) {
        activity = mActivity;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("crash", true);
        // These flags make the relaunch start a new task and clear any existing activities in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        StringWriter stackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(stackTrace));
        String stacktrace = stackTrace.toString();
        intent.putExtra("uncaughtException", "Exception is: " + stacktrace);
        intent.putExtra("stacktrace", stacktrace);

        // retrieve delay based off exception
        int delay = 100;
        // A trace containing "OutOfMemory" waits 9001 ms before the relaunch; any other trace
        // waits 100 ms.
        if (stacktrace.indexOf("OutOfMemory")>=0) {
            delay=9001;
        } else {
            delay=100;
        }

        //Check to see if there is too many resets.
        int resetcount = ADSInteraction.CheckResetCounter(90);
        if(resetcount<2) {
            // FLAG_ONE_SHOT lets the alarm fire this pending intent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.getInstance().getBaseContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager) MainActivity.getInstance().getBaseContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
            ADSInteraction.ADSLog("Global Exception Reset", stacktrace);
        }
        activity.finish();

        // Ending the process means MainActivity comes back only through the alarm set above.
        System.exit(2);
    }
}
