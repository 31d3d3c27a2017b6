/*
 * Plain mutable employee record. Text fields start empty, counters start at zero and the
 * supervisor flag starts false.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

public class ADSEmployee {
	public String EmployeeBadge = "";
	public String EmployeeID = "";
	public String EmployeeName = "";
	public String EmployeeTandem = "";
	public String EmployeeButton = "";
	public int EmployeeNoFinger = 0;
	public int EmployeeSequence = 0;
	public boolean EmployeeSupervisor = false;
}
