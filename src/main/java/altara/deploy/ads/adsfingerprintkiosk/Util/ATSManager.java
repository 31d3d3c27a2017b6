/*
 * Talks to the clock's fingerprint sensor and LEDs through a ClockAPI, and keeps the last sensor
 * mode read or set in a static field, so callers see the cached value when a request fails. LED
 * changes are queued on one background thread, so blinks asked for by several callers play one
 * after another instead of mixing. Templates move in two styles: blocking calls for mode, delete
 * and capture, and enqueued callbacks for push and pull. The callbacks log any failure and then
 * tell MainActivity to go on, so a batch moves one template per reply. The badge list read from
 * the sensor is cached and written to a log file whose lines the bulk pull parses back.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

import altara.deploy.ads.adsfingerprintkiosk.MainActivity;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drives the clock's fingerprint sensor and LEDs through ClockAPI, and holds the logout prompts.
 */
public class ATSManager {

    /**
     * Values for the mode argument of setSensorMode.
     */
    public static final String VERIFY_MODE = "verify";
    public static final String IDENTIFY_MODE = "identify";

    // the sensor's mode as last read, "" before
    public static String mCurrentMode = "";
    /**
     * getIdentifyEvent subtracts this from the reply time to log how long the match took, so it
     * has to be set before that callback runs.
     */
    public static Date mIdentifyStartTime = null;

    /**
     * Default English logout prompts, paired by index with the Spanish ones below.
     */
    public static final String PROMPT_EN_DEF_1 = "Did you log in at [LOGIN] and log out at [LOGOUT]?";
    public static final String PROMPT_EN_DEF_2 = "Did you take all of your breaks today?";
    public static final String PROMPT_EN_DEF_3 = "Did you work [HOURS] today without an injury?";
    public static final String PROMPT_SP_DEF_1 = "¿Entró a las [LOGIN] y salió a las [LOGOUT]?";
    public static final String PROMPT_SP_DEF_2 = "¿Tomó todos sus descansos hoy?";
    public static final String PROMPT_SP_DEF_3 = "¿Trabajó [HOURS] hoy sin lesionarse?";
    /**
     * Matches the three entries in each list; the lists and the length are public and non-final,
     * so other code can replace them.
     */
    public static int PROMPT_LEN = 3;
    public static String[] PROMPT_LIST_EN = new String[]{PROMPT_EN_DEF_1, PROMPT_EN_DEF_2, PROMPT_EN_DEF_3};
    public static String[] PROMPT_LIST_SP = new String[]{PROMPT_SP_DEF_1, PROMPT_SP_DEF_2, PROMPT_SP_DEF_3};

    private static final String TAG = "ATSManager";
    /**
     * Content type of the LED request body built in sendLED.
     */
    private static final MediaType JSON = MediaType.parse("application/json");
    // LED requests run one after another, in the order they were made
    private static final ExecutorService m_LEDQueue = Executors.newSingleThreadExecutor();
    /**
     * Replaced whole by getBadgeIdList and never appended to, so GetATSBadgeList hands out the
     * list from the last read.
     */
    private static ArrayList<String> m_BadgeList = new ArrayList<String>();
    /**
     * Holds the last captured template between the capture and the push in startCaptureTemplate;
     * clearTemplateBuffer drops it.
     */
    private static String m_TemplateBuffer = null;

    /**
     * Blocks until the sensor replies. Only a 200 reply updates the cache; any other code or an
     * exception returns the previous value, which is "" if no read has worked yet.
     */
    public static String getCurrentMode(Context context, ClockAPI api) {
        try {
            Response<ResponseBody> response = api.getSensorMode().execute();
            if (response.code() == 200) {
                mCurrentMode = new JSONObject(response.body().string()).getString("mode");
            }
        } catch (Exception e) {
            ADSInteraction.ADSLog("Sensor Mode", e.getMessage());
        }
        return mCurrentMode;
    }

    /**
     * Caches the mode only when the sensor accepts it with 200, so mCurrentMode keeps the old
     * value after a refused or failed switch; the boolean tells the caller which one happened.
     */
    public static boolean setSensorMode(Context context, ClockAPI api, String mode) {
        try {
            if (api.setSensorMode(mode).execute().code() == 200) {
                mCurrentMode = mode;
                return true;
            }
        } catch (Exception e) {
            ADSInteraction.ADSLog("Set Sensor Mode", e.getMessage());
        }
        return false;
    }

    /**
     * Returns at once. The change is applied on the LED thread after any blinks queued earlier, so
     * calling this after FlickerLED leaves the LED in the state given here.
     */
    public static void switchLED(final ClockAPI api, final String colour, final String onOff) {
        m_LEDQueue.execute(new Runnable() {
            @Override
            public void run() {
                sendLED(api, colour, onOff);
            }
        });
    }

