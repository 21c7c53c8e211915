package com.miterix.ktconsultancy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.miterix.utils.AppConstant;
import com.miterix.utils.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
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
    protected static final String AUTHORITY = "com.miterix.ktconsultancy.provider";
    protected final ByteArrayOutputStream console = new ByteArrayOutputStream();
    protected StubServer stub;
    protected Application app;

    @Before
    public void startStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test has its own external storage, while FileProvider keeps the roots it first
        // read for the whole run.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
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
            idle();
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

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row of a list once the reply has filled it and it is laid out. */
    protected static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A file in external storage, as a picker hands it on: a content URI of the app's FileProvider. */
    protected Uri pickedFile(String name) throws IOException {
        return FileProvider.getUriForFile(app, AUTHORITY, file("Documents", name));
    }

    /** A file in external storage as some pickers hand it on: a file URI, whose type no provider names. */
    protected static Uri pickedAsFileUri(String name) throws IOException {
        return Uri.fromFile(file("Documents", name));
    }

    /** A file that stands in the public Downloads folder, where the screens save documents. */
    protected static File downloaded(String name) throws IOException {
        return file(Environment.DIRECTORY_DOWNLOADS, name);
    }

    /** Where the stand-in serves a document file. */
    protected static Uri fileUrl(String name) {
        return Uri.parse(AppConstant.BASE_URL + "files/" + name);
    }

    /** The FileProvider URI the screens hand on for a file in Downloads. */
    protected static Uri inDownloads(String name) {
        return Uri.parse("content://" + AUTHORITY + "/external_files/Download/" + name);
    }

    private static File file(String folder, String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), ("content of " + name).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Robolectric's DownloadManager numbers the requests from 0. */
    protected ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Delivers a finished download as a device does: to the receivers registered for it, each
     * handed the activity that registered it.
     */
    protected void downloadComplete(Activity activity, long id) {
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(done)) {
            receiver.onReceive(activity, done);
        }
    }

    /** Opens one of the screens that UsersFragment and the dashboard hand a user's sub_id and fname. */
    protected <T extends Activity> T open(Class<T> screen, String subId, String fname) {
        Intent intent = new Intent(app, screen).putExtra("sub_id", subId).putExtra("fname", fname);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Picks an item of the main screen's options menu, as a tap on it does. */
    protected static MainActivity openFromMenu(int itemId) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
