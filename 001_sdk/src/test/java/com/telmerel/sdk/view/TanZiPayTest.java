/*
 * Robolectric test of the UnionPay path. Paying through Manager opens TanZiPayActivity. Choosing
 * the upmp type and confirming starts the plugin activity for a result. An unpaid result then
 * shows the failure title and reports a cancel.
 */
package com.telmerel.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.PayTypeBean;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.listener.PayListener;
import com.telmerel.stub.SdkTestCase;
import com.unionpay.uppay.PayActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TanZiPayTest extends SdkTestCase {

    @Test
    public void unionPayOpensThePluginDeclaredInTheManifestAndComesBackUnpaid() {
        // Makes Robolectric fail when starting an activity the manifest does not declare, so
        // launching the plugin also checks its manifest entry.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        User user = new User();
        user.setId(1001);
        AppConfig.setUser(user);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Manager.pay(game, "order-3", "3", "瘦西湖", "10033", "轩辕丘", "15", "工会名称", "12", "60元宝",
                "60元宝送30元宝", 10, "6", "扩展参数", recorder(PayListener.class));
        TanZiPayActivity pay = Robolectric.buildActivity(TanZiPayActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        View screen = pay.getWindow().getDecorView();
        ListView types = (ListView) view(screen, "ycx_listView");
        // Finds the row whose type is upmp instead of relying on its position in the list.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if ("upmp".equals(((PayTypeBean) types.getAdapter().getItem(i)).getType())) {
                types.performItemClick(null, i, i);
            }
        }
        click(screen, "ycx_tv_confirm");
        Intent plugin = shadowOf(pay).getNextStartedActivityForResult().intent;
        // Runs the plugin page and hands whatever result it sets back to the pay activity, as the
        // system would.
        PayActivity page = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
        shadowOf(pay).receiveResult(plugin, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
        assertEquals("支付失败!充值未完成!", ((TextView) view(screen, "ycx_tv_paytitle")).getText().toString());
        // calls records the listener methods reached through the recorder; the unpaid result
        // produces onPayCancel and nothing else.
        assertEquals("[onPayCancel]", calls.toString());
    }
}
