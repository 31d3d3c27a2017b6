/*
 * Parses one employee row from a string array into an ID, a tandem, an earliest time and three
 * integer fields. Items sort by plain String comparison of the employee ID.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

public class ADSEmployeeItem implements  Comparable<ADSEmployeeItem>{
	/**
	 * Needs at least six values. Blank integer values are replaced in the caller's array, with
	 * status 1, sequence 1 and fingers 0. If a parse fails, that field and the ones after it keep
	 * their defaults, so a status of "x" leaves 1, 0, 0.
	 */
	public ADSEmployeeItem(String[] vals)
	{
		EmpID = vals[0];
		EmpTandem = vals[1];
		EmpEarliestTime = vals[5];
		EmpStatus = 1;
		EmpSequence = 0;
		EmpNoFinger = 0;
		try 
		{
			if (vals[2].compareTo("") == 0)
				vals[2] = "1";
			if (vals[3].compareTo("") == 0)
				vals[3] = "1";
			if (vals[4].compareTo("") == 0)
				vals[4] = "0";
			EmpStatus = Integer.parseInt(vals[2]);
			EmpSequence = Integer.parseInt(vals[3]);
			EmpNoFinger = Integer.parseInt(vals[4]);			
		}
		catch (Exception e)
		{
			
		}
	}
	public ADSEmployeeItem()
	{
		EmpID = "";
		EmpTandem = "";			
		EmpStatus = 1;
		EmpSequence = 0;
		EmpNoFinger = 0;	
		EmpEarliestTime = "";
	}

	public int compareTo(ADSEmployeeItem another) {
		return this.EmpID.compareTo(another.EmpID);		
	}
	
	public String EmpID;
	public String EmpTandem;
	public int EmpStatus;
	public int EmpSequence;
	public int EmpNoFinger;
	public String EmpEarliestTime;

}
