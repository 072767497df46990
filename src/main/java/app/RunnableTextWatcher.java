/*
 * Turns a text field's change events into one action: every edit runs the given FilterRefreshTask
 * once, and the before and after callbacks do nothing.
 */
package app;

import android.text.Editable;
import android.text.TextWatcher;

public final class RunnableTextWatcher implements TextWatcher {
    public final FilterRefreshTask callback;

    public RunnableTextWatcher(FilterRefreshTask filterRefreshTask) {
        this.callback = filterRefreshTask;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        this.callback.run();
    }
}
