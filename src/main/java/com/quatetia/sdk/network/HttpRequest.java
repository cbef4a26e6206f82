/*
 * Sends one signed POST request and reports how it went to an optional RequestListener, either
 * synchronously through execute() or on a thread of its own through start(). buildSignedJson adds
 * the session fields and a time to the parameters, sorts them by key and adds a signature computed
 * by the native encrypt method. If the post throws, it is tried a second time, and a
 * "requestError" request built by RequestFactory is started before onError runs. Builder collects
 * URL-encoded parameters into a single map that the request uses without copying.
 */
package com.quatetia.sdk.network;

import android.content.Context;
import android.text.TextUtils;

import app.overlay.UrlCodec;
import app.overlay.Logger;
import app.overlay.SessionInfo;
import app.overlay.HttpClient;
import app.overlay.RequestListener;
import app.overlay.GameApp;
import app.overlay.RequestFactory;
import app.overlay.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending Thread allows start() to run execute() in the background, where its return value is
 * discarded.
 */
public class HttpRequest extends Thread {
    /**
     * The event name: it becomes the "event" entry of the payload, and it is the source of the URL
     * when none was given.
     */
    private final String body;
    private String url;
    private String extra;
    private RequestListener listener;
    private final HashMap<String, String> params;

    public void setListener(RequestListener listener)
    {
        this.listener = listener;
    }

    /**
     * The params map is kept by reference, and buildSignedJson adds entries to it, so the caller's
     * map gains event, time, session and signature-related keys.
     */
    public HttpRequest(String url, String body, HashMap<String, String> params) {
        this.url = url;
        this.body = body;
        this.params = params;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    public String getBody() {
        return body;
    }

    @Override
    public void run()
    {
        execute();
    }

    public String execute() {
        if (TextUtils.isEmpty(url)) {
            // Overwrites the field, so a later execute() on the same object reuses the derived
            // URL.
            url = UrlCodec.encode(body);
        }
        if (listener != null)
            listener.onStart(this);

        // Signed once, so the retry posts exactly the same time and signature.
        String convertedJson = buildSignedJson(params, body);
        String strResult = null;
        try {
            Logger.log(String.format("Sending ok request %s %s", url, toJson(params)));
            strResult = HttpClient.getInstance().post(url, convertedJson);
            Logger.log(String.format("Response for %s-%s", body, strResult));

            // onResponse gets the response parsed as JSON; text that is not JSON throws into the
            // catch block, which reports it without posting the request again.
            if (listener != null)
                listener.onResponse(this, new JSONObject(strResult));
            return strResult;
        } catch (Exception e) {
            e.printStackTrace();
            // Only a post that failed is sent again; a second failure reaches onError too.
            if (strResult == null) {
                try {
                    strResult = HttpClient.getInstance().post(url, convertedJson);
                } catch (Exception retryError) {
                    retryError.printStackTrace();
                    // No answer at all: the report carries an empty one.
                    strResult = "";
                }
            }
            // Shadows the params field; it holds only the response text for the error report.
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("convertedJson", strResult);
            HttpRequest requestError = RequestFactory.create("requestError", params);
            // The "requestError" report only starts when a listener is set, and it carries the
            // response, the retry's when the first post failed.
            if (listener != null) {
                requestError.start();
                // The error message is loaded from the "quatetia_network_error" string resource,
                // not taken from the caught exception.
                listener.onError(this, new Exception(GameApp.getResources().getString(ResourceUtils.getStringId(GameApp.getContext(), "quatetia_network_error"))));
            }
            // Synchronous callers see null for every failure, including a response that was not
            // JSON.
            return null;
        }
    }

    /**
     * Used only to build the log line; a key whose value JSONObject rejects is skipped and does
     * not stop the rest.
     */
    private String toJson(Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        for (String key: params.keySet()) {
            String value = params.get(key);
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Merge order decides which values win: entries from getCommonParams replace caller entries
     * with the same name, "time" always replaces, and the seven session fields below are filled in
     * only where the caller left them out. For example, a caller "roleId" of "7" is kept, while a
     * missing "serverId" comes from SessionInfo.
     */
    public static String buildSignedJson(HashMap<String, String> params, String event) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        assert event != null;
        params.put("event", event);
        params.putAll(SessionInfo.getCommonParams());
        // Whole seconds by integer division, so 12345678 ms becomes "12345".
        params.put("time", "" + System.currentTimeMillis()/1000);
        if(!params.containsKey("appId")) {
            params.put("appId", SessionInfo.appId);
        }if(!params.containsKey("accountId")) {
            params.put("accountId", SessionInfo.accountId);
        }if(!params.containsKey("token")) {
            params.put("token", SessionInfo.token);
        }
        if(!params.containsKey("serverId")) {
            params.put("serverId", SessionInfo.serverId);
        }
        if(!params.containsKey("serverName")) {
            params.put("serverName", SessionInfo.serverName);
        }
        if(!params.containsKey("roleId")) {
            params.put("roleId", SessionInfo.roleId);
        }
        if(!params.containsKey("roleName")) {
            params.put("roleName", SessionInfo.roleName);
        }

        // Same order as String.compareTo, so uppercase letters sort before lowercase: "Token"
        // comes before "appId". The native signer receives the keys in this order.
        TreeMap<String, String> treeMap = new TreeMap<String, String>(new Comparator<String>()
        {
            @Override
            public int compare(String k1, String k2)
            {
                return k1.compareTo(k2);
            }
        });

        treeMap.putAll(params);
        JSONObject jsonObject = new JSONObject();
        try {
            // Leaving out an existing "signature" entry keeps the two arrays the same length, so
            // index i in both describes a single pair.
            String params_list_key[] = new String[treeMap.containsKey("signature") ? treeMap.size() - 1 : treeMap.size()];
            String params_list_value[] = new String[treeMap.containsKey("signature") ? treeMap.size() - 1 : treeMap.size()];
            int index = 0;
            for (String key : treeMap.keySet()) {
                if ("signature".equalsIgnoreCase(key)) {
                    continue;
                }
                String value = treeMap.get(key);
                jsonObject.put(key, value);
                params_list_key[index] = key;
                params_list_value[index] = value;
                index++;
            }
            // The signature covers every other entry, already URL-encoded when it came through
            // Builder, and replaces any signature the caller supplied; surrounding whitespace is
            // trimmed.
            jsonObject.put("signature", encrypt(GameApp.getContext(), params_list_key, params_list_value).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public static native String encrypt(Context context, String[] key, String[] value);

    static {
        // Runs when the class is first initialized; if the library cannot be loaded, that fails
        // with an UnsatisfiedLinkError.
        System.loadLibrary("quatetia-lib");
    }

    public static final class Builder {
        private final String url;
        private final String body;
        private final HashMap<String, String> params;

        public Builder(String url, String body) {
            this.url = url;
            this.body = body;
            this.params = new HashMap<String, String>();
        }

        /**
         * A null name throws at once. A null value becomes "". Only the value is URL-encoded as
         * UTF-8, so "a b&c" is stored as "a+b%26c" and the key is stored as given.
         */
        public Builder addParam(String name, String value) {
            Objects.requireNonNull(name, "name == null");
            try {
                params.put(name, URLEncoder.encode(value == null? "": value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return this;
        }

        public HttpRequest build() {
            // Hands over the builder's own map, so calling build() twice yields two requests that
            // share and both change one map.
            return new HttpRequest(url, body, params);
        }
    }
}
