/*
 * Checks the update and announcement flow against the release object that ApiServer serves. It
 * covers the download page links, a new-version dialog shown once per version code, an
 * announcement shown once per id, and the forced-update page. The tests change server.data while
 * the server runs. They rerun the check with checkAgain, which queues an ActionRunnable with
 * argument 2 on the activity's background executor and then settles.
 */
package wiki.xenon.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.ActionRunnable;
import stubs.AppLauncher;

public class UpdateTest extends AppTestBase {
    JSONObject release() throws Exception {
        return server.data.getJSONObject("release");
    }

    String dialogTitle() {
        // Reads the title of the latest alert dialog; String.valueOf turns a missing title into
        // "null".
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    void checkAgain() throws Exception {
        activity.backgroundExecutor.execute(new ActionRunnable(2, activity));
        // settle waits for the queued check and for what it posts to the main looper.
        AppLauncher.settle(activity);
    }

    @Test
    public void downloadPageButtons() throws Exception {
        signIn("alice", "alice-pass");
        click("下载");
        assertShown("Android 客户端");
        click("下载 Android 版");
        assertEquals(server.baseUrl() + "/download/xenon-2.1.0.apk", startedUrl());
        click("所有版本 ›");
        assertEquals(server.baseUrl() + "/download", startedUrl());
    }

    @Test
    public void newVersionDialogOncePerCode() throws Exception {
        // A code of 5 is above the installed version, so the start-up check offers 2.2.0.
        release().getJSONObject("latest").put("code", 5).put("name", "2.2.0").put("url", "/download/xenon-2.2.0.apk");
        start();
        assertEquals("Xenon 2.2.0 可用", dialogTitle());
        // The positive button opens the new version's download path, joined to the server base.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle(activity);
        assertEquals(server.baseUrl() + "/download/xenon-2.2.0.apk", startedUrl());
        // The same code again shows no update dialog, so the announcement gets its turn.
        checkAgain();
        assertEquals("欢迎使用 Xenon", dialogTitle());
        submitLogin("alice", "alice-pass");
        click("下载");
        // The download page now offers the newer version.
        assertShown("新版 2.2.0");
        assertShown("下载新版");
    }

    @Test
    public void announcementOncePerId() throws Exception {
        start();
        assertEquals("欢迎使用 Xenon", dialogTitle());
        int shown = ShadowDialog.getShownDialogs().size();
        checkAgain();
        // The same announcement id again adds no dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        release().getJSONObject("announcement").put("id", 2).put("title", "新公告");
        checkAgain();
        assertEquals("新公告", dialogTitle());
    }

    @Test
    public void forcedUpdatePage() throws Exception {
        // ApiServer answers 426 to any request whose X-Xenon-Version is below minimum; 5 blocks
        // the app and 4 lets it through in the last test, so the app sends 4.
        release().put("minimum", 5);
        start();
        assertShown("需要更新");
        assertFalse(texts().contains("用户名"));
        assertFalse(texts().contains("首页"));
        click("下载新版");
        assertEquals(server.baseUrl() + "/download/xenon-2.1.0.apk", startedUrl());
    }

    @Test
    public void outdatedVersionAnswerShowsUpdatePageUntilLifted() throws Exception {
        start();
        // The minimum rises only after start-up, so the 426 on sign-in is what brings up the
        // update page.
        release().put("minimum", 5);
        submitLogin("alice", "alice-pass");
        assertShown("需要更新");
        release().put("minimum", 4);
        checkAgain();
        // With the minimum back at 4, a new check leaves the update page for the login page.
        assertShown("用户名");
    }
}
