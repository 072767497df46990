package wiki.xenon.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTestBase {
    @Test
    public void accountPageSiteLinkAndSignOut() throws Exception {
        signIn("alice", "alice-pass");
        click("账户");
        assertShown("alice");
        assertShown("余额 0");
        assertShown("ETS100：13800138000");
        click("账户网站");
        assertEquals(server.baseUrl() + "/account", startedUrl());
        click("退出登录");
        assertShown("用户名");
        assertTrue(server.requests.contains("DELETE /api/client/session"));
        assertNull(activity.getSharedPreferences("device", Context.MODE_PRIVATE).getString("session", null));
    }

    @Test
    public void redeemCode() throws Exception {
        signIn("alice", "alice-pass");
        click("账户");
        click("兑换");
        assertShown("请输入兑换码。");
        type("兑换码", "NOPE");
        click("兑换");
        assertShown("兑换码无效或已使用");
        type("兑换码", " XENON-10 ");
        click("兑换");
        assertShown("余额 10");
        assertShown("余额已到账");
    }

    @Test
    public void connectAndUnbindEts100() throws Exception {
        signIn("bob", "bob-pass");
        click("绑定 ETS100");
        click("连接");
        assertShown("请填写 ETS100 手机号和密码。");
        type("手机号", "13800138000");
        type("密码", "wrong");
        click("连接");
        assertShown("ETS100 手机号或密码错误");
        type("密码", "ets-pass");
        click("连接");
        assertShown("ETS100：13800138000");
        click("解除绑定");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        stubs.AppLauncher.settle(activity);
        assertShown("未绑定 ETS100");
    }
}
