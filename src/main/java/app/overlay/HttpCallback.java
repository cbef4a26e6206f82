package app.overlay;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

/**
 * A RequestListener whose parsed answer, whatever its resultCode, reaches onSuccess.
 */
public abstract class HttpCallback implements RequestListener {
    /**
     * Start is of no interest here; subclasses must still supply onError.
     */
    @Override
    public void onStart(HttpRequest request) {
    }

    @Override
    public void onResponse(HttpRequest request, JSONObject response) {
        onSuccess(request, response);
    }

    public abstract void onSuccess(HttpRequest request, JSONObject response);
}
