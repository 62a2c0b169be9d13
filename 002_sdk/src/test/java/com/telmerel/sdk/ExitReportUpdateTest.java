/*
 * Robolectric tests for exiting, server reports, the update flow and two SDK dialogs, run against
 * the SdkTestCase fake server. Exit needs confirmation, and each report carries its fields. An
 * update file whose checksum matches is downloaded and offered for install; one with another
 * checksum is refused.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.telmerel.sdk.listener.ExitGame;
import com.telmerel.sdk.net.ReportRoleInfo;
import com.telmerel.sdk.net.UpdateManager;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.LoadingDialog;
import com.telmerel.sdk.widget.MyAlertDialog;
import com.telmerel.stub.SdkTestCase;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExitReportUpdateTest extends SdkTestCase {
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted, such as the exit callback or the start of a download.
        idle();
    }

    @Test
    public void exitAsksFirst() {
        Manager.exitGame(game, recorder(ExitGame.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Cancelling calls nothing on the ExitGame recorder.
        assertTrue(calls.isEmpty());

        Manager.exitGame(game, recorder(ExitGame.class));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("[exitGame]", calls.toString());
        // Confirming also stops FxService.
        assertEquals(FxService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void reportsReachTheServer() throws Exception {
        Manager.reportService(game, "", "android");
        idle();
        // An empty server id is refused with a toast.
        assertEquals("区服不能为空", toast());
        Manager.reportService(game, "s2", "android");
        idle();
        // The second recorded 10010 request carries serverid s2.
        assertEquals("s2", requests(10010).get(1).getString("serverid"));

        Map<String, Object> role = new HashMap<>();
        role.put("protocol", 10019);
        role.put("rolename", "hero");
        // Role data sent with protocol 10019 is recorded under that number.
        new ReportRoleInfo(game, role).execute();
        idle();
        assertEquals("hero", requests(10019).get(0).getString("rolename"));
    }

    @Test
    public void anUpdateWithTheRightChecksumIsDownloadedAndOffered() throws Exception {
        UpdateManager.getUpdateManager().checkVersion(game);
        idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，请更新", shadowOf(notice).getMessage().toString());
        press(notice, AlertDialog.BUTTON_POSITIVE);
        Dialog progress = dialog();
        assertEquals("正在下载新版本", ((TextView) view(progress, "dialog_title")).getText().toString());
        // The download runs off the main thread, so the test polls until the install intent
        // appears.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file lands at Update/update.apk on external storage, holding all 300000 bytes.
        assertEquals(300000, new File(Environment.getExternalStorageDirectory(), "Update/update.apk").length());
        assertFalse(progress.isShowing());

        UpdateManager.getUpdateManager().checkVersion(game);
        idle();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Declining the update starts nothing.
        assertNull(shadowOf(game).getNextStartedActivity());

        File apk = new File(Environment.getExternalStorageDirectory(), "Update/update.apk");
        // Deleted so that the next download's completion can be seen from its length.
        apk.delete();
        UpdateManager.getUpdateManager().checkVersion(game);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // runOneTask runs a single queued main-thread task instead of idling everything.
        shadowOf(Looper.getMainLooper()).runOneTask();
        click(dialog().getWindow().getDecorView(), "rightButton");
        waitFor(() -> apk.length() == 300000);
        // The sleep gives the download thread time to finish and post its result, which idle then
        // runs. Even so, no install may follow the rightButton press.
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aOneButtonDialogClosesAndTheLoadingDialogHides() {
        MyAlertDialog alert = MyAlertDialog.getAlertDialog(game, "提示", "内容", "确定", null, null, null);
        alert.show();
        click(alert.getWindow().getDecorView(), "rightButton");
        assertFalse(alert.isShowing());
        LoadingDialog loading = new LoadingDialog(game);
        loading.setVisibility(View.GONE);
        // LoadingDialog.setVisibility acts on the window's decor view.
        assertEquals(View.GONE, loading.getWindow().getDecorView().getVisibility());
    }

    @Test
    public void anUpdateWithAnotherChecksumIsRefused() throws Exception {
        // "0123" can never equal a 32-digit MD5 hex string, so the check must fail.
        server.data().getJSONObject("version").put("filemd5", "0123");
        UpdateManager.getUpdateManager().checkVersion(game);
        idle();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // waitFor is needed because the checksum is compared only after the background download
        // ends.
        waitFor(() -> "更新文件校验码不对".equals(toast()));
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
