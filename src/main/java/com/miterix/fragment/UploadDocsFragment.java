/*
 * Lets the user attach one picked image, PDF, spreadsheet or Word file, write a description and
 * send both to a user chosen from a spinner as a multipart upload. onViewCreated first requests
 * the user list that fills the spinner. A spinner selection sets userId, and a picker result
 * arriving in onActivityResult sets fileUri, file and isFileSelected. The submit button checks the
 * text, the file and the user in turn, and only then calls SendDocs, which posts the file with the
 * user id, the details and the stored USERCODE. Both network calls share the progressDialog field
 * and report their outcomes through toasts.
 */
package com.miterix.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.miterix.inter.AppInterface;
import com.miterix.ktconsultancy.R;
import com.miterix.models.ReqModel;
import com.miterix.models.UserDataModel;
import com.miterix.models.UsersModel;
import com.miterix.utils.AppConstant;
import com.miterix.utils.FileUtil;
import com.miterix.utils.SharedPrefUtil;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadDocsFragment extends Fragment {

    private static final String EXTRA_TEXT = "text";
    /**
     * Request codes that onActivityResult compares to tell which picker returned. All four
     * branches there do the same work, so the values only need to be distinct.
     */
    private static final int REQUEST_CODE_PDF = 1;
    private static final int REQUEST_CODE_EXCEL = 2;
    private static final int REQUEST_CODE_WORD = 3;
    private static final int REQUEST_CODE_IMAGE = 4;
    /**
     * Captured in onCreate so the asynchronous callbacks can still reach an Activity for toasts,
     * dialogs and the content resolver.
     */
    private Activity context;
    private ProgressDialog progressDialog;
    private EditText edit_message;
    private Button btn_submit, btn_image, btn_pdf, btn_excel, btn_word;
    private Spinner sp_user;
    /**
     * Replaced only when the user list comes back non-empty. It is the list behind the spinner
     * adapter, so spinner positions index it directly.
     */
    private ArrayList<UserDataModel> ar_user;
    /**
     * Both fields are replaced on each accepted pick. If FileUtil.from throws, fileUri already
     * holds the new URI while file keeps the previous copy.
     */
    private Uri fileUri;
    private File file;
    /**
     * Set by an accepted picker result and cleared when its file can't be copied. An upload does
     * not reset it, so another submit sends the last picked file again.
     */
    private Boolean isFileSelected = false;
    /**
     * Null until the spinner reports a selection, and submit refuses to send while it stays null.
     */
    private String userId;

    /**
     * Builds the fragment with the given text stored in its arguments under EXTRA_TEXT.
     */
    public static UploadDocsFragment createFor(String text) {
        UploadDocsFragment fragment = new UploadDocsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TEXT, text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_upload_docs, null);
        // The views are only looked up here. Listeners are attached in onViewCreated, which runs
        // after this view is returned.
        edit_message = view.findViewById(R.id.edit_message);
        btn_submit = view.findViewById(R.id.btn_submit);
        btn_image = view.findViewById(R.id.btn_image);
        btn_pdf = view.findViewById(R.id.btn_pdf);
        btn_excel = view.findViewById(R.id.btn_excel);
        btn_word = view.findViewById(R.id.btn_word);
        sp_user = view.findViewById(R.id.sp_user);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Started before the listeners are set, so the spinner has no entries until the request
        // returns. The dialog it opens blocks the screen in the meantime.
        GetUserList();

        btn_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses ACTION_PICK against the external image store, unlike the other three
                // buttons, which use ACTION_GET_CONTENT with an openable filter.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }
        });

        btn_pdf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/pdf");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_CODE_PDF);
            }
        });

        btn_excel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // The wildcard type is narrowed by EXTRA_MIME_TYPES to the legacy Excel type and
                // the OOXML spreadsheet type.
                intent.setType("*/*");
                String[] mimeTypes = {"application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                startActivityForResult(intent, REQUEST_CODE_EXCEL);

            }
        });

        btn_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Same pattern as the spreadsheet picker, with the OOXML word-processing type and
                // the legacy Word type.
                intent.setType("*/*");
                String[] mimeTypes = {"application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/msword"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                startActivityForResult(intent, REQUEST_CODE_WORD);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run in this order, so only the first missing item is reported.
                // Trimming means text made only of spaces counts as empty.
                String message = edit_message.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(context, "Please enter document details", Toast.LENGTH_SHORT).show();
                } else if (!isFileSelected) {
                    Toast.makeText(context, "Please upload any one document", Toast.LENGTH_SHORT).show();
                } else if (userId == null) {
                    Toast.makeText(context, "Please select user", Toast.LENGTH_SHORT).show();
                } else {
                    SendDocs(userId, message);
                }
            }
        });

        sp_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the position from the spinner rather than from the callback argument. Both
                // index ar_user, the list behind the adapter.
                userId = ar_user.get(sp_user.getSelectedItemPosition()).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void SendDocs(String s_id, String details) {

        // Cancelable is false, so the screen stays blocked until one of the callbacks below
        // dismisses it.
        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);
        // Builds the API proxy from the Retrofit instance that AppConstant returns.
        AppInterface mService = AppConstant.getService().create(AppInterface.class);


        // The content type comes from the picked URI, while the bytes come from the local File. A
        // URI whose provider names no type sends the file part without one.
        String type = context.getContentResolver().getType(fileUri);
        final RequestBody requestUploadDoc = RequestBody.create(type == null ? null : MediaType.parse(type), file);

        // upload_file is the form field name, and the local copy's file name is the filename the
        // server receives.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("upload_file", file.getName(), requestUploadDoc);

        // The three text parts follow the file in this order: the target user id, the details,
        // then the USERCODE stored in shared preferences. Each is sent as text/plain.
        mService.uploadDocs(body, RequestBody.create(MediaType.parse("text/plain"), s_id), RequestBody.create(MediaType.parse("text/plain"), details), RequestBody.create(MediaType.parse("text/plain"), new SharedPrefUtil(context).getString("USERCODE"))).enqueue(new Callback<ReqModel>() {
            @Override
            public void onResponse(Call<ReqModel> call, Response<ReqModel> response) {

                try {
                    progressDialog.dismiss();
                    ReqModel reqModel = response.body();
                    // Success needs a parsed body whose validation field is the string true, and
                    // only then is the details text cleared. A null validation field throws and is
                    // caught below.
                    if (reqModel != null && reqModel.getValidation().equals("true")) {
                        edit_message.setText("");
                        Toast.makeText(context, "Your document uploaded successfully", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception thrown while reading the response ends here with the generic
                    // error toast. The dialog was already dismissed at the top of the try.
                    e.printStackTrace();
                    Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ReqModel> call, Throwable t) {
                t.printStackTrace();
                // Dismissed only if it is still showing. Every failure, whatever its cause, gets
                // the same internet-check message.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, R.string.check_internet, Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous selection, URI and file untouched.
        if (resultCode == Activity.RESULT_OK) {
            try {

                // The request code only tells which picker returned. An unrecognised code changes
                // nothing, and isFileSelected is set before the copy is attempted.
                if (requestCode == REQUEST_CODE_IMAGE) {
                    isFileSelected = true;

                    fileUri = data.getData();
                    // FileUtil.from turns the content URI into a File that RequestBody can read. A
                    // null data intent or a failed copy throws into the catch below.
                    file = FileUtil.from(context, fileUri);

                } else if (requestCode == REQUEST_CODE_PDF) {
                    isFileSelected = true;
                    fileUri = data.getData();
                    file = FileUtil.from(context, fileUri);

                } else if (requestCode == REQUEST_CODE_EXCEL) {
                    isFileSelected = true;
                    fileUri = data.getData();
                    file = FileUtil.from(context, fileUri);

                } else if (requestCode == REQUEST_CODE_WORD) {
                    isFileSelected = true;
                    fileUri = data.getData();
                    file = FileUtil.from(context, fileUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Cleared so that submit will not send after a failed copy, even though fileUri
                // may already point at the new pick.
                isFileSelected = false;
                Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void GetUserList() {
        // Opened from onViewCreated, so each newly created view shows a blocking dialog until the
        // list request finishes.
        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);
        AppInterface mService = AppConstant.getService().create(AppInterface.class);
        // The stored USERCODE is the only argument sent with the list request.
        mService.getUserlist(new SharedPrefUtil(context).getString("USERCODE")).enqueue(new Callback<UsersModel>() {
            @Override
            public void onResponse(Call<UsersModel> call, Response<UsersModel> response) {

                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    UsersModel resModel = response.body();
                    // A null body throws here and lands in the catch. A validation other than
                    // true, or an empty list, shows the no-record toast and sets no adapter, so
                    // userId stays null and submit asks for a user.
                    if (resModel.getValidation().equals("true")) {
                        if (resModel.getData().size() == 0) {
                            // empty
                            Toast.makeText(context, getString(R.string.no_record), Toast.LENGTH_SHORT).show();

                        } else {

                            // A new list is built before the adapter, so the spinner shows exactly
                            // the entries that ar_user holds.
                            ar_user = new ArrayList<>();
                            ar_user.addAll(resModel.getData());

                            sp_user.setAdapter(new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, ar_user));

                        }

                    } else {
                        Toast.makeText(context, getString(R.string.no_record), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UsersModel> call, Throwable t) {
                // Checked because the callback can arrive after the fragment has been detached. No
                // message is shown, so the spinner just stays empty.
                if (context != null && isAdded()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });

    }
}
