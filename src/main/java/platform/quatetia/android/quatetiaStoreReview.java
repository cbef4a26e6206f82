package platform.quatetia.android;

import android.app.Activity;
import android.util.Log;

import com.solrodor.android.CCMirrorBridge;

/**
 * Store review for the publisher build: opens this app's own page in the store.
 */
public class quatetiaStoreReview {

	public static void OpenStoreReview(Activity activity, String placeId) {
		Log.i("quatetia_sdk", "store review " + placeId);
		// placeId is only logged; the same page opens whatever it holds.
		CCMirrorBridge.OpenAppStore("", "");
	}
}
