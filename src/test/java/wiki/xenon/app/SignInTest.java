/*
 * Drives the sign-in screen through the helpers from AppTestBase against ApiServer. It checks what
 * shows with and without a session, and how a stored session is restored or dropped. It also
 * covers the field checks and error texts, the register and forgot-password links, and the
 * sign-out that follows a 401 reply.
 */
package wiki.xenon.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import stubs.AppLauncher;

public class SignInTest extends AppTestBase {
    @Test
    public void noSessionShowsLoginPage() throws Exception {
        start();
        assertShown("用户名");
        assertShown("密码");
        assertShown("登录");
        assertShown("注册账户");
        assertFalse(texts().contains("首页"));
    }

    @Test
    public void signInShowsHomeAndStoredSessionIsRestored() throws Exception {
        signIn("alice", "alice-pass");
        assertShown("Unit 1 听说训练");
        // The token is kept so the second start can show it came from the stored session, not from
        // a new sign-in.
        String token = activity.token;
        start();
        assertEquals(token, activity.token);
        assertShown("首页");
        assertShown("Unit 1 听说训练");
    }

    @Test
    public void unreadableSessionIsClearedAndShowsLogin() throws Exception {
        // The first start gives an activity whose preferences get a session value the app can't
        // read; commit writes it at once, so the second start sees it.
        start().getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("session", "AAAA").commit();
        start();
        assertShown("用户名");
        // The unreadable value is removed, not just ignored.
        assertNull(activity.getSharedPreferences("device", Context.MODE_PRIVATE).getString("session", null));
    }

    @Test
    public void doneKeySubmitsAndFieldsAreChecked() throws Exception {
        start();
        click("登录");
        assertShown("请填写用户名和密码");
        type("用户名", "alice");
        type("密码", "wrong");
        click("登录");
        assertShown("用户名或密码错误");
        type("密码", "alice-pass");
        // Pressing done on the password field submits as the button does, but the work runs in the
        // background, so settle must run before the check.
        find(EditText.class, "密码").onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppLauncher.settle(activity);
        assertShown("Unit 1 听说训练");
    }

    @Test
    public void registerAndForgotPasswordOpenTheSite() throws Exception {
        start();
        click("注册账户");
        assertEquals(server.baseUrl() + "/register", startedUrl());
        click("忘记密码");
        assertEquals(server.baseUrl() + "/forgot-password", startedUrl());
    }

    @Test
    public void unauthorizedSignsOut() throws Exception {
        signIn("alice", "alice-pass");
        // ApiServer never issued this token, so the sync call answers 401.
        activity.token = "expired";
        click("同步作业");
        assertShown("用户名");
        assertShown("登录已失效，请重新登录");
        assertNull(activity.token);
    }
}
