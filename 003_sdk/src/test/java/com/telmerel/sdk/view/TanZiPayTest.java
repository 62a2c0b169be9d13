/*
 * Covers the pay screen: opening it from Manager.pay or the demo's pay button, picking Alipay,
 * WeChat, UnionPay or balance, and the result each one gives. The paid flags on PayTask and
 * PayActivity decide whether those payments answer paid, and unpaid() resets both after every
 * test. PayListener calls are recorded in calls, and each test checks that exactly one result
 * callback is made however many ways the player leaves.
 */
package com.telmerel.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.activity.H5PayActivity;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.PayTypeBean;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.ceshi.MainActivity;
import com.telmerel.sdk.listener.PayListener;
import com.telmerel.stub.SdkTestCase;
import com.unionpay.uppay.PayActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TanZiPayTest extends SdkTestCase {
    private MainActivity game;
    private TanZiPayActivity pay;
    private View screen;

    @Before
    public void setUp() {
        User user = new User();
        user.setId(1001);
        user.setLoginname("player17");
        AppConfig.setUser(user);
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void unpaid() {
        PayTask.setPaid(false);
        PayActivity.setPaid(false);
    }

    /**
     * Starts a payment for order "order-2", builds TanZiPayActivity from the intent Manager.pay
     * started, and keeps its view tree in screen.
     */
    private void open() {
        Manager.pay(game, "order-2", "3", "瘦西湖", "10033", "轩辕丘", "15", "工会名称", "12", "60元宝",
                "60元宝送30元宝", 10, "6", "扩展参数", recorder(PayListener.class));
        Intent intent = shadowOf(game).getNextStartedActivity();
        pay = Robolectric.buildActivity(TanZiPayActivity.class, intent).setup().get();
        screen = pay.getWindow().getDecorView();
    }

    private String text(String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** Picks the pay type with the given code and presses 确定. */
    private void payWith(String code) {
        // Clicks every item whose type matches, then 确定; an unknown code confirms whatever is
        // already selected.
        ListView types = (ListView) view(screen, "ycx_listView");
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (code.equals(((PayTypeBean) types.getAdapter().getItem(i)).getType())) {
                types.performItemClick(null, i, i);
            }
        }
        click(screen, "ycx_tv_confirm");
    }

    @Test
    public void thePayScreenShowsTheOrderTypesAndBalance() {
        // Opens through the demo's own pay button, whose order asks for 1元.
        click(game.getWindow().getDecorView(), "btn_pay");
        pay = Robolectric.buildActivity(TanZiPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        screen = pay.getWindow().getDecorView();
        assertEquals("player17", text("ycx_tv_account"));
        assertEquals("60元宝", text("ycx_tv_gamemoney"));
        assertEquals("需付: 1元", text("ycx_tv_pay_text"));
        assertEquals("余额支付 (剩余：0)", text("ycx_tv_payname"));
        ListView types = (ListView) view(screen, "ycx_listView");
        // Four pay types are listed, and the first has id "2".
        assertEquals(4, types.getAdapter().getCount());
        assertEquals("2", ((PayTypeBean) types.getAdapter().getItem(0)).getId());
    }

    @Test
    public void alipayAnswersUnpaidAndNoWayBackCancelsAgain() throws Exception {
        open();
        payWith("alipay");
        // The Alipay order request 10011 carries the game's order id.
        assertTrue(requests(10011).get(0).getString("cporderid").equals("order-2"));
        // The result page appears only after the payment call returns, so the test waits for it.
        waitFor(() -> view(screen, "ycx_layout_pay_success").getVisibility() == View.VISIBLE);
        assertEquals("支付失败!充值未完成!", text("ycx_tv_paytitle"));
        // Three ways out (back to game, the back area and the back key) still give a single
        // onPayCancel.
        click(screen, "ycx_btn_backgame");
        click(screen, "ycx_ll_black");
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("[onPayCancel]", calls.toString());
    }

    @Test
    public void alipayMarkedPaidByTheTestSucceeds() throws Exception {
        // Set before open so that the Alipay call answers paid.
        PayTask.setPaid(true);
        open();
        payWith("alipay");
        waitFor(() -> calls.contains("onPaySuccess"));
        assertEquals("支付成功！已充值完成！", text("ycx_tv_paytitle"));
        click(screen, "ycx_btn_backgame");
        assertEquals("[onPaySuccess]", calls.toString());
    }

    @Test
    public void wechatAnswersUnpaid() throws Exception {
        open();
        payWith("wxpay");
        assertEquals(1, requests(10013).size());
        // WeChat starts H5PayActivity for a result. The test drives both activities, so it hands
        // that activity's result back to the pay screen itself.
        Intent wx = shadowOf(pay).getNextStartedActivityForResult().intent;
        H5PayActivity page = Robolectric.buildActivity(H5PayActivity.class, wx).setup().get();
        shadowOf(pay).receiveResult(wx, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
        assertEquals("支付失败!充值未完成!", text("ycx_tv_paytitle"));
        assertEquals("[onPayCancel]", calls.toString());
    }

    @Test
    public void unionPayAnswersUnpaidUnlessTheTestSetsItPaid() {
        // Runs unpaid, then paid. Requests accumulate over the loop, so the 10012 count is 1 and
        // then 2.
        for (boolean paid : new boolean[] {false, true}) {
            PayActivity.setPaid(paid);
            open();
            payWith("upmp");
            Intent plugin = shadowOf(pay).getNextStartedActivityForResult().intent;
            assertEquals(paid ? 2 : 1, requests(10012).size());
            // The plugin's tn ends with the order id, and mode is "00".
            assertTrue(plugin.getStringExtra("tn").endsWith("order-2"));
            assertEquals("00", plugin.getStringExtra("mode"));
            PayActivity page = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
            shadowOf(pay).receiveResult(plugin, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            idle();
            assertEquals(paid ? "支付成功！已充值完成！" : "支付失败!充值未完成!", text("ycx_tv_paytitle"));
        }
        // One callback per run, in run order.
        assertEquals("[onPayCancel, onPaySuccess]", calls.toString());
    }

    @Test
    public void balancePayIsRefused() {
        open();
        payWith("19youcoin");
        // Balance pay posts 10021 and, with a balance of 0, is refused with a toast.
        assertEquals(1, requests(10021).size());
        assertEquals("余额不足，支付失败", toast());
        click(screen, "ycx_btn_backgame");
        assertEquals("[onPayCancel]", calls.toString());
    }
}
