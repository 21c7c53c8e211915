/*
 * Drives GstItrActivity against StubServer data in two tests. One checks the header values and
 * that each of four buttons starts its screen with the same sub_id and fname extras. The other
 * uploads through the picker and title dialog, then reads the result back in OtherDocsActivity.
 * The upload helper follows the dashboard's order: tap, answer the GET_CONTENT request with a Uri,
 * then fill and confirm the dialog.
 */
package com.miterix.ktconsultancy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends StandInTest {

    @Test
    public void dashboardShowsTheUsersDueAndOpensItsLists() {
        signedInAs("UC101", "Ravi");
        GstItrActivity dashboard = open(GstItrActivity.class, "12", "Ravi Kumar HUF");
        // The due amount arrives by an asynchronous call, so the test polls until the text reads
        // "INR 2500/-" before checking anything else.
        waitFor(() -> text(dashboard, R.id.txt_due_amount).equals("INR 2500/-"));
        // The toolbar shows the second value given to open, while the greeting uses the first name
        // given to signedInAs.
        assertEquals("Ravi Kumar HUF", text(dashboard, R.id.tool_title));
        assertEquals("Hello Ravi", text(dashboard, R.id.txt_username));

        // The two arrays pair up by index: the button at i must start the screen at i.
        int[] buttons = {R.id.btn_gst, R.id.btn_itr, R.id.btn_roc, R.id.btn_other_docs};
        Class<?>[] screens = {GstActivity.class, ItrActivity.class, RocActivity.class, OtherDocsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen started by its own click.
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("12", next.getStringExtra("sub_id"));
            assertEquals("Ravi Kumar HUF", next.getStringExtra("fname"));
        }
    }

    /**
     * Finds the first EditText in the tree by type, depth first, and returns null when there is
     * none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // For a view that is not a ViewGroup the loop condition fails at once, so leaves end the
        // search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps Upload, picks the file and types the title into the dialog that follows. */
    private void upload(GstItrActivity dashboard, Uri file, String title) {
        dashboard.findViewById(R.id.btn_upload_docs).performClick();
        ShadowActivity shadow = shadowOf(dashboard);
        // Asserting ACTION_GET_CONTENT proves the Upload tap asked for a picker before the test
        // answers it.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // receiveResult hands the picked Uri back as RESULT_OK data, which is what makes the title
        // dialog appear.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        editText(dialog.getWindow().getDecorView()).setText(title);
        // The positive button submits the title typed above.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aTitledUploadIsStoredAndABlankTitleIsRefused() throws IOException {
        signedInAs("UC101", "Ravi");
        GstItrActivity dashboard = open(GstItrActivity.class, "12", "Ravi Kumar HUF");
        Uri file = pickedFile("bank_statement.pdf");

        // An all-space title must be refused with this toast instead of being uploaded.
        upload(dashboard, file, "   ");
        waitForToast("Please enter valid address");
        upload(dashboard, file, "Bank statement");
        waitForToast("Success");
        // Clearing the toasts stops the next wait from being satisfied by the first "Success".
        ShadowToast.reset();
        upload(dashboard, pickedAsFileUri("salary_slip.pdf"), "Salary slip");
        waitForToast("Success");

        OtherDocsActivity docs = open(OtherDocsActivity.class, "12", "Ravi Kumar HUF");
        RecyclerView list = docs.findViewById(R.id.recycle_other_docs);
        assertEquals("Bank statement", text(row(list, 1), R.id.txt_username));
        assertEquals("Salary slip", text(row(list, 2), R.id.txt_username));
        // Three rows, with the two titles at rows 1 and 2, mean one entry sits at row 0 and the
        // refused blank upload added none.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
