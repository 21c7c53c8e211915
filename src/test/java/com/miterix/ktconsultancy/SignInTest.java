package com.miterix.ktconsultancy;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.miterix.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends StandInTest {

    private String printedOtp(String mobileno) {
        Matcher m = Pattern.compile("OTP for " + mobileno + ": (\\d+)").matcher(console.toString());
        assertTrue("no OTP printed", m.find());
        return m.group(1);
    }

    @Test
    public void clientSignsInWithThePrintedOtp() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.edit_mobile)).setText("9876543210");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> activity.findViewById(R.id.linear_otp).getVisibility() == View.VISIBLE);

        ((EditText) activity.findViewById(R.id.edit_otp)).setText(printedOtp("9876543210"));
        activity.findViewById(R.id.btn_verify).performClick();
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPrefUtil prefs = new SharedPrefUtil(app);
        assertEquals("UC101", prefs.getString("USERCODE"));
        assertEquals("Ravi", prefs.getString("FIRST_NAME"));
    }
}
