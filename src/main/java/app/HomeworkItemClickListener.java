/*
 * Opens the tapped work, using the adapter row id as the work id, so the adapter must return work
 * ids from getItemId. Like GuardedClickListener action 0, it passes false as openWork's flag.
 */
package app;

import android.view.View;
import android.widget.AdapterView;

import wiki.xenon.app.MainActivity;

public final class HomeworkItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    public HomeworkItemClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        this.activity.openWork(j, false);
    }
}
