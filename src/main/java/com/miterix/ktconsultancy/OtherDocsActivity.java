/*
 * Shows a list of documents fetched for the sub_id passed in the launching intent, and lets each
 * row be downloaded, opened or shared from the public Downloads folder. onCreate reads the intent
 * extras and calls GetOtherDOCS, whose Retrofit callback either fills a DocsAdapter or shows a
 * message in txt_no_record. Each row's three buttons check storage permission first, then hand the
 * URL and its last path segment to DownloadData, DownloadDataView or DownloadDataShare. Those
 * methods either act on the file already on disk, or enqueue it with DownloadManager and store the
 * returned id in latestDownloadId. downloadReceiver, registered between onResume and onPause,
 * matches completion broadcasts against that id and offers to open the saved file.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.miterix.inter.AppInterface;
import com.miterix.models.OtherDataModel;
import com.miterix.models.OtherDocModel;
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
 * Keeps the screen's state in fields shared by the network callback, the adapter's click listeners
 * and the broadcast receiver; context is set to this activity in onCreate and used by all of them.
 */
public class OtherDocsActivity extends AppCompatActivity {

    private Context context;
    CustomTextView tool_title,txt_no_record;
    private RecyclerView recycle_recycle_other;
    /**
     * Assigned in GetOtherDOCS before the request is enqueued, so both callbacks find it set when
     * they dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only inside the enqueue branches of the three Download methods; the receiver queries
     * download status through it.
     */
    private DownloadManager downloadManager;
    /**
     * Id of the most recent enqueue, or 0 when the last tap found the file already on disk,
     * because each Download method returns 0 on that path. For example, after a download tap that
     * returns id 42, a View tap on an existing file stores 0, and the completion for 42 is then
     * ignored.
     */
    private long latestDownloadId;
    /**
     * sub_id comes from the launching intent and is sent with the stored user code to select which
     * documents are listed.
     */
    String fname,sub_id;
    /**
     * Points to the most recently shown permission or already-downloaded dialog; the Okay and Not
     * Now handlers dismiss it through this field.
     */
    private AlertDialog adialog;
    /**
     * Shared by every row: each tap overwrites it before handing it to the DownloadData methods.
     */
    private String filename;
    /**
     * Request code attached to the storage permission prompt that any row button may show.
     */
    private int PERMISSION_ALL = 1213;
    /**
     * Only write access to external storage is checked and requested, because all three actions
     * read or write the public Downloads folder.
     */
    private String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_docs);
        // Stored so the anonymous listeners, the adapter and the receiver can all reach the
        // activity as a Context.
        context = this;
        // Installs a VM policy built with no options, so no VM-level StrictMode checks are active
        // for the process from here on.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder(); StrictMode.setVmPolicy(builder.build());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Read before GetOtherDOCS runs below, since the request needs sub_id.
        sub_id = getIntent().getStringExtra("sub_id");
        fname = getIntent().getStringExtra("fname");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        tool_title = findViewById(R.id.tool_title);
        tool_title.setText("IMP DOCUMENTS");
        txt_no_record = findViewById(R.id.txt_no_record);
        recycle_recycle_other = findViewById(R.id.recycle_other_docs);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recycle_recycle_other.setLayoutManager(mLayoutManager);
        recycle_recycle_other.setItemAnimator(new DefaultItemAnimator());
        // Turns off nested scrolling, so the RecyclerView does not pass nested scroll events to a
        // parent.
        recycle_recycle_other.setNestedScrollingEnabled(false);
        // The request runs on every creation, including after a configuration change, because no
        // result is kept between instances.
        GetOtherDOCS();

    }

    /**
     * Shows a blocking, non-cancelable progress dialog, then asks the service for this sub_id's
     * documents together with the user code saved under USERCODE. Retrofit's enqueue runs the call
     * off the main thread and delivers the callbacks on it, so the views can be changed directly
     * there.
     */
    private void GetOtherDOCS() {
        progressDialog = ProgressDialog.show(context, null, "Please Wait", false, false);
        AppInterface service = AppConstant.getService().create(AppInterface.class);
        Call<OtherDocModel> listCall = service.getImp(sub_id, new SharedPrefUtil(context).getString("USERCODE"));
        listCall.enqueue(new Callback<OtherDocModel>() {
            @Override
            public void onResponse(Call<OtherDocModel> call, Response<OtherDocModel> response) {
                try {
                    // Checked so the dismiss is skipped if the dialog is no longer showing.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // body() is null for a non-2xx reply. The resulting exception is caught below,
                    // after the dialog has already been dismissed, and the views keep their
                    // previous state under the something_wrong toast.
                    OtherDocModel defaultServerResponse = response.body();
                    // validation arrives as the string "true" rather than a boolean; any other
                    // value is treated as a refusal and the server's msg is shown in its place.
                    if (defaultServerResponse.getValidation().equals("true")) {
                            // An empty list shows the no_record text instead of an empty
                            // RecyclerView; a null data list would throw here and end in the
                            // catch.
                            if (defaultServerResponse.getData().size()==0) {
                                recycle_recycle_other.setVisibility(View.GONE);
                                txt_no_record.setVisibility(View.VISIBLE);
                                txt_no_record.setText(getString(R.string.no_record));
                            }
                            else {
                                recycle_recycle_other.setVisibility(View.VISIBLE);
                                txt_no_record.setVisibility(View.GONE);
                                // A new adapter is built on each response and keeps the response's
                                // list as its backing data.
                                DocsAdapter docsAdapter = new DocsAdapter(context,defaultServerResponse.getData());
                                recycle_recycle_other.setAdapter(docsAdapter);
                                docsAdapter.notifyDataSetChanged();
                            }
                    }
                    else {
                        recycle_recycle_other.setVisibility(View.GONE);
                        txt_no_record.setVisibility(View.VISIBLE);
                        txt_no_record.setText(defaultServerResponse.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or view failure in the block above is reported only through this
                    // toast and the printed stack trace.
                    Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<OtherDocModel> call, Throwable t) {
                if (context != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A call that failed without any reply replaces the list with the
                    // check_internet message.
                    recycle_recycle_other.setVisibility(View.GONE);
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
        // Any selected item, including Home/Up, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    // Returns true when at least one of the given permissions is not yet granted.
    public static boolean lacksPermissions(Context context, String... permissions) {
        // Below Android 6.0 permissions are granted at install time, and a null context or array
        // also gives false, so callers then go straight to the download path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Returns at the first permission not granted; with the single entry in
                // PERMISSIONS this is a single check.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager
                        .PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Binds each OtherDataModel to a row that shows getDocDetails and wires its download, view and
     * share buttons. As a non-static inner class it writes the activity's filename, adialog and
     * latestDownloadId fields directly.
     */
    private class DocsAdapter extends RecyclerView.Adapter<DocsAdapter.DocsHolder> {
        /**
         * Shadows the activity's context field; onResponse passes the activity in, so both refer
         * to the same object.
         */
        Context context;
        private List<OtherDataModel> docsList;

        DocsAdapter(Context context, List<OtherDataModel> docsList) {
            this.context = context;
            this.docsList = docsList;
        }

        @Override
        public DocsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_docs, parent, false);
            return new DocsHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DocsHolder holder, final int position) {
            // The listeners below capture this model, so a recycled holder gets fresh listeners
            // for its new row on every bind.
            final OtherDataModel model = docsList.get(position);
            holder.txt_username.setText(model.getDocDetails());
            // The second text line of raw_docs is not used for documents and is hidden on every
            // bind.
            holder.txt_useremail.setVisibility(View.GONE);
            holder.txt_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes everything after the last slash as the local file name, so a path
                    // ending in /docs/a.pdf gives a.pdf. A path with no slash gives the whole
                    // string, because lastIndexOf returns -1 and substring then starts at 0.
                    filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);
                    // When permission is missing, this handler only shows the explanation dialog
                    // and then the system prompt; it does not go on to download.
                    if (lacksPermissions(context, PERMISSIONS)) {
                        // The dialog is non-cancelable, so Okay is the only way out, and it always
                        // leads to the permission request.
                        adialog = new AlertDialog.Builder(context)
                                .setTitle("Please wait...")
                                .setIcon(R.mipmap.ic_launcher)
                                .setMessage("Please give permission to app for better performance, we can't download without Read and Write External Storage permission..")
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (adialog.isShowing()) {
                                            adialog.dismiss();
                                        }
                                        ActivityCompat.requestPermissions(OtherDocsActivity.this, PERMISSIONS, PERMISSION_ALL);
                                    }
                                }).setCancelable(false).show();
                    }
                    else {
                        // The full file path is the download URL, while filename sets the local
                        // name in Downloads.
                        Uri modelUri = Uri.parse(model.getFilePath());
                        latestDownloadId = DownloadData(modelUri,filename);
                    }
                }
            });
            // Differs from the download button only in calling DownloadDataView, which opens an
            // existing copy at once instead of asking first.
            holder.txt_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);
                    if (lacksPermissions(context, PERMISSIONS)) {
                        adialog = new AlertDialog.Builder(context)
                                .setTitle("Please wait...")
                                .setIcon(R.mipmap.ic_launcher)
                                .setMessage("Please give permission to app for better performance, we can't download without Read and Write External Storage permission..")
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (adialog.isShowing()) {
                                            adialog.dismiss();
                                        }
                                        ActivityCompat.requestPermissions(OtherDocsActivity.this, PERMISSIONS, PERMISSION_ALL);
                                    }
                                }).setCancelable(false).show();
                    }
                    else {
                        Uri modelUri = Uri.parse(model.getFilePath());
                        latestDownloadId = DownloadDataView(modelUri,filename);
                    }
                }
            });
            // Uses the same permission check; on a first tap the file is only downloaded, and
            // sharing happens on a later tap once the file exists.
            holder.txt_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filename = model.getFilePath().substring(model.getFilePath().lastIndexOf('/') + 1);
                    if (lacksPermissions(context, PERMISSIONS)) {
                        adialog = new AlertDialog.Builder(context)
                                .setTitle("Please wait...")
                                .setIcon(R.mipmap.ic_launcher)
                                .setMessage("Please give permission to app for better performance, we can't download without Read and Write External Storage permission..")
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (adialog.isShowing()) {
                                            adialog.dismiss();
                                        }
                                        ActivityCompat.requestPermissions(OtherDocsActivity.this, PERMISSIONS, PERMISSION_ALL);
                                    }
                                }).setCancelable(false).show();
                    }
                    else {
                        Uri modelUri = Uri.parse(model.getFilePath());
                        latestDownloadId = DownloadDataShare(modelUri,filename);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The list handed over by onResponse has already been checked to be non-empty.
            return docsList.size();
        }

        /**
         * Keeps the row's five text views so binding does not repeat findViewById.
         */
        class DocsHolder extends RecyclerView.ViewHolder {
            CustomTextView txt_username, txt_useremail;
            CustomTextView txt_download, txt_view,txt_share;

            DocsHolder(View view) {
                super(view);
                txt_username = view.findViewById(R.id.txt_username);
                txt_useremail = view.findViewById(R.id.txt_useremail);
                txt_download = view.findViewById(R.id.txt_download);
                txt_view = view.findViewById(R.id.txt_view);
                txt_share = view.findViewById(R.id.txt_share);

            }
        }
    }

    /**
     * Looks for Downloads/<name> in external storage. If it is there, it asks whether to open it
     * and returns 0; otherwise it enqueues uri with DownloadManager into that same path and
     * returns the enqueue id.
     */
    private long DownloadData(Uri uri,String name) {
        long downloadReference=0;
        // Makes sure the public Downloads folder exists before the existence check and any
        // enqueue.
        File downloadsDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);
        if (!downloadsDir.exists()) {
            downloadsDir.mkdirs();
        }
        File root = Environment.getExternalStorageDirectory();
        // Same location that setDestinationInExternalPublicDir writes to below, so a file saved
        // earlier under this name is found here.
        File file = new File(root.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
        if (file.exists()) {
            // An existing file is not downloaded again; the dialog offers to open it instead.
            adialog = new AlertDialog.Builder(context)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("File alredy downloaded at : " + file+"\n\nJust Tap on VIEW button to view.")
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (adialog.isShowing()) {
                                adialog.dismiss();
                            }
                        }
                    })
                    .setPositiveButton("VIEW", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            File root = Environment.getExternalStorageDirectory();
                            // Existence is checked again because the file may have been removed
                            // while the dialog was open.
                            File file = new File(root.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
                            if (file.exists()) {
                                // A content URI from the app's FileProvider authority, together
                                // with the read-grant flag, lets the viewing app open the file.
                                Uri path = FileProvider.getUriForFile(context, "com.miterix.ktconsultancy.provider", file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The type comes from getMimeType, which asks the provider for a
                                // content URI; FileProvider derives it from the file extension.
                                intent.setDataAndType(path, getMimeType(context, path));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // With no app for the type, startActivity throws
                                // ActivityNotFoundException, which is turned into a toast.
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
                    .setCancelable(false).show();
        }
        else
        {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Allows the transfer over mobile or Wi-Fi but not while roaming; the title is the app
            // name and the description is the file name, both shown in the system notification.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                    .setAllowedOverRoaming(false).setTitle(getResources().getString(R.string.app_name))
                    .setDescription(name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            // enqueue returns the id at once; completion arrives later as ACTION_DOWNLOAD_COMPLETE
            // at downloadReceiver.
            downloadReference = downloadManager.enqueue(request);
            Toast.makeText(context, R.string.download_progress, Toast.LENGTH_LONG).show();
        }
        return downloadReference;
    }

    /**
     * Works like DownloadData, but an existing file is opened at once with ACTION_VIEW; a missing
     * one is enqueued and can then be opened from the receiver's completion dialog.
     */
    private long DownloadDataView(Uri uri,String name) {
        long downloadReference=0;
        File downloadsDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);
        if (!downloadsDir.exists()) {
            downloadsDir.mkdirs();
        }
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
        if (file.exists())
        {
            if (file.exists()) {
                Uri path = FileProvider.getUriForFile(context, "com.miterix.ktconsultancy.provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, getMimeType(context, path));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                    .setAllowedOverRoaming(false).setTitle(getResources().getString(R.string.app_name))
                    .setDescription(name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            downloadReference = downloadManager.enqueue(request);
            Toast.makeText(context, R.string.download_progress, Toast.LENGTH_LONG).show();
        }
        return downloadReference;
    }

    /**
     * Sends an existing file to the system share chooser as a FileProvider content URI. A missing
     * one is only enqueued, and the completion dialog then offers VIEW rather than share.
     */
    private long DownloadDataShare(Uri uri,String name) {
        long downloadReference=0;
        File downloadsDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);
        if (!downloadsDir.exists()) {
            downloadsDir.mkdirs();
        }
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
        if (file.exists())
        {
            if (file.exists()) {
                Uri path = FileProvider.getUriForFile(context, "com.miterix.ktconsultancy.provider", file);
                Intent share = new Intent(Intent.ACTION_SEND);
                // The type is guessed from the file name's extension, for example a.pdf gives
                // application/pdf; an unknown extension gives null.
                share.setType(URLConnection.guessContentTypeFromName(file.getName()));
                share.putExtra(Intent.EXTRA_STREAM, path);
                // createChooser wraps the intent, so the user picks the target app on every share.
                startActivity(Intent.createChooser(share, "Share File"));
            }
            else {
                Toast.makeText(context, R.string.try_later, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                    .setAllowedOverRoaming(false).setTitle(getResources().getString(R.string.app_name))
                    .setDescription(name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            downloadReference = downloadManager.enqueue(request);
            Toast.makeText(context, R.string.download_progress, Toast.LENGTH_LONG).show();
        }
        return downloadReference;
    }

    /**
     * For a content URI it asks the resolver, and the providing app decides the type. Otherwise it
     * maps the URL's extension, lowercased, so a path ending in a.PDF looks up pdf. It returns
     * null when no type is known, and setDataAndType then leaves the intent's type unset.
     */
    public String getMimeType(Context context, Uri uri) {
        String mimeType;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }


    @Override
    public void onPause() {
        // Unregisters the receiver added in onResume, so completions that arrive while paused are
        // not seen. The catch absorbs the IllegalArgumentException raised if it was not
        // registered.
        super.onPause();
        try {
            if (downloadReceiver != null){
                context.unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and paired with the unregister in onPause.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Reacts to system download completions and shows a dialog only for the id stored in
     * latestDownloadId.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, Intent intent) {
            // An absent extra reads as -1.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            try {
                // Broadcasts for other apps' downloads, or for an earlier download from this
                // screen, are ignored.
                if (downloadId == latestDownloadId) {
                    Bundle extras = intent.getExtras();
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                    // Queries through the DownloadManager stored by the last enqueue; the cursor
                    // holds at most the one row for this id.
                    Cursor c = downloadManager.query(q);
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // A failed download ends here without any message; only STATUS_SUCCESSFUL
                        // opens the dialog.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // COLUMN_LOCAL_URI holds the saved copy's location as a URI string,
                            // and it is shown to the user in the message below.
                            final String downloadFilePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            new AlertDialog.Builder(context).setTitle(R.string.download_complate).setMessage("File Path : " + downloadFilePath+"\n\nJust Tap on VIEW button to view.")
                                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("VIEW", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The file path is rebuilt from the name in
                                            // COLUMN_LOCAL_URI, so a row tapped since the download
                                            // started does not change it.
                                            File root = Environment.getExternalStorageDirectory();
                                            File file = new File(root.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + Uri.parse(downloadFilePath).getLastPathSegment());
                                            if (file.exists()) {
                                                Uri path = FileProvider.getUriForFile(context, "com.miterix.ktconsultancy.provider", file);
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(path, getMimeType(context, path));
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
                                    .setCancelable(false).show();
                        }
                    }
                    // Closed whether or not a row was found and whatever the status was.
                    c.close();
                }
            } catch (Exception e) {
                // Exceptions from the query or the dialog are only logged, and the broadcast is
                // otherwise dropped.
                e.printStackTrace();
            }
        }
    };
    
}
