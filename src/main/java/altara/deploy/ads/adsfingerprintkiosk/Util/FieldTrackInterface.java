/*
 * Queues scan events in a local SQLite table and uploads the unsent ones as one JSON POST.
 * AddFieldTrackEvent inserts rows with Sent=0. SendPendingEventsToFieldTrack starts a background
 * task that calls PostDataOnline, which turns those rows into a JSON body, sends it and keeps the
 * last rowid read in a static field. After a non-empty reply, onPostExecute calls
 * updateStatusUploadDataLog on the main thread. That method marks rows up to that rowid as sent
 * and deletes events older than six months.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldTrackInterface {
	
	/**
	 * Returns at once. The upload runs on an AsyncTask worker, and its outcome is only acted on in
	 * onPostExecute.
	 */
	public static void SendPendingEventsToFieldTrack()
	{
		SyncTaskPostDataOnline PostDataOnline = new SyncTaskPostDataOnline();			
		PostDataOnline.execute();					
	}	
	
	/**
	 * Returns false if anything throws, such as a failed open or insert, so no exception reaches
	 * the caller. The event type is stored as its numeric code, so "BBREAK" is stored as "4".
	 */
	public static boolean AddFieldTrackEvent(String strEmployeeID, String  strEventType,
			String  strProfile,
			String strCounts)
	{
		boolean bErrorFree = true;
		try
		{
			String strDBPath = ADSInteraction.GetDBPath();
			
			strEventType = GetEventType(strEventType);
			
			SQLiteDatabase sync = ADSInteraction.m_Context.openOrCreateDatabase(strDBPath, Context.MODE_PRIVATE, null);
			
			String strInsert = "insert into SCANEVENTLOG";
	
			strInsert += " (EmployeeID, EventType,EventTime,Counts,Profile,Sent) ";
			strInsert += "VALUES(?,?,?,?,?,0)";

			// Bound parameters keep the values out of the SQL text. Sent is fixed at 0 so that the
			// next upload picks up the row.
			sync.execSQL(strInsert, new Object[] {String.valueOf(strEmployeeID), String.valueOf(strEventType),
					String.valueOf(ADSInteraction.getTimeStampLong()), String.valueOf(strCounts), String.valueOf(strProfile)});
			sync.close();
		}
		catch (Exception e)
		{
			bErrorFree = false;
		}
		
		return bErrorFree;
	}
	
	
	/**
	 * Failures are swallowed. In that case the rows stay unsent and a later upload sends them
	 * again.
	 */
	private static void  updateStatusUploadDataLog() 
	{		
		try
		{
			String strDBPath = ADSInteraction.GetDBPath();
		
			SQLiteDatabase sync = ADSInteraction.m_Context.openOrCreateDatabase(strDBPath, Context.MODE_PRIVATE, null);

			// Only the rows the upload read are marked; rows added since then wait for the next one.
			sync.execSQL("UPDATE SCANEVENTLOG set Sent=1 where Sent=0 and rowid<=?", new Object[] {m_LastEventRow});
			
			// Remove Data that's more than 6 months
			Calendar c = Calendar.getInstance(); 			
			// The cutoff is now minus six months, formatted as text. The string comparison on
			// EventTime orders correctly only when EventTime uses the same yyyy-MM-dd HH:mm:ss
			// pattern.
			c.add(Calendar.MONTH, -6);
			SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			df.setCalendar(c);
						
			sync.execSQL(String.format("delete from SCANEVENTLOG where EventTime<'%s'",df.format(c.getTime())));			
			
			sync.close();
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Runs PostDataOnline off the main thread. onPostExecute then runs on the main thread.
	 */
	public static class SyncTaskPostDataOnline extends AsyncTask <Void, Void, String>
	{
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg) {
			String strMessage = FieldTrackInterface.PostDataOnline();

			// A null or empty reply becomes "DONE. Result : No Result", which onPostExecute treats
			// as nothing sent.
			return "DONE. Result : " + (strMessage == null || strMessage.compareTo("")==0?"No Result":strMessage);
		}		

		@Override
		public void onPostExecute(String result) 
		{
			
			// The result always carries the "DONE. Result : " prefix, so only the "No Result"
			// suffix skips marking. Any non-empty server body counts as accepted.
			if (!result.equalsIgnoreCase("") && !result.endsWith("No Result")) {
				updateStatusUploadDataLog();
			}
		}
		ProgressDialog progress;
		String response = "";
	}

	// rowid of the last row that the upload read
	private static long m_LastEventRow = 0;

	/**
	 * Sets m_FieldTrackStatus to 1 while it runs and to 0 at the end. It returns the server body,
	 * an exception text, or an empty string when there are no unsent rows. Errors while reading
	 * the database are swallowed.
	 */
	protected static String PostDataOnline() {
		ADSInteraction.m_FieldTrackStatus = 1;
		String strMessage = "";
		int nCount = 0;
		
		JSONObject jsonDeviceCredentials = new JSONObject();
		JSONArray jsonEventsArray = new JSONArray();
		try {
			jsonDeviceCredentials.put("customerId",ADSInteraction.GetOption(ADSInteraction.OPTION_COMPANYID));

			String strDeviceName = ADSInteraction.GetOption(ADSInteraction.OPTION_DEVICENAME);

			String strDBPath = ADSInteraction.GetDBPath();

			try
			{
				SQLiteDatabase sync = ADSInteraction.m_Context.openOrCreateDatabase(strDBPath, Context.MODE_PRIVATE, null);

				// Each row's rowid overwrites m_LastEventRow, so after the loop the field holds
				// the rowid of the last row read.
				Cursor cur = sync.rawQuery("SELECT rowid,* FROM SCANEVENTLOG WHERE Sent=0", null);
				if ( cur != null ) {
					if ( cur.moveToFirst() ) {
						do {
							JSONObject jsonTxnData = new JSONObject();
							m_LastEventRow = cur.getLong(cur.getColumnIndex("rowid"));
							String strItem = cur.getString(cur.getColumnIndex("EventTime")).toString();
							jsonTxnData.put("time", strItem);
							strItem = cur.getString(cur.getColumnIndex("EmployeeID")).toString();
							jsonTxnData.put("employeeId",strItem);
							jsonTxnData.put("DeviceId",strDeviceName);
							strItem = cur.getString(cur.getColumnIndex("EventType")).toString();
							jsonTxnData.put("eventType",strItem);
							String strCounts = cur.getString(cur.getColumnIndex("Counts")).toString();
							// An empty Counts value is sent as "0".
							if (strCounts.equals("")) {
								strCounts = "0";
							}
							jsonTxnData.put("distributionValue",strCounts);

							String strProfile = cur.getString(cur.getColumnIndex("Profile")).toString();
							JSONArray jsonProfileArray = new JSONArray();
							// Profile is a comma-separated list. Empty pieces are dropped, so
							// "a,,b" becomes ["a","b"].
							for (String s: strProfile.split(",")) {
								if (!s.equals("")) {
									jsonProfileArray.put(s);
								}
							}

							jsonTxnData.put("profile",jsonProfileArray);
							jsonEventsArray.put(jsonTxnData);
							nCount++;
						}	
						while ( cur.moveToNext() );					
					}
				}

				jsonDeviceCredentials.put("events",jsonEventsArray);

				sync.close();			
			}
			catch (Exception e) {}	

		} catch (Exception e) {
		}	

		// No request is made when no unsent rows exist, and strMessage then stays empty.
		if (nCount > 0) {
			try {
				String response = SendJSonToServer("https://timeclock-server.example/fieldtrack/api/fieldevents",jsonDeviceCredentials.toString());
				strMessage = response;
			} catch (Exception e) {
				strMessage = e.toString();
				// This runs on the background thread, so the Toast is shown on the main thread.
				final String strError = strMessage;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(ADSInteraction.m_Context, strError, Toast.LENGTH_LONG).show();
					}
				});
			}
		}


		//Values will be zero after the data has been sent online
		ADSInteraction.m_FieldTrackStatus = 0;
		return strMessage;
	}

	/**
	 * POSTs the JSON as UTF-8 and returns the response body with its line breaks removed, because
	 * readLine drops them. It returns null on an IOException, which HttpURLConnection also throws
	 * for HTTP error statuses when the body is read.
	 */
	public static String SendJSonToServer(String url, String jsonString) {

		String result = null;
		InputStream is = null;
		StringBuilder sb = null;

		try {
			URL url2 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestMethod("POST");
			conn.connect();
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(jsonString);
			writer.close();
			os.close();

			is = conn.getInputStream();
			// read the response
			BufferedReader reader = null;
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			result = sb.toString();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Maps a kiosk event name to its numeric code as text. For example, "ELUNCH" gives "7" and any
	 * unknown name gives "0".
	 */
	public static String GetEventType(String strEventType)
	{
		String strEvent = "0";

		if(strEventType.compareTo("SLOGIN") == 0)
			strEvent = "2";
		else if(strEventType.compareTo("SLOGOT") == 0)
			strEvent = "3";
		else if(strEventType.compareTo("BLUNCH") == 0)
			strEvent = "6";
		else if(strEventType.compareTo("ELUNCH") == 0)
			strEvent = "7";
		else if(strEventType.compareTo("BBREAK") == 0)
			strEvent = "4";
		else if(strEventType.compareTo("EBREAK") == 0)
			strEvent = "5";		


		return strEvent;
	}

	
}
