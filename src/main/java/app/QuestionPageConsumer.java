/*
 * Builds the question-detail page for the question at a given index in a work's list. It replaces
 * the page frame and marks the library tab. It installs a HomeworkBackListener, built from the
 * same title, list and id, as both the back action and the return button. It then adds a copy
 * button and one button per resource link. QuestionItemClickListener calls accept with the
 * position of the tapped row.
 */
package app;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.function.Consumer;

import wiki.xenon.app.MainActivity;

public final class QuestionPageConsumer implements Consumer {
    public final MainActivity activity;
    public final String title;
    public final List questions;
    public final long homeworkId;

    public QuestionPageConsumer(MainActivity mainActivity, String str, List list, long j) {
        this.activity = mainActivity;
        this.title = str;
        this.questions = list;
        this.homeworkId = j;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // The index must lie within questions, since an out-of-range value throws from list.get.
        int intValue = ((Integer) obj).intValue();
        MainActivity mainActivity = this.activity;
        List list = this.questions;
        LabeledList labeledList = (LabeledList) list.get(intValue);
        long j = this.homeworkId;
        String str = this.title;
        // One listener instance serves as both the back action and the return button, so both
        // rebuild the work page from the same data.
        HomeworkBackListener homeworkBackListener = new HomeworkBackListener(mainActivity, str, list, j);
        mainActivity.showPageFrame("题目解析", false, str);
        mainActivity.updateTabBar("学习库");
        mainActivity.backAction = homeworkBackListener;
        mainActivity.addButtonRow(new Button[]{mainActivity.createButton("返回作业", false, homeworkBackListener), mainActivity.createButton("复制题目", true, new DialogTask(mainActivity, labeledList, 3))});
        ScrollView scrollView = new ScrollView(mainActivity);
        ViewGroup card = mainActivity.createCardLayout();
        TextView questionView = mainActivity.createTextView(labeledList.name, 16, -14869217, false);
        questionView.setLineSpacing(mainActivity.dp(4.0f), 1.0f);
        // Selectable text lets the user copy part of the question, while the copy button
        // (DialogTask action 3) copies the whole name.
        questionView.setTextIsSelectable(true);
        card.addView(questionView);
        List list2 = labeledList.items;
        for (int i = 0; i < list2.size(); i++) {
            String str2 = (String) list2.get(i);
            // Labels count from 1, so the first entry in items reads 资源 1. Each button opens its
            // string through DialogTask action 4, which calls openUrl.
            Button createButton = mainActivity.createButton("打开题目资源 " + (i + 1) + " ›", false, new DialogTask(mainActivity, str2, 4));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, mainActivity.dp(44.0f));
            params.topMargin = mainActivity.dp(8.0f);
            card.addView(createButton, params);
        }
        scrollView.addView(card);
        // Height 0 with weight 1 makes the scroll view fill the space left under the button row.
        mainActivity.contentLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
    }
}
