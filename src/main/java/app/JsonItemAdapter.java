/*
 * Feeds a list of JSON objects to a list view, one task row each. Rows are built by the activity's
 * createTaskRow and filled by MainActivity.bindTaskRow. The list is held by reference, so changes
 * made to it elsewhere appear once the view is refreshed.
 */
package app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import wiki.xenon.app.MainActivity;

public final class JsonItemAdapter extends BaseAdapter {
    public final MainActivity activity;
    public final ArrayList items;

    public JsonItemAdapter(MainActivity mainActivity, ArrayList arrayList) {
        this.activity = mainActivity;
        this.items = arrayList;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return (JSONObject) this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Uses the object's "id" field; optLong gives 0 when it is missing, so such rows all share
        // id 0.
        return ((JSONObject) this.items.get(position)).optLong("id");
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        LinearLayout linearLayout;
        // Only a LinearLayout is recycled; any other convertView is replaced with a new row.
        if (view instanceof LinearLayout) {
            linearLayout = (LinearLayout) view;
        } else {
            MainActivity mainActivity = this.activity;
            linearLayout = mainActivity.createTaskRow();
        }
        JSONObject item = (JSONObject) this.items.get(position);
        MainActivity.bindTaskRow(linearLayout, item);
        return linearLayout;
    }
}
