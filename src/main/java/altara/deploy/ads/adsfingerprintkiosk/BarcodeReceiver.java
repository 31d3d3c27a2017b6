/*
 * Reads the scanned text from the broadcast's data-string extra and passes it to
 * MainActivity.VerifyEmployeeID; the receiving context must be that MainActivity, or the cast
 * throws.
 */
package altara.deploy.ads.adsfingerprintkiosk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BarcodeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get Barcode data
        String barcode = intent.getStringExtra("com.symbol.datawedge.data_string").toString();

        // Launch verifyemployeeID in main activity
        MainActivity fingerActivity = (MainActivity)context;
        fingerActivity.VerifyEmployeeID(barcode);

    }
}
