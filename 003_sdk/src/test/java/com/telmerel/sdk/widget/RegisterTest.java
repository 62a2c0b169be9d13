/*
 * Tests the register dialog opened from the login dialog. One test registers a phone number with
 * the test server's SMS code, which also logs in. The other checks the order in which the form
 * refuses bad input, each refusal shown as a toast. setUp opens the login dialog on a plain
 * Activity, with autoLoginShown true and no user, and keeps it as login. press clicks a button and
 * returns the toast it caused.
 */
package com.telmerel.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.stub.SdkTestCase;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends SdkTestCase {
    private Dialog login;

    @Before
    public void setUp() throws Exception {
        setStatic(Manager.class, "autoLoginShown", true);
        AppConfig.setUser(null);
        Manager.login(Robolectric.buildActivity(Activity.class).setup().get(), recorder(LoginListener.class));
        login = dialog();
    }

    private static String press(View reg, String button) {
        click(reg, button);
        return toast();
    }

    @Test
    public void registerWithTheSmsCodeLogsIn() {
        // The register dialog becomes the latest shown dialog.
        click(login.getWindow().getDecorView(), "ycx_btn_reg");
        Dialog dialog = dialog();
        View reg = dialog.getWindow().getDecorView();
        type(reg, "ycx_et_account", "13600000001");
        assertEquals("获取验证码成功", press(reg, "ycx_btn_getcode"));
        // Getting a code disables the button. Idling the main looper for 130 seconds runs its
        // timer out and enables the button again.
        assertFalse(view(reg, "ycx_btn_getcode").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
        assertTrue(view(reg, "ycx_btn_getcode").isEnabled());

        type(reg, "ycx_et_pwd", "abc123");
        // The code is the one the test server issued for this number.
        type(reg, "ycx_et_code", server.smsCode("13600000001"));
        assertEquals("注册成功", press(reg, "ycx_btn_reg"));
        // Registering also logs in: the listener got onLoginSucess, the user is set, and the saved
        // info is account,password.
        assertEquals("[onLoginSucess]", calls.toString());
        assertEquals("13600000001", AppConfig.getUser().getLoginname());
        assertEquals("13600000001,abc123", SaveInfo.getInfo(app()));
        // The account is bound to the push service, whose stub remembers it.
        assertEquals("13600000001", PushServiceFactory.getCloudPushService().getAccount());
        // Both the register dialog and the login dialog behind it are dismissed.
        assertFalse(dialog.isShowing());
        assertFalse(login.isShowing());
    }

    @Test
    public void registerChecksItsFieldsInOrder() {
        // Here the login dialog's ycx_tv_protocol opens the register dialog as well.
        click(login.getWindow().getDecorView(), "ycx_tv_protocol");
        Dialog dialog = dialog();
        View reg = dialog.getWindow().getDecorView();
        // Getting a code checks for an empty number first, then its format.
        assertEquals("手机号码不能为空", press(reg, "ycx_btn_getcode"));
        type(reg, "ycx_et_account", "123");
        assertEquals("手机号码格式错误", press(reg, "ycx_btn_getcode"));

        ((CheckBox) view(reg, "ycx_checkbox_select")).setChecked(false);
        assertEquals("请选中用户账号协议", press(reg, "ycx_btn_reg"));
        ((CheckBox) view(reg, "ycx_checkbox_select")).setChecked(true);
        type(reg, "ycx_et_account", "");
        assertEquals("账号密码不能为空", press(reg, "ycx_btn_reg"));
        // Each of these accounts is refused as badly formed, even with a valid password.
        String[] badAccounts = {"a!b@c#", "19you123", "a23456789012345678"};
        for (String account : badAccounts) {
            type(reg, "ycx_et_account", account);
            type(reg, "ycx_et_pwd", "abc123");
            assertEquals("账号格式不对", press(reg, "ycx_btn_reg"));
        }
        type(reg, "ycx_et_account", "player15");
        type(reg, "ycx_et_pwd", "ab");
        assertEquals("密码格式不对", press(reg, "ycx_btn_reg"));
        type(reg, "ycx_et_pwd", "abc123");
        assertEquals("验证码不能为空", press(reg, "ycx_btn_reg"));
        // Chooses a code sure to differ from the server's code for player15: 1 if the server's
        // code happens to be 000000, else 000000.
        type(reg, "ycx_et_code", "000000".equals(server.smsCode("player15")) ? "1" : "000000");
        assertEquals("验证码错误", press(reg, "ycx_btn_reg"));
        // None of the refused attempts sent request 10005.
        assertTrue(requests(10005).isEmpty());

        // The protocol page opened inside the register dialog is a dialog of its own. Its back
        // arrow closes only that page.
        click(reg, "ycx_tv_protocol");
        Dialog protocol = dialog();
        assertTrue(((android.widget.TextView) view(protocol, "ycx_tv_protocol")).getText().toString().startsWith("用户协议"));
        click(protocol.getWindow().getDecorView(), "ycx_iv_back");
        assertFalse(protocol.isShowing());
        // The register dialog closes with ycx_iv_back. Once reopened from the login dialog, it
        // also closes with ycx_tv_back.
        click(reg, "ycx_iv_back");
        assertFalse(dialog.isShowing());
        click(login.getWindow().getDecorView(), "ycx_btn_reg");
        click(dialog().getWindow().getDecorView(), "ycx_tv_back");
        assertFalse(dialog().isShowing());
    }
}
