/*
 * Tests Manager initialisation from the demo's init button: the pay ways taken from the server,
 * the float service, the update dialog with its download and install, the exit-only update, and
 * the splash that closes by itself. Each test grants overlay permission and clears the MyFloatView
 * singleton before building the activity.
 */
package com.telmerel.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.ceshi.MainActivity;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.MyFloatView;
import com.telmerel.stub.SdkTestCase;
import java.io.File;
import java.security.Permission;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

public class InitTest extends SdkTestCase {
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        setStatic(MyFloatView.class, "instance", null);
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Presses btn_init and returns the newest dialog, which is the update prompt.
     */
    private Dialog init() {
        click(game.getWindow().getDecorView(), "btn_init");
        return dialog();
    }

    @Test
    public void initActivatesShowsTheFloatViewAndDownloadsTheUpdate() throws Exception {
        // Init copies the server's payways value into AppConfig.
        server.data().put("payways", "alipay");
        Dialog update = init();
        assertEquals("alipay", AppConfig.getPayways());
        Intent service = shadowOf(game).getNextStartedService();
        // The test starts the service itself from the intent init requested, so the float view
        // exists.
        Robolectric.buildService(FxService.class, service).create().startCommand(0, 1);
        assertEquals(View.VISIBLE, FxService.mFloatLayout.getVisibility());

        assertEquals("版本更新", ((TextView) view(update, "fuse19_title")).getText().toString());
        assertEquals("发现新版本，请更新", ((TextView) view(update, "fuse19_msg")).getText().toString());
        // A version with a file shows the two-button layout, so the single button is hidden.
        assertEquals(View.GONE, view(update, "fuse19_single_btn").getVisibility());
        click(update.getWindow().getDecorView(), "fuse19_btn_ok");
        assertFalse(update.isShowing());
        Dialog download = dialog();
        // The download runs off the main thread; it has finished once the install activity has
        // been started.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(100, ((ProgressBar) view(download, "update_progress")).getProgress());
        // Progress reaches 100, and the text shows downloaded over total in MB.
        assertEquals("0.29MB/0.29MB", ((TextView) view(download, "update_progress_text")).getText().toString());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent views Update/update.apk under external storage; afterwards the
        // download dialog closes and the game finishes.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Update/update.apk")), install.getData());
        assertFalse(download.isShowing());
        assertTrue(game.isFinishing());
    }

    @Test
    public void anUpdateWithoutAFileOnlyExits() throws Exception {
        // An empty file name leaves only the single button, and pressing it exits the process.
        server.data().getJSONObject("version").put("file", "");
        Dialog update = init();
        assertEquals(View.GONE, view(update, "fuse19_double_btn").getVisibility());
        SecurityManager previous = System.getSecurityManager();
        // This manager allows every permission but turns System.exit into an exception carrying
        // the status, so the test survives the call and can check that the status was 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            view(update, "fuse19_btn_oneok").performClick();
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored even when an assertion fails, so later tests run without the interception.
            System.setSecurityManager(previous);
        }
        assertFalse(update.isShowing());
    }

    @Test
    public void theSplashClosesByItself() {
        click(game.getWindow().getDecorView(), "btn_sp");
        Dialog splash = dialog();
        assertTrue(splash.isShowing());
        // Three seconds of looper time close the splash without any input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isShowing());
    }
}
