/*
 * Drives the SDK demo screen: setting the five parameters, the four role-report buttons, the exit
 * dialog, and pause and resume. The tests check toasts, server requests and the float window. Each
 * test starts with overlay permission granted and the MyFloatView singleton cleared, so a float
 * view from an earlier test cannot leak in.
 */
package com.telmerel.sdk.ceshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.MyFloatView;
import com.telmerel.stub.SdkTestCase;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class MainActivityTest extends SdkTestCase {
    private MainActivity activity;
    private View screen;

    @Before
    public void setUp() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        setStatic(MyFloatView.class, "instance", null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = activity.getWindow().getDecorView();
    }

    /**
     * Types all five fields, presses btn_set and returns the toast from that press, so each call
     * checks one parameter set on its own.
     */
    private String set(String aid, String pid, String gameid, String channelid, String sbid) {
        type(screen, "et_aid", aid);
        type(screen, "et_pid", pid);
        type(screen, "et_gameid", gameid);
        type(screen, "et_channelid", channelid);
        type(screen, "et_sbid", sbid);
        click(screen, "btn_set");
        return toast();
    }

    @Test
    public void parametersMustBeIntegers() {
        // sbid "x" is accepted, so sbid is not parsed as an integer; a successful set also reveals
        // btn_pay.
        assertEquals("设置参数成功,进行下一步", set("1", "2", "3", "4", "x"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pay).getVisibility());
        // A lone space counts as an empty parameter.
        assertEquals("参数为null", set("1", "2", "3", "4", " "));
        // 3000000000 is above int's maximum of 2147483647, so it fails the integer parse just as a
        // letter does.
        assertEquals("参数转化整形异常", set("1", "2", "3000000000", "4", "x"));
        assertEquals("参数转化整形异常", set("1", "a", "3", "4", "x"));
    }

    @Test
    public void roleReportsCarryTheirTypes() throws Exception {
        // The buttons and their expected toasts are paired by index.
        String[] buttons = {"btn_createRole", "btn_into", "btn_change", "btn_exitSub"};
        String[] toasts = {"创建角色上报", "进入游戏上报", "等级变化上报", "游戏退出上报"};
        for (int i = 0; i < buttons.length; i++) {
            click(screen, buttons[i]);
            assertEquals(toasts[i], toast());
        }
        // The four reports are read back in click order and carry types 2 to 5: createRole 2, into
        // 3, change 4, exitSub 5.
        List<JSONObject> reports = requests(10019);
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 2, reports.get(i).getInt("type"));
            assertEquals("轩辕丘", reports.get(i).getString("rolename"));
            assertEquals("虞美人", reports.get(i).getString("servername"));
        }
        // Only the exit report, at index 3, is checked for the balance text.
        assertEquals("888元宝", reports.get(3).getString("balance"));
    }

    @Test
    public void exitConfirmsThenStopsTheFloatWindowReportsAndFinishes() throws Exception {
        // The float service must be running so that there is an icon for the exit to remove.
        Robolectric.buildService(FxService.class).create().startCommand(0, 1);
        View icon = FxService.mFloatLayout;
        click(screen, "btn_exit");
        Dialog exit = dialog();
        // Cancel only dismisses the dialog; the activity keeps running.
        click(exit.getWindow().getDecorView(), "ycx_btn_cancel");
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // The back key opens the same confirmation. Its OK button stops FxService, removes the
        // icon from the window manager, sends a type 5 report and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(dialog().getWindow().getDecorView(), "ycx_btn_ok");
        assertEquals(FxService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(icon));
        // No role button was pressed in this test, so the exit report is the first 10019 request.
        assertEquals(5, requests(10019).get(0).getInt("type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseHidesTheFloatViewAndResumeShowsIt() {
        Robolectric.buildService(FxService.class).create().startCommand(0, 1);
        Manager.onPause(activity);
        // Pausing hides the float view with INVISIBLE, not GONE, and resuming shows it again.
        assertEquals(View.INVISIBLE, FxService.mFloatLayout.getVisibility());
        Manager.onResume(activity);
        assertEquals(View.VISIBLE, FxService.mFloatLayout.getVisibility());
    }
}
