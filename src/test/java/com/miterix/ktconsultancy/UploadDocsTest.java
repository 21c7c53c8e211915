package com.miterix.ktconsultancy;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UploadDocsTest extends StandInTest {

    @Test
    public void aPickedFileIsUploadedForTheChosenUser() throws IOException {
        signedInAs("UC101", "Ravi");
        MainActivity activity = openFromMenu(R.id.menu_upload_docs);
        Spinner users = activity.findViewById(R.id.sp_user);
        waitFor(() -> users.getAdapter() != null);
        assertEquals("Ravi Traders", users.getAdapter().getItem(0).toString());
        users.setSelection(1);
        idle();

        activity.findViewById(R.id.btn_pdf).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", picker.getType());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(pickedFile("form16_2025.pdf")));
        ((EditText) activity.findViewById(R.id.edit_message)).setText("Form 16 for 2025-26");
        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast("Your document uploaded successfully");
        assertEquals("", text(activity, R.id.edit_message));
        ShadowToast.reset();
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(pickedAsFileUri("salary_slip.pdf")));
        ((EditText) activity.findViewById(R.id.edit_message)).setText("Salary slip");
        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast("Your document uploaded successfully");

        OtherDocsActivity docs = open(OtherDocsActivity.class, "12", "Ravi Kumar HUF");
        RecyclerView list = docs.findViewById(R.id.recycle_other_docs);
        assertEquals("Form 16 for 2025-26", text(row(list, 1), R.id.txt_username));
        assertEquals("Salary slip", text(row(list, 2), R.id.txt_username));
    }

    @Test
    public void emptyDetailsNoFileOrNoUserAreRefused() throws IOException {
        // a client with no users yet
        signedInAs("UC103", "Anil");
        MainActivity activity = openFromMenu(R.id.menu_upload_docs);
        waitForToast(activity.getString(R.string.no_record));
        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast("Please enter document details");
        ((EditText) activity.findViewById(R.id.edit_message)).setText("Form 16");
        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast("Please upload any one document");

        activity.findViewById(R.id.btn_pdf).performClick();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(pickedFile("form16_2025.pdf")));
        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast("Please select user");
    }
}
