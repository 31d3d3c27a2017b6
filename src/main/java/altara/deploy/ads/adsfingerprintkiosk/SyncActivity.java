/*
 * Shows a sync screen that runs one kind of synchronization, chosen by the "type" intent extra,
 * then returns RESULT_OK to its caller and closes. Each Begin method resets or presets the static
 * ADSInteraction status flags, queues AsyncTasks that call ADSInteraction for data, files,
 * templates and setup, and posts a poll that repeats every 500 ms. The screen closes when a poll
 * finds all five flags at zero or the poll count passes _checkMax. It also closes when a finished
 * task finds the four flags other than m_FieldTrackStatus at zero. Closing therefore depends on
 * the ADSInteraction routines setting their flags back to zero.
 */
package altara.deploy.ads.adsfingerprintkiosk;

import altara.deploy.ads.adsfingerprintkiosk.Util.ADSInteraction;
import altara.deploy.ads.adsfingerprintkiosk.Util.FieldTrackInterface;
import altara.deploy.ads.adsfingerprintkiosk.Util.JSONParser;
import altara.deploy.ads.adsfingerprintkiosk.Util.TimeClockRestAPI;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import org.json.JSONObject;

public class SyncActivity extends AppCompatActivity {

    private int _minutes = 1;
    /**
     * Number of polls run so far; the poll closes the screen once this passes _checkMax.
     */
    private int _checkCount = 0;
    /**
     * Poll limit. At the default 200 the poll ends on the 201st pass, roughly 100 s after the sync
     * begins; export raises it.
     */
    private int _checkMax = 200;
    /**
     * True unless the HRDB employee option is empty or exactly "FALSE".
     */
    private boolean m_SyncHRDBEmployees = false;

