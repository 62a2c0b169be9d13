/*
 * Tests the register dialog opened from the login dialog: its field checks, normal and one-key
 * registration, closing it, trial login, and the saved-account picker. Each test starts with no
 * user and a fresh login dialog, and dialog() returns the newest dialog. A successful registration
 * logs the user in, saves the credentials and closes the login dialog.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.db.DataHelper;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.widget.RegDialog;
import com.telmerel.stub.SdkTestCase;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends SdkTestCase {
    private LoginListener listener;
    private Dialog login;

    @Before
    public void openLogin() {
        AppConfig.setUser(null);
        listener = recorder(LoginListener.class);
        Manager.login(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        login = dialog();
    }

    private View openRegister() {
        // tx_reg opens the register dialog on top of the login dialog.
        click(login.getWindow().getDecorView(), "tx_reg");
        return dialog().getWindow().getDecorView();
    }

    @Test
    public void registerChecksTheFieldsThenRegistersAndLogsIn() {
        View reg = openRegister();
        click(reg, "reg");
        assertEquals("账号密码不能为空", toast());
        // An account containing a space fails the format check.
        type(reg, "et_account", "a b");
        type(reg, "et_pwd", "abc123");
        click(reg, "reg");
        assertEquals("账号格式不对", toast());
        type(reg, "et_account", "player02");
        // A password containing a dash fails the format check.
        type(reg, "et_pwd", "abc-123");
        click(reg, "reg");
        assertEquals("密码格式不对", toast());
        // No 10002 request is sent for any rejected form.
        assertTrue(requests(10002).isEmpty());

        type(reg, "et_pwd", "abc123");
        click(reg, "reg");
        assertEquals("注册成功", toast());
        assertEquals("[onLoginSucess]", calls.toString());
        assertEquals("player02", AppConfig.getUser().getLoginname());
        assertEquals("player02,abc123", SaveInfo.getInfo(app()));
        assertFalse(login.isShowing());

        // Registering the same account a second time is answered with the account-exists toast.
        click(reg, "reg");
        assertEquals("账号已存在", toast());
    }

    @Test
    public void oneKeyRegisterMakesAnAccountAndLogsIn() {
        click(openRegister(), "oneKeyReg");
        assertEquals("注册成功", toast());
        String account = requests(10002).get(0).optString("loginname");
        String pwd = requests(10002).get(0).optString("password");
        // One-key accounts are 19 followed by 11 to 13 digits; their passwords are 7 digits.
        assertTrue(account, account.matches("19\\d{11,13}"));
        assertTrue(pwd.matches("\\d{7}"));
        assertEquals(account, ((User) lastArgument).getLoginname());
        assertEquals(account + "," + pwd, SaveInfo.getInfo(app()));
    }

    @Test
    public void aRegisterDialogWithOnlyTheOneKeyButtonSavesTheUser() {
        // A register dialog built on its own, with only a positive button, still saves the user.
        RegDialog reg = new RegDialog.Builder(app()).setPositiveButton(android.R.string.ok,
                (dialog, which) -> dialog.dismiss()).create();
        reg.show();
        click(reg.getWindow().getDecorView(), "oneKeyReg");
        assertEquals("注册成功", toast());
        assertEquals(requests(10002).get(0).optString("loginname"), AppConfig.getUser().getLoginname());
    }

    @Test
    public void backClosesRegister() {
        View reg = openRegister();
        Dialog dialog = dialog();
        click(reg, "back");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void trialLoginGivesATrialUser() {
        click(login.getWindow().getDecorView(), "tx_try");
        assertEquals("试玩登录成功", toast());
        assertTrue(((User) lastArgument).isTry());
        assertTrue(AppConfig.getUser().isTry());
    }

    @Test
    public void savedAccountsFillTheFormAndCanBeDeleted() {
        DataHelper helper = new DataHelper(app());
        // player04 is inserted second, with "2" as its third value, and is listed first.
        helper.insert("player03", "pwd333", "1");
        helper.insert("player04", "pwd444", "2");
        helper.close();
        View root = login.getWindow().getDecorView();
        click(root, "iv_choice");
        PopupWindow popup = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("player04", list.getAdapter().getItem(0));

        // Position 1 is player03; choosing it fills in both the account and the password.
        list.performItemClick(null, 1, 1);
        assertEquals("player03", ((TextView) view(root, "et_account")).getText().toString());
        assertEquals("pwd333", ((TextView) view(root, "et_pwd")).getText().toString());

        // The delete button on row 0 removes player04 from both the list and the database.
        view(list.getAdapter().getView(0, null, list), "del").performClick();
        assertEquals(1, list.getAdapter().getCount());
        helper = new DataHelper(app());
        assertFalse(helper.isExist("player04"));
        helper.close();
    }
}
