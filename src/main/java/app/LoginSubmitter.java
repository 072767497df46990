/*
 * Checks a pair of input fields and starts a background sign-in. Action 0 signs into the app
 * account and hands the result to ResultHandler 1. Any other action links an external account by
 * phone number and uses ResultHandler 3. Both paths show a status message and start nothing when
 * either field is empty. DoneKeyListener calls run(), so the keyboard's done key submits the same
 * way.
 */
package app;

import android.widget.EditText;

import wiki.xenon.app.MainActivity;

public final class LoginSubmitter implements Runnable {
    public final int actionId;
    public final MainActivity activity;
    public final EditText usernameField;
    public final EditText passwordField;

    public LoginSubmitter(MainActivity mainActivity, EditText editText, EditText editText2, int i) {
        this.actionId = i;
        this.activity = mainActivity;
        this.usernameField = editText;
        this.passwordField = editText2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EditText editText = this.passwordField;
        EditText editText2 = this.usernameField;
        MainActivity mainActivity = this.activity;
        switch (this.actionId) {
            case 0:
                // The username is trimmed but the password is read as typed, so spaces around a
                // password are kept and a password of only spaces passes the empty check.
                String trim = editText2.getText().toString().trim();
                String obj = editText.getText().toString();
                if (trim.isEmpty() || obj.isEmpty()) {
                    mainActivity.setStatusMessage("请填写用户名和密码");
                    return;
                } else {
                    // LoginTask mode 0 carries the trimmed username and the raw password into the
                    // background task.
                    mainActivity.runBackgroundTask("正在登录…", new LoginTask(mainActivity, trim, obj, 0), new ResultHandler(mainActivity, 1));
                    return;
                }
            default:
                String trim2 = editText2.getText().toString().trim();
                String obj2 = editText.getText().toString();
                if (trim2.isEmpty() || obj2.isEmpty()) {
                    mainActivity.setStatusMessage("请填写 ETS100 手机号和密码。");
                    return;
                } else {
                    // LoginTask mode 1 and ResultHandler 3 handle the external-account path.
                    mainActivity.runBackgroundTask("正在连接 ETS100…", new LoginTask(mainActivity, trim2, obj2, 1), new ResultHandler(mainActivity, 3));
                    return;
                }
        }
    }
}
