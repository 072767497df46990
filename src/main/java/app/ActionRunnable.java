/*
 * Runs one of seventeen UI actions on a MainActivity. The action is chosen by the actionId fixed
 * at construction, so one Runnable type can serve as a button callback, a back action or a
 * background job. Most cases move between pages or open a site path through openUrl. Case 2 sends
 * a blocking request and hands its reply to the UI thread with runOnUiThread, so it must not run
 * on the main thread. Case 7 builds the download page and sets case 16 as its back action. Any id
 * outside 0–16 does nothing.
 */
package app;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import wiki.xenon.app.MainActivity;

public final class ActionRunnable implements Runnable {
    /**
     * Picks the branch in run(). Each id must be paired with an object of the type its branch
     * casts to, or run() throws ClassCastException.
     */
    public final int actionId;
    /**
     * Typed as Object; every numbered case casts it to MainActivity.
     */
    public final Object activity;

    public ActionRunnable(int i, Object obj) {
        this.actionId = i;
        this.activity = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Fallback path used by cases 13 and 14 when no update URL is known.
        String str = "/download";
        Object obj = this.activity;
        switch (this.actionId) {
            case 0:
                MainActivity.showPage((MainActivity) obj);
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) obj;
                // Setting filterIndex before showLibraryPage makes the library open on filter 1
                // rather than on whichever filter was selected last.
                mainActivity.filterIndex = 1;
                mainActivity.showLibraryPage();
                return;
            case 2:
                MainActivity mainActivity2 = (MainActivity) obj;
                try {
                    // Sent without a token. The reply goes to the UI thread as DialogTask action
                    // 2, which applies the release info. Any failure is dropped, so the current
                    // page stays as it is.
                    JSONObject releases = ApiClient.sendRequest("GET", "/api/client/releases/android", null, null);
                    mainActivity2.runOnUiThread(new DialogTask(mainActivity2, releases, 2));
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 3:
                ((MainActivity) obj).openUrl("/register");
                return;
            case 4:
                ((MainActivity) obj).openUrl("/forgot-password");
                return;
            case 5:
                ((MainActivity) obj).showLibraryPage();
                return;
            case 6:
                ((MainActivity) obj).showAccountPage();
                return;
            case 7:
                MainActivity mainActivity3 = (MainActivity) obj;
                mainActivity3.showPageFrame("下载", false, "Xenon for Android · 2.1.0");
                mainActivity3.updateTabBar("下载");
                // The back action from the download page goes to the home page through case 16.
                mainActivity3.backAction = new ActionRunnable(16, mainActivity3);
                JSONObject info = mainActivity3.updateInfo;
                // The new-version card appears only when updateInfo exists and its code is greater
                // than 4. For example, code 5 shows the new name and notes, while code 4 or a null
                // updateInfo shows the plain client card.
                boolean z = info != null && info.optInt("code") > 4;
                ViewGroup card = mainActivity3.createCardLayout();
                boolean z2 = z;
                card.addView(mainActivity3.createTextView(z ? "新版 " + mainActivity3.updateInfo.optString("name") : "Android 客户端", 22, -14869217, true));
                if (z) {
                    TextView notesView = mainActivity3.createTextView(mainActivity3.updateInfo.optString("notes"), 14, -9539981, false);
                    notesView.setPadding(0, mainActivity3.dp(10.0f), 0, mainActivity3.dp(8.0f));
                    card.addView(notesView);
                }
                card.addView(mainActivity3.createButton(z2 ? "下载新版" : "下载 Android 版", true, new ActionRunnable(13, mainActivity3)));
                card.addView(mainActivity3.createButton("所有版本 ›", false, new ActionRunnable(14, mainActivity3)));
                mainActivity3.contentLayout.addView(card);
                return;
            case 8:
                MainActivity.showEts100ConnectPage((MainActivity) obj);
                return;
            case 9:
                MainActivity mainActivity4 = (MainActivity) obj;
                JSONObject info2 = mainActivity4.updateInfo;
                // Unlike case 13, no default is given to optString here, so /download is used only
                // when updateInfo itself is null.
                mainActivity4.openUrl(info2 != null ? info2.optString("url") : "/download");
                return;
            case 10:
                MainActivity mainActivity5 = (MainActivity) obj;
                // Only the positive button acts, through MainDialogClickListener action 1. The
                // cancel button has a null listener, so it just closes the dialog.
                new AlertDialog.Builder(mainActivity5).setTitle("解除 ETS100 绑定？").setNegativeButton("取消", null).setPositiveButton("解除", new MainDialogClickListener(mainActivity5, 1)).show();
                return;
            case 11:
                ((MainActivity) obj).openUrl("/account");
                return;
            case 12:
                MainActivity mainActivity6 = (MainActivity) obj;
                // Logout runs NetworkCall action 2, a DELETE of the session, in the background,
                // and ResultHandler action 4 receives its outcome.
                mainActivity6.runBackgroundTask("正在退出…", new NetworkCall(mainActivity6, 2), new ResultHandler(mainActivity6, 4));
                return;
            case 13:
                MainActivity mainActivity7 = (MainActivity) obj;
                JSONObject info3 = mainActivity7.updateInfo;
                mainActivity7.openUrl(info3 != null ? info3.optString("url", str) : str);
                return;
            case 14:
                ((MainActivity) obj).openUrl(str);
                return;
            case 15:
                MainActivity mainActivity8 = (MainActivity) obj;
                mainActivity8.showAccountPage();
                // The account page is shown first, so the status message goes with the newly built
                // page.
                mainActivity8.setStatusMessage("余额已到账");
                return;
            case 16:
                ((MainActivity) obj).showHomePage();
                return;
            default:
                return;
        }
    }
}
