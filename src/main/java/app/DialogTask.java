/*
 * Runs follow-up work on the activity, chosen by actionId: starting a sync, handling a failed
 * request, applying release info, copying a question, opening a link or redeeming a code. Actions
 * 1 and 2 change views and show dialogs, so they first check that the activity is neither
 * finishing nor destroyed. ActionRunnable action 2 posts action 2 here with runOnUiThread, and
 * action 1 can schedule that request again.
 */
package app;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import wiki.xenon.app.MainActivity;

public final class DialogTask implements Runnable {
    public final int actionId;
    public final MainActivity activity;
    public final Object payload;

    public DialogTask(MainActivity mainActivity, Object obj, int i) {
        this.actionId = i;
        this.activity = mainActivity;
        this.payload = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.payload;
        MainActivity mainActivity = this.activity;
        int i = this.actionId;
        switch (i) {
            case 0:
                // The payload is the Runnable that ResultConsumer runs as onDone, after userInfo
                // holds the synced library.
                mainActivity.runBackgroundTask("正在同步作业…", new NetworkCall(mainActivity, 1), new ResultConsumer(mainActivity, (Runnable) obj, 1));
                return;
            case 1:
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    // The loading flag is cleared first, so guarded clicks work again whatever
                    // page follows.
                    mainActivity.loading = false;
                    mainActivity.progressBar.setVisibility(View.GONE);
                    Exception exc = (Exception) obj;
                    if (exc instanceof ApiException) {
                        int i2 = ((ApiException) exc).code;
                        // A 401 signs out only while a token is held, so repeated 401s after
                        // logout do not reload the login page.
                        if (i2 == 401 && mainActivity.token != null) {
                            mainActivity.token = null;
                            ApiClient.clearSession(mainActivity);
                            mainActivity.showLoginPage();
                        }
                        // A 426 shows the update page and fetches release info again on
                        // backgroundExecutor. This is skipped once the executor is shut down,
                        // because execute would reject the task.
                        if (i2 == 426) {
                            mainActivity.updateRequired = true;
                            mainActivity.showUpdateRequiredPage();
                            if (!mainActivity.backgroundExecutor.isShutdown()) {
                                mainActivity.backgroundExecutor.execute(new ActionRunnable(2, mainActivity));
                            }
                        }
                    }
                    // The exception's message is shown as it is, and a null message falls back to
                    // a generic failure text.
                    mainActivity.setStatusMessage(exc.getMessage() == null ? "操作失败，请稍后重试" : exc.getMessage());
                    return;
                }
                return;
            case 2:
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    JSONObject release = (JSONObject) obj;
                    mainActivity.updateInfo = release.optJSONObject("latest");
                    // A minimum greater than 4 forces the update page. lifted records that a forced
                    // update has just been lifted. For example, updateRequired true with minimum 4
                    // sends the user back to login, or to home with works reloaded.
                    boolean forced = release.optInt("minimum") > 4;
                    boolean lifted = mainActivity.updateRequired && !forced;
                    mainActivity.updateRequired = forced;
                    if (forced) {
                        mainActivity.showUpdateRequiredPage();
                    } else {
                        if (lifted) {
                            if (mainActivity.token == null) {
                                mainActivity.showLoginPage();
                            } else {
                                mainActivity.showHomePage();
                                mainActivity.loadWorks(new ActionRunnable(16, mainActivity));
                            }
                        }
                        JSONObject latest = mainActivity.updateInfo;
                        // The new-version dialog appears only when code is greater than both 4 and
                        // lastUpdateCode, which is then raised to that code. For example, code 6
                        // with lastUpdateCode 5 shows the dialog, and a later reply with code 6
                        // does not.
                        if (latest != null && latest.optInt("code") > Math.max(4, mainActivity.lastUpdateCode)) {
                            mainActivity.lastUpdateCode = mainActivity.updateInfo.optInt("code");
                            new AlertDialog.Builder(mainActivity).setTitle("Xenon " + mainActivity.updateInfo.optString("name") + " 可用").setMessage(mainActivity.updateInfo.optString("notes")).setNegativeButton("稍后", null).setPositiveButton("下载", new MainDialogClickListener(mainActivity, 0)).show();
                        } else {
                            // The announcement is checked only when no update dialog was shown. It
                            // appears once for each id greater than lastAnnouncementId, which is
                            // then raised to that id.
                            JSONObject optJSONObject = release.optJSONObject("announcement");
                            if (optJSONObject != null && optJSONObject.optInt("id") > mainActivity.lastAnnouncementId) {
                                mainActivity.lastAnnouncementId = optJSONObject.optInt("id");
                                new AlertDialog.Builder(mainActivity).setTitle(optJSONObject.optString("title")).setMessage(optJSONObject.optString("content")).setPositiveButton("完成", null).show();
                            }
                        }
                    }
                }
                return;
            case 3:
                ((ClipboardManager) mainActivity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("题目", ((LabeledList) obj).name));
                mainActivity.setStatusMessage("已复制题目");
                return;
            case 4:
                mainActivity.openUrl((String) obj);
                return;
            default:
                // The payload is the redeem-code field. The trimmed code goes to TaskCallable mode
                // 0, and ResultHandler 2 receives the result.
                String trim = ((EditText) obj).getText().toString().trim();
                if (trim.isEmpty()) {
                    mainActivity.setStatusMessage("请输入兑换码。");
                    return;
                } else {
                    mainActivity.runBackgroundTask("正在兑换…", new TaskCallable(mainActivity, trim, 0), new ResultHandler(mainActivity, 2));
                    return;
                }
        }
    }
}
