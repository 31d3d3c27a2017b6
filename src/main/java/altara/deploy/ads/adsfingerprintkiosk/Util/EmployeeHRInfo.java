/*
 * Mutable HR record for one employee. The constructor sets every text field to an empty string and
 * marks the employee active and not a supervisor.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

public class EmployeeHRInfo {
	public EmployeeHRInfo()
	{
		BadgeNo = "";
		EmployeeNo = "";
		FirstName = "";
		LastName = "";
		MiddleName = "";
		TandemElement = "";
		H2A = "";
		strCrew = "";
		Active = true;
		strSequence = "";
		bSupervisor = false;
	}
	public String BadgeNo;
	public String EmployeeNo;
	public String FirstName;
	public String LastName;
	public String MiddleName;
	public String TandemElement;
	public String H2A;
	public String strCrew;
	public boolean Active;
	public String strSequence;
	public boolean bSupervisor;

}
