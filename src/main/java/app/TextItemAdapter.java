/*
 * Shows each item as a padded text row of at most two lines, reusing TextViews and building new
 * ones with the activity's createTextView.
 */
package app;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import wiki.xenon.app.MainActivity;

public final class TextItemAdapter extends ArrayAdapter {
    public final MainActivity activity;

    /**
     * The first activity supplies helpers such as dp and createTextView; the second is the
     * adapter's context. getView never uses the resource id passed to the superclass, because it
     * builds its rows itself.
     */
    public TextItemAdapter(MainActivity mainActivity, MainActivity context, List list) {
        super(context, android.R.layout.simple_list_item_1, list);
        this.activity = mainActivity;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        TextView textView;
        if (view instanceof TextView) {
            textView = (TextView) view;
        } else {
            MainActivity mainActivity = this.activity;
            textView = mainActivity.createTextView("", 15, -14869217, false);
        }
        // String.valueOf shows a null item as "null" and any other item by its toString, such as a
        // LabeledList's name.
        textView.setText(String.valueOf(getItem(position)));
        MainActivity owner = this.activity;
        textView.setPadding(owner.dp(15.0f), owner.dp(14.0f), owner.dp(15.0f), owner.dp(14.0f));
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }
}
