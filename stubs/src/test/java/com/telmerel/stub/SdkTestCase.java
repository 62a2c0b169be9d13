package com.telmerel.stub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against a fresh stand-in server; AsyncTasks run their work at once. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected SdkServer server;
    /** What the recorders were called with: method name, then the first argument if any. */
    protected final List<String> calls = new ArrayList<>();
    protected Object lastArgument;

    @Before
    public void startServer() throws Exception {
        server = SdkServer.start(0);
        System.setProperty("sdk.url", server.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what the main thread has queued up to now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets other threads work, running the main thread's queue, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view with the given id name, found by name as the SDK finds it. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(View root, String name) {
        return (T) root.findViewById(id(name));
    }

    protected static <T extends View> T view(Dialog dialog, String name) {
        return view(dialog.getWindow().getDecorView(), name);
    }

    protected static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    protected static void type(View root, String name, String text) {
        ((TextView) view(root, name)).setText(text);
    }

    protected static void click(View root, String name) {
        view(root, name).performClick();
        idle();
    }

    /** The requests with this protocol number the server got, oldest first. */
    protected List<JSONObject> requests(int protocol) {
        List<JSONObject> list = server.requests();
        list.removeIf(r -> r.optInt("protocol") != protocol);
        return list;
    }

    /** A listener of the given interface that records its calls in {@link #calls}. */
    @SuppressWarnings("unchecked")
    protected <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return type.getSimpleName();
                        default:
                            calls.add(method.getName());
                            lastArgument = args == null ? null : args[0];
                            return null;
                    }
                });
    }

    /** Sets a static field, as a fresh process would have it. */
    protected static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
