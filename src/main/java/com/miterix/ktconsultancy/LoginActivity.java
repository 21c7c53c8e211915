/*
 * Sign-in runs as two requests on AppConstant's Retrofit service. The login button sends the
 * mobile number to getLogin, and an accepted reply only reveals linear_otp. The verify button then
 * sends the number and OTP to getVerify, whose accepted reply stores the session and moves on.
 * Both requests share one LoginCallback base that closes the progressDialog field and sorts
 * replies, so each subclass says only what acceptance does. onCreate checks the stored USERCODE
 * before any layout exists, so a signed-in client never sees this screen.
 */
package com.miterix.ktconsultancy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.miterix.inter.AppInterface;
import com.miterix.models.LoginModel;
import com.miterix.utils.AppConstant;
import com.miterix.utils.CustomTextView;
import com.miterix.utils.SharedPrefUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. The mobile number asks the server for an OTP, and a verified OTP stores the
 * client's USERCODE and FIRST_NAME and opens MainActivity. A stored USERCODE opens it at once.
 */
public class LoginActivity extends AppCompatActivity {
    private Context context;
    /**
     * One dialog field serves both requests. Each call replaces it with a new dialog that the user
     * cannot cancel, and the callback dismisses whichever dialog the field holds when the reply
     * arrives.
     */
    private ProgressDialog progressDialog;
    private EditText edit_mobile, edit_otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // getString yields "" for a missing key, so only a non-empty stored code skips sign-in.
        // That code is written after a verified OTP.
        if (!TextUtils.isEmpty(new SharedPrefUtil(context).getString("USERCODE"))) {
            startActivity(new Intent(context, MainActivity.class));
            finish();
            // Returning before setContentView keeps the finishing activity from building the
            // sign-in layout or wiring its buttons.
            return;
        }
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CustomTextView tool_title = findViewById(R.id.tool_title);
        tool_title.setText(R.string.app_name);

        edit_mobile = findViewById(R.id.edit_mobile);
        edit_otp = findViewById(R.id.edit_otp);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an all-space entry count as empty, so it is refused with a toast
                // and no request goes out.
                String mobileno = edit_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobileno)) {
                    Toast.makeText(context, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                } else {
                    GetLogin(mobileno);
                }
            }
        });
        findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = edit_otp.getText().toString().trim();
                if (TextUtils.isEmpty(otp)) {
                    Toast.makeText(context, "Please enter OTP", Toast.LENGTH_SHORT).show();
                } else {
                    // The number is read again at tap time, so getVerify gets whatever the field
                    // holds now, even if it was edited after the OTP was requested.
                    GetVerify(edit_mobile.getText().toString().trim(), otp);
                }
            }
        });
    }

    private void GetLogin(String mobileno) {
        // With cancelable false the user cannot close the dialog; it stays until LoginCallback
        // dismisses it on a reply or a failure.
        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);
        // getService builds a new Retrofit instance whenever BASE_URL differs from the one it
        // holds, so each tap uses the current base URL.
        AppInterface api = AppConstant.getService().create(AppInterface.class);
        api.getLogin(mobileno).enqueue(new LoginCallback() {
            @Override
            void onAccepted(LoginModel login) {
                // The OTP section appears only for a reply whose validation is "true"; a rejected
                // number leaves it as it was.
                findViewById(R.id.linear_otp).setVisibility(View.VISIBLE);
            }
        });
    }

    private void GetVerify(String mobileno, String otp) {
        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);
        AppInterface api = AppConstant.getService().create(AppInterface.class);
        api.getVerify(mobileno, otp).enqueue(new LoginCallback() {
            @Override
            void onAccepted(LoginModel login) {
                SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context);
                // onCreate reads USERCODE back, and a non-empty value skips sign-in on the next
                // launch.
                sharedPrefUtil.putString("USERCODE", login.getUsercode());
                sharedPrefUtil.putString("FIRST_NAME", login.getFname());
                startActivity(new Intent(context, MainActivity.class));
                // Finishing removes sign-in from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        });
    }

    /**
     * Closes the progress dialog, then hands on a reply whose validation is "true". Otherwise it
     * shows the server's msg, or something_wrong or check_internet.
     */
    private abstract class LoginCallback implements Callback<LoginModel> {
        /**
         * Called only for a non-null body whose validation is exactly "true", after the dialog is
         * already gone.
         */
        abstract void onAccepted(LoginModel login);

        @Override
        public void onResponse(@NonNull Call<LoginModel> call, @NonNull Response<LoginModel> response) {
            // Dismissing first closes the dialog on every branch below, including both toasts.
            progressDialog.dismiss();
            LoginModel login = response.body();
            // Retrofit gives a null body for a non-2xx status, which ends in something_wrong
            // rather than the server's msg.
            if (login == null) {
                Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
            } else if (login.getValidation().equals("true")) {
                onAccepted(login);
            } else {
                Toast.makeText(context, login.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(@NonNull Call<LoginModel> call, @NonNull Throwable t) {
            // Retrofit also reports here a body that Gson cannot parse, so that case too shows
            // check_internet after the dialog closes.
            t.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(context, R.string.check_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
