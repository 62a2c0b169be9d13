/*
 * Tests the payment flow from Manager.pay through the pay-way list into the card page and the web
 * page. Each child activity is built by hand from the intent its parent started for a result, and
 * returnResult later delivers the child's result back to the parent. The pay ways come from the
 * activation answer, so openPayScreen runs activation before paying. A recorder PayListener shows
 * which callbacks ran.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.listener.PayListener;
import com.telmerel.sdk.utils.CyptoUtils;
import com.telmerel.sdk.view.PayActivity;
import com.telmerel.sdk.view.WebViewActivity;
import com.telmerel.sdk.view.YBPayActivity;
import com.telmerel.sdk.widget.SpinerPopWindow;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.telmerel.stub.SdkTestCase;

public class PayTest extends SdkTestCase {
    private Activity game;
    private PayListener listener;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        listener = recorder(PayListener.class);
        AppConfig.setUser(null);
    }

    private void pay(String orderId) {
        // All arguments are fixed except the order id.
        Manager.pay(game, "s1", 1001, "player08", "android", "game", orderId, "r1", "hero", 6, 10, listener);
    }

    /** Opens the pay screen as Manager.pay started it, after activation gave the pay ways. */
    private PayActivity openPayScreen() throws Exception {
        server.data().put("payways", "alipay,yeepaympay");
        // Activation supplies the two pay ways the pay list shows.
        new com.telmerel.sdk.net.ActivateAsyncTask(game).execute();
        idle();
        pay("order-0001");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("order-0001", intent.getStringExtra("orderId"));
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** Starts the activity the given one started for a result, and returns its controller. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // peek leaves the intent queued so returnResult can take it later.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result the child set back to its parent. */
    private static void returnResult(Activity parent, Activity child) {
        // Takes the request intent off the queue so each result is delivered once.
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        // Delivers the child's result code and data to the parent's result handling.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    @Test
    public void badOrderIdsAreRefused() {
        // An order id containing | is refused with a toast.
        pay("a|b");
        assertEquals("订单格式不正确", toast());
        pay("0123456789012345678901234567890");
        // A 31-character order id is refused too: no screen starts and no listener call is made.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void yeepayCardPayComesBackUnpaid() throws Exception {
        User trial = new User();
        trial.setTry(true);
        AppConfig.setUser(trial);
        PayActivity payScreen = openPayScreen();
        // Opening the pay screen as a trial user shows a toast.
        assertEquals("此账户为试玩登录账户", toast());
        ListView ways = payScreen.findViewById(id("listView"));
        // One row per pay way from "alipay,yeepaympay".
        assertEquals(2, ways.getAdapter().getCount());
        // Position 1 is yeepaympay, which starts YBPayActivity.
        ways.performItemClick(null, 1, 1);

        YBPayActivity yb = next(payScreen, YBPayActivity.class).get();
        click(yb.getWindow().getDecorView(), "iv_choice");
        // iv_choice opens a card picker popup; item 1 is a telecom card, and the text below then
        // shows (5).
        SpinerPopWindow cards = (SpinerPopWindow) shadowOf(app()).getLatestPopupWindow();
        ((ListView) cards.getContentView()).performItemClick(null, 1, 1);
        assertEquals("电信充值卡", ((TextView) yb.findViewById(id("tv_choice"))).getText().toString());
        assertTrue(((TextView) yb.findViewById(id("tv"))).getText().toString().contains("（5）"));
        click(yb.getWindow().getDecorView(), "pay");

        WebViewActivity web = next(yb, WebViewActivity.class).get();
        Uri url = Uri.parse(shadowOf(yb).peekNextStartedActivityForResult().intent.getStringExtra("url"));
        assertEquals("https", url.getScheme());
        // The data query parameter is encrypted JSON that decrypts to the order.
        JSONObject order = new JSONObject(CyptoUtils.decrypt(url.getQueryParameter("data")));
        assertEquals("order-0001", order.getString("cporderid"));
        assertEquals("TELECOM-NET", order.getString("payway"));
        // Each back button finishes its page; results are passed back first from web to yb, then
        // from yb to the pay screen.
        click(web.getWindow().getDecorView(), "black");
        returnResult(yb, web);
        click(yb.getWindow().getDecorView(), "black");
        returnResult(payScreen, yb);
        // Leaving without paying ends in onPayCancel alone, and the pay screen finishes.
        assertEquals("[onPayCancel]", calls.toString());
        assertTrue(payScreen.isFinishing());
    }

    @Test
    public void aPaymentTheTestMarksPaidIsASuccess() throws Exception {
        PayActivity payScreen = openPayScreen();
        ((ListView) payScreen.findViewById(id("listView"))).performItemClick(null, 0, 0);
        WebViewActivity web = next(payScreen, WebViewActivity.class).get();
        WebView page = web.findViewById(id("webView"));
        // Loading the success URL is what marks the payment as paid.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.pay.example/success");
        returnResult(payScreen, web);
        assertEquals("[onPaySuccess]", calls.toString());
    }
}
