/*
 * Covers a client's documents in OtherDocsActivity and the office's documents in ImpDocsFragment,
 * reached through MainActivity's menu. Storage is granted first in both tests, so taps go straight
 * to DownloadManager or to a file already in Downloads.
 */
package com.miterix.ktconsultancy;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A user's important documents (OtherDocsActivity) and the office's own (ImpDocsFragment). */
public class ImportantDocsTest extends StandInTest {

    @Test
    public void aUsersImportantDocumentsShowTheirDetailsAndDownload() {
        signedInAs("UC101", "Ravi");
        grantStorage();
        OtherDocsActivity activity = open(OtherDocsActivity.class, "11", "Ravi Traders");
        View first = row((RecyclerView) activity.findViewById(R.id.recycle_other_docs), 0);
        // The toolbar title is fixed, and the detail line under each title is hidden.
        assertEquals("IMP DOCUMENTS", text(activity, R.id.tool_title));
        assertEquals("Partnership deed", text(first, R.id.txt_username));
        assertEquals(View.GONE, first.findViewById(R.id.txt_useremail).getVisibility());

        first.findViewById(R.id.txt_download).performClick();
        assertEquals(activity.getString(R.string.download_progress), ShadowToast.getTextOfLatestToast());
        // The tap queues request 0 for the row's file URL and toasts download_progress.
        assertEquals(fileUrl("partnership_deed.pdf"), shadowOf(downloads().getRequest(0)).getUri());
    }

    @Test
    public void theOfficesDocumentsDownloadOrOfferViewWhenAlreadyThere() throws IOException {
        signedInAs("UC102", "Meera");
        grantStorage();
        MainActivity activity = openFromMenu(R.id.menu_imp_docs);
        RecyclerView list = activity.findViewById(R.id.recycle_other_docs);
        View first = row(list, 0);
        // "Imp Docs" is the menu item's title, which MainActivity.show puts on the toolbar.
        assertEquals("Imp Docs", text(activity, R.id.tool_title));
        assertEquals("Office holidays 2026", text(first, R.id.txt_username));

        // On this screen the whole row, linear_user, starts the download.
        first.findViewById(R.id.linear_user).performClick();
        assertEquals(fileUrl("office_holidays_2026.pdf"), shadowOf(downloads().getRequest(0)).getUri());
        shadowOf(downloads().getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Request 0 is marked successful before its completion is delivered, so the completion
        // dialog appears.
        downloadComplete(activity, 0);
        // The file is placed before the positive button is pressed, so the view intent can find
        // it.
        downloaded("office_holidays_2026.pdf");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(inDownloads("office_holidays_2026.pdf"), shadowOf(activity).getNextStartedActivity().getData());

        downloaded("itr_checklist.pdf");
        row(list, 1).findViewById(R.id.linear_user).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(inDownloads("itr_checklist.pdf"), view.getData());
        // Row 1's file was already in Downloads, so only row 0's request was ever queued.
        assertEquals(1, downloads().getRequestCount());
    }
}
