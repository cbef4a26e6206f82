package app.overlay;

import android.net.Uri;

/**
 * Maps an event to its URL on the SDK server: the base URL from the string resource
 * "quatetia_sdk_server" followed by the event, path-encoded.
 */
public class UrlCodec {
    public static String encode(String event) {
        String base = GameApp.getContext().getString(ResourceUtils.getStringId(GameApp.getContext(), "quatetia_sdk_server"));
        // The base is joined as is, with no separator added; Uri.encode also escapes '/', so "a
        // b/c" becomes "a%20b%2Fc".
        return base + Uri.encode(event);
    }
}
