/*
 * Reads single values from server JSON replies. Each method catches the JSON error and returns a
 * fallback instead of throwing.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser 
{
	/**
	 * Returns false when "Value" is missing or is not a boolean.
	 */
	public boolean parseUserAuth(JSONObject jObj) 
	{
		boolean auth = false;
		try {
			auth = jObj.getBoolean("Value");   
		} catch (JSONException e) { }
		return auth;

	}
	
	/**
	 * Returns the "Successful" value as text. The getBoolean call only checks that value, and if
	 * either read fails the exception message is returned instead.
	 */
	public String getSuccessfulMessage(JSONObject jObj) 
	{
		String titles = null;
		try {
			titles = jObj.getString("Successful");  
			jObj.getBoolean("Successful");
		} catch (JSONException e) {
				
				Log.d("", e.getMessage() ); 
				titles = e.getMessage();
		   }
		 return titles;
	}
	
		public String getResultMessage(JSONObject jObj) 
	{
		String titles = null;
		try {
		   
			titles = jObj.getString("Value");  
		} catch (JSONException e) {
				
				Log.d("", e.getMessage() ); 
				titles = e.getMessage();

		   }
		 return titles;
	} 
	
		public String getEmployeeReport(JSONObject jObj) 
	{
		String titles = null;
		try {
		   
			titles = jObj.getString("Value");  
		} catch (JSONException e) {
				
				Log.d("", e.getMessage() ); 
				titles = e.getMessage();

		   }
		 return titles;
	} 
	
}
