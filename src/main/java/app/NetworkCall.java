/*
 * Blocking network calls, chosen by actionId, that each return the JSONObject reply. Each call
 * sends the activity's current token. Because they block, they must not run on the main thread.
 */
package app;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import wiki.xenon.app.MainActivity;

public final class NetworkCall implements Callable {
    public final int actionId;
    public final MainActivity activity;

    public NetworkCall(MainActivity mainActivity, int i) {
        this.actionId = i;
        this.activity = mainActivity;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws JSONException {
        int i = this.actionId;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                return ApiClient.sendRequest("GET", "/api/client/library", mainActivity.token, null);
            case 1:
                JSONObject syncResult = ApiClient.sendRequest("POST", "/api/client/library/sync", mainActivity.token, null);
                // The sync is posted before the library is fetched, so the library reflects the
                // sync. Both replies go into one object under the keys sync and library, which
                // ResultConsumer action 1 unpacks.
                return new JSONObject().put("sync", syncResult).put("library", ApiClient.sendRequest("GET", "/api/client/library", mainActivity.token, null));
            case 2:
                return ApiClient.sendRequest("DELETE", "/api/client/session", mainActivity.token, null);
            default:
                // Every id other than 0–2 sends DELETE to the external-account endpoint.
                return ApiClient.sendRequest("DELETE", "/api/client/ets", mainActivity.token, null);
        }
    }
}
