/*
 * Reruns the library filter on the search text and the activity's filterIndex. It then shows
 * either the empty view or the list, and restyles the four filter buttons. The items list is
 * shared with the adapter, so it is refilled in place before notifyDataSetChanged is called.
 */
package app;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import wiki.xenon.app.MainActivity;

public final class FilterRefreshTask implements Runnable {
    public final MainActivity activity;
    public final ArrayList items;
    public final EditText searchBox;
    public final TextView emptyView;
    public final ListView listView;
    public final JsonItemAdapter adapter;
    public final LinearLayout filterRow;

    public FilterRefreshTask(MainActivity mainActivity, ArrayList arrayList, EditText editText, TextView textView, ListView listView, JsonItemAdapter jsonItemAdapter, LinearLayout linearLayout) {
        this.activity = mainActivity;
        this.items = arrayList;
        this.searchBox = editText;
        this.emptyView = textView;
        this.listView = listView;
        this.adapter = jsonItemAdapter;
        this.filterRow = linearLayout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        ArrayList arrayList = this.items;
        // Clearing and then calling addAll keeps the same list instance the adapter holds, so the
        // adapter sees the new contents.
        arrayList.clear();
        arrayList.addAll(mainActivity.filterTasks(this.searchBox.getText().toString(), mainActivity.filterIndex));
        int i = 8;
        // Visibility 0 is VISIBLE and 8 is GONE, so exactly one of the empty view and the list is
        // shown.
        this.emptyView.setVisibility(arrayList.isEmpty() ? 0 : 8);
        ListView listView = this.listView;
        if (!arrayList.isEmpty()) {
            i = 0;
        }
        listView.setVisibility(i);
        this.adapter.notifyDataSetChanged();
        LinearLayout linearLayout = this.filterRow;
        // Expects the first four children of filterRow to be Buttons, one for each filter index 0–3.
        // The selected button gets its two colour arguments swapped.
        for (int i3 = 0; i3 < 4; i3++) {
            Button button = (Button) linearLayout.getChildAt(i3);
            mainActivity.styleButton(button, mainActivity.filterIndex == i3 ? -16748061 : -1, mainActivity.filterIndex == i3 ? -1 : -16748061, 3);
            button.setSelected(i3 == mainActivity.filterIndex);
        }
    }
}
