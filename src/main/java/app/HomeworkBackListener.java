/*
 * Returns from a question's page to its work: run() shows the work detail again from the same
 * title, question list and id.
 */
package app;

import java.util.List;

import wiki.xenon.app.MainActivity;

public final class HomeworkBackListener implements Runnable {
    public final MainActivity activity;
    public final String title;
    public final List questions;
    public final long homeworkId;

    public HomeworkBackListener(MainActivity mainActivity, String str, List list, long j) {
        this.activity = mainActivity;
        this.title = str;
        this.questions = list;
        this.homeworkId = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.showWorkDetail(this.title, this.questions, this.homeworkId);
    }
}
