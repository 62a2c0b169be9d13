/*
 * Robolectric tests for the SDK's dialogs. The exit dialog stops the floating window before
 * calling the game, and the init dialog has one or two buttons plus an update download. The tests
 * also cover the loading dialog, the pay type list, and the permission, save-image and banner
 * dialogs. setUp allows overlays, clears the float view's static instance and builds a bare
 * activity to host every dialog.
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
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.PayTypeBean;
import com.telmerel.sdk.listener.ExitGame;
import com.telmerel.sdk.listener.PayTypeListener;
import com.telmerel.sdk.listener.SaveResultListener;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.LoadingDialog;
import com.telmerel.sdk.utils.MyFloatView;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.stub.SdkTestCase;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class DialogsTest extends SdkTestCase {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        setStatic(MyFloatView.class, "instance", null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Clicks and lookups on a dialog go through its decor view, which is the root of its window.
     */
    private static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void exitStopsTheFloatWindowThenCallsTheGame() {
        Robolectric.buildService(FxService.class).create().startCommand(0, 1);
        View icon = FxService.mFloatLayout;
        Manager.exitGame(game, recorder(ExitGame.class));
        // Cancel dismisses the dialog without calling the game, so nothing is recorded.
        click(root(dialog()), "ycx_btn_cancel");
        assertTrue(calls.isEmpty());
        Manager.exitGame(game, recorder(ExitGame.class));
        // OK records exitGame, stops FxService, removes the icon from the window manager and
        // clears mFloatLayout.
        click(root(dialog()), "ycx_btn_ok");
        assertEquals("[exitGame]", calls.toString());
        assertEquals(FxService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(icon));
        assertNull(FxService.mFloatLayout);
    }

    @Test
    public void initDialogHasOneOrTwoButtonsAndDownloads() throws Exception {
        // Passing false and an empty url leaves only the single button visible.
        InitDialog one = new InitDialog.Builder(game).setConfig(false, "公告", "请更新", "").create();
        assertEquals(View.GONE, root(one).findViewById(id("fuse19_double_btn")).getVisibility());
        assertEquals(View.VISIBLE, root(one).findViewById(id("fuse19_single_btn")).getVisibility());

        InitDialog two = new InitDialog.Builder(game)
                .setConfig(true, "版本更新", "请下载", server.base() + "/files/update.apk").create();
        two.show();
        assertEquals("版本更新", ((TextView) view(two, "fuse19_title")).getText().toString());
        click(root(two), "fuse19_btn_ok");
        Dialog download = dialog();
        // The download completes asynchronously, so the test waits until some activity has been
        // started.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(100, ((ProgressBar) view(download, "update_progress")).getProgress());
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void loadingDialogHidesItsWindow() {
        LoadingDialog loading = new LoadingDialog(game);
        // Setting the visibility on the loading dialog applies it to its window's decor view.
        loading.setVisibility(View.GONE);
        assertEquals(View.GONE, loading.getWindow().getDecorView().getVisibility());
    }

    @Test
    public void payTypeDialogMarksTheSelectedTypeAndHandsOnTheChoice() {
        ArrayList<PayTypeBean> types = new ArrayList<>();
        // The two rows get the WeChat and Alipay icons. Opening the dialog with wxpay as the
        // current type puts the check mark on the first row only.
        String[][] rows = {{"2", "微信支付"}, {"1", "支付宝"}};
        for (String[] row : rows) {
            PayTypeBean bean = new PayTypeBean();
            bean.setId(row[0]);
            bean.setName(row[1]);
            types.add(bean);
        }
        PayTypeListener listener = recorder(PayTypeListener.class);
        PayTypeDialog dialog = new PayTypeDialog.Builder(game, "wxpay", types, listener).create();
        dialog.show();
        ListView list = view(dialog, "ycx_listView");
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("微信支付", ((TextView) view(first, "ycx_tv_name_item")).getText().toString());
        assertEquals(ResourceUtil.getDrawableId(game, "ycx_img_wx"),
                shadowOf(view(first, "ycx_iv_icon_item").getBackground()).getCreatedFromResId());
        assertEquals(ResourceUtil.getDrawableId(game, "ycx_img_zfb"),
                shadowOf(view(second, "ycx_iv_icon_item").getBackground()).getCreatedFromResId());
        assertEquals(ResourceUtil.getDrawableId(game, "ycx_img_pay_check"),
                shadowOf(((ImageView) view(first, "ycx_iv_check_item")).getDrawable()).getCreatedFromResId());
        assertNull(((ImageView) view(second, "ycx_iv_check_item")).getDrawable());

        // Picking a row passes its bean to onType and dismisses the dialog.
        list.performItemClick(null, 1, 1);
        assertEquals("[onType]", calls.toString());
        assertEquals("支付宝", ((PayTypeBean) lastArgument).getName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void permissionSaveImageAndBannerDialogs() {
        PermissionDialog permission = new PermissionDialog.Builder(game).create();
        permission.show();
        ((CheckBox) view(permission, "ycx_checkbox")).setChecked(true);
        click(root(permission), "ycx_btn_ok");
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(game.getSharedPreferences("sdk_location", 0).getBoolean("cb_select", true));

        SaveImgDialog save = new SaveImgDialog.Builder(game, recorder(SaveResultListener.class)).create();
        save.show();
        // Cancel records nothing, while OK records save.
        click(root(save), "ycx_btn_cancel");
        assertTrue(calls.isEmpty());
        save.show();
        click(root(save), "ycx_btn_ok");
        assertEquals("[save]", calls.toString());

        // The banner shows the text's CRLF breaks as plain line feeds and adds one after the last
        // line.
        BannerDialog banner = new BannerDialog.Builder(game, "第一行\r\n第二行").create();
        banner.show();
        assertEquals("第一行\n第二行\n", ((TextView) view(banner, "ycx_tv_content")).getText().toString());
        click(root(banner), "ycx_btn_close");
        assertFalse(banner.isShowing());
    }
}
