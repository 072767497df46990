/*
 * Applies a background result to the activity. Both actions store a JSONObject in userInfo and
 * only then run onDone, so onDone sees the new data. Action 1 expects the combined object built by
 * NetworkCall action 1.
 */
package app;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import wiki.xenon.app.MainActivity;

public final class ResultConsumer implements Consumer {
    public final int actionId;
    public final MainActivity activity;
    public final Runnable onDone;

    public ResultConsumer(MainActivity mainActivity, Runnable runnable, int i) {
        this.actionId = i;
        this.activity = mainActivity;
        this.onDone = runnable;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        Runnable runnable = this.onDone;
        MainActivity mainActivity = this.activity;
        int i = this.actionId;
        JSONObject result = (JSONObject) obj;
        switch (i) {
            case 0:
                mainActivity.userInfo = result;
                runnable.run();
                return;
            default:
                // Only the library half becomes userInfo. The sync half is used only for the
                // status text.
                mainActivity.userInfo = result.optJSONObject("library");
                runnable.run();
                JSONObject optJSONObject = result.optJSONObject("sync");
                JSONArray optJSONArray = optJSONObject.optJSONArray("unavailable_statuses");
                // For example, a count of 3 with a non-empty unavailable_statuses gives "已同步 3 份作业
                // · 部分分类暂未更新". A missing or empty array leaves the suffix off.
                mainActivity.setStatusMessage(new StringBuilder("已同步 ").append(optJSONObject.optInt("count")).append(" 份作业").append((optJSONArray == null || optJSONArray.length() <= 0) ? "" : " · 部分分类暂未更新").toString());
                return;
        }
    }
}
