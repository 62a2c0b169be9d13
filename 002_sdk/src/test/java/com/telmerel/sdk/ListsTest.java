/*
 * Tests the three paged list screens (games, gifts and notices) against the stub server. Counts
 * are read from the adapter minus one footer row, and a further page is fetched when the list is
 * scrolled to that footer and goes idle. requests(protocol) shows what each screen sent to the
 * server. Further tests cover the download service started from a game row, the login check and
 * clipboard copy for gift codes, and how a list behaves when a later page fails or the server
 * comes back.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.down.DownloadFileService;
import com.telmerel.sdk.view.BoutiqueActivity;
import com.telmerel.sdk.view.GiftActivity;
import com.telmerel.sdk.view.NoticeActivity;
import com.telmerel.sdk.view.WebViewActivity;
import com.telmerel.stub.SdkServer;
import com.telmerel.stub.SdkTestCase;
import java.io.File;
import java.util.Collections;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ListsTest extends SdkTestCase {

    static ListView list(android.app.Activity activity) {
        // Every screen here finds its list by the resource name listView.
        return activity.findViewById(id("listView"));
    }

    /** Scrolls to the list's footer and lets it settle, as a user at the end of the list does. */
    static void scrollToEnd(ListView lv) {
        // The last position is the footer row.
        lv.setSelection(lv.getCount() - 1);
        // Gives the list a fixed 480x800 size and lays it out, so the selection is placed as it
        // would be on a screen.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        // Robolectric does not scroll by itself, so the screen's own scroll listener is called
        // with an idle state; that call is what asks for the next page.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    @Test
    public void gamesArePagedAndDownloadedOneAtATime() throws Exception {
        BoutiqueActivity activity = Robolectric.buildActivity(BoutiqueActivity.class).setup().get();
        ListView lv = list(activity);
        // The first page fills 10 rows; the extra adapter item is the footer.
        assertEquals(10, lv.getAdapter().getCount() - 1);
        scrollToEnd(lv);
        // The second 10014 request asks for pageIndex 2.
        assertEquals(2, requests(10014).get(1).getInt("pageIndex"));
        // The second page adds only 2 rows, for a total of 12.
        assertEquals(12, lv.getAdapter().getCount() - 1);
        scrollToEnd(lv);
        // Scrolling to the end again sends no third request after the short page, so the request
        // count stays at 2.
        assertEquals(2, requests(10014).size());

        // Builds a row outside the list so its buttons can be clicked.
        View row = lv.getAdapter().getView(0, null, lv);
        click(row, "down");
        assertEquals("开启下载", toast());
        // The service intent the activity started is built and run here by hand.
        Intent download = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(DownloadFileService.class, download).create().startCommand(0, 1);
        waitFor(() -> "游戏1下载完成".equals(toast()));
        // The downloaded file is 100000 bytes, the size the stub server serves for game1.
        assertEquals(100000, new File(Environment.getExternalStorageDirectory(), "Download/game1.apk").length());

        // Makes ActivityManager report DownloadFileService as running, so the next click finds a
        // download already in progress.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), DownloadFileService.class);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        click(row, "down");
        assertEquals("已有下载任务,请稍后点击下载", toast());
    }

    @Test
    public void giftCodeNeedsALoginAndCanBeCopied() throws Exception {
        // The gift list is opened with nobody logged in.
        AppConfig.setUser(null);
        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class).setup().get();
        ListView lv = list(activity);
        assertEquals(10, lv.getAdapter().getCount() - 1);
        scrollToEnd(lv);
        assertEquals(12, lv.getAdapter().getCount() - 1);
        View row = lv.getAdapter().getView(2, null, lv);
        click(row, "receive");
        assertEquals("请您先登录再点击领取", toast());
        // No 10017 request is sent while logged out.
        assertTrue(requests(10017).isEmpty());

        server.addAccount("player07", "abc123");
        User user = new User();
        user.setId(1001);
        AppConfig.setUser(user);
        click(row, "receive");
        // The third row claims card 3.
        assertEquals(3, requests(10017).get(0).getInt("cardid"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("礼包3", shadowOf(dialog).getTitle().toString());
        String code = shadowOf(dialog).getMessage().toString();
        // Pressing the positive button copies the code shown in the dialog to the clipboard.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Service.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getText().toString());
        assertEquals("复制成功", toast());
    }

    @Test
    public void aLaterPageThatFailsOrIsEmptyKeepsTheList() throws Exception {
        JSONArray notices = server.data().getJSONArray("notices");
        // Pads the notices to 10 by repeating the first one, so the notice list also asks for a
        // further page.
        while (notices.length() < 10) {
            notices.put(notices.get(0));
        }
        ListView[] lists = {list(Robolectric.buildActivity(BoutiqueActivity.class).setup().get()),
                list(Robolectric.buildActivity(GiftActivity.class).setup().get()),
                list(Robolectric.buildActivity(NoticeActivity.class).setup().get())};
        // Stopping the server makes every further page load fail.
        server.stop();
        for (ListView lv : lists) {
            scrollToEnd(lv);
            assertEquals(View.VISIBLE, lv.getVisibility());
            // After a failed load the list stays visible and its tag stays at 1.
            assertEquals(1, lv.getTag());
        }
        server = SdkServer.start(0);
        // Points the sdk.url system property at the restarted server's address.
        System.setProperty("sdk.url", server.url());
        scrollToEnd(lists[0]);
        // The games list recovers and adds the 2 rows of the second page.
        assertEquals(12, lists[0].getAdapter().getCount() - 1);
        scrollToEnd(lists[2]);
        assertEquals(View.VISIBLE, lists[2].getVisibility());
        // After the notices list loads with the server back, it is still visible and its tag has
        // moved from 1 to 3.
        assertEquals(3, lists[2].getTag());
    }

    @Test
    public void noticeOpensItsPage() {
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView lv = list(activity);
        assertEquals(3, lv.getAdapter().getCount() - 1);
        // Position 1 is the second notice.
        lv.performItemClick(null, 1, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("公告2", page.getStringExtra("name"));
        // The page URL is the server base joined with the notice's file path.
        assertEquals(server.base() + "/files/notice2.html", page.getStringExtra("url"));
    }
}
