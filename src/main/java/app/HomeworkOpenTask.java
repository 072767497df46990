/*
 * Opens a work by id and passes true as openWork's flag, while the list click paths pass false.
 */
package app;

import wiki.xenon.app.MainActivity;

public final class HomeworkOpenTask implements Runnable {
    public final MainActivity activity;
    public final long homeworkId;

    public HomeworkOpenTask(MainActivity mainActivity, long j) {
        this.activity = mainActivity;
        this.homeworkId = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.openWork(this.homeworkId, true);
    }
}
