/*
 * Runs the SDK's login dialog under Robolectric against the test server: a login started from the
 * demo activity's button, a wrong password and an unticked agreement, the banner and permission
 * dialogs that some logins add, and filling the form from a saved account. Before every test,
 * setUp clears Manager's autoLoginShown flag and the current user, and registers player11 with
 * password abc123. The static login helper types into whatever dialog() returns, so a login dialog
 * must already be showing when it is called. RetrievePwdTest calls it too.
 */
package com.telmerel.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.ceshi.MainActivity;
import com.telmerel.sdk.db.DataHelper;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.stub.SdkTestCase;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends SdkTestCase {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        setStatic(Manager.class, "autoLoginShown", false);
        AppConfig.setUser(null);
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.addAccount("player11", "abc123");
    }

    /** Types the account and password into the open login dialog and logs in. */
    static View login(String name, String pwd) {
        View root = dialog().getWindow().getDecorView();
        type(root, "ycx_et_account", name);
        type(root, "ycx_et_pwd", pwd);
        click(root, "ycx_btn_login");
        return root;
    }

    @Test
    public void loginFromTheAppLogsInAndSavesTheAccount() throws Exception {
        click(game.getWindow().getDecorView(), "btn_login");
        // The dialog is waited for rather than read at once. It is kept in a local so its
        // dismissal can still be checked after the login.
        waitFor(() -> dialog() != null && dialog().isShowing());
        Dialog dialog = dialog();
        login("player11", "abc123");
        assertEquals("登录成功", toast());
        assertFalse(dialog.isShowing());
        assertEquals("player11", AppConfig.getUser().getLoginname());
        // Saved info is the account, a comma and the password (RegisterTest sees
        // 13600000001,abc123), so only the account part is checked here.
        assertTrue(SaveInfo.getInfo(game).startsWith("player11,"));
        // The account must also be in the DataHelper store. The helper is closed once the check is
        // done.
        DataHelper saved = new DataHelper(game);
        assertTrue(saved.isExist("player11"));
        saved.close();
    }

    @Test
    public void wrongPasswordAndTheAgreementAreRefused() {
        LoginListener listener = recorder(LoginListener.class);
        // Manager.login opens the login dialog directly. The recorder writes each listener call
        // into calls.
        Manager.login(game, listener);
        View root = login("player11", "abc999");
        assertEquals("密码错误", toast());
        // Only the failure callback ran for the wrong password.
        assertEquals("[onLoginFailed]", calls.toString());

        // Stores status=close in the info preferences and unticks the agreement. The right
        // password must then be refused with a toast before any request goes out: requests(10003)
        // still holds just the one from the wrong password.
        game.getSharedPreferences("info", 0).edit().putString("status", "close").commit();
        ((CheckBox) view(root, "ycx_checkbox")).setChecked(false);
        login("player11", "abc123");
        assertEquals("必须遵循协议", toast());
        assertEquals(1, requests(10003).size());
    }

    @Test
    public void everyFifthLoginWithoutAPhoneShowsTheBannerAndThePermissionPage() throws Exception {
        setStatic(Manager.class, "autoLoginShown", true);
        LoginListener listener = recorder(LoginListener.class);
        Manager.login(game, listener);
        login("player11", "abc123");
        // lastArgument holds the argument of the recorder's latest call, here the logged-in User.
        assertEquals("player11", ((User) lastArgument).getLoginname());
        // After the first login, the permission page is the latest shown dialog and the banner is
        // the one shown just before it.
        Dialog permission = dialog();
        Dialog banner = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertEquals("新服开启\n充值有礼\n", ((TextView) view(banner, "ycx_tv_content")).getText().toString());
        click(banner.getWindow().getDecorView(), "ycx_btn_close");
        assertFalse(banner.isShowing());

        // shown counts the dialogs so far. The next ordinary login adds exactly two, and
        // loginTimes then reads 2.
        int shown = ShadowDialog.getShownDialogs().size();
        Manager.login(game, listener);
        login("player11", "abc123");
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        assertEquals(2, Utils.getData(game, "loginTimes"));

        // Forcing the counter to 5 makes the next login add three dialogs (shown+2 to shown+5),
        // one more than the ordinary login above.
        Utils.putData(game, "loginTimes", 5);
        Manager.login(game, listener);
        login("player11", "abc123");
        assertEquals(shown + 5, ShadowDialog.getShownDialogs().size());

        ((CheckBox) view(permission, "ycx_checkbox")).setChecked(true);
        click(permission.getWindow().getDecorView(), "ycx_btn_ok");
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(game.getSharedPreferences("sdk_location", 0).getBoolean("cb_select", true));
        Manager.login(game, listener);
        login("player11", "abc123");
        assertEquals(shown + 6, ShadowDialog.getShownDialogs().size());

        // This account has a phone number. From the 5 written above, three more logins leave the
        // counter at 7.
        server.addAccount("player13", "abc123").put("phone", "13900000013");
        Manager.login(game, listener);
        login("player13", "abc123");
        assertEquals(7, Utils.getData(game, "loginTimes"));
    }

    @Test
    public void savedAccountsFillTheDecryptedPasswordAndCanBeDeleted() {
        // The account is saved beforehand through SaveInfo. Picking it from the ycx_iv_choice
        // popup must show the password in plain text.
        SaveInfo.saveData(game, "player12", "pwd12345");
        Manager.login(game, recorder(LoginListener.class));
        View root = dialog().getWindow().getDecorView();
        click(root, "ycx_iv_choice");
        // The popup's content view is the list of saved accounts. Clicking row 0 fills both
        // fields.
        ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, 0, 0);
        assertEquals("player12", ((TextView) view(root, "ycx_et_account")).getText().toString());
        assertEquals("pwd12345", ((TextView) view(root, "ycx_et_pwd")).getText().toString());
        // The delete control is found in a row built by the adapter. Deleting empties the list and
        // removes the password from DataHelper, so getPwd gives null.
        view(list.getAdapter().getView(0, null, list), "ycx_ll_select_del").performClick();
        assertEquals(0, list.getAdapter().getCount());
        DataHelper saved = new DataHelper(game);
        assertNull(saved.getPwd("player12"));
        saved.close();
    }
}
