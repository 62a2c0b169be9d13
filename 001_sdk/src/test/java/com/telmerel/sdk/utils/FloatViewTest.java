/*
 * Robolectric tests for the floating icon that FxService creates. Tapping the icon opens its menu
 * popup and pages, a timer closes the popup and dims the icon, and dragging snaps the icon to an
 * edge and saves its position. ParamUtil reads the channel ids from the package file and an id
 * from meta-data. setUp resets the icon's static state, logs in user 1001, initialises Manager and
 * starts the service it requested, so every test gets a fresh icon.
 */
package com.telmerel.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.service.FxService;
import com.telmerel.stub.SdkTestCase;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

public class FloatViewTest extends SdkTestCase {
    private MyFloatView icon;

    @Before
    public void setUp() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Clears the static instance and builder so an icon left over from an earlier test is not
        // reused.
        setStatic(MyFloatView.class, "instance", null);
        MyFloatView.builder = null;
        User user = new User();
        user.setId(1001);
        user.setSessionid("s-1");
        AppConfig.setUser(user);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Manager.init(game);
        idle();
        // Builds FxService from the intent that Manager.init started and runs it, which leaves the
        // icon in mFloatLayout.
        Robolectric.buildService(FxService.class, shadowOf(game).getNextStartedService()).create().startCommand(0, 1);
        icon = FxService.mFloatLayout;
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Sends one event at raw x and raw y 300, then moves its local position to localX and 5, so
     * the raw and view-relative coordinates differ as they would on a screen. idle then lets
     * posted work run.
     */
    private static void touch(MyFloatView view, int action, float x, float localX) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 300, 0);
        event.setLocation(localX, 5);
        view.onTouchEvent(event);
        idle();
    }

    /**
     * Reads the URL last loaded by the WebView that is the first child of the latest dialog's
     * content view.
     */
    private static Uri page() {
        ViewGroup content = dialog().findViewById(android.R.id.content);
        return Uri.parse(shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void aTapOpensTheMenuAndItsPagesTheTimerHidesTheIconATouchShowsIt() throws Exception {
        // A down and an up at the same point count as a tap, not a drag.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(MyFloatView.popupWindow.isShowing());
        assertEquals(ResourceUtil.getDrawableId(app(), "ycx_img_transparent"), resId(icon.getDrawable()));
        // The menu opens on the share page, and its data parameter decrypts to JSON that carries
        // the logged-in user's id.
        assertTrue(page().toString().startsWith("https://fsdk.example/ShareQR?data="));
        assertEquals(1001, new JSONObject(CyptoUtils.decrypt(page().getQueryParameter("data"))).getInt("userid"));
        String[] entries = {"ycx_ll_income", "ycx_ll_service", "ycx_ll_share"};
        String[] pages = {"/RebateDetail", "/Servicecenter", "/ShareQR"};
        for (int i = 0; i < entries.length; i++) {
            click(MyFloatView.popupWindow.getContentView(), entries[i]);
            assertEquals("https://fsdk.example" + pages[i], page().buildUpon().clearQuery().toString());
        }
        // Waits for the popup to close on its own; the icon then switches to the dimmed image.
        waitFor(() -> !MyFloatView.popupWindow.isShowing());
        assertEquals(ResourceUtil.getDrawableId(app(), "ycx_img_unshow"), resId(icon.getDrawable()));
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(ResourceUtil.getDrawableId(app(), "ycx_img_show"), resId(icon.getDrawable()));
        touch(icon, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(ResourceUtil.getDrawableId(app(), "ycx_img_transparent"), resId(icon.getDrawable()));
        // The next tap closes the popup and leaves the icon on the shown image.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_UP, 5, 5);
        assertFalse(MyFloatView.popupWindow.isShowing());
        assertEquals(ResourceUtil.getDrawableId(app(), "ycx_img_show"), resId(icon.getDrawable()));

        // With no logged-in user, the income entry shows a toast saying the user is not logged in
        // instead of opening a page.
        AppConfig.setUser(null);
        click(MyFloatView.popupWindow.getContentView(), "ycx_ll_income");
        assertEquals("用户未登录", toast());
    }

    @Test
    public void dragSnapsToTheNearerEdge() {
        // Dragging from raw x 300 to 40 ends nearer the left edge, so x snaps to 0. The saved y of
        // 295 is the raw y of 300 minus the local offset of 5.
        touch(icon, MotionEvent.ACTION_DOWN, 300, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 40, 10);
        touch(icon, MotionEvent.ACTION_UP, 40, 10);
        assertEquals(0, icon.params.x);
        assertEquals(0, app().getSharedPreferences("sdk_location", 0).getInt("x", -1));
        assertEquals(295, app().getSharedPreferences("sdk_location", 0).getInt("y", -1));
    }

    @Test
    public void paramUtilReadsThePackagesChannelEntryAndMetaData() throws Exception {
        ApplicationInfo info = app().getApplicationInfo();
        // Replaces the package file with a small zip so the test controls which channel entry it
        // holds.
        File apk = new File(app().getCacheDir(), "game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.closeEntry();
        }
        info.sourceDir = apk.getPath();
        // With no channel entry, fid falls back to 0.
        assertEquals("0", ParamUtil.getFid(app()));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // An entry named cztchannel with fields separated by # supplies fid, sid and tid, in
            // that order.
            zip.putNextEntry(new ZipEntry("META-INF/cztchannel#11#22#33"));
            zip.closeEntry();
        }
        assertEquals("11", ParamUtil.getFid(app()));
        assertEquals("22", ParamUtil.getSid(app()));
        assertEquals("33", ParamUtil.getTid(app()));

        Bundle metaData = new Bundle();
        metaData.putInt("gameid", 42);
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData = metaData;
        // Ids come from the application meta-data, and a missing key gives 0.
        assertEquals(42, ParamUtil.getId(app(), "gameid"));
        assertEquals(0, ParamUtil.getId(app(), "channelid"));
    }
}
