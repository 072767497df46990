/*
 * Wraps one of two blocking jobs as a Callable: redeeming a wallet code through ApiClient, or
 * reading and parsing a picked local file. The mode fixes how payload is cast, so a payload of the
 * wrong type fails with ClassCastException inside call().
 */
package app;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import parser.HomeworkNodeBuilder;
import wiki.xenon.app.MainActivity;

public final class TaskCallable implements Callable {
    public final int mode;
    public final MainActivity activity;
    public final Comparable payload;

    public TaskCallable(MainActivity mainActivity, Comparable comparable, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.payload = comparable;
    }

    // Mode 0 redeems a wallet code; any other mode imports a local file.
    @Override
    public final Object call() throws IOException, JSONException {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                // The signed-in token goes out as bearer auth, and request failures arrive as
                // ApiException from sendRequest.
                return ApiClient.sendRequest("POST", "/api/client/wallet/redeem", mainActivity.token, new JSONObject().put("code", (String) this.payload));
            default:
                MainActivity importingActivity = this.activity;
                InputStream openInputStream = importingActivity.getContentResolver().openInputStream((Uri) this.payload);
                ArrayList works;
                try {
                    if (openInputStream == null) {
                        throw new IllegalArgumentException("无法打开文件");
                    }
                    // At most 12582912 bytes (12 MiB) are read before parsing; a larger file fails
                    // with an IOException from readAllLimited.
                    works = HomeworkNodeBuilder.parseWork(ApiClient.readAllLimited(openInputStream, 12582912));
                } catch (Throwable th) {
                    if (openInputStream != null) {
                        try {
                            openInputStream.close();
                        } catch (Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                    }
                    throw th;
                }
                openInputStream.close();
                return works;
        }
    }
}
