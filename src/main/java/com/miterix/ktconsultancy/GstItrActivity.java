/*
 * Shows a home screen for one subscription, given by the sub_id and fname extras, that greets the
 * saved user, shows today's date, fetches the amount due and lets the user upload a document. Four
 * buttons open other screens, passing the same two extras on. The upload button opens a system
 * file picker. onActivityResult stores the picked file in the fileUri and file fields and asks for
 * a title, then SendDocs posts the fields as a multipart request. Both network calls store their
 * dialog in the shared progressDialog field, show it before the request is queued and dismiss it
 * in the callbacks.
 */
package com.miterix.ktconsultancy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miterix.inter.AppInterface;
import com.miterix.models.DueModel;
import com.miterix.models.ReqModel;
import com.miterix.utils.AppConstant;
import com.miterix.utils.CustomTextView;
import com.miterix.utils.FileUtil;
import com.miterix.utils.SharedPrefUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GstItrActivity extends AppCompatActivity {
    CustomTextView tool_title, txt_username, txt_date, txt_due_amount;
    /**
     * Both are read from the launching intent and forwarded unchanged to each screen the buttons
     * open; sub_id is also sent with both requests.
     */
    String fname, sub_id;
    private Context context;
    /**
     * Written on each successful pick and read later by SendDocs: fileUri supplies the MIME type
     * and file supplies the bytes and the part's file name.
     */
    private Uri fileUri;
    private File file;
    /**
     * Matches the picker result in onActivityResult to the upload button's request.
     */
    private static final int REQUEST_CODE_DOCS = 101;
    /**
     * Shared by GetDue and SendDocs; each call replaces it with a new dialog, and its callbacks
     * dismiss whatever dialog the field holds when they run.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gst_itr);
        context = GstItrActivity.this;

        // Installs a VM policy built with no detections or penalties, replacing whatever VM policy
        // the process had before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sub_id = getIntent().getStringExtra("sub_id");
        fname = getIntent().getStringExtra("fname");

        // getSupportActionBar is non-null here because the toolbar was just set as the action bar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));

        tool_title = findViewById(R.id.tool_title);
        tool_title.setText(fname);

        Date currentTime = Calendar.getInstance().getTime();
        // Formats as a two-digit day, abbreviated month name and four-digit year in the default
        // locale.
        String date = new SimpleDateFormat("dd MMM yyyy").format(currentTime);

        txt_date = findViewById(R.id.txt_date);
        txt_username = findViewById(R.id.txt_username);
        txt_due_amount = findViewById(R.id.txt_due_amount);

        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context);
        txt_username.setText("Hello " + sharedPrefUtil.getString("FIRST_NAME"));
        txt_date.setText(date);

        // The callback writes to txt_due_amount, so the view must be bound before the request
        // starts, as it is above.
        GetDue();

        findViewById(R.id.btn_gst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, GstActivity.class).putExtra("sub_id", sub_id).putExtra("fname", fname));
            }
        });
        findViewById(R.id.btn_itr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ItrActivity.class).putExtra("sub_id", sub_id).putExtra("fname", fname));
            }
        });
        findViewById(R.id.btn_roc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RocActivity.class).putExtra("sub_id", sub_id).putExtra("fname", fname));
            }
        });
        findViewById(R.id.btn_other_docs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, OtherDocsActivity.class).putExtra("sub_id", sub_id).putExtra("fname", fname));
            }
        });
        findViewById(R.id.btn_upload_docs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker accepts any MIME type, and CATEGORY_OPENABLE limits results to
                // content that can be opened as a stream; the choice returns through
                // onActivityResult with REQUEST_CODE_DOCS.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_CODE_DOCS);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK and does nothing, leaving any
        // earlier fileUri and file in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_DOCS:
                    try {
                        fileUri = data.getData();
                        // Any exception from here on, including from building the dialog, is
                        // caught below and shown as the generic error toast, and no dialog
                        // appears.
                        file = FileUtil.from(this, fileUri);

                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("ENTER DOCUMENT DETAILS");


                        LinearLayout parentLayout = new LinearLayout(context);
                        parentLayout.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // setMargins takes pixels, so the 60-pixel side insets take up a different
                        // share of the width on screens of different density.
                        params.setMargins(60, 0, 60, 0);

                        final EditText input = new EditText(context);
                        input.setLayoutParams(params);
                        input.setGravity(Gravity.TOP + Gravity.LEFT);
                        input.setLines(1);
                        input.setMaxLines(1);
                        input.setHint("Enter Document Title");
                        parentLayout.addView(input, params);

                        builder.setView(parentLayout);
                        builder.setIcon(R.mipmap.ic_launcher);

                        builder.setPositiveButton("Upload", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                // The title is trimmed before checking, so a blank or
                                // whitespace-only title sends nothing; the dialog closes whichever
                                // branch runs.
                                if (!TextUtils.isEmpty(input.getText().toString().trim()))
                                    SendDocs(input.getText().toString().trim(), sub_id);
                                else
                                    Toast.makeText(context, "Please enter valid address", Toast.LENGTH_SHORT).show();
                            }
                        });

                        builder.setNegativeButton("CANCEL",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        builder.show();

                    } catch (final Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    }

            }
        }
    }

    private void SendDocs(String doctitle, String sub_id) {
        // The last two arguments make the dialog indeterminate and not cancelable, so it stays up
        // until a callback dismisses it.
        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);

        AppInterface api = AppConstant.getService().create(AppInterface.class);

        // The MIME type comes from the content resolver for the picked URI, not from the file
        // name. A URI whose provider names no type sends the file part without one.
        String type = context.getContentResolver().getType(fileUri);
        RequestBody requestFile = RequestBody.create(type == null ? null : MediaType.parse(type), file);

        // The server reads the file from the form field named upload_file; the file name sent is
        // the name of the local File, not the title typed by the user.
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload_file", file.getName(), requestFile);

        RequestBody doc_title = RequestBody.create(MediaType.parse("text/plain"), doctitle);

        RequestBody subid = RequestBody.create(MediaType.parse("text/plain"), sub_id);

        // The user code is read from preferences when each request is built, not cached on the
        // activity.
        RequestBody user_code = RequestBody.create(MediaType.parse("text/plain"), new SharedPrefUtil(context).getString("USERCODE"));

        // Arguments go in AppInterface's parameter order: file part, subscription id, title, user
        // code.
        api.uploadDocs(body, subid, doc_title, user_code).enqueue(new Callback<ReqModel>() {
            @Override
            public void onResponse(@NonNull Call<ReqModel> call, @NonNull Response<ReqModel> response) {
                try {
                    // Dismissing first means a later exception, such as a null validation value,
                    // still leaves no dialog on screen.
                    progressDialog.dismiss();
                    ReqModel req = response.body();
                    if (req != null) {
                        // Only the exact lower-case string true counts as success; any other
                        // value, including True, shows the generic error.
                        if (req.getValidation().equals("true")) {
                            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ReqModel> call, @NonNull Throwable t) {
                t.printStackTrace();
                // The isShowing check covers a dialog that is no longer on screen before the
                // failure arrives.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(context, R.string.check_internet, Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void GetDue() {
        // The user code and sub_id sent here are the same pair that SendDocs sends with uploads.
        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);

        AppInterface api = AppConstant.getService().create(AppInterface.class);

        api.getDue(new SharedPrefUtil(context).getString("USERCODE"), sub_id).enqueue(new Callback<DueModel>() {
            @Override
            public void onResponse(@NonNull Call<DueModel> call, @NonNull Response<DueModel> response) {
                try {
                    progressDialog.dismiss();
                    DueModel due = response.body();
                    if (due != null) {

                        if (due.getValidation().equals("true")) {
                            // A due amount of 1500 is shown as INR 1500/-; the value is inserted
                            // as returned, with no number formatting.
                            txt_due_amount.setText("INR " + due.getDue_amount() + "/-");
                        } else {
                            Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DueModel> call, @NonNull Throwable t) {
                t.printStackTrace();
                // Same cleanup as the upload failure: close the dialog if it is still up, then
                // point the user to their connection.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(context, R.string.check_internet, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items, so the toolbar shows only the back arrow.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item, including the home arrow, closes the screen, because no item id is
        // checked before finishing.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
