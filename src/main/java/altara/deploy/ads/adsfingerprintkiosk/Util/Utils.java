/*
 * Small helpers: finding this device's first non-loopback address of the wanted family, and
 * trimming the last character from a string.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {

    // the first address of this device that is not a loopback one, "" when there is none
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    // With useIPv4 false the first IPv6 address wins, and its zone suffix is cut,
                    // so "fe80::1%wlan0" gives "fe80::1".
                    if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
                        String host = addr.getHostAddress();
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception ex) {
            ADSInteraction.ADSLog("IP Address", ex.getMessage());
        }
        return "";
    }

    /**
     * Null and empty strings are returned unchanged; "12," gives "12".
     */
    public static String removeLastCharacter(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        return str.substring(0, str.length() - 1);
    }
}
