/*
 * Starts the app under Robolectric and checks that push registration has already happened, that
 * ll_4 starts hidden and that every input field and button starts visible. It then prints the
 * visible view tree, so the start screen can be read from the test output.
 */
package com.telmerel.sdk.ceshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.telmerel.stub.SdkTestCase;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start: OnlyApplication, then MainActivity, against the stand-in server. Run alone
 * (README) it prints what the screen shows.
 */
public class AppStartTest extends SdkTestCase {

    /**
     * Walks the tree depth first, adding two spaces of indent per level. A view that is not
     * VISIBLE is skipped together with all its children, so a hidden group prints nothing.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextView subclasses, so they print too. When the text is
        // empty, the hint is printed after it, as in: EditText "" hint "...".
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText()
                    + "\"" + (text.getText().length() == 0 ? " hint \"" + text.getHint() + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void theAppStartsWithItsFieldsAndButtons() {
        // No activity exists yet at this point, so the push service must have been registered
        // while the application started.
        assertTrue(PushServiceFactory.getCloudPushService().isRegistered());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_4).getVisibility());
        int[] shown = {R.id.et_aid, R.id.et_pid, R.id.et_gameid, R.id.et_channelid, R.id.et_sbid,
                R.id.btn_set, R.id.btn_init, R.id.btn_sp, R.id.btn_login, R.id.btn_pay, R.id.btn_exit,
                R.id.btn_js, R.id.btn_createRole, R.id.btn_into, R.id.btn_change, R.id.btn_exitSub};
        for (int id : shown) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // Prints a heading line with the activity title and the server URL the app talks to.
        System.out.println("== " + activity.getTitle() + " (server " + server.url() + ")");
        print(activity.getWindow().getDecorView(), "");
    }
}
