/*
 * Groups a list of badge records with a list of employee items. Both lists start empty.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

import java.util.ArrayList;
import java.util.List;

public class ADSDBUpdateObject {
	public List<ADSBadges> BadgeList = new ArrayList<ADSBadges>();
	public List<ADSEmployeeItem> EmployeeList = new ArrayList<ADSEmployeeItem>();
}
