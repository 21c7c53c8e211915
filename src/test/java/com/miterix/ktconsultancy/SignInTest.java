package com.miterix.ktconsultancy;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.miterix.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends StandInTest {

    private String printedOtp(String mobileno) {
        Matcher m = Pattern.compile("OTP for " + mobileno + ": (\\d+)").matcher(console.toString());
        assertTrue("no OTP printed", m.find());
        return m.group(1);
    }

    private void askForOtp(LoginActivity activity, String mobileno) {
        ((EditText) activity.findViewById(R.id.edit_mobile)).setText(mobileno);
        activity.findViewById(R.id.btn_login).performClick();
    }

    private void verify(LoginActivity activity, String otp) {
        ((EditText) activity.findViewById(R.id.edit_otp)).setText(otp);
        activity.findViewById(R.id.btn_verify).performClick();
    }

    @Test
    public void clientSignsInWithThePrintedOtpAndSeesHome() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        askForOtp(activity, "9876543210");
        waitFor(() -> activity.findViewById(R.id.linear_otp).getVisibility() == View.VISIBLE);
        verify(activity, printedOtp("9876543210"));
        waitFor(activity::isFinishing);

        SharedPrefUtil prefs = new SharedPrefUtil(app);
        assertEquals("UC101", prefs.getString("USERCODE"));
        assertEquals("Ravi", prefs.getString("FIRST_NAME"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> text(main, R.id.txt_due_amount).equals("INR 4000/-"));
        assertEquals("Hello Ravi", text(main, R.id.txt_username));
    }

    @Test
    public void unknownNumberAndWrongOtpShowTheServersMsg() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        askForOtp(activity, "1111111111");
        waitForToast("This mobile number is not registered");
        assertEquals(View.GONE, activity.findViewById(R.id.linear_otp).getVisibility());

        askForOtp(activity, "9123456780");
        waitFor(() -> activity.findViewById(R.id.linear_otp).getVisibility() == View.VISIBLE);
        verify(activity, printedOtp("9123456780") + "1");
        waitForToast("Invalid OTP");
        assertFalse(activity.isFinishing());
        assertEquals("", new SharedPrefUtil(app).getString("USERCODE"));
    }

    @Test
    public void emptyFieldsAreRefusedAndSendNothing() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        askForOtp(activity, "  ");
        waitForToast("Please enter mobile number");
        verify(activity, "");
        waitForToast("Please enter OTP");
        assertEquals("", console.toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aStoredUsercodeOpensTheMainScreenAtOnce() {
        signedInAs("UC101", "Ravi");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(activity.findViewById(R.id.edit_mobile));
    }
}
