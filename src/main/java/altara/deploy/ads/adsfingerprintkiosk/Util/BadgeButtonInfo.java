/*
 * Pairs a description with a badge value. Both start as empty strings.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

public class BadgeButtonInfo {
	public BadgeButtonInfo()
	{
		
	}
	
	public String	Desc = "";
	public String Badge = "";
}
