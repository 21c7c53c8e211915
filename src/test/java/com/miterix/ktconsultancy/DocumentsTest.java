/*
 * Checks the three document list screens against StubServer data. It covers row titles and types,
 * the empty-list message, and how fee_status, allow_download and the storage permission decide
 * whether a tap fetches through DownloadManager, asks for permission or opens a file already in
 * Downloads. Download requests are read by index from 0, so the order of clicks fixes which URL
 * each index holds. The last test shows that a completion is acted on only for the most recent
 * request id.
 */
package com.miterix.ktconsultancy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GstActivity, ItrActivity and RocActivity each hold their own copy of these rules. */
public class DocumentsTest extends StandInTest {

    @Test
    public void gstItrAndRocListTitleAndTypePerRow() {
        signedInAs("UC101", "Ravi");
        // Each entry gives the screen class, the list id, the toolbar title, and the first row's
        // title and type; RocActivity's list uses R.id.recycle_itr.
        Object[][] screens = {
                {GstActivity.class, R.id.recycle_gst, "GST DOCUMENTS", "GSTR-3B March", "Monthly return"},
                {ItrActivity.class, R.id.recycle_itr, "ITR DOCUMENTS", "ITR-V 2025-26", "Acknowledgement"},
                {RocActivity.class, R.id.recycle_itr, "ROC DOCUMENTS", "Form MGT-7", "Annual return"}};
        for (Object[] screen : screens) {
            Activity activity = open((Class<? extends Activity>) screen[0], "11", "Ravi Traders");
            View first = row((RecyclerView) activity.findViewById((Integer) screen[1]), 0);
            // The toolbar shows a fixed title per screen, not the "Ravi Traders" passed to open.
            assertEquals(screen[2], text(activity, R.id.tool_title));
            // A row shows its title in txt_username and its type in txt_useremail.
            assertEquals(screen[3], text(first, R.id.txt_username));
            assertEquals(screen[4], text(first, R.id.txt_useremail));
        }
    }

    @Test
    public void anEmptyListShowsNoRecord() {
        signedInAs("UC102", "Meera");
        GstActivity activity = open(GstActivity.class, "21", "Meera Textiles");
        // The list loads asynchronously, so the test polls until the no_record text shows for sub
        // "21".
        waitFor(() -> text(activity, R.id.txt_no_record).equals(activity.getString(R.string.no_record)));
    }

    @Test
    public void feeStatusAllowDownloadAndPermissionGateTheDownload() {
        signedInAs("UC101", "Ravi");
        GstActivity activity = open(GstActivity.class, "11", "Ravi Traders");
        RecyclerView list = activity.findViewById(R.id.recycle_gst);

        // fee_status no, allow_download no
        row(list, 1).findViewById(R.id.txt_download).performClick();
        // With both flags "no", the tap only toasts this refusal and queues nothing.
        assertEquals("Please contact to CA", ShadowToast.getTextOfLatestToast());
        // fee_status yes, no storage permission: it is asked for, and nothing is fetched
        View paid = row(list, 2);
        // A paid row hides its type line.
        assertEquals(View.GONE, paid.findViewById(R.id.txt_useremail).getVisibility());
        paid.findViewById(R.id.txt_download).performClick();
        // Without permission, the paid row's tap first shows a "Please wait..." dialog. Pressing
        // its negative button leads, once the looper runs, to the storage permission request.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please wait...", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Asking for permission must not also queue a download.
        assertEquals(0, downloads().getRequestCount());
        // fee_status no, allow_download yes, no storage permission: it is asked for too
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        row(list, 0).findViewById(R.id.txt_download).performClick();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(0, downloads().getRequestCount());

        // both once permission is there
        grantStorage();
        row(list, 0).findViewById(R.id.txt_download).performClick();
        // With permission, the allow_download row queues a download and toasts download_progress.
        assertEquals(activity.getString(R.string.download_progress), ShadowToast.getTextOfLatestToast());
        paid.findViewById(R.id.txt_download).performClick();
        // Two requests, indexed in click order: index 0 is row 0's file and index 1 is the paid
        // row's.
        assertEquals(2, downloads().getRequestCount());
        assertEquals(fileUrl("gstr3b_march.pdf"), shadowOf(downloads().getRequest(0)).getUri());
        assertEquals(fileUrl("gst_registration.pdf"), shadowOf(downloads().getRequest(1)).getUri());
    }

    @Test
    public void aFileAlreadyInDownloadsIsViewedOrSharedAtOnce() throws IOException {
        signedInAs("UC101", "Ravi");
        downloaded("itrv_2025.pdf");
        // Where the file already sits in Downloads; every later open or share must use this Uri.
        Uri uri = inDownloads("itrv_2025.pdf");
        ItrActivity activity = open(ItrActivity.class, "11", "Ravi Traders");
        View row = row((RecyclerView) activity.findViewById(R.id.recycle_itr), 0);
        // fee_status no, allow_download yes: without storage permission it is only asked for
        row.findViewById(R.id.txt_view).performClick();
        // Without permission, the view tap only asks for storage.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNotEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        grantStorage();
        row.findViewById(R.id.txt_view).performClick();
        // With permission, the existing file opens at once as a PDF. The read grant flag lets the
        // viewing app open the Uri.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        row.findViewById(R.id.txt_share).performClick();
        // Share wraps an ACTION_SEND carrying the same Uri in a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        row.findViewById(R.id.txt_download).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // For a file already present, the download dialog's positive button opens it and queues
        // nothing.
        assertEquals(uri, shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void onlyTheLatestDownloadsCompletionOffersView() throws IOException {
        signedInAs("UC101", "Ravi");
        RocActivity activity = open(RocActivity.class, "11", "Ravi Traders");
        View row = row((RecyclerView) activity.findViewById(R.id.recycle_itr), 1);
        // fee_status no, allow_download yes: nothing is fetched without storage permission
        row.findViewById(R.id.txt_share).performClick();
        // Without permission, share fetches nothing.
        assertEquals(0, downloads().getRequestCount());
        grantStorage();
        row.findViewById(R.id.txt_download).performClick();
        // Download and then view on the same missing file each queue a request, ids 0 and 1.
        row.findViewById(R.id.txt_view).performClick();
        for (long id = 0; id <= 1; id++) {
            // Marking both successful means a completion for either id would find a finished
            // download.
            shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }

        Dialog before = ShadowDialog.getLatestDialog();
        downloadComplete(activity, 0);
        // The completion for id 0 opens no dialog, because id 1 is now the latest request.
        assertSame(before, ShadowDialog.getLatestDialog());

        downloadComplete(activity, 1);
        AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_complate), shadowOf(done).getTitle().toString());
        // The file is placed before the positive button is pressed, so the view intent can point
        // at it.
        downloaded("aoc4_2025.pdf");
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(inDownloads("aoc4_2025.pdf"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
