/*
 * Records one employee clock event: a badge number, a status and a timestamp, plus a Sent value.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

public class EmpClockStatusItem {


	public EmpClockStatusItem() {
		EmployeeID = "";
		Status = "";
		TimeStamp = "";
		Sent = 0;
	}

	public EmpClockStatusItem(String badgeNo, String clockStatus, String clockTime) {
		EmployeeID = badgeNo;
		Status = clockStatus;
		TimeStamp = clockTime;
		Sent = 0;
	}
	
	/**
	 * Lets the caller set Sent directly. The other constructors set it to 0.
	 */
	public EmpClockStatusItem(String badgeNo, String clockStatus, String clockTime, int sent) {
		EmployeeID = badgeNo;
		Status = clockStatus;
		TimeStamp = clockTime;
		Sent = sent;
	}
	
	public String EmployeeID;
	public String Status;
	public String TimeStamp;
	public int Sent;
}
