/*
 * Exercises the float icon and its menu: a tap opens a popup and a web page dialog, menu entries
 * switch pages and icons, a drag snaps the icon to a screen edge, a long press stops the service,
 * and a push message brings back the badge. setUp resets the float singleton and builder and logs
 * in a user. It then runs Manager.init on the demo activity, lets its work finish, and starts the
 * FxService that init requested. What the icon remembers is read back from the "sdk_location"
 * preferences.
 */
package com.telmerel.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.ceshi.MainActivity;
import com.telmerel.sdk.net.UrlManager;
import com.telmerel.sdk.service.FxService;
import com.telmerel.stub.SdkTestCase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

public class FloatMenuTest extends SdkTestCase {
    private MyFloatView icon;
    private SharedPreferences location;

    @Before
    public void setUp() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        setStatic(MyFloatView.class, "instance", null);
        MyFloatView.builder = null;
        // isChannel "1" keeps the income entry visible; the income test switches it to "0".
        AppConfig.isChannel = "1";
        User user = new User();
        user.setId(1001);
        user.setSessionid("s-1");
        AppConfig.setUser(user);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Manager.init(game);
        idle();
        // Builds the service from the intent Manager.init started, so the service gets that
        // intent's extras.
        Robolectric.buildService(FxService.class, shadowOf(game).getNextStartedService()).create().startCommand(0, 1);
        icon = FxService.mFloatLayout;
        location = app().getSharedPreferences("sdk_location", 0);
    }

    /**
     * Reads the resource id a drawable was loaded from, so images are compared by resource rather
     * than by pixels.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int drawable(String name) {
        return ResourceUtil.getDrawableId(app(), name);
    }

    /**
     * The raw x drives dragging, while setLocation moves the view-local point to (localX, 5); the
     * raw y stays 300. idle() after each event lets posted work and toasts run.
     */
    private static void touch(View view, int action, float x, float localX) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 300, 0);
        event.setLocation(localX, 5);
        view.onTouchEvent(event);
        idle();
    }

    /**
     * Down and up at the same point with no move in between counts as a tap.
     */
    private void tap(float x) {
        touch(icon, MotionEvent.ACTION_DOWN, x, 5);
        touch(icon, MotionEvent.ACTION_UP, x, 5);
    }

    /** The page the last float dialog shows. */
    private static Uri page() {
        // The float dialog's content holds the WebView as its first child, and its last loaded URL
        // is the page on show.
        ViewGroup content = dialog().findViewById(android.R.id.content);
        return Uri.parse(shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    private int image(String id) {
        return resId(((ImageView) view(MyFloatView.popupWindow.getContentView(), id)).getDrawable());
    }

    @Test
    public void aTapOpensTheMenuAndTheSharePageAndTheEntriesTheirPages() throws Exception {
        // Before the first open, the icon shows the first-show badge.
        assertEquals(drawable("ycx_img_firstshow"), resId(icon.getBackground()));
        tap(5);
        assertTrue(MyFloatView.popupWindow.isShowing());
        assertEquals(drawable("ycx_img_unfirstshow"), resId(icon.getBackground()));
        // Opening saves "first" as false, so the badge does not come back on its own.
        assertFalse(location.getBoolean("first", true));
        assertTrue(page().toString().startsWith(UrlManager.SHAREQR_URL + "?data="));
        // The data parameter is encrypted JSON; decrypting it must give the logged-in user's id
        // and session.
        JSONObject data = new JSONObject(CyptoUtils.decrypt(page().getQueryParameter("data")));
        assertEquals(1001, data.getInt("userid"));
        assertEquals("s-1", data.getString("sessionid"));
        assertEquals(drawable("ycx_img_qrcode_p"), image("ycx_iv_qrcode"));

        View menu = MyFloatView.popupWindow.getContentView();
        String[] entries = {"ycx_ll_notice", "ycx_ll_income", "ycx_ll_service", "ycx_ll_share"};
        String[] icons = {"ycx_iv_notice", "ycx_iv_income", "ycx_iv_service", "ycx_iv_qrcode"};
        String[] pages = {UrlManager.SHAREQR_URL, UrlManager.INCOME_URL, UrlManager.SERVICE_URL, UrlManager.SHAREQR_URL};
        String[] selected = {"ycx_img_notice_p", "ycx_img_income_p", "ycx_img_service_p", "ycx_img_qrcode_p"};
        // Each entry loads its page (compared without the query) and switches its own icon to the
        // _p image. The qrcode icon drops to _n, except after the share entry itself, when the
        // notice icon is checked instead.
        for (int i = 0; i < entries.length; i++) {
            click(menu, entries[i]);
            assertEquals(pages[i], page().toString().substring(0, page().toString().indexOf('?')));
            assertEquals(drawable(selected[i]), image(icons[i]));
            assertEquals(drawable(i == 3 ? "ycx_img_notice_n" : "ycx_img_qrcode_n"),
                    image(i == 3 ? "ycx_iv_notice" : "ycx_iv_qrcode"));
        }
        // Close must dismiss both the popup and the page dialog it opened.
        Dialog page = dialog();
        click(menu, "ycx_ll_close");
        assertFalse(MyFloatView.popupWindow.isShowing());
        assertFalse(page.isShowing());
    }

    @Test
    public void withoutALoginTheMenuStaysShut() {
        // With no user, a tap only shows a toast and the popup stays shut.
        AppConfig.setUser(null);
        tap(5);
        assertEquals("用户未登录", toast());
        assertFalse(MyFloatView.popupWindow.isShowing());
    }

    @Test
    public void incomeIsHiddenForAChannelThatSaysSo() {
        // Channel "0" hides the income entry.
        AppConfig.isChannel = "0";
        tap(5);
        assertEquals(View.GONE, view(MyFloatView.popupWindow.getContentView(), "ycx_ll_income").getVisibility());
    }

    @Test
    public void dragSnapsToTheNearerEdgeAndALongPressStopsTheService() throws Exception {
        int width = app().getResources().getDisplayMetrics().widthPixels;
        // Down at raw x 30, then move and release at width − 40. That point is nearer the right
        // edge, so x snaps to width and is saved as "x".
        touch(icon, MotionEvent.ACTION_DOWN, 30, 10);
        touch(icon, MotionEvent.ACTION_MOVE, width - 40, 10);
        touch(icon, MotionEvent.ACTION_UP, width - 40, 10);
        assertEquals("长按3秒图标可以隐藏悬浮窗", toast());
        assertEquals(width, icon.params.x);
        assertEquals(width, location.getInt("x", 0));

        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        // A press held for 2.1 seconds of wall time, with no move, stops FxService.
        Thread.sleep(2100);
        touch(icon, MotionEvent.ACTION_UP, 5, 5);
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(FxService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void aPushMessageShowsTheBadgeUntilTheNextOpen() {
        tap(5);
        MyFloatView.popupWindow.dismiss();
        assertEquals(drawable("ycx_img_unfirstshow"), resId(icon.getBackground()));
        // The broadcast goes to this package with the receiver's message action, the way a push
        // message arrives.
        app().sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE).setPackage(app().getPackageName())
                .putExtra("title", "活动").putExtra("content", "新活动开始了"));
        idle();
        assertEquals(drawable("ycx_img_firstshow"), resId(icon.getBackground()));
        // The badge returns and "message" stays saved as true until the next open clears it.
        assertTrue(location.getBoolean("message", false));
        tap(5);
        assertEquals(drawable("ycx_img_unfirstshow"), resId(icon.getBackground()));
        assertFalse(location.getBoolean("message", true));
    }
}
