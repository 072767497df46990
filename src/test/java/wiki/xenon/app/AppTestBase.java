package wiki.xenon.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AndroidKeyStoreProvider;
import stubs.ApiServer;
import stubs.AppLauncher;

// Runs MainActivity against a fresh API server stand-in on stubs/data.json.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    ApiServer server;
    MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer("stubs/data.json", 0);
        System.setProperty("xenon.api.base", server.baseUrl());
        AndroidKeyStoreProvider.install();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    MainActivity start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppLauncher.settle(activity);
        return activity;
    }

    MainActivity signIn(String username, String password) throws Exception {
        start();
        submitLogin(username, password);
        return activity;
    }

    // Fills and submits the login page already on screen.
    void submitLogin(String username, String password) throws Exception {
        type("用户名", username);
        type("密码", password);
        click("登录");
    }

    List<String> texts() {
        return AppLauncher.screenTexts(activity);
    }

    void assertShown(String text) {
        assertTrue(text + " not in " + texts(), texts().contains(text));
    }

    <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE && (text.equals(((TextView) view).getText().toString()) || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    <T extends View> T find(Class<T> type, String text) {
        T found = find(activity.getWindow().getDecorView(), type, text);
        if (found == null) {
            fail(text + " not in " + texts());
        }
        return found;
    }

    void type(String hint, String text) {
        find(EditText.class, hint).setText(text);
    }

    // Clicks the button with this text.
    void click(String text) throws Exception {
        find(android.widget.Button.class, text).performClick();
        AppLauncher.settle(activity);
    }

    // Opens the row that shows this text, in a list or on its own.
    void open(String text) throws Exception {
        View row = find(TextView.class, text);
        while (!row.hasOnClickListeners() && !(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        AppLauncher.settle(activity);
    }

    void back() throws Exception {
        activity.onBackPressed();
        AppLauncher.settle(activity);
    }

    String startedUrl() {
        return String.valueOf(shadowOf(activity).getNextStartedActivity().getData());
    }
}
