/*
 * Lists the ITR documents for the sub_id passed in the launching intent and lets the user
 * download, open or share each file through the system DownloadManager. onCreate sets up the
 * toolbar and list, then calls GetITRDocs, whose Retrofit callback either fills the RecyclerView
 * with a DocsAdapter or shows a message in txt_no_record. Each row's three buttons check the fee
 * and download flags and the storage permission, store the file name in the shared filename field,
 * and call DownloadData, DownloadDataView or DownloadDataShare. Those act on a copy already in the
 * public Downloads folder, or enqueue a new download and return its id into latestDownloadId.
 * downloadReceiver is registered only between onResume and onPause, matches completion broadcasts
 * against that id and offers to open the finished file.
 */
package com.miterix.ktconsultancy;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.miterix.inter.AppInterface;
import com.miterix.models.GstItrDataModel;
import com.miterix.models.GstItrModel;
import com.miterix.utils.AppConstant;
import com.miterix.utils.CustomTextView;
import com.miterix.utils.SharedPrefUtil;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItrActivity extends AppCompatActivity {

    /**
     * tool_title shows the fixed screen title; txt_no_record takes the list's place whenever there
     * is nothing to show or the request fails.
     */
    CustomTextView tool_title,txt_no_record;
    private RecyclerView recycle_recycle_itr;
    /**
     * Both come from the launching intent's extras and are null when an extra is absent; sub_id is
     * sent with the ITR request.
     */
    String sub_id,fname;
    /**
     * Name part of the file path of the last tapped row, shared by all rows and overwritten on
     * each tap before being passed to a Download* method.
     */
    private String filename;
    private Context context;
    /**
     * Holds whichever AlertDialog was built last, so the Okay and Not Now handlers dismiss that
     * dialog through this field.
     */
    private AlertDialog adialog;
    private ProgressDialog progressDialog;
    /**
     * Assigned only when a Download* method enqueues a request; the receiver queries it for the
     * status and local path of the finished download.
     */
    private DownloadManager downloadManager;
    /**
     * Id returned by the last Download* call: the enqueued download's id, or 0 when that tap found
     * the file already present.
     */
    private long latestDownloadId;
    /**
     * Request code sent with every storage permission request from this screen.
     */
    private int PERMISSION_ALL = 1213;
    /**
     * The only permission checked by lacksPermissions and asked for in the click handlers.
     */
    private String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Handles DownloadManager completion broadcasts; since it is registered in onResume and
     * unregistered in onPause, downloads that finish while the activity is paused never reach it.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {

            // -1 is the fallback when the broadcast carries no id, so such a broadcast does not
            // match the 0 stored for an already present file.
            long referenceId = arg1.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            try {
                // Only the download started by the most recent tap gets a dialog; once a later tap
                // stores another id or 0, earlier downloads finish without one.
                if (referenceId == latestDownloadId) {
                    Bundle extras = arg1.getExtras();
                    // Filters the DownloadManager table to the one row for this broadcast's id, to
                    // read its status and local URI.
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                    Cursor c = downloadManager.query(q);

                    // An empty cursor shows nothing; the cursor is closed either way below.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        // Any status other than successful, such as a failed download, ends here
                        // with no message.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // COLUMN_LOCAL_URI holds a file URI string; the VIEW button below uses
                            // only its last path segment.
                            String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                            // This same VIEW dialog follows downloads started by the download,
                            // view and share buttons alike, so a share tap on an absent file ends
                            // in an offer to view rather than a share sheet.
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.download_complate)
                                    .setMessage("File Path : " + path + "\n\nJust Tap on VIEW button to view.")
                                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("VIEW", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The file is rebuilt from the name in the path read
                                            // from the cursor, not from the last item tapped.
                                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + Uri.parse(path).getLastPathSegment());

                                            // If no file is found at the rebuilt path, the
                                            // try_later toast is shown instead of starting a
                                            // viewer.
                                            if (file.exists()) {
                                                // Hands the viewer a content URI from the app's
                                                // FileProvider authority; the read grant flag below
                                                // gives the chosen app access to it.
                                                Uri imageUri = FileProvider.getUriForFile(context, "com.miterix.ktconsultancy.provider", file);
                                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                                // The URI is a content URI, so getMimeType resolves
                                                // its type through the ContentResolver and thus the
                                                // FileProvider.
                                                viewIntent.setDataAndType(imageUri, getMimeType(context, imageUri));
                                                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                try {
                                                    context.startActivity(viewIntent);
                                                } catch (ActivityNotFoundException ex) {
                                                    Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
                                            }

                                            dialog.dismiss();
                                        }
                                    }).setIcon(R.mipmap.ic_launcher).setCancelable(false).show();
                        }
                    }
                    // Reached only when the ids matched; the cursor is closed whether or not a row
                    // was found.
                    c.close();
                }
            } catch (Exception e) {
                // Exceptions such as a null extras bundle are printed and otherwise ignored, so
                // the user sees nothing.
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itr);
        context = this;

        // A fresh builder has no detectors, so this replaces the process-wide VM policy with one
        // that checks nothing, clearing any VM checks set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sub_id= getIntent().getStringExtra("sub_id");
        fname = getIntent().getStringExtra("fname");

        // getSupportActionBar is non-null here because the toolbar was set as the action bar just
        // above.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));

        tool_title = findViewById(R.id.tool_title);
        tool_title.setText("ITR DOCUMENTS");

        txt_no_record = findViewById(R.id.txt_no_record);

        recycle_recycle_itr = findViewById(R.id.recycle_itr);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recycle_recycle_itr.setLayoutManager(linearLayoutManager);
        recycle_recycle_itr.setItemAnimator(new DefaultItemAnimator());
        recycle_recycle_itr.setNestedScrollingEnabled(false);

        // Loading starts at once; the list stays empty behind the progress dialog until a callback
        // runs.
        GetITRDocs();
    }

    /**
     * Requests the documents for sub_id and the USERCODE stored in shared preferences, behind a
     * progress dialog the user cannot cancel; each callback dismisses it. Retrofit delivers these
     * callbacks on the main thread on Android, so the views are changed directly.
     */
    private void GetITRDocs() {
        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);

        SharedPrefUtil sharedPrefUtil =new SharedPrefUtil(context);
        String usercode = sharedPrefUtil.getString("USERCODE");
        Call<GstItrModel> modelCall = AppConstant.getService().create(AppInterface.class).getITR(sub_id,usercode);

        modelCall.enqueue(new Callback<GstItrModel>() {
            @Override
            public void onResponse(Call<GstItrModel> call, Response<GstItrModel> response) {
                try {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // body() is null for a non-2xx response; the next line then throws into the
                    // catch below.
                    GstItrModel list = response.body();

                    // validation is a string, and only the exact text "true" counts as success:
                    // "TRUE" takes the else branch and shows msg, while a null validation throws
                    // into the catch.
                    if(list.getValidation().equals("true")){
                        // A valid but empty list shows the no_record text instead of the list.
                        if(list.getData().size() == 0)
                        {
                            recycle_recycle_itr.setVisibility(View.GONE);
                            txt_no_record.setVisibility(View.VISIBLE);
                            txt_no_record.setText(getString(R.string.no_record));

                        }
                        else
                        {
                            recycle_recycle_itr.setVisibility(View.VISIBLE);
                            txt_no_record.setVisibility(View.GONE);

                            // A new adapter is built on each response with the server's list as
                            // its data.
                            DocsAdapter adapter = new DocsAdapter(context,list.getData());
                            recycle_recycle_itr.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }

                    }else{
                        // On a false validation the server's msg is shown as the reason in place
                        // of the list.
                        recycle_recycle_itr.setVisibility(View.GONE);
                        txt_no_record.setVisibility(View.VISIBLE);
                        txt_no_record.setText(list.getMsg());
                    }
                }
                catch (Exception e)
                {
                    // Any exception here, including a null body from an unsuccessful response,
                    // ends in the something_wrong toast. The dialog is already dismissed at that
                    // point.
                    e.printStackTrace();
                    Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GstItrModel> call, Throwable t) {
                if (context != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    recycle_recycle_itr.setVisibility(View.GONE);
                    txt_no_record.setVisibility(View.VISIBLE);
                    txt_no_record.setText(getString(R.string.check_internet));
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    // Returns true when any of the given permissions is still missing
    public static boolean lacksPermissions(Context context, String... permissions) {
        // Below API 23 storage permissions are granted at install, so it returns false; a null
        // context or null permissions also give false. With two permissions where the first is
        // denied, it returns true at the first without checking the second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Binds one GstItrDataModel per row and wires three buttons that share the same checks but
     * call different Download* methods; the handlers write the activity's filename, adialog and
     * latestDownloadId fields.
     */
    private class DocsAdapter extends RecyclerView.Adapter<DocsAdapter.DocsHolder>
    {
        /**
         * Context used for toasts, dialogs and permission checks; the activity passes itself in.
         */
        Context context;
        private List<GstItrDataModel> gstList;

        DocsAdapter(Context context, List<GstItrDataModel> gstList){
            this.context = context;
            this.gstList = gstList;
        }

        @Override
        public DocsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches rows itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_docs, parent, false);
            return new DocsHolder(v);
        }

        @Override
        public void onBindViewHolder(DocsHolder holder, int position) {
            // final so the three click listeners created in this bind can capture the row's model.
            final GstItrDataModel model = gstList.get(position);

            holder.txt_username.setText(model.getTitle());

            // TextUtils.isEmpty is true for null or "", hiding the second line; visibility is set
            // in both branches because recycled rows keep the previous row's state.
            if(TextUtils.isEmpty(model.getType()))
            {
                holder.txt_useremail.setVisibility(View.GONE);
            }
            else
            {
                holder.txt_useremail.setVisibility(View.VISIBLE);
                holder.txt_useremail.setText(model.getType());
            }

            // The download button saves the file and shows a completion dialog, or offers a dialog
            // at once if the file is already present.
            holder.txt_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // feeStatus "no" needs allow_download "Yes" and the storage permission.
                    // feeStatus "yes" needs only the storage permission. Any other value makes the
                    // tap do nothing.
                    if(model.getFeeStatus().equalsIgnoreCase("no"))
                    {
                        filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);

                        // When allow_download is Yes but permission is lacking, this tap only asks
                        // for it and downloads nothing; the user taps again after granting.
                        if(model.getAllow_download().equalsIgnoreCase("Yes") && lacksPermissions(context, PERMISSIONS))
                        {
                            ActivityCompat.requestPermissions(ItrActivity.this, PERMISSIONS, PERMISSION_ALL);
                        }
                        else if(model.getAllow_download().equalsIgnoreCase("Yes"))
                        {
                            Uri uri = Uri.parse(model.getFilePath());
                            // DownloadData returns 0 when the file is already in Downloads, so the
                            // receiver then ignores any earlier download still running.
                            latestDownloadId = DownloadData(uri, filename);
                        }
                        else
                        {
                            // Any allow_download value other than Yes, in any case, gets this
                            // toast.
                            Toast.makeText(context, "Please contact to CA",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(model.getFeeStatus().equalsIgnoreCase("yes"))
                    {
                        filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);

                        // On the "yes" path an explanation dialog comes before the system prompt,
                        // and allow_download is not consulted.
                        if (lacksPermissions(context, PERMISSIONS)) {
                            adialog = new AlertDialog.Builder(context)
                                    .setTitle("Please wait...")
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setMessage("Please give permission to app for better performance, we can't download without Read and Write External Storage permission..")
                                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // adialog still points at this dialog here, because
                                            // the dialog cannot be cancelled and no other is built
                                            // while it shows.
                                            if (adialog.isShowing()) {
                                                adialog.dismiss();
                                            }
                                            ActivityCompat.requestPermissions(ItrActivity.this, PERMISSIONS, PERMISSION_ALL);
                                        }
                                    }).setCancelable(false).show();
                        } else {
                            Uri uri = Uri.parse(model.getFilePath());
                            latestDownloadId = DownloadData(uri, filename);
                        }
                    }
                }
            });

            // Same checks as the download button, but a file already present opens at once with no
            // dialog.
            holder.txt_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(model.getFeeStatus().equalsIgnoreCase("no"))
                    {
                        filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);

                        if(model.getAllow_download().equalsIgnoreCase("Yes") && lacksPermissions(context, PERMISSIONS))
                        {
                            ActivityCompat.requestPermissions(ItrActivity.this, PERMISSIONS, PERMISSION_ALL);
                        }
                        else if(model.getAllow_download().equalsIgnoreCase("Yes"))
                        {
                            Uri uri = Uri.parse(model.getFilePath());
                            // DownloadDataView returns 0 after opening a file already present, or
                            // the id of a new download.
                            latestDownloadId = DownloadDataView(uri, filename);
                        }
                        else
                        {
                            Toast.makeText(context, "Please contact to CA",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(model.getFeeStatus().equalsIgnoreCase("yes"))
                    {
                        filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);

                        if (lacksPermissions(context, PERMISSIONS)) {
                            adialog = new AlertDialog.Builder(context)
                                    .setTitle("Please wait...")
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setMessage("Please give permission to app for better performance, we can't download without Read and Write External Storage permission..")
                                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (adialog.isShowing()) {
                                                adialog.dismiss();
                                            }
                                            ActivityCompat.requestPermissions(ItrActivity.this, PERMISSIONS, PERMISSION_ALL);
                                        }
                                    }).setCancelable(false).show();
                        } else {
                            Uri uri = Uri.parse(model.getFilePath());
                            latestDownloadId = DownloadDataView(uri, filename);
                        }
                    }
                }
            });

            // Same checks again, but a file already present is shared through a chooser instead of
            // opened.
            holder.txt_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(model.getFeeStatus().equalsIgnoreCase("no"))
                    {
                        filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);

                        if(model.getAllow_download().equalsIgnoreCase("Yes") && lacksPermissions(context, PERMISSIONS))
                        {
                            ActivityCompat.requestPermissions(ItrActivity.this, PERMISSIONS, PERMISSION_ALL);
                        }
                        else if(model.getAllow_download().equalsIgnoreCase("Yes"))
                        {
                            Uri uri = Uri.parse(model.getFilePath());
                            // DownloadDataShare returns 0 after sharing a file already present, or
                            // the id of a new download.
                            latestDownloadId = DownloadDataShare(uri, filename);
                        }
                        else
                        {
                            Toast.makeText(context, "Please contact to CA",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(model.getFeeStatus().equalsIgnoreCase("yes"))
                    {
                        filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);

                        if (lacksPermissions(context, PERMISSIONS)) {
                            adialog = new AlertDialog.Builder(context)
                                    .setTitle("Please wait...")
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setMessage("Please give permission to app for better performance, we can't download without Read and Write External Storage permission..")
                                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (adialog.isShowing()) {
                                                adialog.dismiss();
                                            }
                                            ActivityCompat.requestPermissions(ItrActivity.this, PERMISSIONS, PERMISSION_ALL);
                                        }
                                    }).setCancelable(false).show();
                        } else {
                            Uri uri = Uri.parse(model.getFilePath());
                            latestDownloadId = DownloadDataShare(uri, filename);
                        }
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            // Size of the server's list; the adapter is only created when that list is not empty.
            return gstList.size();
        }

        /**
         * Holds the row's two text lines and its download, view and share buttons from the
         * raw_docs layout.
         */
        class DocsHolder extends RecyclerView.ViewHolder{
            CustomTextView txt_username,txt_useremail,txt_download,txt_view,txt_share;

            DocsHolder(View itemView) {
                super(itemView);

                txt_username = itemView.findViewById(R.id.txt_username);
                txt_useremail = itemView.findViewById(R.id.txt_useremail);
                txt_download = itemView.findViewById(R.id.txt_download);
                txt_view = itemView.findViewById(R.id.txt_view);
                txt_share = itemView.findViewById(R.id.txt_share);
            }

        }
    }

    /**
     * Starts a download of uri into the public Downloads folder under name. If a file of
     * that name is already there, it offers to open it instead. Returns the DownloadManager id, or
     * 0 when nothing was enqueued.
     */
    private long DownloadData(Uri uri, String name) {

        // Creates the public Downloads folder when it is absent, the same folder DownloadManager
        // writes into below.
        File direct = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);

        if (!direct.exists()) {
            direct.mkdirs();
        }

        File dir = Environment.getExternalStorageDirectory();
        // A file counts as downloaded by name alone, so another document whose path ends in the
        // same name is treated as already present.
        File yourFile = new File(dir.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);

        long download_id;

        if (yourFile.exists()) {

            // Offers to open the existing file; since nothing is enqueued, no completion dialog
            // follows.
            adialog = new AlertDialog.Builder(context)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("File alredy downloaded at : " + yourFile + "\n\nJust Tap on VIEW button to view.")
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (adialog.isShowing()) {
                                adialog.dismiss();
                            }
                        }
                    })
                    .setPositiveButton("VIEW", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Uses the name parameter rather than the shared filename field, so a
                            // later tap on another row cannot change which file opens.
                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);

                            if (file.exists()) {
                                Uri imageUri = FileProvider.getUriForFile(context, "com.miterix.ktconsultancy.provider", file);
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                viewIntent.setDataAndType(imageUri, getMimeType(context, imageUri));
                                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    context.startActivity(viewIntent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
                            }

                            dialog.dismiss();

                        }
                    })
                    .setCancelable(false).show();

            // 0 tells the caller no download was started.
            download_id = 0;
        } else {
            downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Allows Wi-Fi or mobile data but not roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setDescription(name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

            // enqueue returns at once with the new id and the system service runs the download;
            // completion arrives as a broadcast to downloadReceiver.
            download_id = downloadManager.enqueue(request);
            Toast.makeText(context, R.string.download_progress, Toast.LENGTH_LONG).show();
        }
        return download_id;
    }

    /**
     * Same as DownloadData, except that a file already present is opened at once with ACTION_VIEW
     * rather than after a dialog; returns the enqueued id or 0.
     */
    private long DownloadDataView(Uri uri, String name) {

        File direct = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);

        if (!direct.exists()) {
            direct.mkdirs();
        }

        File dir = Environment.getExternalStorageDirectory();
        File yourFile = new File(dir.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);

        long download_id;

        if (yourFile.exists()) {

            // Rebuilds the path of yourFile, so the try_later branch is reached only if the file
            // disappears between the two checks.
            File dirs = Environment.getExternalStorageDirectory();
            File file = new File(dirs.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
            if (file.exists()) {
                // Content URI plus the read grant flag lets the external viewer open the file.
                Uri imageUri = FileProvider.getUriForFile(context, "com.miterix.ktconsultancy.provider", file);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(imageUri, getMimeType(context, imageUri));
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(viewIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
            }

            // 0 tells the caller no download was started.
            download_id = 0;
        } else {
            downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setDescription(name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            // After this download completes, the receiver offers the usual VIEW dialog; the file
            // is not opened automatically.
            download_id = downloadManager.enqueue(request);
            Toast.makeText(context, R.string.download_progress, Toast.LENGTH_LONG).show();
        }
        return download_id;
    }

    /**
     * Same as DownloadData, except that a file already present is sent with ACTION_SEND through a
     * chooser; returns the enqueued id or 0.
     */
    private long DownloadDataShare(Uri uri, String name) {

        File direct = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);

        if (!direct.exists()) {
            direct.mkdirs();
        }

        File dir = Environment.getExternalStorageDirectory();
        File yourFile = new File(dir.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);

        long download_id;

        if (yourFile.exists()) {

            File dirs = Environment.getExternalStorageDirectory();
            File file = new File(dirs.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
            if (file.exists()) {
                Uri imageUri = FileProvider.getUriForFile(context, "com.miterix.ktconsultancy.provider", file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The MIME type here is guessed by URLConnection from the file name, not by
                // getMimeType.
                shareIntent.setType(URLConnection.guessContentTypeFromName(file.getName()));
                // The file goes out as a content URI in EXTRA_STREAM, and the chooser lets the
                // user pick the target app each time.
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent,"Share File"));
            } else {
                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
            }

            // 0 tells the caller no download was started.
            download_id = 0;
        } else {
            downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setDescription(name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            // Once this download completes, the receiver shows the VIEW dialog, not a share sheet;
            // sharing needs another tap.
            download_id = downloadManager.enqueue(request);
            Toast.makeText(context, R.string.download_progress, Toast.LENGTH_LONG).show();
        }
        return download_id;
    }

    public String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (downloadReceiver != null) {
                context.unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered anew each time the activity comes to the front, so completion dialogs appear
        // only while it is shown.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, filter);
    }
}
