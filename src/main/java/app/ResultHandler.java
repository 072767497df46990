/*
 * Applies a finished background result to the activity, with mode choosing how obj is cast and
 * what follows: show an imported list, store a new token and open the home page, reload the works
 * list, or sign out. obj must match its mode's type, or the cast throws.
 */
package app;

import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

import wiki.xenon.app.MainActivity;

public final class ResultHandler implements Consumer {
    public final int mode;
    public final MainActivity activity;

    public ResultHandler(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    // Applies the result of a background task; the mode selects the follow-up.
    @Override
    public final void accept(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                List list = (List) obj;
                // Mode 0 receives the parsed list and shows it in the work detail titled "本地导入".
                mainActivity.showWorkDetail("本地导入", list, 0);
                return;
            }
            case 1:
                // Mode 1 receives the session token string; ActionRunnable 16 is given to
                // loadWorks as its follow-up.
                mainActivity.token = (String) obj;
                mainActivity.showHomePage();
                mainActivity.loadWorks(new ActionRunnable(16, mainActivity));
                return;
            case 2: {
                JSONObject response = (JSONObject) obj;
                // Modes 2, 3 and the default ignore the response body and only reload the works
                // list; they differ only in the ActionRunnable code passed.
                mainActivity.loadWorks(new ActionRunnable(15, mainActivity));
                return;
            }
            case 3: {
                JSONObject response = (JSONObject) obj;
                mainActivity.loadWorks(new ActionRunnable(6, mainActivity));
                return;
            }
            case 4: {
                JSONObject response = (JSONObject) obj;
                // Sign-out removes the stored session and also clears the in-memory token and user
                // info before the login page is shown.
                ApiClient.clearSession(mainActivity);
                mainActivity.token = null;
                mainActivity.userInfo = null;
                mainActivity.showLoginPage();
                return;
            }
            default: {
                JSONObject response = (JSONObject) obj;
                mainActivity.loadWorks(new ActionRunnable(6, mainActivity));
                return;
            }
        }
    }
}
