package wiki.xenon.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class LibraryTest extends AppTestBase {
    MainActivity library() throws Exception {
        signIn("alice", "alice-pass");
        click("同步作业");
        click("学习库");
        return activity;
    }

    @Test
    public void filtersSearchAndNewestFirst() throws Exception {
        library();
        List<String> shown = texts();
        assertTrue(shown.indexOf("Unit 2 朗读短文") < shown.indexOf("Unit 1 听说训练"));
        assertTrue(shown.indexOf("Unit 1 听说训练") < shown.indexOf("Unit 1 单词跟读"));
        click("已完成");
        assertShown("期中模拟考试");
        assertFalse(texts().contains("Unit 1 听说训练"));
        click("已过期");
        assertShown("暑期口语练习");
        assertFalse(texts().contains("期中模拟考试"));
        click("全部");
        type("搜索作业", "unit 1");
        assertShown("Unit 1 单词跟读");
        assertFalse(texts().contains("Unit 2 朗读短文"));
        assertFalse(texts().contains("没有符合条件的作业"));
        type("搜索作业", "没有这份");
        assertShown("没有符合条件的作业");
    }

    @Test
    public void workQuestionsAndQuestionPage() throws Exception {
        library();
        open("Unit 2 朗读短文");
        assertShown("Unit 2 朗读短文：第 1 题");
        assertShown("Unit 2 朗读短文：第 2 题追问");
        open("Unit 2 朗读短文：第 2 题");
        assertShown("题目解析");
        click("复制题目");
        assertShown("已复制题目");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Unit 2 朗读短文：第 2 题", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click("打开题目资源 2 ›");
        assertEquals("https://cdn.helio.example/102/q2.png", startedUrl());
        click("返回作业");
        assertShown("Unit 2 朗读短文：第 1 题");
        open("Unit 2 朗读短文：第 1 题");
        back();
        assertShown("重新解析");
        click("重新解析");
        assertTrue(server.requests.contains("POST /api/client/homework/102"));
        back();
        assertShown("搜索作业");
    }

    @Test
    public void localImport() throws Exception {
        library();
        String work = "{\"title\": \"x\", \"nodes\": [{\"text\": \"导入的题目\", \"nodes\": []}]}";
        pick("content://files/work.json", work);
        assertShown("本地导入");
        assertShown("导入的题目");
        assertFalse(texts().contains("重新解析"));
        click("返回学习库");
        String message = null;
        try {
            new JSONObject("不是作业");
        } catch (JSONException e) {
            message = e.getMessage();
        }
        pick("content://files/notes.txt", "不是作业");
        assertShown("搜索作业");
        assertShown(message);
    }

    void pick(String uri, String content) throws Exception {
        click("导入本地作业");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        stubs.AppLauncher.settle(activity);
    }
}
