package app.overlay;

import com.quatetia.sdk.network.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds requests to the SDK server; the URL comes from the event when the request runs.
 */
public class RequestFactory {
    /**
     * A report of the event; values are sent as strings, a null value as "".
     */
    public static HttpRequest createTask(String event, Map<String, Object> map) {
        return create(event, map);
    }

    public static HttpRequest create(String event, Map<String, Object> table) {
        HashMap<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, Object> e : table.entrySet()) {
            // String.valueOf sends the value's toString, so 3 goes out as "3" and true as "true".
            params.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        return new HttpRequest(null, event, params);
    }

    /**
     * The order for a rewarded ad; the server answers with its tradeId, extra and productId.
     */
    public static HttpRequest createRequest(String productId, String extra) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("productId", productId);
        params.put("extra", extra);
        // Not started here; the caller sets a listener and starts it.
        return create("adOrder", params);
    }
}
