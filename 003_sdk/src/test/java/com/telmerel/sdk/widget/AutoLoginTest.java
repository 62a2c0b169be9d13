package com.telmerel.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.view.FloatMenuActivity;
import com.telmerel.stub.SdkTestCase;
import java.time.Duration;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AutoLoginTest extends SdkTestCase {
    private Activity game;
    private LoginListener listener;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        listener = recorder(LoginListener.class);
        server.addAccount("player13", "abc123");
        server.addAccount("player14", "abc456");
        setStatic(Manager.class, "autoLoginShown", true);
        Manager.login(game, listener);
        LoginTest.login("player13", "abc123");
        setStatic(Manager.class, "autoLoginShown", false);
        AppConfig.setUser(null);
        calls.clear();
    }

    @Test
    public void aSavedAccountLogsInByItself() {
        Manager.login(game, listener);
        View root = dialog().getWindow().getDecorView();
        assertEquals("player13,正在登录中...", ((TextView) view(root, "ycx_tv_loading_message")).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("[onLoginSucess]", calls.toString());
        assertEquals("player13", ((User) lastArgument).getLoginname());
        assertEquals("player13", AppConfig.getUser().getLoginname());
    }

    @Test
    public void aRefusedAutoLoginFails() {
        SaveInfo.saveInfo(game, "player13,wrong1");
        Manager.login(game, listener);
        idle();
        assertEquals("[onLoginFailed]", calls.toString());
        assertEquals("密码错误", toast());
    }

    @Test
    public void changeAccountOpensTheAccountPageWhereAnotherAccountLogsIn() {
        Manager.login(game, listener);
        click(dialog().getWindow().getDecorView(), "ycx_btn_change");
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals("player13", ((Map<?, ?>) page.getSerializableExtra("map")).get("username"));
        FloatMenuActivity menu = Robolectric.buildActivity(FloatMenuActivity.class, page).setup().get();
        assertEquals("player13", ((TextView) menu.findViewById(id("ycx_tv_account"))).getText().toString());
        click(menu.getWindow().getDecorView(), "ycx_btn_change");
        assertTrue(menu.isFinishing());
        LoginTest.login("player14", "abc456");
        assertEquals("[onLoginSucess]", calls.toString());
        assertEquals("player14", AppConfig.getUser().getLoginname());
    }
}
