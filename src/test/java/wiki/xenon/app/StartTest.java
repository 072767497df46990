package wiki.xenon.app;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static List<String> texts(View view, List<String> out) {
        if (view instanceof EditText) {
            out.add(((EditText) view).getHint().toString());
        } else if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void noSessionShowsLoginPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> shown = texts(activity.getWindow().getDecorView(), new ArrayList<>());
        System.out.println(shown);
        assertTrue(shown.contains("用户名"));
        assertTrue(shown.contains("密码"));
        assertTrue(shown.contains("登录"));
    }
}
