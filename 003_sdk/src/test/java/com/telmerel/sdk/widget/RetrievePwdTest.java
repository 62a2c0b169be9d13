/*
 * Tests the password reset page reached from the login dialog's forgot-password link. setUp logs
 * 13500000001 in once and then opens the login dialog again. It clicks the link and builds
 * RetrievePwdActivity from the intent the click started. The first test resets the password with
 * the server's SMS code and checks what is written back to the login dialog and the saved info.
 * The second walks the form's checks, none of which may send request 10005 or 10008.
 */
package com.telmerel.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.view.RetrievePwdActivity;
import com.telmerel.stub.SdkTestCase;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RetrievePwdTest extends SdkTestCase {
    private Activity game;
    private View login;
    private RetrievePwdActivity retrieve;
    private View form;

    @Before
    public void setUp() throws Exception {
        setStatic(Manager.class, "autoLoginShown", true);
        AppConfig.setUser(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        server.addAccount("13500000001", "abc123");
        Manager.login(game, recorder(LoginListener.class));
        // The first login stores 13500000001, which the reset form later shows in ycx_ev_user.
        LoginTest.login("13500000001", "abc123");
        // A second Manager.login opens a fresh login dialog. Its view is kept to check what the
        // reset writes back.
        Manager.login(game, recorder(LoginListener.class));
        login = dialog().getWindow().getDecorView();
        click(login, "ycx_tv_forget_pwd");
        // Robolectric records a started activity without launching it, so the test builds
        // RetrievePwdActivity from that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        retrieve = Robolectric.buildActivity(RetrievePwdActivity.class, intent).setup().get();
        form = retrieve.getWindow().getDecorView();
    }

    @Test
    public void resetWithTheSmsCodeFillsTheLoginDialog() {
        assertEquals("找回密码", ((TextView) view(form, "ycx_tv_title")).getText().toString());
        assertEquals("13500000001", ((TextView) view(form, "ycx_ev_user")).getText().toString());
        click(form, "ycx_btn_getcode");
        assertEquals("获取验证码成功", toast());
        type(form, "ycx_ev_newpwd", "new123");
        // A wrong code is refused before the server's code is typed.
        type(form, "ycx_ev_validate", "x");
        click(form, "ycx_btn_confirm");
        assertEquals("验证码错误", toast());
        type(form, "ycx_ev_validate", server.smsCode("13500000001"));
        click(form, "ycx_btn_confirm");
        assertEquals("修改密码成功", toast());
        // A successful reset finishes the activity and puts new123 into the login dialog and the
        // saved info. Logging in with it then succeeds.
        assertTrue(retrieve.isFinishing());
        assertEquals("new123", ((TextView) view(login, "ycx_et_pwd")).getText().toString());
        assertEquals("13500000001,new123", SaveInfo.getInfo(game));
        click(login, "ycx_btn_login");
        assertEquals("登录成功", toast());
    }

    @Test
    public void theFormChecksItsFields() {
        // Confirm stays disabled until a new password is typed (it is enabled once ycx_ev_newpwd
        // holds new123).
        assertFalse(view(form, "ycx_btn_confirm").isEnabled());
        // Getting a code refuses an empty account, then the account player16.
        type(form, "ycx_ev_user", "");
        click(form, "ycx_btn_getcode");
        assertEquals("账号不正确", toast());
        type(form, "ycx_ev_user", "player16");
        click(form, "ycx_btn_getcode");
        assertEquals("账号格式不对", toast());
        type(form, "ycx_ev_newpwd", "new123");
        assertTrue(view(form, "ycx_btn_confirm").isEnabled());
        // Confirm checks the account format first. It then checks for an empty password before an
        // empty code: with both empty, the toast is about the password.
        click(form, "ycx_btn_confirm");
        assertEquals("账号格式不对", toast());
        type(form, "ycx_ev_user", "13500000001");
        click(form, "ycx_btn_confirm");
        assertEquals("验证码不能为空", toast());
        type(form, "ycx_ev_newpwd", "");
        click(form, "ycx_btn_confirm");
        assertEquals("账号密码不能为空", toast());
        // No refused attempt sent request 10005 or 10008.
        assertTrue(requests(10005).isEmpty() && requests(10008).isEmpty());
    }
}
