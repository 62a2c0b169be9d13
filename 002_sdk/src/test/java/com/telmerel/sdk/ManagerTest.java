/*
 * Tests Manager's entry points against the stub server with a blank host activity: init's
 * activation and floating-window service, and the login dialog's field checks, success, failure
 * and cancel. Before each test the static float-view instance and the logged-in user are cleared,
 * so no state carries over from earlier tests. Listeners are recorders: calls lists the callbacks
 * in the order they ran, and lastArgument holds the most recent argument.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.db.DataHelper;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.MyFloatView;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.stub.SdkTestCase;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class ManagerTest extends SdkTestCase {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        setStatic(MyFloatView.class, "instance", null);
        AppConfig.setUser(null);
    }

    @Test
    public void initActivatesAndShowsTheFloatWindow() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The activation answer carries two pay ways and isShow 0.
        server.data().put("payways", "alipay,yeepaympay").put("isShow", 0);
        Manager.init(activity);
        idle();
        assertEquals("alipay,yeepaympay", AppConfig.getPayways());
        // With isShow 0 in the answer, AppConfig.display ends up false.
        assertFalse(AppConfig.display);

        // init only asks for the service to start; it is built and started here by hand.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(FxService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(FxService.class, service).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        // The float layout has been added to the window manager.
        assertTrue(windows.getViews().contains(FxService.mFloatLayout));
        assertEquals(View.VISIBLE, FxService.mFloatLayout.getVisibility());
    }

    @Test
    public void loginChecksTheFieldsThenLogsInAndSavesTheAccount() throws Exception {
        server.addAccount("player01", "abc123");
        LoginListener listener = recorder(LoginListener.class);
        Manager.login(activity, listener);
        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();

        // The first click has both fields empty.
        click(root, "btn_login");
        assertEquals("账号密码不能为空", toast());
        // A two-letter account fails the account format check while the password is valid.
        type(root, "et_account", "ab");
        type(root, "et_pwd", "abc123");
        click(root, "btn_login");
        assertEquals("账号格式不对", toast());
        type(root, "et_account", "player01");
        // A two-letter password fails the password format check.
        type(root, "et_pwd", "ab");
        click(root, "btn_login");
        assertEquals("密码格式不对", toast());
        // None of the rejected forms sent a 10003 request.
        assertTrue(requests(10003).isEmpty());

        type(root, "et_pwd", "abc123");
        // External storage is reported as mounted; even so, no file is expected at the path
        // checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(root, "btn_login");
        assertEquals("[onLoginSucess]", calls.toString());
        assertEquals("player01", ((User) lastArgument).getLoginname());
        assertEquals("player01", AppConfig.getUser().getLoginname());
        assertFalse(dialog.isShowing());
        DataHelper saved = new DataHelper(app());
        assertTrue(saved.isExist("player01"));
        saved.close();
        assertEquals("player01,abc123", SaveInfo.getInfo(app()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "com/telmerel/sdk/19.xxx").exists());
        // Clearing the info preferences does not lose the saved pair, so getInfo does not rely
        // only on those preferences.
        app().getSharedPreferences("info", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("player01,abc123", SaveInfo.getInfo(app()));

        Manager.login(activity, listener);
        View next = dialog().getWindow().getDecorView();
        // The next login dialog fills in the saved account.
        assertEquals("player01", ((android.widget.TextView) view(next, "et_account")).getText().toString());
    }

    @Test
    public void wrongPasswordFailsAndCancelCancels() throws Exception {
        server.addAccount("player01", "abc123");
        LoginListener listener = recorder(LoginListener.class);
        Manager.login(activity, listener);
        View root = dialog().getWindow().getDecorView();
        type(root, "et_account", "player01");
        type(root, "et_pwd", "abc999");
        click(root, "btn_login");
        assertEquals("密码错误", toast());
        click(root, "iv_cancel");
        // The wrong password triggers onLoginFailed; the cancel button then triggers
        // onLoginCancelled, in that order.
        assertEquals("[onLoginFailed, onLoginCancelled]", calls.toString());
        assertFalse(dialog().isShowing());
    }
}