    private Handler m_TemplateGetHandle = new Handler();
    /**
     * Queues SqlGetTemplates on AsyncTask's default executor, so the template fetch does not run
     * on this handler's thread.
     */
    private Runnable m_TemplateGetRunnable = new Runnable()
    {
        public void run()
        {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    ADSInteraction.SqlGetTemplates(SyncActivity.this);
                }
            });
        }
    };

    private Handler m_TemplateSendHandle = new Handler();
    /**
     * Sends pending templates directly on the thread that runs this handler's callbacks.
     */
    private Runnable m_TemplateSendRunnable = new Runnable()
    {
        public void run()
        {
            ADSInteraction.SendPendingTemplates(SyncActivity.this);
        }
    };

    private Handler m_DataSendHandle = new Handler();
    /**
     * Direction 1 is the value AsyncRetrieveData uses for "SEND".
     */
    private Runnable m_DataSendRunnable = new Runnable()
    {
        public void run()
        {
            ADSInteraction.RetrieveData(SyncActivity.this, 1);
        }
    };

    private Handler m_DataGetHandle = new Handler();
    /**
     * Direction 0 is the value AsyncRetrieveData uses for "GET".
     */
    private Runnable m_DataGetRunnable = new Runnable()
    {
        public void run()
        {
            ADSInteraction.RetrieveData(SyncActivity.this, 0);
        }
    };

    private Handler m_DataGetKeylistHandle = new Handler();
    private Runnable m_DataGetKeylistRunnable = new Runnable()
    {
        public void run()
        {
            ADSInteraction.GetFile(SyncActivity.this, "KEYLIST.DEF");
        }
    };

    private Handler m_CheckFinishedHandle = new Handler();
    /**
     * Polls the shared status flags. It closes the screen when all are zero or the limit is
     * exceeded, and otherwise schedules itself again.
     */
    private Runnable m_CheckFinishedRunnable = new Runnable()
    {
        public void run()
        {
            _checkCount++;
            // && binds tighter than ||, so this passes when all five flags are zero OR the count
            // is over the limit. For example, flags 0,0,1,0,0 with count 201 and max 200 still
            // closes the screen.
            if (ADSInteraction.m_FieldTrackStatus == 0 && ADSInteraction.m_SQLGetStatus == 0 && ADSInteraction.m_SQLSendStatus == 0 && ADSInteraction.m_RetrieveStatus == 0 && ADSInteraction.m_ImportTemplateStatus == 0 || _checkCount>_checkMax)
            {
                EndSyncWindow();
            }
            else
            {
                // Removing first keeps at most one pending copy of this poll, so repeated posts
                // cannot start parallel chains.
                m_CheckFinishedHandle.removeCallbacks(m_CheckFinishedRunnable);
                m_CheckFinishedHandle.postDelayed(m_CheckFinishedRunnable, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set current view to sync screen
        setContentView(R.layout.activity_sync);

        // Set DB timeouts
        java.sql.DriverManager.setLoginTimeout(2);

        // get extra from intent
        String type = getIntent().getStringExtra("type");

        // Reset expected max wait time.
        _checkMax = 200;
        // The count is reset on each creation so an earlier screen's polls do not shorten this
        // run.
        _checkCount = 0;

        // Detect if hrdb sync is enabled
        String opt = ADSInteraction.GetOption(ADSInteraction.m_Context, ADSInteraction.OPTION_SYNCHRDBEMPLOYEES);
        // Only an empty string or the exact text "FALSE" disables the option; any other value,
        // such as "false", enables it.
        if (opt.equals("") ||opt.equals("FALSE"))
        {
            m_SyncHRDBEmployees = false;
        }
        else
        {
            m_SyncHRDBEmployees = true;
        }

        // Begin processing
        if (ADSInteraction.CheckExpiration(ADSInteraction.m_Context))
        {
            ((MainActivity)ADSInteraction.m_Context).PauseReader();

            // Types are matched exactly and case-sensitively. A type that matches none of these
            // starts no tasks and no poll, so nothing here closes the screen.
            if (type.compareTo("Full") == 0)
            {
                BeginFullSync();
            }
            else if (type.compareTo("FullGetNew") == 0)
            {
                BeginFullGetNewSync();
            }
            else if (type.compareTo("FullGet") == 0)
            {
                BeginFullGetSync();
            }
            else if (type.compareTo("FullSave") == 0)
            {
                BeginFullSaveSync();
            }
            else if (type.compareTo("Template") == 0)
            {
                BeginTemplateSync();
            }
            else if (type.compareTo("SendTemplate") == 0)
            {
                BeginSendTemplateSync();
            }
            else if (type.compareTo("Data") == 0)
            {
                BeginDataSync();
            }
            else if (type.compareTo("ImportTemplate") == 0)
            {
                BeginImportTemplates();
            }
            else if (type.compareTo("ExportTemplate") == 0)
            {
                BeginExportTemplates();
            }
            else if (type.compareTo("SendLog") == 0)
            {
                BeginSendLog();
            }
            else if (type.compareTo("SendEmpLog") == 0)
            {
                BeginSendEmpLog();
            }
            else if (type.compareTo("SendShortSync") == 0)
            {
                BeginSendEmpLog();
            }
        }
        else
        {
            // When CheckExpiration returns false, no sync runs and the caller still receives
            // RESULT_OK.
            EndSyncWindow();
        }
    }
    /**
     * Returns the intent that started this screen as the result data, so the caller gets back its
     * own extras, including "type".
     */
    private void EndSyncWindow()
    {
        setResult(RESULT_OK, this.getIntent());
        this.finish();
    }
    /**
     * Logs every resume, including the first one after onCreate.
     */
    protected void onResume()
    {
        ADSInteraction.ADSLog("Sync Resume", "Resume");
        super.onResume();
    }
    /**
     * Queues seven AsyncTasks in this order: status update, timeclock file, data get, data send,
     * KEYLIST, template send, template get. m_ImportTemplateStatus is not reset here, so a nonzero
     * value left from an import keeps both the poll and the task checks from passing.
     */
    public void BeginFullSync()
    {
        // Set message to be sync messages
        TextView txtSyncMessage = ((TextView) findViewById(R.id.txtSyncMessage));
        txtSyncMessage.setText("Syncing... Please wait");

        //Reset syncing finished flag
        ADSInteraction.m_SQLGetStatus = 0;
        ADSInteraction.m_SQLSendStatus = 0;
        ADSInteraction.m_RetrieveStatus = 0;
        ADSInteraction.m_FieldTrackStatus = 0;

        // Set runnable to check to see if sync done
        m_CheckFinishedHandle.postDelayed(m_CheckFinishedRunnable, 500);

        //Update the timeclock status on the server
        new AsyncUpdateStatus().execute();

        //Get timeclock file
        new AsyncRetrieveData().execute("GETTIMECLOCKFILE");

        //Synchronize data Get
        new AsyncRetrieveData().execute("GET");

        //Synchronize data Send
        new AsyncRetrieveData().execute("SEND");

        //Get KEYLIST
        new AsyncRetrieveData().execute("KEYLIST");

        //Synchronize SQL templates send
        new AsyncSqlTemplates().execute("SEND");

        //Synchronize SQL templates get
        new AsyncSqlTemplates().execute("GET");

        // Called directly here rather than through an AsyncTask. The poll waits on
        // m_FieldTrackStatus, but the task callbacks do not check it.
        FieldTrackInterface.SendPendingEventsToFieldTrack();
    }
    /**
     * Like BeginFullSync, but it fetches the definition file with "GETNEW" in place of the
     * timeclock file and data get, and it skips the template get.
     */
    public void BeginFullGetNewSync()
    {
        // Set message to be sync messages
        TextView txtSyncMessage = ((TextView) findViewById(R.id.txtSyncMessage));
        txtSyncMessage.setText("Syncing... Please wait");

        //Reset syncing finished flag
        ADSInteraction.m_SQLGetStatus = 0;
        ADSInteraction.m_SQLSendStatus = 0;
        // Presetting 1 makes every close check wait until ADSInteraction sets this flag back to
        // zero.
        ADSInteraction.m_RetrieveStatus = 1;
        ADSInteraction.m_FieldTrackStatus = 0;

        // Set runnable to check to see if sync done
        m_CheckFinishedHandle.postDelayed(m_CheckFinishedRunnable, 500);

        //Update the timeclock status on the server
        new AsyncUpdateStatus().execute();

        //Get new definition file
        new AsyncRetrieveData().execute("GETNEW");

        //Synchronize data Send
        new AsyncRetrieveData().execute("SEND");

        //Get KEYLIST
        new AsyncRetrieveData().execute("KEYLIST");

        //Synchronize SQL templates send
        new AsyncSqlTemplates().execute("SEND");

        FieldTrackInterface.SendPendingEventsToFieldTrack();
    }
    /**
     * Runs the full sync with a 250 ms first poll, then queues a fetch of the online setup for
     * this device's serial ID.
     */
    public void BeginFullGetSync()
    {
        // Set message to be sync messages
        TextView txtSyncMessage = ((TextView) findViewById(R.id.txtSyncMessage));
        txtSyncMessage.setText("Syncing... Please wait");

        //Reset syncing finished flag
        ADSInteraction.m_SQLGetStatus = 0;
        ADSInteraction.m_SQLSendStatus = 0;
        ADSInteraction.m_RetrieveStatus = 0;
        ADSInteraction.m_FieldTrackStatus = 0;

        // Set runnable to check to see if sync done
        m_CheckFinishedHandle.postDelayed(m_CheckFinishedRunnable, 250);

        //Update the timeclock status on the server
        new AsyncUpdateStatus().execute();

        //Get timeclock file
        new AsyncRetrieveData().execute("GETTIMECLOCKFILE");

        //Synchronize data Get
        new AsyncRetrieveData().execute("GET");

        //Synchronize data Send
        new AsyncRetrieveData().execute("SEND");

        //Get KEYLIST
        new AsyncRetrieveData().execute("KEYLIST");

        //Synchronize SQL templates send
        new AsyncSqlTemplates().execute("SEND");

        //Synchronize SQL templates get
        new AsyncSqlTemplates().execute("GET");

        //Get data
        new AsyncGetSetupNew().execute(ADSInteraction.GetSerialID());

        FieldTrackInterface.SendPendingEventsToFieldTrack();
    }
    /**
     * Runs the full sync, then queues an upload of this device's options, keyed by its serial ID.
     */
    public void BeginFullSaveSync()
    {
        // Set message to be sync messages
        TextView txtSyncMessage = ((TextView) findViewById(R.id.txtSyncMessage));
        txtSyncMessage.setText("Syncing... Please wait");

        //Reset syncing finished flag
        ADSInteraction.m_SQLGetStatus = 0;
        ADSInteraction.m_SQLSendStatus = 0;
        ADSInteraction.m_RetrieveStatus = 0;
        ADSInteraction.m_FieldTrackStatus = 0;

        // Set runnable to check to see if sync done
        m_CheckFinishedHandle.postDelayed(m_CheckFinishedRunnable, 250);

        //Update the timeclock status on the server
        new AsyncUpdateStatus().execute();

        //Get timeclock file
        new AsyncRetrieveData().execute("GETTIMECLOCKFILE");

        //Synchronize data Get
        new AsyncRetrieveData().execute("GET");

        //Synchronize data Send
        new AsyncRetrieveData().execute("SEND");

        //Get KEYLIST
        new AsyncRetrieveData().execute("KEYLIST");

        //Synchronize SQL templates send
        new AsyncSqlTemplates().execute("SEND");

        //Synchronize SQL templates get
        new AsyncSqlTemplates().execute("GET");

        //Save data
        String optionString = ADSInteraction.GenerateOptionsString(this);
        // The options string is built on this thread before the task is queued, so the upload
        // carries the options as they are now.
        new AsyncSaveSetupNew().execute(ADSInteraction.GetSerialID(), optionString);

        FieldTrackInterface.SendPendingEventsToFieldTrack();
    }
    /**
     * Sends pending templates and then fetches templates, in that queue order. No data or
     * FieldTrack work runs, but m_FieldTrackStatus is zeroed so it cannot block the poll.
     */
    public void BeginTemplateSync()
    {
        // Set message to be sync messages
        TextView txtSyncMessage = ((TextView) findViewById(R.id.txtSyncMessage));
        txtSyncMessage.setText("Syncing Templates... Please wait");

        //Reset syncing finished flag
        ADSInteraction.m_SQLGetStatus = 0;
        ADSInteraction.m_SQLSendStatus = 0;
        ADSInteraction.m_RetrieveStatus = 0;
        ADSInteraction.m_FieldTrackStatus = 0;

        // Set runnable to check to see if sync done
        m_CheckFinishedHandle.postDelayed(m_CheckFinishedRunnable, 250);

        // Run template sync
        new AsyncSqlTemplates().execute("SEND");
        new AsyncSqlTemplates().execute("GET");
    }
    /**
     * m_SQLSendStatus is preset to 1, and AsyncSqlSendTemplates closes nothing when it finishes.
     * Only the poll can close this screen, once the flag clears or the limit passes.
     * m_FieldTrackStatus is not reset here.
     */
    public void BeginSendTemplateSync()
    {
        // Set message to be sync messages
        TextView txtSyncMessage = ((TextView) findViewById(R.id.txtSyncMessage));
        txtSyncMessage.setText("Sending Templates... Please wait");

        //Reset syncing finished flag
        ADSInteraction.m_SQLGetStatus = 0;
        ADSInteraction.m_SQLSendStatus = 1;
        ADSInteraction.m_RetrieveStatus = 0;

        // Set runnable to check to see if sync done
        m_CheckFinishedHandle.postDelayed(m_CheckFinishedRunnable, 250);

        // Run template sync
        new AsyncSqlSendTemplates().execute();
    }
    /**
     * Queues data get, data send and KEYLIST, then sends pending FieldTrack events directly.
     */
    public void BeginDataSync()
    {
        // Set message to be sync messages
        TextView txtSyncMessage = ((TextView) findViewById(R.id.txtSyncMessage));
        txtSyncMessage.setText("Syncing Data... Please wait");

        //Reset syncing finished flag
        ADSInteraction.m_SQLGetStatus = 0;
        ADSInteraction.m_SQLSendStatus = 0;
        ADSInteraction.m_RetrieveStatus = 0;
        ADSInteraction.m_FieldTrackStatus = 0;
        // Set runnable to check to see if sync done
        m_CheckFinishedHandle.postDelayed(m_CheckFinishedRunnable, 250);

        //Synchronize data Get
        new AsyncRetrieveData().execute("GET");

        //Synchronize data Send
        new AsyncRetrieveData().execute("SEND");

        //Get KEYLIST
        new AsyncRetrieveData().execute("KEYLIST");

        FieldTrackInterface.SendPendingEventsToFieldTrack();
    }
    /**
     * Sends the log with RetrieveData mode 2, called directly on this thread before any poll can
     * run. m_FieldTrackStatus is not reset.
     */
    public void BeginSendLog()
    {
        // Set message to be sync messages
        TextView txtSyncMessage = ((TextView) findViewById(R.id.txtSyncMessage));
        txtSyncMessage.setText("Syncing Log... Please wait");

        //Reset syncing finished flag
        ADSInteraction.m_SQLGetStatus = 0;
        ADSInteraction.m_SQLSendStatus = 0;
        ADSInteraction.m_RetrieveStatus = 0;
        // Set runnable to check to see if sync done
        m_CheckFinishedHandle.postDelayed(m_CheckFinishedRunnable, 250);

        //Send log
        ADSInteraction.RetrieveData(ADSInteraction.m_Context, 2);
    }
    /**
     * Same as BeginSendEmpLog's sibling above, but uses RetrieveData mode 4. This path also serves
     * the "SendShortSync" type.
     */
    public void BeginSendEmpLog()
    {
        // Set message to be sync messages
        TextView txtSyncMessage = ((TextView) findViewById(R.id.txtSyncMessage));
        txtSyncMessage.setText("Syncing Emp Log... Please wait");

        //Reset syncing finished flag
        ADSInteraction.m_SQLGetStatus = 0;
        ADSInteraction.m_SQLSendStatus = 0;
        ADSInteraction.m_RetrieveStatus = 0;
        // Set runnable to check to see if sync done
        m_CheckFinishedHandle.postDelayed(m_CheckFinishedRunnable, 250);

        //Send employee log
        ADSInteraction.RetrieveData(ADSInteraction.m_Context, 4);
    }
    /**
     * Sets the import flag and starts no work here. The screen stays open until something clears
     * the flag or the poll count passes 200, about 100 s.
     */
    public void BeginImportTemplates()
    {
        // Set message to be sync messages
        TextView txtSyncMessage = ((TextView) findViewById(R.id.txtSyncMessage));
        txtSyncMessage.setText("Importing Templates... Please wait");

        ADSInteraction.m_ImportTemplateStatus = 1;

        // Set runnable to check to see if sync done
        m_CheckFinishedHandle.postDelayed(m_CheckFinishedRunnable, 250);
    }

    /**
     * Like the import, but the limit rises to 15000 polls, about 7500 s (over two hours) at 500 ms
     * each.
     */
    public void BeginExportTemplates()
    {
        // Set message to be sync messages
        TextView txtSyncMessage = ((TextView) findViewById(R.id.txtSyncMessage));
        txtSyncMessage.setText("Exporting Templates... Please wait");

        ADSInteraction.m_ImportTemplateStatus = 1;

        _checkMax = 15000;

        // Set runnable to check to see if sync done
        m_CheckFinishedHandle.postDelayed(m_CheckFinishedRunnable, 250);
    }
    /**
     * Sends pending FieldTrack events and polls. The other flags are left as they are, so any
     * nonzero one keeps the screen open until the limit.
     */
    public void BeginShortSync()
    {
        // Set message to be sync messages
        TextView txtSyncMessage = ((TextView) findViewById(R.id.txtSyncMessage));
        txtSyncMessage.setText("Exporting Templates... Please wait");

        ADSInteraction.m_FieldTrackStatus = 0;

        FieldTrackInterface.SendPendingEventsToFieldTrack();

        // Set runnable to check to see if sync done
        m_CheckFinishedHandle.postDelayed(m_CheckFinishedRunnable, 250);
    }
    /**
     * The back key is ignored, so the user cannot leave the screen while a sync runs.
     */
    @Override
    public void onBackPressed() {}

    /**
     * Exactly "SEND" sends pending templates; any other first argument fetches templates. At least
     * one argument is required.
     */
    protected class AsyncSqlTemplates extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            if (strings[0].equals("SEND")) {
                ADSInteraction.SendPendingTemplates(SyncActivity.this);
            } else {
                ADSInteraction.SqlGetTemplates(SyncActivity.this);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Whichever task finishes with these four flags clear closes the screen first.
            if (ADSInteraction.m_SQLGetStatus == 0 && ADSInteraction.m_SQLSendStatus == 0 && ADSInteraction.m_RetrieveStatus == 0 && ADSInteraction.m_ImportTemplateStatus == 0)
            {
                EndSyncWindow();
            }
        }
    }

    /**
     * Sends template files with no close check when done, so the poll decides when the screen
     * closes.
     */
    protected class AsyncSqlSendTemplates extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            ADSInteraction.SendTemplateFiles(SyncActivity.this);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Chooses the file or data transfer from its first argument; the flags checked when it
     * finishes are shared with every other task.
     */
    protected class AsyncRetrieveData extends AsyncTask<String, Void, String> {

        /**
         * Defaults to 0, so "GET" and any unlisted value run RetrieveDataEx with direction 0.
         */
        int _direction = 0;
        String _type = "";

        @Override
        protected String doInBackground(String... strings) {
            _type = strings[0];
            if (strings[0].equals("KEYLIST")) {
                ADSInteraction.GetFile(SyncActivity.this, "KEYLIST.DEF");
            } else if (strings[0].equals("GETNEW")) {
                ADSInteraction.RetrieveDefFile(SyncActivity.this);
            } else if (strings[0].equals("GETTIMECLOCKFILE"))
            {
                ADSInteraction.RetrieveTimeclockFile(SyncActivity.this);
            } else {
                // "SEND" and "RAW" set direction 1. For example, execute("SEND") calls
                // RetrieveDataEx(this, 1), while execute("GET") calls RetrieveDataEx(this, 0).
                if (strings[0].equals("SEND") || strings[0].equals("RAW")) {
                    _direction = 1;
                }
                ADSInteraction.RetrieveDataEx(SyncActivity.this, _direction);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            {
                if (ADSInteraction.m_SQLGetStatus == 0 && ADSInteraction.m_SQLSendStatus == 0 && ADSInteraction.m_RetrieveStatus == 0 && ADSInteraction.m_ImportTemplateStatus == 0)
                {
                    EndSyncWindow();
                }
            }
        }
    }

    /**
     * Pushes this device's online clock status, then applies the same four-flag close check as the
     * other tasks.
     */
    protected class AsyncUpdateStatus extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            ADSInteraction.UpdateOnlineClockStatus(SyncActivity.this);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            if (ADSInteraction.m_SQLGetStatus == 0 && ADSInteraction.m_SQLSendStatus == 0 && ADSInteraction.m_RetrieveStatus == 0 && ADSInteraction.m_ImportTemplateStatus == 0)
            {
                EndSyncWindow();
            }
        }
    }

    /**
     * Fetches the setup for the serial ID in strings[0] and returns "success;message". For
     * example, an exception with no message gives ";null", because the result stays empty and a
     * null message becomes "null" when concatenated.
     */
    protected class AsyncGetSetupNew extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            TimeClockRestAPI tc = new TimeClockRestAPI();

            String result = "";
            String message = "";

            try {
                JSONObject jObj = tc.getSetupJim(strings[0]);
                JSONParser jsonParser = new JSONParser();

                result = jsonParser.getSuccessfulMessage(jObj);
                message = jsonParser.getResultMessage(jObj);
            } catch (Exception ex) {
                // An exception with no message is logged as "null", since Log.d throws on null.
                Log.d("AsyncLogin", "" + ex.getMessage());
                message = ex.getMessage();
            }

            // This is the single string that onPostExecute logs and passes to ApplyOnlineOptions.
            return result + ";" + message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            ADSInteraction.ADSLog("Option Result", result);
            // The options are applied before the close check, so they take effect even if this
            // task closes the screen.
            ADSInteraction.ApplyOnlineOptions(ADSInteraction.m_Context, result);

            if (ADSInteraction.m_SQLGetStatus == 0 && ADSInteraction.m_SQLSendStatus == 0 && ADSInteraction.m_RetrieveStatus == 0 && ADSInteraction.m_ImportTemplateStatus == 0)
            {
                EndSyncWindow();
            }
        }
    }

    /**
     * Uploads the options in strings[1] for the serial ID in strings[0]. It returns the server's
     * result message, or the exception message, which may be null.
     */
    protected class AsyncSaveSetupNew extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            TimeClockRestAPI tc = new TimeClockRestAPI();

            String result = "";

            try {
                JSONObject jObj = tc.saveSetupJim(strings[0], strings[1]);

                result = new JSONParser().getResultMessage(jObj);
            } catch (Exception ex) {
                Log.d("AsyncLogin", "" + ex.getMessage());
                result = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Logs the upload result before the close check.
            ADSInteraction.ADSLog("Option Sent", result);
            if (ADSInteraction.m_SQLGetStatus == 0 && ADSInteraction.m_SQLSendStatus == 0 && ADSInteraction.m_RetrieveStatus == 0 && ADSInteraction.m_ImportTemplateStatus == 0)
            {
                EndSyncWindow();
            }
        }
    }

    /**
     * Has an empty background step that returns null and does nothing when finished.
     */
    protected class AsyncImportIdentifyTemplates extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
