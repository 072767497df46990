/*
 * Runs a Callable and hands its result to a Consumer on the UI thread in two stages. A mode 0 task
 * calls the Callable on whatever thread runs it, then posts a mode 1 task carrying the result.
 * That task resets the loading state and calls the Consumer. The constructor used sets the mode:
 * (Callable, Consumer) makes stage one, and (Consumer, Object) makes stage two.
 */
package app;

import android.view.View;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import wiki.xenon.app.MainActivity;

public final class UiTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Consumer callback;
    public final Object payload;

    public UiTask(MainActivity mainActivity, Callable callable, Consumer consumer) {
        this.mode = 0;
        this.activity = mainActivity;
        this.payload = callable;
        this.callback = consumer;
    }

    // Mode 0 runs the task in the background; mode 1 delivers its result on the UI thread.
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Callable callable = (Callable) this.payload;
                MainActivity mainActivity = this.activity;
                try {
                    Object result = callable.call();
                    mainActivity.runOnUiThread(new UiTask(mainActivity, this.callback, result));
                } catch (Exception e) {
                    // A failure posts a DialogTask instead, so the Consumer never runs for that
                    // task.
                    mainActivity.runOnUiThread(new DialogTask(mainActivity, e, 1));
                }
                return;
            default:
                MainActivity uiActivity = this.activity;
                // A finishing or destroyed activity gets nothing, not even the loading reset. When
                // updateRequired is set, the spinner is hidden but the result is dropped.
                if (!(uiActivity.isFinishing() || uiActivity.isDestroyed())) {
                    uiActivity.loading = false;
                    uiActivity.progressBar.setVisibility(View.GONE);
                    if (!uiActivity.updateRequired) {
                        this.callback.accept(this.payload);
                    }
                }
                return;
        }
    }

    public UiTask(MainActivity mainActivity, Consumer consumer, Object obj) {
        this.mode = 1;
        this.activity = mainActivity;
        this.callback = consumer;
        this.payload = obj;
    }
}
