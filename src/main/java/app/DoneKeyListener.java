/*
 * Submits a login form when the keyboard's done action fires, by calling the wrapped
 * LoginSubmitter.
 */
package app;

import android.view.KeyEvent;
import android.widget.TextView;

public final class DoneKeyListener implements TextView.OnEditorActionListener {
    public final LoginSubmitter delegate;

    public DoneKeyListener(LoginSubmitter loginSubmitter) {
        this.delegate = loginSubmitter;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE. Returning false for other actions leaves them to the
        // system, and true marks the event as handled.
        if (i != 6) {
            return false;
        }
        this.delegate.run();
        return true;
    }
}
