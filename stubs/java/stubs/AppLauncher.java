/*
 * Host stand-in: starts the app as a device would, under Robolectric. It starts the API server
 * stand-in on the data file (xenon.data, default stubs/data.json), points the app at it, registers
 * the key store stand-in, builds MainActivity, lets the background work and the main looper run,
 * and prints the texts on screen. Run it with the README's start command.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wiki.xenon.app.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(System.getProperty("xenon.data", "stubs/data.json"), 0);
        System.setProperty("xenon.api.base", server.baseUrl());
        AndroidKeyStoreProvider.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        System.out.println("Screen: " + screenTexts(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
        }
        server.stop();
    }

    // Waits until the background work queued so far, and what it posts back, has run.
    public static void settle(MainActivity activity) throws Exception {
        for (int i = 0; i < 5; i++) {
            activity.backgroundExecutor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static List<String> screenTexts(MainActivity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    // The visible texts under view, depth first; an empty field shows its hint.
    public static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.add(view instanceof EditText && text.length() == 0 ? String.valueOf(text.getHint()) : text.getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
