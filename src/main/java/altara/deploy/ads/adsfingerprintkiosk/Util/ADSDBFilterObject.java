/*
 * Package-private holder for a list of filter entries, which starts empty.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

import java.util.ArrayList;
import java.util.List;

class ADSDBFilterObject {
	public ADSDBFilterObject(){}
	public List<ADSFilterObject> FilterList = new ArrayList<ADSFilterObject>();
}
