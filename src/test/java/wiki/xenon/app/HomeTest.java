package wiki.xenon.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

public class HomeTest extends AppTestBase {
    @Test
    public void syncCopiesTheAccountsWorks() throws Exception {
        signIn("alice", "alice-pass");
        assertFalse(texts().contains("Unit 2 朗读短文"));
        click("同步作业");
        assertShown("已同步 6 份作业");
        assertShown("Unit 2 朗读短文");
        server.data.getJSONArray("ets_accounts").getJSONObject(0).put("unavailable_statuses", new JSONArray().put("expired"));
        click("同步作业");
        assertShown("已同步 6 份作业 · 部分分类暂未更新");
    }

    @Test
    public void pendingShortcutAndRecentWork() throws Exception {
        signIn("alice", "alice-pass");
        click("未完成");
        assertEquals(1, activity.filterIndex);
        assertShown("搜索作业");
        assertShown("Unit 1 听说训练");
        assertFalse(texts().contains("Unit 1 单词跟读"));
        back();
        open("Unit 1 听说训练");
        assertShown("Unit 1 听说训练：第 1 题");
    }

    @Test
    public void tabsSwitchPagesAndBackKeyFollowsThePage() throws Exception {
        signIn("alice", "alice-pass");
        click("学习库");
        assertShown("搜索作业");
        back();
        assertShown("最近未完成");
        click("账户");
        assertShown("退出登录");
        click("下载");
        assertShown("所有版本 ›");
        back();
        assertShown("最近未完成");
        back();
        assertTrue(activity.isFinishing());
    }
}
