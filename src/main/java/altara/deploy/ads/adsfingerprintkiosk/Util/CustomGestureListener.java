/*
 * Gesture listener for an overlay view. Its callback does nothing, so performed gestures have no
 * effect.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;

public class CustomGestureListener implements GestureOverlayView.OnGesturePerformedListener {

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture g) {
	}
}
