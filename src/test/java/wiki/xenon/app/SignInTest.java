package wiki.xenon.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTestBase {
    @Test
    public void noSessionShowsLoginPage() throws Exception {
        start();
        assertShown("用户名");
        assertShown("密码");
        assertShown("登录");
        assertShown("注册账户");
    }

    @Test
    public void signInShowsHomeWithWorksAndIsRestored() throws Exception {
        signIn("alice", "alice-pass");
        assertShown("首页");
        assertShown("Unit 1 听说训练");
        assertNotNull(activity.token);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.token, again.token);
    }
}
