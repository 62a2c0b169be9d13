/*
 * Robolectric tests for the login flow: the login dialog's checks and a successful login, the
 * protocol page, the saved-account list, password retrieval, and the auto-login dialog with its
 * countdown and change button. setUp clears Manager's autoLoginShown flag and the current user,
 * builds a host activity, and registers account 13400000001 with password abc123 on the test
 * server.
 */
package com.telmerel.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.db.DataHelper;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.utils.CyptoUtils;
import com.telmerel.sdk.utils.ParamUtil;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.view.RetrievePwdActivity;
import com.telmerel.stub.SdkTestCase;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginDialogTest extends SdkTestCase {
    private Activity game;
    private LoginListener listener;

    @Before
    public void setUp() throws Exception {
        setStatic(Manager.class, "autoLoginShown", false);
        AppConfig.setUser(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        listener = recorder(LoginListener.class);
        server.addAccount("13400000001", "abc123");
    }

    /**
     * Clicks login and returns the latest toast text, which is how each validation result is read.
     */
    private static String press(View root) {
        click(root, "ycx_btn_login");
        return toast();
    }

    @Test
    public void loginChecksThenStoresTheUserAndTheChannel() throws Exception {
        Manager.login(game, listener);
        View root = dialog().getWindow().getDecorView();
        // The checks run in order: the protocol box first, then empty fields, then the account
        // format. None of these failures sends request 10003.
        assertEquals("请选中用户账号协议", press(root));
        ((CheckBox) view(root, "ycx_checkbox")).setChecked(true);
        assertEquals("账号密码不能为空", press(root));
        type(root, "ycx_et_account", "a2345678901234567");
        type(root, "ycx_et_pwd", "abc123");
        assertEquals("账号格式不对", press(root));
        assertTrue(requests(10003).isEmpty());

        type(root, "ycx_et_account", "13400000001");
        assertEquals("登录成功", press(root));
        assertEquals("[onLoginSucess]", calls.toString());
        // The first login sends channelid -1. After it succeeds, ParamUtil holds channelid 7, and
        // the next login sends that value.
        assertEquals("-1", requests(10003).get(0).getString("channelid"));
        assertEquals("13400000001", ((User) lastArgument).getLoginname());
        assertEquals("13400000001", AppConfig.getUser().getLoginname());
        DataHelper saved = new DataHelper(game);
        // The saved password is the CyptoUtils encryption of the one typed.
        assertEquals(CyptoUtils.encrypt("abc123"), saved.getPwd("13400000001"));
        saved.close();
        assertEquals("7", ParamUtil.getInfo(game, "channelid"));
        Dialog permission = dialog();
        // After login, a permission dialog is the newest dialog, and the banner with the
        // new-server notice is just behind it.
        Dialog banner = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertTrue(((TextView) view(banner, "ycx_tv_content")).getText().toString().startsWith("新服开启\n"));
        assertTrue(view(permission, "ycx_btn_ok") != null);

        Manager.login(game, listener);
        idle();
        assertEquals("7", requests(10003).get(1).getString("channelid"));
    }

    @Test
    public void protocolForgottenPasswordAndSavedAccounts() throws Exception {
        // Marking the auto-login as already shown makes login open the normal dialog even though
        // an account is saved.
        setStatic(Manager.class, "autoLoginShown", true);
        SaveInfo.saveData(game, "13400000001", "abc123");
        SaveInfo.saveInfo(game, "13400000001,abc123");
        Manager.login(game, listener);
        View root = dialog().getWindow().getDecorView();
        click(root, "ycx_tv_protocol");
        Dialog protocol = dialog();
        assertTrue(((TextView) view(protocol, "ycx_tv_protocol")).getText().toString().startsWith("用户协议"));
        click(protocol.getWindow().getDecorView(), "ycx_iv_back");
        assertFalse(protocol.isShowing());

        type(root, "ycx_et_account", "");
        type(root, "ycx_et_pwd", "");
        // With both fields emptied, the choice arrow opens a popup list of saved accounts, and
        // picking the first fills in the account and password.
        click(root, "ycx_iv_choice");
        ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, 0, 0);
        assertEquals("13400000001", ((TextView) view(root, "ycx_et_account")).getText().toString());
        assertEquals("abc123", ((TextView) view(root, "ycx_et_pwd")).getText().toString());

        click(root, "ycx_tv_forget_pwd");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(RetrievePwdActivity.class.getName(), intent.getComponent().getClassName());
        RetrievePwdActivity retrieve = Robolectric.buildActivity(RetrievePwdActivity.class, intent).setup().get();
        View form = retrieve.getWindow().getDecorView();
        type(form, "ycx_ev_user", "13400000001");
        click(form, "ycx_btn_getcode");
        // The code comes from the test server's record of the SMS sent to this number.
        type(form, "ycx_ev_validate", server.smsCode("13400000001"));
        type(form, "ycx_ev_newpwd", "new123");
        click(form, "ycx_btn_confirm");
        assertEquals("修改密码成功", toast());
        // A successful reset also writes the new password into the login dialog, which is still
        // open.
        assertEquals("new123", ((TextView) view(root, "ycx_et_pwd")).getText().toString());
    }

    @Test
    public void autoLoginLogsInAfterItsCountdownAndChangeOpensTheLoginDialog() throws Exception {
        // Giving the account a phone and saving it makes login open the auto-login dialog, which
        // logs in within three seconds.
        server.addAccount("13400000001", "abc123").put("phone", "13400000001");
        SaveInfo.saveInfo(game, "13400000001,abc123");
        Manager.login(game, listener);
        Dialog auto = dialog();
        assertEquals("13400000001,正在登录中...", ((TextView) view(auto, "ycx_tv_loading_message")).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("登录成功", toast());
        assertFalse(auto.isShowing());
        assertEquals("[onLoginSucess]", calls.toString());
        assertEquals("13400000001", AppConfig.getUser().getLoginname());
        // A completed auto-login leaves loginTimes at 0.
        assertEquals(0, Utils.getData(game, "loginTimes"));
        // No new dialog follows, since the latest dialog shown is still the auto-login one.
        assertTrue(dialog() == auto);

        setStatic(Manager.class, "autoLoginShown", false);
        Manager.login(game, listener);
        auto = dialog();
        // Change cancels the auto-login and opens the login dialog instead.
        click(auto.getWindow().getDecorView(), "ycx_btn_change");
        assertFalse(auto.isShowing());
        assertTrue(view(dialog(), "ycx_btn_login") != null);
        assertTrue(dialog().isShowing());
    }
}
