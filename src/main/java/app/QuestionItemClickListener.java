/*
 * Passes a tapped row's position to QuestionPageConsumer, which opens that question's detail page.
 * Taps are ignored while loading or while an update is required, so the page cannot change under a
 * pending operation or the forced-update page.
 */
package app;

import android.view.View;
import android.widget.AdapterView;

import wiki.xenon.app.MainActivity;

public final class QuestionItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;
    public final QuestionPageConsumer listener;

    public QuestionItemClickListener(MainActivity mainActivity, QuestionPageConsumer questionPageConsumer) {
        this.activity = mainActivity;
        this.listener = questionPageConsumer;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        MainActivity mainActivity = this.activity;
        if (mainActivity.loading || mainActivity.updateRequired) {
            return;
        }
        this.listener.accept(Integer.valueOf(i));
    }
}
