/*
 * Blocking request for one work, sent to /api/client/homework/{id} with the current token. isPost
 * picks POST instead of GET on the same path. For example, id 42 with isPost false sends GET
 * /api/client/homework/42.
 */
package app;

import java.util.concurrent.Callable;

import wiki.xenon.app.MainActivity;

public final class HomeworkFetchCall implements Callable {
    public final MainActivity activity;
    public final boolean isPost;
    public final long homeworkId;

    public HomeworkFetchCall(MainActivity mainActivity, boolean z, long j) {
        this.activity = mainActivity;
        this.isPost = z;
        this.homeworkId = j;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        MainActivity mainActivity = this.activity;
        return ApiClient.sendRequest(this.isPost ? "POST" : "GET", "/api/client/homework/" + this.homeworkId, mainActivity.token, null);
    }
}
