/*
 * Lists the ROC documents the server returns for one sub_id and the signed-in user, and lets each
 * row be downloaded, opened or shared through the public Downloads folder. onCreate reads the
 * launch extras and calls GetROCDocs, which fills DocsAdapter from the Retrofit response or shows
 * a message instead. Row taps check fee status, allow_download and the storage permission, then
 * call one of the three DownloadData methods. Each either acts on a copy already in Downloads or
 * enqueues a DownloadManager request and stores its id in latestDownloadId. downloadReceiver,
 * registered only between onResume and onPause, matches completion broadcasts to that id and
 * offers to open the file through FileProvider.
 */
package com.miterix.ktconsultancy;

import android.Manifest;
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
import android.support.annotation.NonNull;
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

/**
 * Screen with a toolbar, a RecyclerView of documents and a text view that replaces the list when
 * it is empty or the fetch fails.
 */
public class RocActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used for dialogs, toasts, services and broadcast
     * registration across the class.
     */
    private Context context;

    /**
     * Stored by whichever DownloadData method last enqueued a request; downloadReceiver later
     * queries it for the status of that request.
     */
    private DownloadManager downloadManager;

    /**
     * Id of the last request a row tap enqueued, or 0 when that tap found an existing file. Only a
     * broadcast whose id equals this value gets the completion dialog.
     */
    private long latestDownloadId;
    /**
     * Name of the file from the last tapped row, handed to the DownloadData methods.
     */
    private String filename;

    CustomTextView tool_title;
    CustomTextView txt_no_record;

    /**
     * The most recent dialog built here. Each dialog's own button handler reads this field to
     * dismiss itself, so it must be assigned before the dialog can be tapped.
     */
    private AlertDialog adialog;

    /**
     * Request code passed with every storage permission request in this class.
     */
    private int PERMISSION_ALL = 1213;

    /**
     * Storage permission that lacksPermissions checks and that each permission request asks for.
     */
    private String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Shown without a cancel option while GetROCDocs waits; both Retrofit callbacks dismiss it.
     */
    private ProgressDialog progressDialog;

    private RecyclerView recycle_recycle_itr;

    /**
     * Both are read from the launching intent in onCreate. sub_id is sent with the ROC request.
     */
    String fname, sub_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roc);
        context = this;
        // Installs a VM policy built with no checks enabled, which replaces any policy set earlier
        // for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The extras may be absent, in which case these fields stay null and null is what gets
        // sent with the request.
        sub_id = getIntent().getStringExtra("sub_id");
        fname = getIntent().getStringExtra("fname");

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        tool_title = findViewById(R.id.tool_title);
        tool_title.setText("ROC DOCUMENTS");

        txt_no_record = findViewById(R.id.txt_no_record);

        recycle_recycle_itr = findViewById(R.id.recycle_itr);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recycle_recycle_itr.setLayoutManager(mLayoutManager);
        recycle_recycle_itr.setItemAnimator(new DefaultItemAnimator());
        recycle_recycle_itr.setNestedScrollingEnabled(false);
        // Runs once per creation; the list is not refreshed when the activity resumes.
        GetROCDocs();
    }

    /**
     * Shows the progress dialog, then fetches the document list asynchronously with the stored
     * USERCODE and sub_id. The callbacks run later and switch the screen to the list, to a "no
     * record" text, to the server's message, or to a connection message.
     */
    private void GetROCDocs() {
        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);
        AppInterface apiService = AppConstant.getService().create(AppInterface.class);
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context);
        String usercode = sharedPrefUtil.getString("USERCODE");
        // Retrofit call built from the shared service in AppConstant; enqueue runs it off the main
        // thread and delivers the callbacks on it.
        Call<GstItrModel> call = apiService.getRoc(sub_id, usercode);
        call.enqueue(new Callback<GstItrModel>() {

            @Override
            public void onResponse(Call<GstItrModel> call, Response<GstItrModel> response) {
                try {
                    // Dismissed first, so the dialog goes away even when reading the body throws
                    // below.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // body() is null for an unsuccessful HTTP response. The dereference below then
                    // throws, and the catch shows the generic error toast.
                    GstItrModel model = response.body();
                    // Only the exact string "true" counts as success. Any other value shows the
                    // server's msg text in place of the list.
                    if (model.getValidation().equals("true")) {

                        // An empty list is a success with nothing to show, so the placeholder text
                        // is used rather than an empty RecyclerView.
                        if (model.getData().size() == 0) {
                            recycle_recycle_itr.setVisibility(View.GONE);
                            txt_no_record.setVisibility(View.VISIBLE);
                            txt_no_record.setText(getString(R.string.no_record));
                        } else {
                            recycle_recycle_itr.setVisibility(View.VISIBLE);
                            txt_no_record.setVisibility(View.GONE);
                            // A new adapter is created on every response, wrapping the returned
                            // list directly.
                            DocsAdapter adapter = new DocsAdapter(context, model.getData());
                            recycle_recycle_itr.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        recycle_recycle_itr.setVisibility(View.GONE);
                        txt_no_record.setVisibility(View.VISIBLE);
                        txt_no_record.setText(model.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GstItrModel> call, Throwable t) {
                // Network or parsing failure: same hide-list, show-text switch as the empty case,
                // but with the check-internet message.
                if (context != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    recycle_recycle_itr.setVisibility(View.GONE);
                    txt_no_record.setVisibility(View.VISIBLE);
                    txt_no_record.setText(getString(R.string.check_internet));
                }
            }
        });
    }

    /**
     * No menu resource is inflated here, so only the toolbar's home arrow produces option events.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every selected item, including the home arrow enabled in onCreate, finishes the activity
     * without checking its id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }


    // Returns true when any of the given permissions is still missing
    public static boolean lacksPermissions(Context context, String... permissions) {
        // Before Android 6.0 permissions are granted at install time, so the loop is skipped and
        // false is returned. A null context or array also gives false. The first missing
        // permission ends the loop early.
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
     * Binds GstItrDataModel rows from one server response to the raw_docs layout and wires each
     * row's three action buttons to the activity's download methods.
     */
    private class DocsAdapter extends RecyclerView.Adapter<DocsAdapter.DocsHolder> {
        Context context;
        private List<GstItrDataModel> gstList;

        DocsAdapter(Context context, List<GstItrDataModel> gstList) {
            this.context = context;
            this.gstList = gstList;
        }

        @Override
        public DocsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_docs, parent, false);
            return new DocsHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DocsHolder holder, int position) {
            // Final so the three click handlers below capture this row's model.
            final GstItrDataModel model = gstList.get(position);

            holder.txt_username.setText(model.getTitle());
            // The type line is hidden when empty or null, so rows without a type take up less
            // space.
            if (TextUtils.isEmpty(model.getType())) {
                holder.txt_useremail.setVisibility(View.GONE);
            } else {
                holder.txt_useremail.setVisibility(View.VISIBLE);
                holder.txt_useremail.setText(model.getType());
            }

            holder.txt_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two fee states gate differently. "no" needs allow_download to be "Yes",
                    // case-insensitive, and the storage permission. "yes" only needs the storage
                    // permission. Any other fee status makes the tap do nothing.
                    if (model.getFeeStatus().equalsIgnoreCase("no")) {
                        // Keeps the text after the last slash, e.g. "docs/roc/form.pdf" gives
                        // "form.pdf". A path with no slash gives lastIndexOf -1, so the whole path
                        // is kept.
                        filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);
                        // With allow_download set and the permission missing, the tap only asks
                        // for the permission; no download starts and latestDownloadId is left
                        // unchanged.
                        if (model.getAllow_download().equalsIgnoreCase("Yes") && lacksPermissions(context, PERMISSIONS)) {
                            ActivityCompat.requestPermissions(RocActivity.this, PERMISSIONS, PERMISSION_ALL);
                        } else if (model.getAllow_download().equalsIgnoreCase("Yes")) {
                            Uri uri = Uri.parse(model.getFilePath());
                            // DownloadData returns 0 when the file was already present, which
                            // overwrites any earlier id here, so a still-running earlier download
                            // no longer matches in downloadReceiver.
                            latestDownloadId = DownloadData(uri, filename);
                        } else {
                            // allow_download other than "Yes" blocks all three actions for unpaid
                            // documents.
                            Toast.makeText(context, "Please contact to CA", Toast.LENGTH_SHORT).show();
                        }
                    } else if (model.getFeeStatus().equalsIgnoreCase("yes")) {
                        filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);
                        if (lacksPermissions(context, PERMISSIONS)) {
                            // Unlike the "no" branch, a missing permission first shows a
                            // non-cancelable explanation. Its only button dismisses it and then
                            // asks the system; the tap starts nothing else.
                            adialog = new AlertDialog.Builder(context)
                                    .setTitle("Please wait...")
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setMessage("Please give permission to app for better performance, we can't download without Read and Write External Storage permission..")
                                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (adialog.isShowing())
                                                adialog.dismiss();
                                            ActivityCompat.requestPermissions(RocActivity.this, PERMISSIONS, PERMISSION_ALL);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else {
                            Uri uri = Uri.parse(model.getFilePath());
                            latestDownloadId = DownloadData(uri, filename);
                        }
                    }
                }
            });

            // Same fee and permission gating as the download button. The result goes to
            // DownloadDataView, which opens an existing copy at once instead of asking first.
            holder.txt_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.getFeeStatus().equalsIgnoreCase("no")) {
                        // Same last-segment rule as the download handler, e.g. "docs/roc/form.pdf"
                        // gives "form.pdf".
                        filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);

                        if (model.getAllow_download().equalsIgnoreCase("Yes") && lacksPermissions(context, PERMISSIONS)) {
                            ActivityCompat.requestPermissions(RocActivity.this, PERMISSIONS, PERMISSION_ALL);
                        } else if (model.getAllow_download().equalsIgnoreCase("Yes")) {
                            Uri uri = Uri.parse(model.getFilePath());
                            // If the file is not yet present this only enqueues it; opening
                            // happens later through the completion dialog.
                            latestDownloadId = DownloadDataView(uri, filename);
                        } else {
                            Toast.makeText(context, "Please contact to CA", Toast.LENGTH_SHORT).show();
                        }
                    } else if (model.getFeeStatus().equalsIgnoreCase("yes")) {
                        filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);
                        if (lacksPermissions(context, PERMISSIONS)) {
                            adialog = new AlertDialog.Builder(context)
                                    .setTitle("Please wait...")
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setMessage("Please give permission to app for better performance, we can't download without Read and Write External Storage permission..")
                                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (adialog.isShowing())
                                                adialog.dismiss();
                                            ActivityCompat.requestPermissions(RocActivity.this, PERMISSIONS, PERMISSION_ALL);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else {
                            Uri uri = Uri.parse(model.getFilePath());
                            latestDownloadId = DownloadDataView(uri, filename);
                        }
                    }
                }
            });

            // Same gating again, ending in DownloadDataShare. A missing file is downloaded, not
            // shared.
            holder.txt_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.getFeeStatus().equalsIgnoreCase("no")) {
                        filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);
                        if (model.getAllow_download().equalsIgnoreCase("Yes") && lacksPermissions(context, PERMISSIONS)) {
                            ActivityCompat.requestPermissions(RocActivity.this, PERMISSIONS, PERMISSION_ALL);
                        } else if (model.getAllow_download().equalsIgnoreCase("Yes")) {
                            Uri uri = Uri.parse(model.getFilePath());
                            // The returned id follows the same rule as in the download handler: 0
                            // when a local copy existed and was shared.
                            latestDownloadId = DownloadDataShare(uri, filename);
                        } else {
                            Toast.makeText(context, "Please contact to CA", Toast.LENGTH_SHORT).show();
                        }
                    } else if (model.getFeeStatus().equalsIgnoreCase("yes")) {
                        filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);
                        if (lacksPermissions(context, PERMISSIONS)) {
                            adialog = new AlertDialog.Builder(context)
                                    .setTitle("Please wait...")
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setMessage("Please give permission to app for better performance, we can't download without Read and Write External Storage permission..")
                                    .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (adialog.isShowing())
                                                adialog.dismiss();
                                            ActivityCompat.requestPermissions(RocActivity.this, PERMISSIONS, PERMISSION_ALL);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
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
            // Counts the list passed in by GetROCDocs; the adapter never changes it.
            return gstList.size();
        }

        /**
         * Caches the five views of one raw_docs row so binding does not look them up again.
         */
        class DocsHolder extends RecyclerView.ViewHolder {
            CustomTextView txt_username;
            CustomTextView txt_useremail;
            CustomTextView txt_download;
            CustomTextView txt_view;
            CustomTextView txt_share;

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
     * Looks for the document by name in the public Downloads folder. If a copy exists it shows a
     * dialog offering to open it and returns 0. Otherwise it enqueues a DownloadManager request to
     * that folder and returns the request id for latestDownloadId.
     */
    private long DownloadData(Uri uri, String name) {
        long downloadReference = 0;
        File sdCard = Environment.getExternalStorageDirectory();
        // Ensures the Downloads folder exists before checking for the file inside it.
        File parentFile = new File(sdCard + "/" + Environment.DIRECTORY_DOWNLOADS);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        sdCard = Environment.getExternalStorageDirectory();
        File chfile = new File(sdCard.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
        // The file name is the only key, so two rows whose paths both end in "form.pdf" share one
        // local copy and the second never downloads.
        if (chfile.exists()) {
            adialog = new AlertDialog.Builder(context)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("File alredy downloaded at : " + chfile + "\n\nJust Tap on VIEW button to view.")
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (adialog.isShowing())
                                adialog.dismiss();
                        }
                    })
                    .setPositiveButton("VIEW", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The path is rebuilt at tap time and checked again, since the file
                            // could be removed while the dialog is open.
                            File sdCard = Environment.getExternalStorageDirectory();
                            File file = new File(sdCard.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
                            if (file.exists()) {

                                // FileProvider throws IllegalArgumentException if this authority
                                // is not a configured provider or the file lies outside its
                                // configured paths.
                                Uri contentUri = FileProvider.getUriForFile(
                                        context,
                                        "com.miterix.ktconsultancy.provider",
                                        file);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // getMimeType takes its content branch for this URI, so the
                                // provider reports the type.
                                intent.setDataAndType(contentUri, getMimeType(context, contentUri));
                                // Lets the chosen viewer app read the content URI without its own
                                // storage permission.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
                            }

                            // This button closes the dialog itself, unlike "Not Now", which goes
                            // through adialog.
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            // The instance is kept in the field so downloadReceiver can query the same service.
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Allows Wi-Fi or mobile data but not roaming. The title and description name the app
            // and file in the system notification, and the destination uses the same name the
            // existence check above used.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle(getResources().getString(R.string.app_name))
                    .setDescription(name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            // The id returned here is what the completion broadcast carries in EXTRA_DOWNLOAD_ID.
            downloadReference = downloadManager.enqueue(request);
            Toast.makeText(context, R.string.download_progress, Toast.LENGTH_LONG).show();
        }
        // 0 when the existing-file branch ran, since nothing was enqueued.
        return downloadReference;
    }

    /**
     * Same lookup and enqueue as DownloadData, but an existing copy is opened straight away with
     * no dialog. Returns 0 in that case, else the new request id.
     */
    private long DownloadDataView(Uri uri, String name) {
        long downloadReference = 0;
        File sdCard = Environment.getExternalStorageDirectory();
        File parentFile = new File(sdCard + "/" + Environment.DIRECTORY_DOWNLOADS);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        sdCard = Environment.getExternalStorageDirectory();
        File chfile = new File(sdCard.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
        if (chfile.exists()) {
            // Same path as chfile, built again for the FileProvider call.
            File file = new File(sdCard.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
            if (file.exists()) {

                Uri contentUri = FileProvider.getUriForFile(
                        context,
                        "com.miterix.ktconsultancy.provider",
                        file);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(contentUri, getMimeType(context, contentUri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
            }
        } else {
            // When the file is absent this only enqueues it; the viewer is reached afterwards
            // through downloadReceiver's dialog.
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle(getResources().getString(R.string.app_name))
                    .setDescription(name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            downloadReference = downloadManager.enqueue(request);
            Toast.makeText(context, R.string.download_progress, Toast.LENGTH_LONG).show();
        }
        return downloadReference;
    }


    /**
     * Same lookup and enqueue as DownloadData, but an existing copy is offered to other apps
     * through a share chooser. When the file has to be downloaded first, the later completion
     * dialog offers only VIEW, so the user must tap SHARE again.
     */
    private long DownloadDataShare(Uri uri, String name) {
        long downloadReference = 0;
        File sdCard = Environment.getExternalStorageDirectory();
        File parentFile = new File(sdCard + "/" + Environment.DIRECTORY_DOWNLOADS);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        sdCard = Environment.getExternalStorageDirectory();
        File chfile = new File(sdCard.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
        if (chfile.exists()) {
            sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
            if (file.exists()) {
                Uri contentUri = FileProvider.getUriForFile(
                        context,
                        "com.miterix.ktconsultancy.provider",
                        file);

                Intent intent = new Intent(Intent.ACTION_SEND);
                // The MIME type is guessed from the file name's extension, not read from the file.
                intent.setType(URLConnection.guessContentTypeFromName(file.getName()));
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // The chooser always asks which app to use, even when a default exists for the
                // type.
                startActivity(Intent.createChooser(intent, "Share File"));
            } else {
                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
            }
        } else {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle(getResources().getString(R.string.app_name))
                    .setDescription(name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            downloadReference = downloadManager.enqueue(request);
            Toast.makeText(context, R.string.download_progress, Toast.LENGTH_LONG).show();
        }
        return downloadReference;
    }

    /**
     * Content URIs get their type from the owning provider. Any other URI is mapped by extension,
     * lowercased first, e.g. "Report.PDF" gives "pdf" and then "application/pdf". The callers in
     * this class pass FileProvider URIs, so they take the content branch.
     */
    public String getMimeType(@NonNull Context context, @NonNull Uri uri) {
        String mimeType;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            // getFileExtensionFromUrl returns an empty string when no extension can be found,
            // which the MIME lookup maps to no type.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }


    /**
     * Handles DownloadManager completion broadcasts while registered. For the request matching
     * latestDownloadId it checks the status and, on success, offers to open the file. Downloads
     * that fail, and broadcasts for other ids, produce nothing.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 means the broadcast carried no id. That never matches a real id, but it does
            // match nothing either, because latestDownloadId is 0 or a positive id.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            try {
                // Only the most recent request is tracked, so earlier downloads that finish
                // produce no dialog.
                if (referenceId == latestDownloadId) {
                    Bundle extras = intent.getExtras();
                    DownloadManager.Query q = new DownloadManager.Query();
                    // Reads the same id again from the extras bundle, which is equal to
                    // referenceId inside this branch.
                    q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                    // A match with a non-zero id means one of the DownloadData methods ran its
                    // enqueue branch, which set downloadManager.
                    Cursor c = downloadManager.query(q);
                    // No row means the request is no longer known to DownloadManager, so nothing
                    // is shown and the cursor is just closed.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Only success opens the dialog; a failed or other status is silently
                        // ignored.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.download_complate)
                                    .setMessage("File Path : " + localUri + "\n\nJust Tap on VIEW button to view.")
                                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("VIEW", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            File sdCard = Environment.getExternalStorageDirectory();
                                            // The file is located by the name in localUri, so a
                                            // row tapped since this download started does not
                                            // change it.
                                            File file = new File(sdCard.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + Uri.parse(localUri).getLastPathSegment());
                                            if (file.exists()) {


                                                Uri contentUri = FileProvider.getUriForFile(
                                                        context,
                                                        "com.miterix.ktconsultancy.provider",
                                                        file);

                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(contentUri, getMimeType(context, contentUri));
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                try {
                                                    context.startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                    Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                    // Reached only when the id matched. Any exception above skips it and goes to
                    // the catch, which logs.
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Unregisters the receiver on every pause, so completion broadcasts that arrive while the
     * screen is not in front are missed. The catch absorbs the IllegalArgumentException thrown
     * when the receiver is not registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (downloadReceiver != null)
                context.unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers for download completion every time the activity comes to the front, pairing with
     * the unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter downloadCompleteIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, downloadCompleteIntentFilter);
    }
}
