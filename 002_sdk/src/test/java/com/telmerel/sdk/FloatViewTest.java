/*
 * Drives the SDK's floating icon under Robolectric. Each test gets a fresh icon from a newly built
 * FxService and sends it synthetic touch events. It then checks the drawable the icon shows, the
 * popup menu it opens, where its window is placed, and which activities the menu entries start.
 * Activation answers come from the stub server's data map, so a test changes what the menu offers
 * by putting a new isShow value and running activation again.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import com.telmerel.sdk.net.ActivateAsyncTask;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.MyFloatView;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.view.AccountActivity;
import com.telmerel.sdk.view.BoutiqueActivity;
import com.telmerel.sdk.view.DialogActivity;
import com.telmerel.sdk.view.GiftActivity;
import com.telmerel.sdk.view.NoticeActivity;
import com.telmerel.stub.SdkTestCase;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

public class FloatViewTest extends SdkTestCase {
    private MyFloatView icon;

    @Before
    public void startService() throws Exception {
        // Overlay permission is granted first so the service is allowed to add the icon's window
        // when it is created.
        ShadowSettings.setCanDrawOverlays(true);
        // Clears the static instance so FxService.mFloatLayout is a view built for this test
        // rather than one left over from an earlier test.
        setStatic(MyFloatView.class, "instance", null);
        // Runs create and then startCommand, the same order a device uses for a started service.
        Robolectric.buildService(FxService.class, new Intent()).create().startCommand(0, 1);
        icon = FxService.mFloatLayout;
        // Activation runs only after the icon exists, so the menu reflects an answer that arrives
        // late; isShow 1 leaves the boutique entry visible.
        activate(1);
    }

    /** The activation answer arrives after the service is built, as on a device. */
    private void activate(int isShow) throws Exception {
        // The stub server answers from this map, so the value has to be set before the task
        // executes.
        server.data().put("isShow", isShow);
        new ActivateAsyncTask(app()).execute();
        // Lets the task's work and result handling finish before callers make their assertions.
        idle();
    }

    /**
     * Compares drawables by the resource id they were created from, because the view's drawable
     * instance differs from any freshly loaded one.
     */
    static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private int drawable(String name) {
        return ResourceUtil.getDrawableId(app(), name);
    }

    /** A touch at screen x/y, the finger at localX inside the icon. */
    static void touch(View view, int action, float x, float y, float localX) {
        // obtain sets the screen coordinates and setLocation then moves the local ones to (localX,
        // 5), so the view sees both where on screen it was touched and where inside itself.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setLocation(localX, 5);
        // Calls onTouchEvent directly, which skips the normal touch dispatch.
        view.onTouchEvent(event);
        idle();
    }

    static void tap(View view, float x, float localX) {
        // A press and release at the same point with no move in between, at a fixed screen y of
        // 300.
        touch(view, MotionEvent.ACTION_DOWN, x, 300, localX);
        touch(view, MotionEvent.ACTION_UP, x, 300, localX);
    }

    @Test
    public void tapOpensTheMenuOnTheIconsSideThenTheIconHidesAtTheEdge() throws Exception {
        // x 5 puts the icon at the left edge of the screen.
        tap(icon, 5, 5);
        assertTrue(icon.popupWindow.isShowing());
        // On the left edge the menu uses the xf_left background.
        assertEquals(drawable("xf_left"), resId(icon.popupWindow.getContentView().getBackground()));
        tap(icon, 5, 5);
        assertFalse(icon.popupWindow.isShowing());
        // Once the menu is closed the icon is expected to switch to left_hide after a delay, so
        // waitFor polls for it rather than asserting right away.
        waitFor(() -> resId(icon.getDrawable()) == drawable("left_hide"));
        // A press alone brings back the normal float_n image before any release.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 300, 5);
        assertEquals(drawable("float_n"), resId(icon.getDrawable()));
        touch(icon, MotionEvent.ACTION_UP, 5, 300, 5);
        // Closes the menu directly so the right-edge tap below starts from a closed menu.
        icon.popupWindow.dismiss();

        int width = app().getResources().getDisplayMetrics().widthPixels;
        // width - 5 puts the icon at the right edge, where the menu is expected to use xf_right.
        tap(icon, width - 5, 5);
        assertEquals(drawable("xf_right"), resId(icon.popupWindow.getContentView().getBackground()));
    }

    @Test
    public void dragSnapsToTheNearerEdgeForTheNextStart() throws Exception {
        int width = app().getResources().getDisplayMetrics().widthPixels;
        // The finger lands 10 px inside the icon, at screen x 20.
        touch(icon, MotionEvent.ACTION_DOWN, 20, 300, 10);
        // The finger is dragged to width - 60, which is nearer the right edge than the left.
        touch(icon, MotionEvent.ACTION_MOVE, width - 60, 400, 10);
        touch(icon, MotionEvent.ACTION_UP, width - 60, 400, 10);
        // params.x snaps to the full screen width rather than staying at the drop point.
        assertEquals(width, icon.params.x);

        setStatic(MyFloatView.class, "instance", null);
        // This service is only created, never started, so any position it uses must come from what
        // the drag left behind.
        Robolectric.buildService(FxService.class, new Intent()).create();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) FxService.mFloatLayout.getLayoutParams();
        assertEquals(width, params.x);
        // 395 is the release y of 400 minus the local y of 5 that touch() sets.
        assertEquals(395, params.y);
    }

    @Test
    public void pauseHidesAndResumeShowsAndRestartsTheTimer() throws Exception {
        // The finger is held on the icon when the game pauses.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 300, 5);
        Manager.onPause();
        assertEquals(View.INVISIBLE, icon.getVisibility());
        Manager.onResume();
        assertEquals(View.VISIBLE, icon.getVisibility());
        // After resume the icon goes back to left_hide, which shows the hide timer runs again.
        waitFor(() -> resId(icon.getDrawable()) == drawable("left_hide"));
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        // Matches entries by index: each menu id opens the screen at the same position, and
        // ll_hide opens DialogActivity.
        Class<?>[] screens = {BoutiqueActivity.class, GiftActivity.class, AccountActivity.class,
                NoticeActivity.class, DialogActivity.class};
        String[] entries = {"ll_boutique", "ll_gift", "ll_account", "ll_notice", "ll_hide"};
        for (int i = 0; i < entries.length; i++) {
            tap(icon, 5, 5);
            click(icon.popupWindow.getContentView(), entries[i]);
            assertFalse(icon.popupWindow.isShowing());
            assertEquals(View.INVISIBLE, icon.getVisibility());
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the start caused by its own click.
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void boutiqueEntryFollowsTheLastActivationAnswer() throws Exception {
        tap(icon, 5, 5);
        View menu = icon.popupWindow.getContentView();
        assertEquals(View.VISIBLE, view(menu, "ll_boutique").getVisibility());
        click(menu, "ll_boutique");
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(BoutiqueActivity.class.getName(), started.getComponent().getClassName());

        // A later answer with isShow 0 overrides the first one.
        activate(0);
        tap(icon, 5, 5);
        // GONE rather than INVISIBLE, so the hidden entry takes up no space in the menu.
        assertEquals(View.GONE, view(icon.popupWindow.getContentView(), "ll_boutique").getVisibility());
    }
}
