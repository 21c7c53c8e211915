package com.miterix.ktconsultancy;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miterix.utils.AppConstant;
import com.miterix.utils.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the stand-in server of stubs/, started
 * in-process on a free port with its console captured, and AppConstant pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected final ByteArrayOutputStream console = new ByteArrayOutputStream();
    protected StubServer stub;
    protected Application app;

    @Before
    public void startStandIn() throws IOException {
        app = RuntimeEnvironment.getApplication();
        stub = new StubServer(Paths.get("stubs"), new PrintStream(console, true));
        AppConstant.BASE_URL = "http://127.0.0.1:" + stub.start(0) + "/";
    }

    @After
    public void stopStandIn() {
        stub.stop();
    }

    protected void signedInAs(String usercode, String firstName) {
        SharedPrefUtil prefs = new SharedPrefUtil(app);
        prefs.putString("USERCODE", usercode);
        prefs.putString("FIRST_NAME", firstName);
    }

    /** Runs the main looper, where the app's callbacks arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row of a list once the reply has filled it and it is laid out. */
    protected static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
