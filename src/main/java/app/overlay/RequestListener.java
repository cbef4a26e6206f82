package app.overlay;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

/**
 * Told by HttpRequest.execute, on the thread that runs it.
 */
public interface RequestListener {
    /**
     * These calls come on the request's own thread, so view work must be posted to the main
     * thread.
     */
    void onStart(HttpRequest request);

    void onResponse(HttpRequest request, JSONObject response);

    void onError(HttpRequest request, Exception exception);
}
