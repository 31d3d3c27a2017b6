/*
 * Holds one badge record built from a six-value string array, plus employee fields set to fixed
 * defaults. Records sort by their Misc text.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

public class ADSBadges  implements  Comparable<ADSBadges>{
	/**
	 * Six text fields are filled only when at least six values are given. Otherwise all six keep
	 * their empty-string initializers. Values past the sixth are ignored.
	 */
	public ADSBadges(String[] vals)
	{
		if (vals.length >=  6) {
			Type1 = vals[0];
			Type2 = vals[1];
			Badge = vals[2];
			Button = vals[3];
			Description = vals[4];
			Misc = vals[5];
		}
		EmpTandem = "";
		EmpStatus = 1;
		EmpSequence = 0;
		EmpNoFinger = 0;
		EmpStart = "";
	}
	
	public ADSBadges() {
		EmpTandem = "";
		EmpStatus = 1;
		EmpSequence = 0;
		EmpNoFinger = 0;
		EmpStart = "";
	}

	/**
	 * Ordering is plain String comparison of Misc, so "10" sorts before "9".
	 */
	@Override
	public int compareTo(ADSBadges another) {
		return this.Misc.compareTo(another.Misc);		
	}

	public String Type1 = "";
	public String Type2 = "";
	public String Badge = "";
	public String Button = "";
	public String Description = "";
	public String Misc = "";
	
	public String  EmpTandem;
	public int     EmpStatus;
	public int     EmpSequence;
	public int     EmpNoFinger;
	public String  EmpStart;


}
