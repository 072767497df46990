/*
 * Turns a fetched work's JSON into display nodes and shows its detail page.
 * HomeworkNodeBuilder.buildNodes fills a new list, with true as its third argument. The title
 * falls back to 作业 when the JSON has none, and homeworkId is passed on to the detail page
 * unchanged.
 */
package app;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.json.JSONObject;

import parser.HomeworkNodeBuilder;
import wiki.xenon.app.MainActivity;

public final class HomeworkResultConsumer implements Consumer {
    public final MainActivity activity;
    public final long homeworkId;

    public HomeworkResultConsumer(MainActivity mainActivity, long j) {
        this.activity = mainActivity;
        this.homeworkId = j;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        JSONObject homework = (JSONObject) obj;
        MainActivity mainActivity = this.activity;
        ArrayList arrayList = new ArrayList();
        HomeworkNodeBuilder.buildNodes(homework, arrayList, true);
        mainActivity.showWorkDetail(homework.optString("title", "作业"), arrayList, this.homeworkId);
    }
}
