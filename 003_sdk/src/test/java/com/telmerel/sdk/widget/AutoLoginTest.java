/*
 * Checks auto-login from a saved account: a success followed by a payment that carries the user
 * id, a saved password that is refused, and a switch to another account through the account page.
 * setUp logs in player13 once through the form so the account is saved, then clears the user and
 * recorded calls. Each test therefore starts logged out with one saved account.
 */
package com.telmerel.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.ceshi.MainActivity;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.view.FloatMenuActivity;
import com.telmerel.sdk.view.TanZiPayActivity;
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
        // autoLoginShown is true only for this first login, which LoginTest.login completes
        // through the form; clearing it afterwards makes the tests' logins take the auto-login
        // path.
        setStatic(Manager.class, "autoLoginShown", true);
        Manager.login(game, listener);
        LoginTest.login("player13", "abc123");
        setStatic(Manager.class, "autoLoginShown", false);
        AppConfig.setUser(null);
        calls.clear();
    }

    @Test
    public void aSavedAccountLogsInByItselfThenPays() {
        Manager.login(game, listener);
        Dialog dialog = dialog();
        View root = dialog.getWindow().getDecorView();
        // The dialog names the saved account while it logs in.
        assertEquals("player13,正在登录中...", ((TextView) view(root, "ycx_tv_loading_message")).getText().toString());
        // Advances the main looper by four seconds so the delayed login runs and the dialog
        // closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(dialog.isShowing());
        assertEquals("[onLoginSucess]", calls.toString());
        // The user passed to the callback must be the same object AppConfig now holds.
        User user = (User) lastArgument;
        assertEquals("player13", user.getLoginname());
        assertSame(user, AppConfig.getUser());

        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(app.getWindow().getDecorView(), "btn_pay");
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(TanZiPayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(user.getId() > 0);
        // The pay intent's map carries that user's id, which must be positive.
        assertEquals(user.getId(), ((Map<?, ?>) pay.getSerializableExtra("map")).get("userId"));
    }

    @Test
    public void aRefusedAutoLoginFails() {
        // Saved info has the form "name,password"; a wrong password makes the automatic login fail
        // with the server's message.
        SaveInfo.saveInfo(game, "player13,wrong1");
        Manager.login(game, listener);
        idle();
        assertEquals("[onLoginFailed]", calls.toString());
        assertEquals("密码错误", toast());
    }

    @Test
    public void changeAccountOpensTheAccountPageWhereAnotherAccountLogsIn() {
        Manager.login(game, listener);
        // The change button in the auto-login dialog opens FloatMenuActivity with the saved
        // account in its map.
        click(dialog().getWindow().getDecorView(), "ycx_btn_change");
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals("player13", ((Map<?, ?>) page.getSerializableExtra("map")).get("username"));
        FloatMenuActivity menu = Robolectric.buildActivity(FloatMenuActivity.class, page).setup().get();
        assertEquals("player13", ((TextView) menu.findViewById(id("ycx_tv_account"))).getText().toString());
        // That page's own change button closes it and restarts Manager.login, where player14 then
        // signs in through the form.
        click(menu.getWindow().getDecorView(), "ycx_btn_change");
        assertTrue(menu.isFinishing());
        LoginTest.login("player14", "abc456");
        assertEquals("[onLoginSucess]", calls.toString());
        assertEquals("player14", AppConfig.getUser().getLoginname());
    }
}