    // accept / reject blink: two short flashes
    public static void FlickerLED(final ClockAPI api, final String colour) {
        m_LEDQueue.execute(new Runnable() {
            @Override
            public void run() {
                // Each pass takes 500 ms, so the blink lasts about one second plus request times
                // and always ends with the LED off.
                for (int i = 0; i < 2; i++) {
                    sendLED(api, colour, "on");
                    pause(250);
                    sendLED(api, colour, "off");
                    pause(250);
                }
            }
        });
    }

    // one flash a second for the given seconds before the screen resets
    public static void FlickerCountdownStartLED(final ClockAPI api, final String colour, final int seconds) {
        m_LEDQueue.execute(new Runnable() {
            @Override
            public void run() {
                // Each pass takes one second, so seconds = 5 gives five flashes over about five
                // seconds; zero or a negative value queues a task that does nothing.
                for (int i = 0; i < seconds; i++) {
                    sendLED(api, colour, "on");
                    pause(500);
                    sendLED(api, colour, "off");
                    pause(500);
                }
            }
        });
    }

    private static void sendLED(ClockAPI api, String colour, String mode) {
        try {
            // The body comes from ADSInteraction.createJsonPostData, with colour and mode as its
            // first two values.
            String body = ADSInteraction.createJsonPostData(colour, mode, "", "").toString();
            ResponseBody reply = api.setLED(RequestBody.create(JSON, body)).execute().body();
            // Closing the reply frees the connection. Failures are only logged, so one bad request
            // does not stop the rest of a blink sequence.
            if (reply != null) {
                reply.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "LED " + colour + " " + mode + ": " + e.getMessage());
        }
    }

