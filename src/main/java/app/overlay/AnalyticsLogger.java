package app.overlay;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's analytics: every logged event goes to the SDK server as a report.
 */
public class AnalyticsLogger {
    public void logEvent(String name, Bundle bundle) {
        // Values go in as the Bundle holds them; RequestFactory turns each into a string, and a
        // null into "".
        Map<String, Object> params = new HashMap<String, Object>();
        for (String key : bundle.keySet()) {
            params.put(key, bundle.get(key));
        }
        RequestFactory.createTask(name, params).start();
    }
}
