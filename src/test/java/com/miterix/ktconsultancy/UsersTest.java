package com.miterix.ktconsultancy;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miterix.utils.AppConstant;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UsersTest extends StandInTest {

    @Test
    public void usersAreListedAndATapOpensThatUsersDashboard() {
        signedInAs("UC101", "Ravi");
        MainActivity activity = openFromMenu(R.id.menu_users);
        RecyclerView list = activity.findViewById(R.id.recycle_users);
        View first = row(list, 0);
        assertEquals("Users", text(activity, R.id.tool_title));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ravi Traders", text(first, R.id.txt_username));
        assertEquals("ravi.traders@example.com", text(first, R.id.txt_useremail));

        row(list, 1).findViewById(R.id.linear_user).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GstItrActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("sub_id"));
        assertEquals("Ravi Kumar HUF", next.getStringExtra("fname"));
    }

    @Test
    public void aRejectedRequestShowsTheServersMsg() {
        signedInAs("UC999", "Nobody");
        MainActivity activity = openFromMenu(R.id.menu_users);
        waitFor(() -> text(activity, R.id.txt_no_record).equals("Invalid user"));
        assertEquals(View.GONE, activity.findViewById(R.id.recycle_users).getVisibility());
    }

    @Test
    public void noNetworkShowsCheckInternet() throws IOException {
        signedInAs("UC101", "Ravi");
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConstant.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        MainActivity activity = openFromMenu(R.id.menu_users);
        waitFor(() -> text(activity, R.id.txt_no_record).equals(activity.getString(R.string.check_internet)));
    }
}
