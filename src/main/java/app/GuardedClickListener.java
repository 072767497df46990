/*
 * Click handler with two behaviours. Action 0 opens the work whose id is read from a JSONObject
 * payload. Every other id runs the payload as a Runnable, but only while the activity is not
 * loading.
 */
package app;

import android.view.View;

import org.json.JSONObject;

import wiki.xenon.app.MainActivity;

public final class GuardedClickListener implements View.OnClickListener {
    public final int actionId;
    public final MainActivity activity;
    public final Object payload;

    public GuardedClickListener(MainActivity mainActivity, Object obj, int i) {
        this.actionId = i;
        this.activity = mainActivity;
        this.payload = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object obj = this.payload;
        MainActivity mainActivity = this.activity;
        switch (this.actionId) {
            case 0:
                mainActivity.openWork(((JSONObject) obj).optLong("id"), false);
                return;
            default:
                // Ignores clicks during a background operation, so the same action cannot be
                // started twice.
                if (mainActivity.loading) {
                    return;
                }
                ((Runnable) obj).run();
                return;
        }
    }
}
