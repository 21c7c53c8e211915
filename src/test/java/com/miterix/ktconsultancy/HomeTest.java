/*
 * Checks Home as MainActivity first shows it for one user: greeting, today's date, total due, and
 * the notification list newest first with a detail dialog. A second user, whose due call is
 * rejected, gets a toast and a list that is never given an adapter.
 */
package com.miterix.ktconsultancy;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends StandInTest {

    @Test
    public void homeShowsGreetingDateTotalDueAndNotificationsNewestFirst() {
        signedInAs("UC101", "Ravi");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycle_users);

        android.view.View newest = row(list, 0);
        assertEquals("Home", text(activity, R.id.tool_title));
        assertEquals("Hello Ravi", text(activity, R.id.txt_username));
        // The expected date is formatted at assertion time in the default locale, so it tracks the
        // current day.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), text(activity, R.id.txt_date));
        assertEquals("INR 4000/-", text(activity, R.id.txt_due_amount));
        // Two notifications, with the newest at row 0.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("GST return due", text(newest, R.id.txt_username));
        assertEquals("Documents received", text(row(list, 1), R.id.txt_username));

        // Tapping a row's linear_info shows the full description under its title.
        newest.findViewById(R.id.linear_info).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GST return due", shadowOf(dialog).getTitle().toString());
        assertEquals("Please approve GSTR-3B for March before 20 April.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aRejectedDueCallLoadsNoNotifications() {
        signedInAs("UC999", "Nobody");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // For UC999 the due call is refused with something_wrong.
        waitForToast(activity.getString(R.string.something_wrong));
        RecyclerView list = activity.findViewById(R.id.recycle_users);
        // No adapter means the notifications were never loaded once the due call failed.
        assertNull(list.getAdapter());
        assertEquals("", text(activity, R.id.txt_due_amount));
    }
}
