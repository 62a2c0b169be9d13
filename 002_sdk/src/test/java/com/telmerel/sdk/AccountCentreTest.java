/*
 * Robolectric tests for the account centre, run against the SdkTestCase fake server, which knows
 * player05 with password abc123. They cover the login dialog, AccountActivity's tab bar and
 * starting tab, and the retrieve-password, change-password and bind-phone forms. They also check
 * the SMS countdown and the order of each form's local field checks. The login helper doubles as a
 * probe of which password currently works.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.telmerel.sdk.fragment.ChangePwdFragment;
import com.telmerel.sdk.fragment.PerfectInfmFragment;
import com.telmerel.sdk.fragment.RetrievePwdFragment;
import com.telmerel.sdk.fragment.UserCenterFragment;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.view.AccountActivity;
import com.telmerel.stub.SdkTestCase;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountCentreTest extends SdkTestCase {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Clearing the stored user makes the user centre and the prefilled fields start from a
        // logged-out state.
        AppConfig.setUser(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        server.addAccount("player05", "abc123");
    }

    /** Logs in through the login dialog; true when the listener heard of a success. */
    private boolean login(String name, String pwd) {
        // calls is cleared so that the check below only sees callbacks from this login.
        calls.clear();
        Manager.login(game, recorder(LoginListener.class));
        View root = dialog().getWindow().getDecorView();
        type(root, "et_account", name);
        type(root, "et_pwd", pwd);
        click(root, "btn_login");
        // A refused password leaves this call unrecorded, so false means the pair was rejected.
        return calls.contains("onLoginSucess");
    }

    private AccountActivity open(Intent intent) {
        // setup runs create through resume, including onPostCreate where the tabs are built. idle
        // then runs the fragment commit, which is asynchronous.
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Fragment shown(AccountActivity activity) {
        // The content container holds whichever tab form was placed there last.
        return activity.getSupportFragmentManager().findFragmentById(id("content"));
    }

    private static View form(AccountActivity activity) {
        return shown(activity).getView();
    }

    @Test
    public void tabsFollowTheExtraAndOpenTheirForms() {
        assertTrue(login("player05", "abc123"));
        Manager.login(game, recorder(LoginListener.class));
        click(dialog().getWindow().getDecorView(), "tx_forget_pwd");
        // The forgot-password link starts AccountActivity with tab 2, which opens
        // RetrievePwdFragment.
        Intent forgot = shadowOf(game).getNextStartedActivity();
        assertEquals(2, forgot.getIntExtra("tab", 0));
        assertTrue(shown(open(forgot)) instanceof RetrievePwdFragment);

        AccountActivity activity = open(new Intent(app(), AccountActivity.class));
        // With no tab extra the activity starts on PerfectInfmFragment.
        assertTrue(shown(activity) instanceof PerfectInfmFragment);
        ViewGroup tabs = activity.findViewById(id("tabs"));
        // Tab bar order from left to right. Tab ids differ from positions: tab 0 opens
        // ChangePwdFragment in changePasswordChecksTheOldOne, while position 0 here shows
        // RetrievePwdFragment.
        Class<?>[] forms = {RetrievePwdFragment.class, ChangePwdFragment.class,
                PerfectInfmFragment.class, UserCenterFragment.class};
        for (int i = 0; i < forms.length; i++) {
            tabs.getChildAt(i).performClick();
            idle();
            assertEquals(forms[i], shown(activity).getClass());
        }
        assertEquals("用户中心", ((TextView) tabs.getChildAt(3)).getText().toString());
        // The user centre text carries the account that logged in at the start of this test.
        assertTrue(((TextView) ((ViewGroup) form(activity)).getChildAt(0)).getText().toString()
                .contains("player05"));
        // The "black" view finishes the activity.
        click(activity.getWindow().getDecorView(), "black");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retrievePasswordWithTheSmsCode() {
        View form = form(open(new Intent(app(), AccountActivity.class).putExtra("tab", 2)));
        type(form, "et_account", "player05");
        type(form, "et_phone", "13800000005");
        click(form, "btn_sendSms");
        // The button is disabled right after sending and still disabled at 60 seconds. By 130
        // seconds it is enabled again with its first label, so the countdown ends between those
        // two times.
        assertFalse(view(form, "btn_sendSms").isEnabled());
        assertEquals("获取验证码成功", toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(view(form, "btn_sendSms").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertEquals("发送验证码", ((TextView) view(form, "btn_sendSms")).getText().toString());
        assertTrue(view(form, "btn_sendSms").isEnabled());

        type(form, "et_pwd", "new456");
        // Picks whichever of two codes differs from the one the server sent, so the first submit
        // is sure to be wrong.
        type(form, "et_smsCode", "000000".equals(server.smsCode("13800000005")) ? "111111" : "000000");
        click(form, "btn_submit");
        assertEquals("验证码错误", toast());
        type(form, "et_smsCode", server.smsCode("13800000005"));
        click(form, "btn_submit");
        assertEquals("提交成功", toast());
        // The old password stops working once the reset succeeds.
        assertFalse(login("player05", "abc123"));
        assertTrue(login("player05", "new456"));
    }

    @Test
    public void leavingAFormDuringItsCountdownStopsIt() {
        AccountActivity activity = open(new Intent(app(), AccountActivity.class).putExtra("tab", 2));
        ViewGroup tabs = activity.findViewById(id("tabs"));
        type(form(activity), "et_account", "player05");
        type(form(activity), "et_phone", "13800000005");
        click(form(activity), "btn_sendSms");
        // Leaves the retrieve form mid-countdown, starts a second countdown on the bind-phone
        // form, then leaves that form too.
        tabs.getChildAt(2).performClick();
        idle();
        type(form(activity), "et_phone", "13900000005");
        click(form(activity), "btn_sendSms");
        tabs.getChildAt(1).performClick();
        // 125 seconds lets both countdowns run out. The shown tab must stay ChangePwdFragment, so
        // the timers of replaced forms neither switch tabs nor fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertEquals(ChangePwdFragment.class, shown(activity).getClass());
    }

    @Test
    public void changePasswordChecksTheOldOne() {
        assertTrue(login("player05", "abc123"));
        View form = form(open(new Intent(app(), AccountActivity.class).putExtra("tab", 0)));
        // The change form comes prefilled with the logged-in account.
        assertEquals("player05", ((TextView) view(form, "et_account")).getText().toString());
        type(form, "et_oldPwd", "abc999");
        type(form, "et_newPwd", "new789");
        click(form, "btn_submit");
        assertEquals("账号或旧密码错误", toast());
        type(form, "et_oldPwd", "abc123");
        click(form, "btn_submit");
        assertEquals("修改密码成功", toast());
        assertFalse(login("player05", "abc123"));
        assertTrue(login("player05", "new789"));
    }

    @Test
    public void bindPhoneWithTheSmsCode() {
        View form = form(open(new Intent(app(), AccountActivity.class)));
        type(form, "et_phone", "13900000005");
        click(form, "btn_sendSms");
        assertEquals("获取验证码成功", toast());
        type(form, "et_account", "player05");
        type(form, "et_pwd", "abc123");
        // A non-empty wrong code passes the local checks and is refused as wrong.
        type(form, "et_smsCode", "x");
        click(form, "btn_submit");
        assertEquals("验证码错误", toast());
        type(form, "et_smsCode", server.smsCode("13900000005"));
        click(form, "btn_submit");
        assertEquals("绑定手机号码成功", toast());
    }

    /** Types the values into the fields, presses the button and gives the toast. */
    private static String submit(View form, String button, String... fieldsAndValues) {
        // Entries come as field-id and value pairs, and an odd count would run past the array. The
        // same form is reused, so fields not named keep their earlier values.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            type(form, fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        click(form, button);
        return toast();
    }

    @Test
    public void eachFormChecksItsFieldsInOrder() {
        View retrieve = form(open(new Intent(app(), AccountActivity.class).putExtra("tab", 2)));
        assertEquals("手机号码或账户不能为空", submit(retrieve, "btn_sendSms"));
        // Send-SMS checks empty fields first, then the account before the phone: "a!" with "123"
        // reports only the account.
        assertEquals("账号格式不对", submit(retrieve, "btn_sendSms", "et_account", "a!", "et_phone", "123"));
        assertEquals("手机号码格式错误", submit(retrieve, "btn_sendSms", "et_account", "player05"));
        // Each assertion builds on values left by the one before. This press finds et_account
        // "player05" and et_phone "123" but et_pwd empty, so the empty check fires. Traced order:
        // account or password empty, phone empty, phone format, account format, password format,
        // code empty.
        assertEquals("账号密码不能为空", submit(retrieve, "btn_submit"));
        assertEquals("手机号码不能为空", submit(retrieve, "btn_submit", "et_pwd", "x", "et_phone", ""));
        assertEquals("手机号码格式不对", submit(retrieve, "btn_submit", "et_phone", "123"));
        assertEquals("账号格式不对", submit(retrieve, "btn_submit", "et_phone", "13800000005", "et_account", "a!"));
        assertEquals("密码格式不对", submit(retrieve, "btn_submit", "et_account", "player05"));
        assertEquals("验证码不能为空", submit(retrieve, "btn_submit", "et_pwd", "new456"));

        View change = form(open(new Intent(app(), AccountActivity.class).putExtra("tab", 0)));
        assertEquals("账号密码不能为空", submit(change, "btn_submit"));
        assertEquals("账号格式不对", submit(change, "btn_submit", "et_account", "a!", "et_oldPwd", "x", "et_newPwd", "y"));
        // With a valid account, "x" fails the old-password check; once the old password is
        // "abc123", "y" fails as the new password.
        assertEquals("旧密码格式不对,请输入6-16位的字母或数字", submit(change, "btn_submit", "et_account", "player05"));
        assertEquals("新密码格式不对,请输入6-16位的字母或数字", submit(change, "btn_submit", "et_oldPwd", "abc123"));

        View bind = form(open(new Intent(app(), AccountActivity.class)));
        assertEquals("手机号码不能为空", submit(bind, "btn_sendSms"));
        assertEquals("手机号码格式错误", submit(bind, "btn_sendSms", "et_phone", "123"));
        assertEquals("账号密码不能为空", submit(bind, "btn_submit"));
        // The bind form checks the phone before the account, so "a!" is not reported while
        // et_phone still holds "123".
        assertEquals("手机号码格式不对", submit(bind, "btn_submit", "et_account", "a!", "et_pwd", "x"));
        assertEquals("账号格式不对", submit(bind, "btn_submit", "et_phone", "13900000005"));
        assertEquals("密码格式不对", submit(bind, "btn_submit", "et_account", "player05"));
        assertEquals("验证码不能为空", submit(bind, "btn_submit", "et_pwd", "abc123"));
        // None of these failures reached the server; every check ran locally.
        assertTrue(server.requests().isEmpty());
    }
}
