/*
 * Package-private filter entry that pairs a key and an item with an order number.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

class ADSFilterObject {
	public ADSFilterObject(){}
	public String BadgeKey = "";
	public String	 BadgeItem = "";
	public int BadgeOrder = 0;
}