    /**
     * Sets the interrupt flag again, so the next sleep in the same sequence throws at once and
     * ends its pause instead of hiding the interrupt.
     */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Reads the ids enrolled on the sensor and writes Templates/badgelist.log: the sensor's ids on
     * the first line, the local template files' ids on the second, each id as "id,x".
     */
    public static void getBadgeIdList(Context context, ClockAPI api) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            Response<ResponseBody> response = api.getTemplateList().execute();
            if (response.code() == 200) {
                JSONArray badges = new JSONObject(response.body().string()).getJSONArray("badges");
                for (int i = 0; i < badges.length(); i++) {
                    list.add(badges.getString(i));
                }
            }
            // Set before the file is written, so it becomes an empty list when the reply is not
            // 200 and stays replaced even if the file write throws.
            m_BadgeList = list;
            FileWriter writer = new FileWriter(ADSInteraction.m_FolderPath + "/Templates/badgelist.log");
            // Ids 12 and 7 give the line "12,x7,x"; the second line lists the local template files
            // from ADSInteraction.GetTemplateList.
            writer.write(FormatBadgeLine(list) + "\n" + FormatBadgeLine(ADSInteraction.GetTemplateList()) + "\n");
            writer.close();
            ((MainActivity) context).SetMessageText(String.format("%d templates on the sensor", list.size()));
        } catch (Exception e) {
            ADSInteraction.ADSLog("Sensor Badge List", e.getMessage());
        }
    }

    /**
     * Puts ",x" after each id; an empty list gives "", which ParseBadgeLine reads back as no ids.
     */
    private static String FormatBadgeLine(List<String> ids) {
        StringBuilder line = new StringBuilder();
        for (String id : ids) {
            line.append(id).append(",x");
        }
        return line.toString();
    }

    /**
     * Splits on "x" and drops the last character of each trimmed piece, which is the comma:
     * "12,x7,x" gives "12," and "7," and then 12 and 7. Blank pieces are skipped.
     */
    private static List<String> ParseBadgeLine(String line) {
        List<String> ids = new ArrayList<String>();
        for (String item : line.split("x")) {
            if (item.trim().length() > 0) {
                ids.add(Utils.removeLastCharacter(item.trim()));
            }
        }
        return ids;
    }

    public static ArrayList<String> GetATSBadgeList() {
        return m_BadgeList;
    }

    /**
     * Same as runDeleteTemplateNew: true only for a 200 reply, false for any other code or an
     * exception.
     */
    public static boolean runDeleteTemplate(Context context, ClockAPI api, String id) {
        return runDeleteTemplateNew(context, api, id);
    }

    public static boolean runDeleteTemplateNew(Context context, ClockAPI api, String id) {
        try {
            return api.deleteTemplate(id).execute().code() == 200;
        } catch (Exception e) {
            ADSInteraction.ADSLog("Delete Template", e.getMessage());
        }
        return false;
    }

    // pushes one template, then lets the import go on with the next one
    public static void startPushThisTemplate(final Context context, ClockAPI api, final String id, String base64) {
        // Asynchronous. RunNextTemplate is called after a success, a non-200 code or a transport
        // failure, so one bad template never stalls the import; only a 200 marks the id as being
        // on the sensor.
        api.pushTemplate(id, base64).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    ADSInteraction.UpdateSensorItem(context, id);
                } else {
                    ADSInteraction.ADSLog("Push Template", id + " " + response.code());
                }
                ((MainActivity) context).RunNextTemplate();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ADSInteraction.ADSLog("Push Template", t.getMessage());
                ((MainActivity) context).RunNextTemplate();
            }
        });
    }

    // pulls one template into Templates/<id>.finger, then lets the export go on with the next one
    public static void startPullThisTemplate(final Context context, ClockAPI api, final String id) {
        // Like the push, RunNextExportTemplate is called whether or not the template was saved, so
        // the export keeps moving past failures.
        api.pullTemplate(id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                SavePulledTemplate(context, id, response);
                ((MainActivity) context).RunNextExportTemplate();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ADSInteraction.ADSLog("Pull Template", t.getMessage());
                ((MainActivity) context).RunNextExportTemplate();
            }
        });
    }

    // pulls the sensor's templates (first list) that have no local file (second list)
    public static void startPullTemplates(final Context context, ClockAPI api, String sensorList, String localList) {
        // Ids are compared exactly. Unlike the single pull, all these requests are enqueued at
        // once and nothing is told when they finish.
        List<String> local = ParseBadgeLine(localList);
        for (final String id : ParseBadgeLine(sensorList)) {
            if (local.contains(id)) {
                continue;
            }
            api.pullTemplate(id).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    SavePulledTemplate(context, id, response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ADSInteraction.ADSLog("Pull Template", t.getMessage());
                }
            });
        }
    }

    /**
     * Expects a JSON reply with a "template" field. A non-200 code or a parse error is logged and
     * nothing is saved.
     */
    private static void SavePulledTemplate(Context context, String id, Response<ResponseBody> response) {
        try {
            if (response.code() == 200) {
                String template = new JSONObject(response.body().string()).getString("template");
                ((MainActivity) context).SaveTemplate(id, template);
            } else {
                ADSInteraction.ADSLog("Pull Template", id + " " + response.code());
            }
        } catch (Exception e) {
            ADSInteraction.ADSLog("Pull Template", e.getMessage());
        }
    }

    public static void clearTemplateBuffer() {
        m_TemplateBuffer = null;
    }

    /**
     * Identify mode enrollment, run off the main thread: captures the finger, enrolls it on the
     * sensor under the id, saves Templates/<id>.finger and queues it for the server.
     */
    public static void startCaptureTemplate(final Context context, ClockAPI api, final String id, String mode) {
        // Blocks on two requests in a row, so it runs off the main thread and posts every screen
        // update with runOnUiThread.
        final MainActivity main = (MainActivity) context;
        // The screen shows state 0 before the capture and 1 after a good capture, then ends at 2
        // after a successful push or -1 on any failure.
        ShowCaptured(main, 0);
        int state = -1;
        try {
            Response<ResponseBody> response = api.CaptureTemplate(id).execute();
            if (response.code() == 200) {
                // Only the first packet is kept as the template.
                m_TemplateBuffer = (String) new JSONObject(response.body().string()).getJSONArray("packets").get(0);
                ShowCaptured(main, 1);
                if (api.pushTemplate(id, m_TemplateBuffer).execute().code() == 200) {
                    // Copied into a final local, so the UI task saves this capture even if the
                    // buffer is cleared or overwritten before it runs.
                    final String template = m_TemplateBuffer;
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            main.SaveTemplate(id, template);
                        }
                    });
                    // Queued for the server only after the sensor has accepted the template.
                    ADSInteraction.AddPendingTemplate(id);
                    ADSInteraction.UpdateSensorItem(context, id);
                    state = 2;
                }
            } else {
                ADSInteraction.ADSLog("Capture Template", response.errorBody().string());
            }
        } catch (Exception e) {
            ADSInteraction.ADSLog("Capture Template", e.getMessage());
        }
        // Runs on every path, so the screen always leaves the capturing state.
        ShowCaptured(main, state);
    }

    private static void ShowCaptured(final MainActivity main, final int state) {
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                main.ShowFingerCaptured(state);
            }
        });
    }

    /**
     * Asks the sensor whose finger it is and finishes the punch for that employee, or reports the
     * finger as not found.
     */
    public static void getIdentifyEvent(final Context context, ClockAPI api) {
        // Any non-200 reply, including no match, leaves badge empty and reports not found with -1;
        // a match passes the badge as both ids with 1.
        api.Identify().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MainActivity main = (MainActivity) context;
                String badge = "";
                try {
                    if (response.code() == 200) {
                        badge = new JSONObject(response.body().string()).getString("badge");
                    }
                } catch (Exception e) {
                    ADSInteraction.ADSLog("Identify", e.getMessage());
                }
                // Logs the badge and the time since mIdentifyStartTime, for example "[1001] 420
                // ms".
                ADSInteraction.ADSLog("Identify", String.format("[%s] %d ms", badge,
                        new Date().getTime() - mIdentifyStartTime.getTime()));
                if (badge.length() > 0) {
                    main.FinishEmployee(badge, badge, "-1", 1);
                } else {
                    main.FinishEmployee("", "", "-1", -1);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure is only logged; FinishEmployee is not called.
                ADSInteraction.ADSLog("Identify", t.getMessage());
            }
        });
    }
}
